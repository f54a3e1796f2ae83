package gr.belvitor.sns.stubs.engine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import gr.belvitor.sns.eos.CEOSFontTool;

/** Engine stand-in: serves CEOSFontTool's natives: the font list and the lettering tool (Lettering). */
@Implements(CEOSFontTool.class)
public class ShadowCEOSFontTool {
	/** The lettering fonts as triples {name, preview image, thumbnail}, from the fonts loaded. */
	@Implementation
	protected String[] GetFontsList() {
		List<String> list = new ArrayList<>();
		for (String name : Engine.fonts) {
			String png = new File(Engine.fontDir(), name + ".png").getPath();
			list.add(name);
			list.add(png);
			list.add(png);
		}
		return list.toArray(new String[0]);
	}

	/** Loads the font files again (a bought fonts pack unzipped into the data folder). */
	@Implementation
	protected static boolean ReloadFonts() {
		Engine.loadFonts();
		return true;
	}

	@Implementation
	protected boolean StartFontTool(boolean useStitch) {
		return Lettering.Start(useStitch);
	}

	@Implementation
	protected void EndFontTool() {
		Lettering.End();
	}

	@Implementation
	protected void CancelFontTool() {
		Lettering.Cancel();
	}

	/** The text now: its outline becomes the text's blocks. */
	@Implementation
	protected boolean AddText(String t) {
		Lettering.AddText(t);
		return true;
	}

	@Implementation
	protected String GetCurrentText() {
		return Lettering.text;
	}

	/** A font by the name the font list gives, or a font file by its path. */
	@Implementation
	protected void SelectFont(String name) {
		Lettering.font = name;
		Lettering.build();
	}

	/** The font's name (a font file's name without its extension). */
	@Implementation
	protected String GetSelectedFont() {
		if (!new File(Lettering.font).isAbsolute())
			return Lettering.font;
		String name = new File(Lettering.font).getName();
		return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
	}

	/** The letters' height (0.1 mm). */
	@Implementation
	protected float GetHeight() {
		return Lettering.height();
	}

	/** The letters' height in the document's units (0.1 mm, or inches in an imperial document). */
	@Implementation
	protected void SetHeight(float h) {
		Lettering.height = Lettering.fromDoc(h);
		Lettering.build();
	}

	/** The extra space between letters (0.1 mm). */
	@Implementation
	protected float GetSpacings() {
		return Lettering.spacing;
	}

	@Implementation
	protected void SetSpacings(float s) {
		Lettering.spacing = Lettering.fromDoc(s);
		Lettering.build();
	}

	@Implementation
	protected int _GetAlignment() {
		return Lettering.alignment;
	}

	/** 0 left, 1 centre, 2 right. */
	@Implementation
	protected void SetAlignment(int align) {
		Lettering.alignment = Math.max(0, Math.min(2, align));
		Lettering.build();
	}

	@Implementation
	protected boolean IsBold() {
		return Lettering.bold;
	}

	@Implementation
	protected void _SetBold(boolean v) {
		Lettering.bold = v;
		Lettering.build();
	}

	@Implementation
	protected boolean IsItalic() {
		return Lettering.italic;
	}

	@Implementation
	protected void SetItalic(boolean v) {
		Lettering.italic = v;
		Lettering.build();
	}

	@Resetter
	public static void reset() {
		Lettering.reset();
	}
}
