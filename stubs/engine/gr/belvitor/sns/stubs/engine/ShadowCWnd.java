package gr.belvitor.sns.stubs.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import gr.belvitor.sns.eos.CEOSView;
import lib.common.CWnd;

/**
 * Engine stand-in: serves CWnd's natives (the engine's view objects) and gives the view a surface to
 * draw on, which Robolectric's SurfaceView lacks: a valid Surface whose canvas draws into a bitmap of
 * the view's size (`screen`).
 */
@Implements(CWnd.class)
public class ShadowCWnd extends ShadowSurfaceView {
	final Screen screen = new Screen();

	@Implementation
	protected SurfaceHolder getHolder() {
		return screen;
	}

	@Implementation
	protected static long NewWindow(String className, Bitmap bmp) {
		return Engine.newObject();
	}

	@Implementation
	protected static void SetWindow(long id, Object wnd) {
		Engine.bind(id, wnd);
		if (wnd instanceof CEOSView)
			Doc.view = (CEOSView) wnd;
	}

	@Implementation
	protected static void DeleteWindow(long id) {
		if (Doc.view != null && Engine.get(id) == Doc.view)
			Doc.view = null;
		Engine.delete(id);
	}

	/** The view's surface: what is posted to it stays in `bitmap`. */
	public class Screen extends FakeSurfaceHolder {
		final Surface surface = new Surface(new SurfaceTexture(0));
		public Bitmap bitmap;

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			CWnd wnd = (CWnd) realView;
			int w = Math.max(1, wnd.getWidth()), h = Math.max(1, wnd.getHeight());
			if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h)
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}
	}
}
