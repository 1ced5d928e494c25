package engine.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TaskTest {
    static class Recorder extends Task {
        StringBuffer log = new StringBuffer();

        public void enterState(int next) {
            log.append("enter " + next + " from " + state + ";");
        }

        public void update() {
            log.append("update " + state + ";");
        }
    }

    @Test
    void tickUpdatesThenEntersThePendingStateWithTheOldStateStillSet() {
        Recorder t = new Recorder();
        t.idleTicks = 7;
        t.pendingState = 3;
        t.tick();
        assertEquals("update 0;enter 3 from 0;", t.log.toString());
        assertEquals(3, t.state);
        assertEquals(-1, t.pendingState);
        assertEquals(0, t.idleTicks);
    }

    @Test
    void tickWithNothingPendingCountsIdleTicks() {
        Recorder t = new Recorder();
        t.tick();
        t.tick();
        assertEquals("update 0;update 0;", t.log.toString());
        assertEquals(0, t.state);
        assertEquals(2, t.idleTicks);
    }
}
