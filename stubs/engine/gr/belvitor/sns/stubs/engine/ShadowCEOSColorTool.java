package gr.belvitor.sns.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import gr.belvitor.sns.eos.CEOSColorTool;

/** Engine stand-in: serves CEOSColorTool's natives: the current colour. */
@Implements(CEOSColorTool.class)
public class ShadowCEOSColorTool {
	/** The colour new blocks get (ARGB). */
	@Implementation
	protected static int GetCurrentColor(String[] unused) {
		return Doc.color;
	}

	/** The colour (ARGB, as the colour panel gives it) that new blocks and the text in the lettering tool get. */
	@Implementation
	protected static void SetCurrentColor(int color) {
		Doc.color = color;
		Lettering.build();
	}
}
