package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Stand-in for the ad library's countdown timer: ticks on the main thread about every second
 * with the time left, then finishes; it can pause and resume where it stood.
 */
public abstract class CountdownTimer {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long duration;
	private long remaining;
	private long endTime;
	private boolean running;
	private boolean paused;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = endTime - SystemClock.elapsedRealtime();
			if (left <= 0) {
				running = false;
				onFinish();
			} else {
				onTick(left);
				handler.postDelayed(this, Math.min(left, 1000));
			}
		}
	};

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public void setDuration(long millis) {
		duration = millis;
	}

	public void start() {
		cancel();
		run(duration);
	}

	public void cancel() {
		handler.removeCallbacks(tick);
		running = false;
		paused = false;
	}

	public void pause() {
		if (running) {
			handler.removeCallbacks(tick);
			running = false;
			remaining = endTime - SystemClock.elapsedRealtime();
			paused = true;
		}
	}

	public boolean isPaused() {
		return paused;
	}

	public void resume() {
		if (paused) {
			paused = false;
			run(remaining);
		}
	}

	private void run(long millis) {
		endTime = SystemClock.elapsedRealtime() + millis;
		running = true;
		handler.post(tick);
	}
}
