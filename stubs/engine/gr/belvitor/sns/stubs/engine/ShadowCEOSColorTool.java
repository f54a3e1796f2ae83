package gr.belvitor.sns.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import gr.belvitor.sns.eos.CEOSColorTool;
import gr.belvitor.sns.eos.ColorZone;

/** Engine stand-in: serves CEOSColorTool's natives: the current colour, the thread palettes and the colour tool (Threads). */
@Implements(CEOSColorTool.class)
public class ShadowCEOSColorTool {
	/** The colour new blocks get (ARGB); names[0], if given, gets the nearest thread's name. */
	@Implementation
	protected static int GetCurrentColor(String[] names) {
		if (names != null && names.length > 0)
			names[0] = Threads.palette()[Threads.nearest(Doc.color)];
		return Doc.color;
	}

	/** Takes an ARGB colour, as its callers pass it: the text in the lettering tool takes it, or else the selection. */
	@Implementation
	protected static void SetCurrentColor(int color) {
		if (!Lettering.started)
			Threads.setCurrent(color);
		Doc.color = color;
		Lettering.build();
	}

	@Implementation
	protected static void InitModalColorDialog(Object dialog) throws ReflectiveOperationException {
		Threads.initDialog(dialog);
	}

	/** The row of the design's colour list (from 0), as its callers pass it. */
	@Implementation
	protected static String ChangeColorBlock(int row, int color) {
		return Threads.changeColor(row, color);
	}

	@Implementation
	protected static void StartColorTool() {
		Threads.start();
	}

	@Implementation
	protected static void ApplyColorTool() {
		Threads.apply();
	}

	@Implementation
	protected static void EndColorTool() {
		Threads.end();
	}

	@Implementation
	protected static String[] _GetNamesPalettes() {
		return Threads.PALETTE_NAMES.clone();
	}

	@Implementation
	protected static String GetSelectedPalette() {
		return Threads.palette;
	}

	@Implementation
	protected static void ChangePalette(String palette) {
		Threads.changePalette(palette);
	}

	@Implementation
	protected static String[] GetDesignColors() {
		return Threads.designColors();
	}

	@Implementation
	protected static String[] GetPalleteColors() {
		return Threads.palette().clone();
	}

	@Implementation
	protected static ColorZone[] GetColorZones() {
		return Threads.zones();
	}

	@Resetter
	public static void reset() {
		Threads.reset();
	}
}
