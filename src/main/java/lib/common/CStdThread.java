package lib.common;

import java.io.Closeable;
import java.io.IOException;

/**
 * A plain worker thread: Run() starts a thread that calls OnRun(); close() waits for it to end
 * (unless called from the worker itself) and then calls OnClose().
 */
public class CStdThread implements Closeable
{
	protected Thread thread = null;

	public void Run()
	{
		thread = new Thread()
		{
			@Override
			public void run()
			{
				OnRun();
			}
		};
		thread.start();
	}

	public boolean IsRun()
	{
		return thread != null && thread.isAlive();
	}

	protected void OnRun()
	{
	}

	protected void OnClose()
	{
	}

	@Override
	public void close() throws IOException
	{
		Thread t = thread;
		thread = null;
		if (t != null && t != Thread.currentThread())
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
		OnClose();
	}
}
