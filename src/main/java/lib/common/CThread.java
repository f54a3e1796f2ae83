package lib.common;

import gr.belvitor.sns.explorer.common.DirEntry;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import lib.utils.FileUtils;

/**
 * Worker thread bound to an engine object (made with CObject.CreateInstance) that renders icons:
 * _Submit queues a request (key, file, size); the worker skips it when IsValidID(key) is false,
 * otherwise asks the engine for the result (Render) and delivers it with
 * parent.OnNotify(data.get(key), result). data maps keys to the callers' listeners.
 */
public class CThread extends CObject
{
	public final Object					sync = new Object();
	public final HashMap<Integer,Object>	data = new HashMap<>();
	public INotify						parent = null;

	private static class Request
	{
		int key;
		String url;
		int width, height;
	}
	private final LinkedBlockingQueue<Request> queue = new LinkedBlockingQueue<>();
	private static final Request STOP = new Request();
	private Thread thread = null;

	public CThread(long id)
	{
		super(id);
	}

	public void Start()
	{
		thread = new Thread()
		{
			@Override
			public void run()
			{
				Loop();
			}
		};
		thread.start();
	}

	/**
	 * Queues the work for entry.url at entry.width x entry.height under key; false if not queued.
	 */
	public boolean _Submit(long id, int key, DirEntry.Entry entry)
	{
		if (id == 0 || thread == null || entry == null)
			return false;
		Request r = new Request();
		r.key = key;
		r.url = entry.url;
		r.width = entry.width;
		r.height = entry.height;
		return queue.offer(r);
	}

	/**
	 * Whether the request of that key is still wanted; subclasses cancel invisible ones.
	 */
	public boolean IsValidID(int key)
	{
		synchronized (sync)
		{
			return data.get(key) != null;
		}
	}

	private void Loop()
	{
		while (true)
		{
			Request r;
			try
			{
				r = queue.take();
			}
			catch (InterruptedException e)
			{
				break;
			}
			if (r == STOP)
				break;
			try
			{
				if (!IsValidID(r.key))
				{
					synchronized (sync) { data.remove(r.key);}
					continue;
				}
				Object result = Render(ID, r.url, r.width, r.height);
				Object listener;
				synchronized (sync) { listener = data.remove(r.key);}
				if (parent != null && listener != null)
					parent.OnNotify(listener, result);
			}
			catch (Throwable e)
			{
				FileUtils.AddToLog(e);
			}
		}
	}

	@Override
	public void close() throws IOException
	{
		Thread t = thread;
		thread = null;
		if (t != null)
		{
			queue.clear();
			queue.offer(STOP);
			try
			{
				if (t != Thread.currentThread())
					t.join();
			}
			catch (InterruptedException e)
			{
				throw new IOException(e);
			}
		}
		synchronized (sync) { data.clear();}
		super.close();
	}

	/**
	 * Engine: renders the file at path for the worker of handle id (a design thumbnail for
	 * ThreadDirSewIcons: Bitmap or Object[]{Bitmap, String info}; a font preview for
	 * ThreadDirFontIcons: Object[]{String name, Bitmap thumb, String previewText}); null on failure.
	 */
	private static native Object Render(long id, String path, int width, int height);
}
