/*
 * Groups an offset, a long time stamp, a tick count and a dirty flag; the constructor ignores its
 * argument.
 */
package unnamed;

public final class TimerState {
	int offset;
	long stamp;
	int ticks;
	boolean dirty;
	
	public TimerState(GameScreen inst) {
		
	}
}
