/*
 * State machine driven by tick: update runs on every tick, and a state requested through
 * pendingState is entered after it.
 */
package engine.base;

public abstract class Task {
    public int state;
    public int pendingState;
    public int idleTicks;

    public abstract void enterState(int state);

    public abstract void update();

    public Task() {
        this.state = 0;
        this.pendingState = -1;
    }

    public void tick() {
        this.update();
        Task task = this;
        if (task.pendingState != -1) {
            int next = task.pendingState;
            task.pendingState = -1;
            // enterState runs before state is assigned, so it still sees the old value in
            // this.state; idleTicks then counts the ticks since this change.
            task.enterState(next);
            task.state = next;
            System.currentTimeMillis();
            task.idleTicks = 0;
        } else {
            ++task.idleTicks;
        }
    }
}
