package gr.belvitor.sns.stubs.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import gr.belvitor.sns.eos.CEOSView;

/** Engine stand-in: serves the design view's natives (render, overlay, touches, pan and zoom) on Doc, the ruler and the tools' touches on Blocks. */
@Implements(CEOSView.class)
public class ShadowCEOSView extends ShadowCWnd {
	@Implementation
	protected void Paint() {
		Doc.Paint();
		Blocks.update();
	}

	@Implementation
	protected boolean DrawTools(Bitmap bmp) {
		boolean overlayOnly = Doc.DrawTools(bmp);
		Blocks.DrawTools(bmp);
		return overlayOnly;
	}

	@Implementation
	protected boolean PointInSelect(float x, float y) {
		return Doc.PointInSelect(x, y);
	}

	@Implementation
	protected void OnMouseDown(float x, float y) {
		if (!Blocks.OnMouseDown(x, y))
			Doc.OnMouseDown(x, y);
	}

	@Implementation
	protected void OnMouseMove(float x, float y) {
		if (!Blocks.OnMouseMove(x, y))
			Doc.OnMouseMove(x, y);
	}

	@Implementation
	protected boolean Offset(float x, float y) {
		Doc.Offset(x, y);
		return true;
	}

	@Implementation
	protected boolean ScalePt(double factor, float x, float y) {
		return Doc.ScalePt(factor, x, y);
	}

	@Implementation
	protected boolean StartRulerTool() {
		Blocks.ruler = true;
		Blocks.rulerStart = Blocks.rulerEnd = null;
		return true;
	}

	@Implementation
	protected boolean EndRulerTool() {
		Blocks.ruler = false;
		Doc.dirty = true;
		return true;
	}

	/** A print starts: the design is drawn, fitted, into the page's bitmap. */
	@Implementation
	protected boolean onBeginPrint(DisplayMetrics metrics, Bitmap bmp) {
		new Canvas(bmp).drawBitmap(Doc.design.render(bmp.getWidth(), bmp.getHeight()), 0, 0, null);
		return true;
	}

	@Implementation
	protected boolean onEndPrint() {
		return true;
	}

	/** Prints the page: the design's bitmap inside the page's margin (22 points). */
	@Implementation
	protected boolean onPrint(DisplayMetrics metrics, Bitmap bmp, Canvas canvas, Paint paint, Paint pathPaint, Paint dashedPaint) {
		canvas.drawBitmap(bmp, 22, 22, null);
		return true;
	}
}
