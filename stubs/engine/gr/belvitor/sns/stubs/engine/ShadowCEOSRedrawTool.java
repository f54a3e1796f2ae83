package gr.belvitor.sns.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import gr.belvitor.sns.eos.CEOSRedrawTool;

/** Engine stand-in: serves CEOSRedrawTool's natives, the stitch-out player (Redraw). */
@Implements(CEOSRedrawTool.class)
public class ShadowCEOSRedrawTool {
	@Implementation
	protected void OpenRedrawTool() {
		Redraw.open();
	}

	@Implementation
	protected void EndRedrawTool() {
		Redraw.close();
	}

	/** Milliseconds a stitch. */
	@Implementation
	protected void RedrawToolSetSpeed(int delay) {
		Redraw.delay = delay;
	}

	@Implementation
	protected boolean[] RedrawTool2Start() {
		return Redraw.show(0);
	}

	@Implementation
	protected boolean[] RedrawToolPrevColor() {
		return Redraw.show(Redraw.next(true, false));
	}

	@Implementation
	protected boolean[] RedrawToolPrevBlock() {
		return Redraw.show(Redraw.next(false, false));
	}

	@Implementation
	protected boolean[] RedrawToolPrevStitch() {
		return Redraw.show(Redraw.shown - 1);
	}

	@Implementation
	protected boolean[] RedrawToolNextColor() {
		return Redraw.show(Redraw.next(true, true));
	}

	@Implementation
	protected boolean[] RedrawToolNextBlock() {
		return Redraw.show(Redraw.next(false, true));
	}

	@Implementation
	protected boolean[] RedrawToolNextStitch() {
		return Redraw.show(Redraw.shown + 1);
	}

	@Implementation
	protected boolean[] RedrawTool2End() {
		return Redraw.show(Redraw.total());
	}

	@Implementation
	protected boolean[] RedrawToolPlay() {
		return Redraw.play();
	}

	@Implementation
	protected boolean[] RedrawToolPause() {
		return Redraw.pause();
	}

	@Implementation
	protected int GetCurrentStitch() {
		return Redraw.shown;
	}

	@Implementation
	protected boolean[] SetCurrentStitch(int pos) {
		return Redraw.show(pos);
	}

	@Resetter
	public static void reset() {
		Redraw.reset();
	}
}
