package gr.belvitor.sns.stubs.engine;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import gr.belvitor.sns.eos.CEOSFontTool;
import lib.common.ActionCallback;

/** Engine stand-in: serves CEOSFontTool's natives: the font list and the lettering tool (Lettering), monograms included. */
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
		return Lettering.cur.text;
	}

	/** True when the selection is one text (its blocks), which StartFontTool then opens. */
	@Implementation
	protected static boolean IsTextSelected() {
		return Lettering.selected() != null;
	}

	/** A font by the name the font list gives, or a font file by its path. */
	@Implementation
	protected void SelectFont(String name) {
		Lettering.cur.font = name;
		Lettering.build();
	}

	/** The font's name (a font file's name without its extension). */
	@Implementation
	protected String GetSelectedFont() {
		if (!new File(Lettering.cur.font).isAbsolute())
			return Lettering.cur.font;
		String name = new File(Lettering.cur.font).getName();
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
		Lettering.SetHeight(Lettering.fromDoc(h));
	}

	/** Called with the height (Float, 0.1 mm) when the tool takes another height than the one asked. */
	@Implementation
	protected void setOnChangeHeightCallback(ActionCallback c) {
		Lettering.onHeight = c;
	}

	/** The extra space between letters (0.1 mm). */
	@Implementation
	protected float GetSpacings() {
		return Lettering.cur.spacing;
	}

	@Implementation
	protected void SetSpacings(float s) {
		Lettering.cur.spacing = Lettering.fromDoc(s);
		Lettering.build();
	}

	@Implementation
	protected int _GetAlignment() {
		return Lettering.cur.alignment;
	}

	/** 0 left, 1 centre, 2 right. */
	@Implementation
	protected void SetAlignment(int align) {
		Lettering.cur.alignment = Math.max(0, Math.min(2, align));
		Lettering.build();
	}

	@Implementation
	protected boolean IsBold() {
		return Lettering.cur.bold;
	}

	@Implementation
	protected void _SetBold(boolean v) {
		Lettering.cur.bold = v;
		Lettering.build();
	}

	@Implementation
	protected boolean IsItalic() {
		return Lettering.cur.italic;
	}

	@Implementation
	protected void SetItalic(boolean v) {
		Lettering.cur.italic = v;
		Lettering.build();
	}

	/** One of Lettering.FRAMES; the first is none. */
	@Implementation
	protected int GetFrame() {
		return Lettering.cur.frame;
	}

	@Implementation
	protected void SetFrame(int v) {
		Lettering.cur.frame = v;
		Lettering.build();
	}

	/** The text's lines joined by "\r\n"; sp[0] the gap after each letter, sp[1] the gap below each line (0.1 mm). */
	@Implementation
	protected String QuerySelectTextGetAdvancedSpacing(float[][] sp) {
		return Lettering.advancedSpacing(sp);
	}

	@Implementation
	protected void SetSelectTextGetAdvancedSpacing(float[] letters, float[] lines) {
		Lettering.cur.letterGaps = letters.clone();
		Lettering.cur.lineGaps = lines.clone();
		Lettering.build();
	}

	@Implementation
	protected boolean IsMonogram() {
		return Lettering.cur.monogram();
	}

	/** The monogram's letters and its left and right decors (0 none). */
	@Implementation
	protected void GetMonogramTextAndDecores(String[] text, int[] decors) {
		text[0] = Lettering.cur.text;
		decors[0] = Lettering.cur.leftDecor;
		decors[1] = Lettering.cur.rightDecor;
	}

	@Implementation
	protected Bitmap[] GetMonogramLeftDecoreBitmaps() {
		return Lettering.decorBitmaps(false);
	}

	@Implementation
	protected Bitmap[] GetMonogramRightDecoreBitmaps() {
		return Lettering.decorBitmaps(true);
	}

	@Implementation
	protected boolean MonogramAddText(int left, String text, int right) {
		Lettering.MonogramAddText(left, text, right);
		return true;
	}

	@Resetter
	public static void reset() {
		Lettering.reset();
	}
}
