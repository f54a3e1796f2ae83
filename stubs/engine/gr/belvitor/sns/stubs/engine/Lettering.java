package gr.belvitor.sns.stubs.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.common.ActionCallback;

/**
 * Stand-in for the engine's lettering tool. A Lettering is one text: its string, font, height, letter
 * spacing, extra gaps after each letter and below each line, alignment, bold, italic, frame and, in the
 * monogram font, its left and right decors. Its blocks are the outline of the text (Paint.getTextPath
 * with the font's Typeface) flattened to points in 0.1 mm, one block a contour, plus the frame's and the
 * decors' shapes, in the current colour, centred where the text stands. Each block keeps its Lettering, so
 * a selected text opens in the tool again. The tool's blocks are part of the document and selected while
 * it runs.
 */
class Lettering implements Cloneable {
	/** Distance between the points of an outline (0.1 mm). */
	static final float STEP = 10;
	/** The frames by id: the first is none, then a rounded box and an oval in turn. */
	static final int[] FRAMES = {20349, 1620, 20369, 20370, 20372, 20350, 20351, 20353, 20352, 20354, 20355,
			20356, 20357, 20358, 20359, 20360, 20361};
	/** The engine's font whose texts are monograms: three letters, the middle one large, between two decors. */
	static final String MONOGRAM = "Monogram";
	/** The decors a monogram side offers: none, a dot, a diamond, a triangle. */
	static final int DECORS = 4;
	/** The smallest height the tool takes (0.1 mm); the largest is the hoop's height. */
	static final float MIN_HEIGHT = 20;

	/** The text in the tool. */
	static Lettering cur = new Lettering();
	static boolean stitch, started, built;
	/** The centre of the text in the design (0.1 mm). */
	static float x, y;
	/** The text's blocks, and the design's blocks as they were when the tool started (for Cancel and undo). */
	static final List<Design.Block> blocks = new ArrayList<>();
	static List<Design.Block> before;
	static ActionCallback onHeight;

	String font = Engine.FONTS[0], text;
	/** Height of the letters and the extra space between them (0.1 mm); alignment 0 left, 1 centre, 2 right. */
	float height = -1, spacing;
	/** Extra space after each letter (counted through all lines) and below each line (0.1 mm). */
	float[] letterGaps = {}, lineGaps = {};
	int alignment, frame = FRAMES[0], leftDecor, rightDecor;
	boolean bold, italic;

	static void reset() {
		cur = new Lettering();
		started = false;
		blocks.clear();
		before = null;
		onHeight = null;
	}

	Lettering copy() {
		try {
			return (Lettering) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/** The text whose blocks make up the selection, or null. */
	static Lettering selected() {
		Lettering t = Doc.selection.isEmpty() ? null : Doc.selection.get(0).text;
		for (Design.Block b : Doc.selection)
			if (b.text != t)
				return null;
		return t;
	}

	/**
	 * Opens the selected text in the tool, or else starts a new one at the hoop's centre with the
	 * tool's settings; the letters are stitch blocks if useStitch, else outline blocks.
	 */
	static boolean Start(boolean useStitch) {
		started = true;
		built = false;
		stitch = useStitch;
		blocks.clear();
		Lettering sel = selected();
		Doc.commitMove();
		before = Doc.copy(Doc.design.blocks);
		cur = (sel != null ? sel : cur).copy();
		if (sel != null) {
			for (Design.Block b : Doc.design.blocks)
				if (b.text == sel)
					blocks.add(b);
			RectF box = Doc.bounds(blocks);
			x = box.centerX();
			y = box.centerY();
			Doc.color = blocks.get(0).color;
		} else {
			cur.text = null;
			cur.letterGaps = cur.lineGaps = new float[0];
			cur.leftDecor = cur.rightDecor = 0;
			x = y = 0;
		}
		return true;
	}

	/** 10 mm in metric documents, 0.4 in in imperial ones. */
	static float height() {
		if (cur.height < 0)
			cur.height = Engine.setting("UNITS", 0) == 1 ? 0.4f * 254 : 100;
		return cur.height;
	}

	/** Takes the height asked (0.1 mm) within the tool's limits; a height it can't take is reported back as the one it took. */
	static void SetHeight(float h) {
		cur.height = Math.max(MIN_HEIGHT, Math.min(h, Doc.hoop().height()));
		build();
		final ActionCallback callback = onHeight;
		final Float taken = cur.height;
		if (callback != null && taken != h)
			new Handler(Looper.getMainLooper()).post(() -> callback.run(taken));
	}

	/** A length as the app sends it: tenths of a mm in a metric document, inches in an imperial one. */
	static float fromDoc(float v) {
		return Engine.setting("UNITS", 0) == 1 ? v * 254 : v;
	}

	static void AddText(String t) {
		cur.text = t;
		build();
	}

	static void MonogramAddText(int left, String t, int right) {
		cur.leftDecor = Math.max(0, Math.min(DECORS - 1, left));
		cur.rightDecor = Math.max(0, Math.min(DECORS - 1, right));
		AddText(t);
	}

	boolean monogram() {
		return MONOGRAM.equals(font);
	}

	/** The font file: a path as picked from the device, or else the file of the engine's fonts (init writes one). */
	File fontFile() {
		File f = new File(font);
		return f.isAbsolute() ? f : new File(Engine.fontDir(), Engine.FONTS[0] + ".ttf");
	}

	/** The text's lines, as the engine gives them to the app: separated by "\r\n". */
	String[] lines() {
		return text == null ? new String[0] : text.split("\r?\n", -1);
	}

	static float gap(float[] gaps, int i) {
		return i < gaps.length ? gaps[i] : 0;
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
		if (cur.text != null && !cur.text.isEmpty())
			blocks.addAll(cur.outline());
		built = true;
		Doc.design.blocks.addAll(blocks);
		Doc.dirty = true;
		Doc.selection.clear();
		Doc.selection.addAll(blocks);
		Doc.select(!blocks.isEmpty());
		Doc.report();
	}

	List<Design.Block> outline() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		File f = fontFile();
		paint.setTypeface(f.exists() ? Typeface.createFromFile(f) : Typeface.DEFAULT);
		float size = height();
		paint.setTextSize(size);
		Rect cap = new Rect();
		paint.getTextBounds("H", 0, 1, cap);
		// bold: each outline widened by a stroke around it; italic: the letters slanted
		Paint stroke = new Paint();
		stroke.setStyle(Paint.Style.FILL_AND_STROKE);
		stroke.setStrokeWidth(bold ? size * 0.05f : 0);
		float extra = spacing + stroke.getStrokeWidth();
		String[] lines = lines();
		Path[] linePaths = new Path[lines.length];
		float[] widths = new float[lines.length];
		float max = 0, base = 0;
		int letter = 0;
		for (int i = 0; i < lines.length; i++) {
			Path line = linePaths[i] = new Path();
			float left = 0;
			int n = lines[i].codePointCount(0, lines[i].length());
			boolean mono = monogram() && i == 0;
			if (mono && leftDecor > 0)
				left = decor(line, leftDecor, false, left, base - cap.height(), cap.height()) + extra + size * 0.2f;
			for (int k = 0, j = 0; k < lines[i].length(); k = lines[i].offsetByCodePoints(k, 1), j++, letter++) {
				String c = ch(lines[i], k);
				// in a monogram of three the side letters are two thirds as high, centred on the middle one
				float scale = mono && n == 3 && j != 1 ? 2 / 3f : 1;
				float lift = (1 - scale) * cap.height() / 2;
				paint.setTextSize(size * scale);
				Path glyph = new Path();
				paint.getTextPath(c, 0, c.length(), left, base - lift, glyph);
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
				line.addPath(glyph);
				left += paint.measureText(c);
				if (j < n - 1)
					left += extra + gap(letterGaps, letter);
			}
			if (mono && rightDecor > 0)
				left = decor(line, rightDecor, true, left + extra + size * 0.2f, base - cap.height(), cap.height());
			paint.setTextSize(size);
			widths[i] = left;
			max = Math.max(max, left);
			base += paint.getFontSpacing() + gap(lineGaps, i);
		}
		Path path = new Path();
		for (int i = 0; i < lines.length; i++) {
			float left = alignment == 1 ? (max - widths[i]) / 2 : alignment == 2 ? max - widths[i] : 0;
			path.addPath(linePaths[i], left, 0);
		}
		RectF box = new RectF();
		path.computeBounds(box, true);
		int index = frameIndex();
		if (index > 0) {
			// the frame: a rounded box or an oval around the letters, as its own contour
			RectF r = new RectF(box);
			float margin = size * 0.3f;
			r.inset(-margin, -margin);
			if (index % 2 == 1)
				path.addRoundRect(r, margin, margin, Path.Direction.CW);
			else {
				r.inset(-r.width() * 0.2072f, -r.height() * 0.2072f);
				path.addOval(r, Path.Direction.CW);
			}
			path.computeBounds(box, true);
		}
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
			b.text = this;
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

	int frameIndex() {
		for (int i = 0; i < FRAMES.length; i++)
			if (FRAMES[i] == frame)
				return i;
		return 0;
	}

	/**
	 * Adds decor number i, h high and a little narrower, with its left side at x and its top at top;
	 * returns its right side. A triangle points away from the letters.
	 */
	static float decor(Path path, int i, boolean right, float x, float top, float h) {
		float w = h * 0.6f, cx = x + w / 2, cy = top + h / 2;
		if (i == 1)
			path.addOval(new RectF(x, top + (h - w) / 2, x + w, top + (h + w) / 2), Path.Direction.CW);
		else {
			path.moveTo(i == 2 ? cx : right ? x + w : x, i == 2 ? top : cy);
			path.lineTo(i == 2 ? x + w : right ? x : x + w, i == 2 ? cy : top);
			path.lineTo(i == 2 ? cx : right ? x : x + w, top + h);
			if (i == 2)
				path.lineTo(x, cy);
			path.close();
		}
		return x + w;
	}

	/** The decors of a monogram side as the input panel shows them: a solid shape each, the first (none) empty. */
	static Bitmap[] decorBitmaps(boolean right) {
		Bitmap[] bitmaps = new Bitmap[DECORS];
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		for (int i = 0; i < DECORS; i++) {
			bitmaps[i] = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
			Path path = new Path();
			if (i > 0)
				decor(path, i, right, 12.8f, 4, 56);
			new Canvas(bitmaps[i]).drawPath(path, paint);
		}
		return bitmaps;
	}

	static String ch(String s, int k) {
		return s.substring(k, s.offsetByCodePoints(k, 1));
	}

	/** QuerySelectTextGetAdvancedSpacing: the text's lines joined by "\r\n"; sp[0] a gap after each letter, sp[1] one below each line. */
	static String advancedSpacing(float[][] sp) {
		String[] lines = cur.lines();
		int letters = 0;
		for (String line : lines)
			letters += line.codePointCount(0, line.length());
		sp[0] = new float[letters];
		sp[1] = new float[lines.length];
		for (int i = 0; i < letters; i++)
			sp[0][i] = gap(cur.letterGaps, i);
		for (int i = 0; i < lines.length; i++)
			sp[1][i] = gap(cur.lineGaps, i);
		return cur.text == null ? null : String.join("\r\n", lines);
	}

	/** EndFontTool: the text stays in the design as it is, and a change can be undone. */
	static void End() {
		boolean moved = Doc.moveX != 0 || Doc.moveY != 0;
		if (built ? !blocks.isEmpty() || Doc.design.blocks.size() != before.size() : moved) {
			Doc.commitMove();
			Doc.undo.push(before);
			Doc.redo.clear();
		}
		close();
	}

	/** CancelFontTool: the design is as it was before the tool started. */
	static void Cancel() {
		Doc.design.blocks.clear();
		Doc.design.blocks.addAll(before);
		Doc.moveX = Doc.moveY = 0;
		Doc.dirty = true;
		close();
	}

	static void close() {
		started = false;
		blocks.clear();
		Doc.deselect();
		Doc.report();
	}
}
