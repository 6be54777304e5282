/*
 * Holds a remaining time in milliseconds that tick() lowers one whole second at a time against the
 * wall clock, and that format() renders as zero-padded hours:minutes:seconds. tick() must be
 * called repeatedly, and its first call only starts the timing.
 */
package app.clock;

public class Countdown {

	private long remainingMillis;

	/**
	 * Zero marks that tick() has not run yet.
	 */
	private long lastTickMillis;

	public Countdown(long mills) {
		remainingMillis = mills;
	}

	public long getRemaining() {
		return remainingMillis;
	}

	public void tick() {
		// the first call only records the start time
		if (lastTickMillis == 0) {
			lastTickMillis = System.currentTimeMillis();
		} else if (remainingMillis > 0 && (System.currentTimeMillis()
				- lastTickMillis) >= 1000) {
			// A call removes at most 1000 ms even if several seconds have passed, and the
			// reference time restarts from now, so missed seconds are not caught up.
			remainingMillis = remainingMillis - 1000;
			lastTickMillis = System.currentTimeMillis();

			if (remainingMillis <= 0) {
				remainingMillis = 0;
			}
		}
	}

	public String format() {
		if (remainingMillis < 0) {
			remainingMillis = 0;
		}

		// Example: 3725000 ms gives 3725 s, which prints as 01:02:05; 100 hours or more print with
		// all their digits.
		long seconds = remainingMillis / 1000;

		int hours = (int) (seconds / (3600L));
		int minutes = (int) ((seconds % (3600L)) / (60L));
		int secs = (int) (seconds % (60L));
		StringBuffer sb = new StringBuffer();

		if (hours >= 10) {
			sb.append(hours).append(":");
		} else {
			sb.append("0").append(hours).append(":");
		}

		if (minutes >= 10) {
			sb.append(minutes).append(":");
		} else {
			sb.append("0").append(minutes).append(":");
		}

		if (secs >= 10) {
			sb.append(secs);
		} else {
			sb.append("0").append(secs);
		}

		return sb.toString();
	}
}
