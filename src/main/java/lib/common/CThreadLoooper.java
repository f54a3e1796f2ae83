package lib.common;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * A thread that runs an Android Looper. Run() starts it; mLooper gives its Looper, posts runnables
 * to it and ends the loop (ExitLoop). IsRun() is true until the loop has ended.
 */
public class CThreadLoooper implements Closeable
{
	/**
	 * The looper of the thread; its methods may be called from any thread.
	 */
	public static class CLooper
	{
		private final CountDownLatch	ready = new CountDownLatch(1);
		private Looper					looper = null;
		private Handler					handler = null;

		/** The thread's Looper; waits until the thread has made it. */
		public Looper GetLooper()
		{
			try
			{
				ready.await();
			}
			catch (InterruptedException e)
			{
				return null;
			}
			return looper;
		}

		public boolean Run(Runnable r, int delayMs)
		{
			GetLooper();
			return handler != null && handler.postDelayed(r, delayMs);
		}

		public void ExitLoop()
		{
			Looper l = GetLooper();
			if (l != null)
				l.quitSafely();
		}
	}

	public final CLooper	mLooper = new CLooper();
	private Thread			thread = null;
	private volatile boolean	fRun = false;

	public void Run()
	{
		fRun = true;
		thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Looper.prepare();
					mLooper.looper = Looper.myLooper();
					mLooper.handler = new Handler(mLooper.looper);
				}
				finally
				{
					mLooper.ready.countDown();
				}
				Looper.loop();
				fRun = false;
			}
		};
		thread.start();
	}

	public boolean IsRun()
	{
		return fRun;
	}

	@Override
	public void close() throws IOException
	{
		Thread t = thread;
		thread = null;
		if (t == null)
			return;
		mLooper.ExitLoop();
		if (t != Thread.currentThread())
		{
			try
			{
				t.join();
			}
			catch (InterruptedException e)
			{
				throw new IOException(e);
			}
		}
		fRun = false;
	}
}
