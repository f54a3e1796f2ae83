package lib.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewParent;

import java.io.Closeable;
import java.io.IOException;

import lib.utils.FileUtils;

/**
 * A view the engine draws into. The engine renders into `bitmap` (screen size, made by
 * CreateInstance together with the engine's view object `ID`) and into the overlay
 * `bitmap_tools`; Invalidate() puts them on the surface through OnDraw(), which the subclass
 * implements. SetCapture/ReleaseCapture keep a touch gesture on this view.
 */
public class CWnd extends SurfaceView implements SurfaceHolder.Callback, Closeable {

	public long				ID = 0;
	public Bitmap			bitmap = null;
	public Bitmap			bitmap_tools = null;
	public SurfaceHolder	holder = null;
	/** True while the view does not draw itself through onDraw (willNotDraw, SurfaceView's default). */
	public boolean			fThreadDisable = true;

	public CWnd(Context context, long ID, Bitmap bitmap) {
		super(context);
		this.ID = ID;
		this.bitmap = bitmap;
		holder = getHolder();
	}

	/**
	 * Makes a screen-size bitmap and the engine's view object for it, then the view of class cls
	 * through its (Context, long, Bitmap) constructor. Null on failure.
	 */
	public static CWnd CreateInstance(Class<?> cls, Context context) {
		long id = 0;
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			Bitmap bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
			id = NewWindow(cls.getName(), bmp);
			if (id == 0)
				return null;
			CWnd wnd = (CWnd) cls.getConstructor(Context.class, long.class, Bitmap.class).newInstance(context, id, bmp);
			SetWindow(id, wnd);
			return wnd;
		} catch (Throwable e) {
			FileUtils.AddToLog(e);
			if (id != 0) {
				try { DeleteWindow(id); } catch (Throwable e2) {}
			}
			return null;
		}
	}

	/** Called once after creation: the view starts following its surface. */
	public void Init() {
		holder.addCallback(this);
	}

	/** Puts the bitmaps on the surface; the subclass draws them. */
	protected void OnDraw() {
	}

	/** Shows the current bitmaps: on the surface, and through onDraw when that is enabled. */
	public void Invalidate() {
		OnDraw();
		postInvalidate();
	}

	/** Keeps the current gesture on this view (the activity sends it every touch); true when held. */
	public boolean SetCapture() {
		ViewParent parent = getParent();
		if (parent != null)
			parent.requestDisallowInterceptTouchEvent(true);
		Context context = getContext();
		if (context instanceof AActivity)
			return ((AActivity) context).SetCapture(this);
		return true;
	}

	public void ReleaseCapture() {
		ViewParent parent = getParent();
		if (parent != null)
			parent.requestDisallowInterceptTouchEvent(false);
		Context context = getContext();
		if (context instanceof AActivity)
			((AActivity) context).ReleaseCapture(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Invalidate();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Invalidate();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** Releases the engine's view object and the bitmaps. */
	@Override
	public void close() throws IOException {
		holder.removeCallback(this);
		if (ID != 0) {
			long id = ID;
			ID = 0;
			DeleteWindow(id);
		}
		if (bitmap_tools != null)
			bitmap_tools.recycle();
		bitmap_tools = null;
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}

	/** Engine: creates the view object of the Java class of that name, drawing into bmp; returns its handle, 0 on failure. */
	private static native long NewWindow(String className, Bitmap bmp);
	/** Engine: binds the Java view to the handle (the engine calls it back: Invalidate, OnSelectObject, ...). */
	private static native void SetWindow(long id, Object wnd);
	/** Engine: releases the view object of the handle. */
	private static native void DeleteWindow(long id);
}
