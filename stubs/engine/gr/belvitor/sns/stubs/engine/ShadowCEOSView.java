package gr.belvitor.sns.stubs.engine;

import android.graphics.Bitmap;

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
}
