package lib.common;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.io.IOException;

import lib.utils.AGlobals;
import lib.utils.FileUtils;

/**
 * The drawing thread of a CWnd. start() runs a worker attached to AGlobals under this object's
 * ID; GetID() is that thread's command queue, which the engine posts its drawing commands to
 * (they run on this thread into `bitmap` and the view's surface). stop() ends the worker.
 */
public class CDrawableThread extends CObject {

	protected Thread thread = null;
	protected volatile long threadID = 0;
	public SurfaceHolder holder = null;
	public Bitmap bitmap = null;
	/** The part of the view the engine is drawing into, null when none. */
	public Rect drawablRect = null;
	final Object sync = new Object();

	public CDrawableThread(long ID) {
		super(ID);
	}

	/** Starts the worker; returns once its command queue exists. */
	public void start(SurfaceHolder holder, Bitmap bitmap) {
		if (thread != null)
			stop();
		this.holder = holder;
		this.bitmap = bitmap;
		thread = new Thread() {
			@Override
			public void run() {
				Run();
			}
		};
		thread.start();
		while (threadID == 0 && thread.isAlive())
			AGlobals.Sleep(10);
	}

	protected void Run() {
		try {
			long id = AGlobals.AttachThread(ID);
			threadID = id;
			while (AGlobals.OnThreadLoop(id))
				AGlobals.Sleep(20);
			synchronized (sync) {
				AGlobals.DetachThread(id);
				threadID = 0;
			}
		} catch (Exception e) {
			FileUtils.AddToLog(e);
			threadID = 0;
		}
	}

	/** Ends the worker and waits for it. */
	public void stop() {
		if (thread != null) {
			synchronized (sync) {
				if (threadID != 0)
					AGlobals.PostCommand2Thread(threadID, AGlobals.WM_DESTROY, 0, 0);
			}
			while (threadID != 0 && thread.isAlive())
				AGlobals.Sleep(10);
		}
		thread = null;
	}

	/** The worker's command queue, 0 when it does not run. */
	public long GetID() {
		return threadID;
	}

	@Override
	public void close() throws IOException {
		stop();
		holder = null;
		bitmap = null;
		super.close();
	}
}
