/*
 * An immutable snapshot passed to ProgressListeners. Its text reads, for example, "finished 3/5 in
 * 0:00:01.500" for finished true, done 3, total 5 and time 1500.
 */
package ui;

import logic.utils.Utils;

public class Progress {
	private final long time;
	private final int done, total;
	private final boolean finished;

	public Progress() {
		this(0, 0, 0);
	}

	public Progress(long time, int done, int total) {
		this(time, done, total, false);
	}

	public Progress(long time, int done, int total, boolean finished) {
		this.time = time;
		this.done = done;
		this.total = total;
		this.finished = finished;
	}

	@Override
	public String toString() {
		return (finished ? "finished " : "") + done + "/" + total + " in " + Utils.getTimeFormat(time);
	}
}
