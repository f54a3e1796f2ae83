package gr.belvitor.sns.stubs.engine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import gr.belvitor.sns.MainActivity;
import gr.belvitor.sns.eos.ViewActivity;
import gr.belvitor.sns.eos.WizartFotoSelectType.ModalDlgSelectType;
import lib.common.CF_Size;
import lib.utils.AGlobals;

/**
 * Stand-in for the engine's image digitising: auto-punch, photo stitch and cross stitch make blocks from
 * the picture's own pixels and add them to the open document (Doc), centred in the hoop. A pixel is
 * 1000/378 of 0.1 mm (as the app sizes pictures), shrunk to fit the largest hoop; a hoop too small for the
 * design gives way to the smallest that holds it. The picture's main
 * colours are its most frequent colours (3 bits a channel, each holding at least 3 % of the opaque
 * pixels); each pixel or cell takes the nearest of them. Rows run back and forth, one block a colour.
 */
class Digitise {
	/** Auto-punch: distance between fill rows and longest stitch (0.1 mm). */
	static final float ROW = 4, STITCH = 30;
	/** Photo stitch: the side of a cell, rows being one cell high, and the spacing of the fill's stitches (0.1 mm). */
	static final float PHOTO_CELL = 20, PHOTO_STEP = 4;
	/** Cross stitch: the grid's cell (0.1 mm). */
	static final float CROSS_CELL = 25;
	static final int MAX_COLORS = 12;

	final int w, h;
	final int[] px;
	/** Design units (0.1 mm) per pixel. */
	final float scale;
	final int[] palette;
	final List<Design.Block> blocks = new ArrayList<>();
	/** Each block's points as they are made. */
	final List<List<Float>> points = new ArrayList<>();

	Digitise(Bitmap bmp, int maxColors) {
		w = bmp.getWidth();
		h = bmp.getHeight();
		px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		CF_Size max = ShadowCEOSDoc.GetMaxHoopDimensions();
		scale = Math.min(1000f / 378f, Math.min(max.m_cx / w, max.m_cy / h));
		palette = palette(maxColors);
		for (int c : palette) {
			Design.Block b = new Design.Block();
			b.color = c & 0xFFFFFF;
			blocks.add(b);
			points.add(new ArrayList<>());
		}
	}

	/** The most frequent colours, most frequent first. */
	int[] palette(int max) {
		int[] count = new int[512];
		long[][] sum = new long[512][3];
		int opaque = 0;
		for (int c : px) {
			if (Color.alpha(c) < 128)
				continue;
			int bin = (Color.red(c) >> 5) << 6 | (Color.green(c) >> 5) << 3 | Color.blue(c) >> 5;
			count[bin]++;
			sum[bin][0] += Color.red(c);
			sum[bin][1] += Color.green(c);
			sum[bin][2] += Color.blue(c);
			opaque++;
		}
		List<Integer> bins = new ArrayList<>();
		for (int i = 0; i < 512; i++)
			if (count[i] > 0)
				bins.add(i);
		bins.sort((a, b) -> count[b] - count[a]);
		// the most frequent colour always, the others with at least 3 %
		long least = opaque * 3L;
		bins.removeIf(b -> b != bins.get(0) && count[b] * 100L < least);
		int[] colors = new int[Math.min(max, bins.size())];
		for (int i = 0; i < colors.length; i++) {
			int b = bins.get(i);
			colors[i] = Color.rgb((int) (sum[b][0] / count[b]), (int) (sum[b][1] / count[b]), (int) (sum[b][2] / count[b]));
		}
		return colors;
	}

	/** The index of the palette colour nearest to c, or -1 for a transparent c. */
	int nearest(int c) {
		if (Color.alpha(c) < 128)
			return -1;
		int best = -1;
		long bestD = Long.MAX_VALUE;
		for (int i = 0; i < palette.length; i++) {
			long dr = Color.red(c) - Color.red(palette[i]), dg = Color.green(c) - Color.green(palette[i]),
					db = Color.blue(c) - Color.blue(palette[i]);
			long d = dr * dr + dg * dg + db * db;
			if (d < bestD) {
				bestD = d;
				best = i;
			}
		}
		return best;
	}

	/** The mean colour of the pixels under the design box x0,y0 - x1,y1 (transparent when most are). */
	int average(float x0, float y0, float x1, float y1) {
		int ax = Math.min(w - 1, (int) (x0 / scale)), ay = Math.min(h - 1, (int) (y0 / scale));
		int bx = Math.max(ax + 1, Math.min(w, (int) Math.ceil(x1 / scale))), by = Math.max(ay + 1, Math.min(h, (int) Math.ceil(y1 / scale)));
		long r = 0, g = 0, b = 0, n = 0, all = 0;
		for (int y = ay; y < by; y++)
			for (int x = ax; x < bx; x++, all++) {
				int c = px[y * w + x];
				if (Color.alpha(c) < 128)
					continue;
				r += Color.red(c);
				g += Color.green(c);
				b += Color.blue(c);
				n++;
			}
		return n * 2 <= all ? Color.TRANSPARENT : Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
	}

	void add(int block, float x, float y) {
		points.get(block).add(x);
		points.get(block).add(y);
	}

	/** Puts the non-empty blocks, centred on the hoop's centre, into the document; 1 when something was made. */
	int finish() {
		for (int i = 0; i < blocks.size(); i++) {
			Design.Block b = blocks.get(i);
			b.points = new float[points.get(i).size()];
			for (int j = 0; j < b.points.length; j++)
				b.points[j] = points.get(i).get(j) - (j % 2 == 0 ? w : h) * scale / 2;
		}
		blocks.removeIf(b -> b.points.length == 0);
		if (blocks.isEmpty())
			return 0;
		fitHoop(w * scale, h * scale);
		if (!Doc.design.blocks.isEmpty())
			Doc.snapshot();
		Doc.commitMove();
		Doc.design.blocks.addAll(blocks);
		Doc.dirty = true;
		Doc.report();
		return 1;
	}

	/** When the hoop in use is too small for a w x h design (0.1 mm), the smallest hoop that holds it is chosen. */
	static void fitHoop(float w, float h) {
		RectF hoop = Doc.hoop();
		if (w <= hoop.width() && h <= hoop.height())
			return;
		for (Object[] o : Engine.setting("UNITS", 0) == 1 ? Engine.INCH_HOOPS : Engine.METRIC_HOOPS)
			if (w <= (Integer) o[1] && h <= (Integer) o[2]) {
				Doc.hoopPath = "/" + o[0] + ".hop";
				return;
			}
	}

	/** One block per main colour: rows ROW apart stitched over each run of that colour's pixels. */
	static int Autopunch(Bitmap bmp) {
		Digitise d = new Digitise(bmp, MAX_COLORS);
		int row = 0;
		for (float y = ROW / 2; y < d.h * d.scale; y += ROW, row++) {
			int py = Math.min(d.h - 1, (int) (y / d.scale));
			List<float[]> runs = new ArrayList<>();
			for (int x = 0; x < d.w; ) {
				int k = d.nearest(d.px[py * d.w + x]), end = x + 1;
				while (end < d.w && d.nearest(d.px[py * d.w + end]) == k)
					end++;
				if (k >= 0)
					runs.add(new float[]{k, x * d.scale, end * d.scale});
				x = end;
			}
			if (row % 2 == 1)
				Collections.reverse(runs);
			for (float[] r : runs) {
				int b = (int) r[0];
				float from = row % 2 == 0 ? r[1] : r[2], to = row % 2 == 0 ? r[2] : r[1];
				int n = (int) Math.ceil(Math.abs(to - from) / STITCH);
				for (int i = 0; i <= n; i++)
					d.add(b, from + (to - from) * i / Math.max(1, n), y);
			}
		}
		return d.finish();
	}

	/**
	 * Asks the fill and colour mode (ModalDlgSelectType); Cancel closes the editor back to the menu with
	 * nothing made. Then rows of PHOTO_CELL cells: in colour each cell is filled in its main colour, in
	 * monochrome in black as high as the cell is dark. Rect fill: upright bars; satin: a zigzag; running:
	 * a line along the row.
	 */
	static int PhotoStitch(Bitmap bmp) {
		ModalDlgSelectType dlg = new ModalDlgSelectType();
		if (dlg.DoModal() != 1) {
			AGlobals.rootHandler.Send(new Runnable() {
				@Override
				public void run() {
					if (ViewActivity.instance != null)
						ViewActivity.instance.FireClose();
					MainActivity.mainActivity.OpenMainMenu();
				}
			});
			return 0;
		}
		Digitise d = new Digitise(bmp, dlg.ncolor ? MAX_COLORS : 0);
		if (!dlg.ncolor) {
			d.blocks.add(new Design.Block());
			d.points.add(new ArrayList<>());
		}
		float c = PHOTO_CELL;
		int row = 0;
		for (float y = 0; y < d.h * d.scale; y += c, row++) {
			int n = (int) Math.ceil(d.w * d.scale / c);
			for (int j = 0; j < n; j++) {
				float x = (row % 2 == 0 ? j : n - 1 - j) * c, dir = row % 2 == 0 ? 1 : -1;
				int avg = d.average(x, y, x + c, y + c);
				if (Color.alpha(avg) == 0)
					continue;
				float dark = 1 - (0.299f * Color.red(avg) + 0.587f * Color.green(avg) + 0.114f * Color.blue(avg)) / 255;
				float half = (dlg.ncolor ? 1 : dark) * c / 2, mid = y + c / 2, start = row % 2 == 0 ? x : x + c;
				if (half < c / 20)
					continue;
				int b = dlg.ncolor ? d.nearest(avg) : 0;
				if (dlg.nrun) {
					d.add(b, start, mid);
					d.add(b, start + dir * c, mid);
					continue;
				}
				for (int i = 0; i * PHOTO_STEP <= c; i++) {
					float sx = start + dir * i * PHOTO_STEP, up = mid - half, down = mid + half;
					if (dlg.nrect) {
						d.add(b, sx, i % 2 == 0 ? up : down);
						d.add(b, sx, i % 2 == 0 ? down : up);
					} else
						d.add(b, sx, i % 2 == 0 ? up : down);
				}
			}
		}
		return d.finish();
	}

	/** One cross per CROSS_CELL cell that is not transparent, in the main colour nearest to the cell's. */
	static int CrossStitch(Bitmap bmp) {
		Digitise d = new Digitise(bmp, MAX_COLORS);
		float c = CROSS_CELL;
		int row = 0;
		for (float y = 0; y < d.h * d.scale; y += c, row++) {
			int n = (int) Math.ceil(d.w * d.scale / c);
			for (int j = 0; j < n; j++) {
				float x0 = (row % 2 == 0 ? j : n - 1 - j) * c, x1 = x0 + c, y1 = y + c;
				int k = d.nearest(d.average(x0, y, x1, y1));
				if (k < 0)
					continue;
				// "/" then "\", ending where the next cell of the row begins
				float[] cross = row % 2 == 0 ? new float[]{x0, y1, x1, y, x0, y, x1, y1} : new float[]{x1, y1, x0, y, x1, y, x0, y1};
				for (int i = 0; i < cross.length; i += 2)
					d.add(k, cross[i], cross[i + 1]);
			}
		}
		return d.finish();
	}
}
