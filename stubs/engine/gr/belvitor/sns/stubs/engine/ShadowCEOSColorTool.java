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

	/** Per colour change of the design: the stitch it starts at (from 1), the colour's name and "#RRGGBB". */
	@Implementation
	protected static String[] GetDesignColors() {
		java.util.List<String> list = new java.util.ArrayList<>();
		int stitch = 0;
		Integer last = null;
		for (Design.Block b : Doc.design.blocks) {
			if (last == null || last != b.color) {
				String hex = String.format("#%06X", b.color & 0xFFFFFF);
				list.add(Integer.toString(stitch + 1));
				list.add(hex);
				list.add(hex);
				last = b.color;
			}
			stitch += b.points.length / 2;
		}
		return list.toArray(new String[0]);
	}

	/** The colour (ARGB, as the colour panel gives it) that new blocks and the text in the lettering tool get. */
	@Implementation
	protected static void SetCurrentColor(int color) {
		Doc.color = color;
		Lettering.build();
	}
}
