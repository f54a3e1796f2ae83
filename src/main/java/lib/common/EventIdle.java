package lib.common;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Waits a while without freezing the UI: Idle(ms) on the main thread keeps running the main
 * looper's due messages for ms milliseconds (a nested message loop); on another thread it just
 * sleeps. name only identifies the wait in logs.
 */
public class EventIdle implements Closeable
{
	public final String name;

	public EventIdle(String name)
	{
		this.name = name;
	}

	public void Idle(int ms)
	{
		PumpMessages(ms);
	}

	@Override
	public void close()
	{
	}

	private static Field	fMessages = null, fNext = null;
	private static Method	mNext = null;

	/**
	 * Runs the calling looper thread's due messages for ms milliseconds of real time; sleeps on a
	 * thread without a looper. Returns early never; a message that blocks blocks the wait too.
	 */
	public static void PumpMessages(int ms)
	{
		long end = System.nanoTime() + ms * 1000000L;
		Looper looper = Looper.myLooper();
		MessageQueue q = (looper != null) ? looper.getQueue() : null;
		do
		{
			if (q == null || !DispatchOne(q))
			{
				try
				{
					Thread.sleep(Math.max(0, Math.min(5, (end - System.nanoTime()) / 1000000L)));
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		} while (System.nanoTime() < end);
	}

	/**
	 * Dispatches the first message of the queue if it is due; false if there was none.
	 */
	private static boolean DispatchOne(MessageQueue q)
	{
		try
		{
			if (mNext == null)
			{
				fMessages = MessageQueue.class.getDeclaredField("mMessages");
				fMessages.setAccessible(true);
				fNext = Message.class.getDeclaredField("next");
				fNext.setAccessible(true);
				mNext = MessageQueue.class.getDeclaredMethod("next");
				mNext.setAccessible(true);
			}
			boolean due;
			synchronized (q)
			{
				Message m = (Message) fMessages.get(q);
				// behind a sync barrier only asynchronous messages run, as next() does
				if (m != null && m.getTarget() == null)
					do
						m = (Message) fNext.get(m);
					while (m != null && !m.isAsynchronous());
				due = m != null && m.getWhen() <= SystemClock.uptimeMillis();
			}
			if (!due)
				return false;
			Message msg = (Message) mNext.invoke(q);
			if (msg == null || msg.getTarget() == null)
				return false;
			msg.getTarget().dispatchMessage(msg);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
