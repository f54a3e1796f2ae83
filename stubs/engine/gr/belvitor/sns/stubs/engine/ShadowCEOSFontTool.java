package gr.belvitor.sns.stubs.engine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import gr.belvitor.sns.eos.CEOSFontTool;

/** Engine stand-in: serves CEOSFontTool's natives. */
@Implements(CEOSFontTool.class)
public class ShadowCEOSFontTool {
	/** The lettering fonts as triples {name, preview image, thumbnail}, from the fonts init wrote. */
	@Implementation
	protected String[] GetFontsList() {
		List<String> list = new ArrayList<>();
		for (String name : Engine.FONTS) {
			String png = new File(Engine.fontDir(), name + ".png").getPath();
			list.add(name);
			list.add(png);
			list.add(png);
		}
		return list.toArray(new String[0]);
	}
}
