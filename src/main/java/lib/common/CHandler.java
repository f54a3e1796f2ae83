package lib.common;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler that posts runnables to its looper: the main (UI) looper by default.
 */
public class CHandler extends Handler
{
	public CHandler()
	{
		super(Looper.getMainLooper());
	}

	public CHandler(Looper looper)
	{
		super(looper);
	}

	public boolean Send(Runnable r)
	{
		return post(r);
	}

	public boolean Send(Runnable r, int delayMs)
	{
		return postDelayed(r, delayMs);
	}
}
