package lib.common;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer on the main looper: Run(ms) calls target.method() every ms milliseconds
 * until Stop(); Run() restarts it with the last period.
 */
public class CTimer
{
	private final ActionCallback	callback;
	private final Handler			handler = new Handler(Looper.getMainLooper());
	private int						period = 0;
	private boolean					running = false;

	private final Runnable tick = new Runnable()
	{
		@Override
		public void run()
		{
			if (!running)
				return;
			callback.run();
			if (running)
				handler.postDelayed(this, period);
		}
	};

	public CTimer(Object target, String method)
	{
		callback = new ActionCallback(target, method);
	}

	public void Run(int periodMs)
	{
		period = periodMs;
		Run();
	}

	public void Run()
	{
		Stop();
		running = true;
		handler.postDelayed(tick, period);
	}

	public void Stop()
	{
		running = false;
		handler.removeCallbacks(tick);
	}
}
