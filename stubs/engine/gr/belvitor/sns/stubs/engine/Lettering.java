package gr.belvitor.sns.stubs.engine;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's lettering tool: the one text being written, its font, height, letter
 * spacing, alignment, bold and italic. Its blocks are the outline of the text (Paint.getTextPath
 * with the font's Typeface) flattened to points in 0.1 mm, one block a contour, in the current colour,
 * centred where the text stands; they are part of the document and selected while the tool runs.
 * Once the tool ends the text is plain blocks: a selected text can't be edited again (IsTextSelected stays
 * false, // TODO J28), and frames, per-letter spacing and monograms are not served (// TODO J44 J46).
 */
class Lettering {
	/** Distance between the points of an outline (0.1 mm). */
	static final float STEP = 10;

	static String font = Engine.FONTS[0];
	static String text;
	/** Height of the letters and the extra space between them (0.1 mm); alignment 0 left, 1 centre, 2 right. */
	static float height = -1, spacing;
	static int alignment;
	static boolean bold, italic, stitch, started;
	/** The centre of the text in the design (0.1 mm). */
	static float x, y;
	static final List<Design.Block> blocks = new ArrayList<>();

	static void reset() {
		font = Engine.FONTS[0];
		text = null;
		height = -1;
		spacing = 0;
		alignment = 0;
		bold = italic = started = false;
		blocks.clear();
	}

	/** A new text at the hoop's centre; the letters are stitch blocks if useStitch, else outline blocks. */
	static boolean Start(boolean useStitch) {
		started = true;
		stitch = useStitch;
		text = null;
		x = y = 0;
		blocks.clear();
		return true;
	}

	/** 10 mm in metric documents, 0.4 in in imperial ones. */
	static float height() {
		if (height < 0)
			height = Engine.setting("UNITS", 0) == 1 ? 0.4f * 254 : 100;
		return height;
	}

	/** A length as the app sends it: tenths of a mm in a metric document, inches in an imperial one. */
	static float fromDoc(float v) {
		return Engine.setting("UNITS", 0) == 1 ? v * 254 : v;
	}

	static void AddText(String t) {
		text = t;
		build();
	}

	/** The font file: a path as picked from the device, or one of the engine's fonts by name. */
	static File fontFile() {
		File f = new File(font);
		return f.isAbsolute() ? f : new File(Engine.fontDir(), font + ".ttf");
	}

	/** Replaces the text's blocks in the document by the outline of the text as it is set now, and selects them. */
	static void build() {
		if (!started)
			return;
		if (!blocks.isEmpty() && Doc.selection.containsAll(blocks)) {
			// a move dragged onto the text moves where it stands
			x += Doc.moveX;
			y += Doc.moveY;
			Doc.moveX = Doc.moveY = 0;
		}
		Doc.design.blocks.removeAll(blocks);
		blocks.clear();
		if (text != null && !text.isEmpty())
			blocks.addAll(outline());
		Doc.design.blocks.addAll(blocks);
		Doc.dirty = true;
		Doc.selection.clear();
		Doc.selection.addAll(blocks);
		Doc.select(!blocks.isEmpty());
		Doc.report();
	}

	static List<Design.Block> outline() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		File f = fontFile();
		paint.setTypeface(f.exists() ? Typeface.createFromFile(f) : Typeface.DEFAULT);
		paint.setTextSize(height());
		// bold: each outline widened by a stroke around it; italic: the letters slanted
		Paint stroke = new Paint();
		stroke.setStyle(Paint.Style.FILL_AND_STROKE);
		stroke.setStrokeWidth(bold ? height() * 0.05f : 0);
		float extra = spacing + stroke.getStrokeWidth();
		String[] lines = text.split("\r?\n");
		float[] widths = new float[lines.length];
		float max = 0;
		for (int i = 0; i < lines.length; i++) {
			for (int k = 0; k < lines[i].length(); k = lines[i].offsetByCodePoints(k, 1))
				widths[i] += paint.measureText(ch(lines[i], k)) + (k > 0 ? extra : 0);
			max = Math.max(max, widths[i]);
		}
		Path path = new Path();
		for (int i = 0; i < lines.length; i++) {
			float left = alignment == 1 ? (max - widths[i]) / 2 : alignment == 2 ? max - widths[i] : 0;
			for (int k = 0; k < lines[i].length(); k = lines[i].offsetByCodePoints(k, 1)) {
				String c = ch(lines[i], k);
				Path glyph = new Path();
				float base = i * paint.getFontSpacing();
				paint.getTextPath(c, 0, c.length(), left, base, glyph);
				if (bold) {
					Path wide = new Path();
					stroke.getFillPath(glyph, wide);
					glyph.op(wide, Path.Op.UNION);
				}
				if (italic) {
					Matrix m = new Matrix();
					m.setSkew(-0.25f, 0, left, base);
					glyph.transform(m);
				}
				path.addPath(glyph);
				left += paint.measureText(c) + extra;
			}
		}
		RectF box = new RectF();
		path.computeBounds(box, true);
		path.offset(x - box.centerX(), y - box.centerY());
		List<Design.Block> list = new ArrayList<>();
		PathMeasure pm = new PathMeasure(path, true);
		float[] pos = new float[2];
		do {
			float len = pm.getLength();
			if (len <= 0)
				continue;
			int n = Math.max(4, (int) Math.ceil(len / STEP));
			Design.Block b = new Design.Block();
			b.color = Doc.color;
			b.kind = stitch ? "stitch" : "outline";
			b.points = new float[2 * (n + 1)];
			for (int i = 0; i <= n; i++) {
				pm.getPosTan(len * i / n, pos, null);
				b.points[2 * i] = pos[0];
				b.points[2 * i + 1] = pos[1];
			}
			list.add(b);
		} while (pm.nextContour());
		return list;
	}

	static String ch(String s, int k) {
		return s.substring(k, s.offsetByCodePoints(k, 1));
	}

	/** EndFontTool: the text stays in the design as it is, and can be undone. */
	static void End() {
		if (!blocks.isEmpty()) {
			Doc.commitMove();
			List<Design.Block> before = new ArrayList<>(Doc.design.blocks);
			before.removeAll(blocks);
			Doc.undo.push(Doc.copy(before));
			Doc.redo.clear();
		}
		close();
	}

	/** CancelFontTool: the text is taken out of the design. */
	static void Cancel() {
		Doc.design.blocks.removeAll(blocks);
		Doc.moveX = Doc.moveY = 0;
		Doc.dirty = true;
		close();
	}

	static void close() {
		started = false;
		text = null;
		blocks.clear();
		Doc.deselect();
		Doc.report();
	}
}
