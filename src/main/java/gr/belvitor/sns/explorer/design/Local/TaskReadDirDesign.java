/*
 * Loads design icons with one ThreadDirSewIcons worker per available processor, each created and
 * started in the constructor. Submit hands each listener's request to the next worker in turn, and
 * the worker reports back through OnNotify, which passes the bitmap and any info text to the
 * listener. Read loads nothing and ends the listener at once with a null result. close closes the
 * workers one after another.
 */
package gr.belvitor.sns.explorer.design.Local;

import android.graphics.Bitmap;

import gr.belvitor.sns.explorer.common.ILoadingListener;
import gr.belvitor.sns.explorer.common.TaskDir;

import java.io.IOException;

import lib.common.CObject;
import lib.common.INotify;
import lib.utils.FileUtils;

public class TaskReadDirDesign extends TaskDir implements INotify
{
	int Max;
	int nThread = 0;
	ThreadDirSewIcons[] thread;

	public TaskReadDirDesign()
	{
		// For example, 8 cores give 8 workers, and nThread cycles through 0 to 7.
		Max = Runtime.getRuntime().availableProcessors();
		thread = new ThreadDirSewIcons[Max];
		for (int t = 0; t < Max; t++)
		{
			thread[t] = (ThreadDirSewIcons) CObject.CreateInstance(ThreadDirSewIcons.class);
			if (thread[t] != null)
			{
				thread[t].parent = this;
				thread[t].Start();
			}
		}
	}

	// requests are distributed round-robin over the worker threads
	@Override
	public boolean Submit(ILoadingListener ctrl)
	{
		boolean result = thread[nThread].Submit(ctrl);
		nThread++;
		if (nThread == Max)
			nThread = 0;
		return result;
	}
	
	@Override
	public boolean Read(ILoadingListener ctrl)
	{
		ctrl.OnStart();
		ctrl.OnEnd((String) null);
		return true;
	}

	@Override
	public void close()
	{
		try
		{
			for (int t = 0; t < Max; t++)
			{
				thread[t].close();
				thread[t] = null;
			}
		} catch (IOException e)
		{
			FileUtils.AddToLog(e);
		}
	}

	@Override
	public void OnNotify(long cmd, long wparam, long lparam)
	{
	}

	@Override
	public void OnNotify(Object obj, Object data)
	{
		ILoadingListener listener = null;
		try
		{
			// A notifier object of the wrong type is logged and dropped.
			listener = (ILoadingListener) obj;
		} catch (Exception ex)
		{
			FileUtils.AddToLog(ex);
			return;
		}

		try
		{
			Bitmap bmp = null;
			// The result is either an array holding a bitmap and its info text or a bare bitmap;
			// the info is stored on the listener's entry.
			if (data instanceof Object[])
			{
				bmp = (Bitmap) ((Object[]) data)[0];
				listener.obj.info = (String) ((Object[]) data)[1];
			} else
				bmp = (Bitmap) data;
			if (listener != null)
				listener.OnEnd(bmp);
		} catch (Exception e)
		{
			// A malformed result still ends the listener, with a null bitmap.
			if (listener != null)
				listener.OnEnd((Bitmap) null);
		}


	}

}
