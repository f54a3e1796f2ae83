package gr.belvitor.sns.stubs.engine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import gr.belvitor.sns.eos.DialogBarEmbParam.BlockInfoDlg;
import gr.belvitor.sns.eos.DialogBarEmbParam.EmbroderySettings;
import gr.belvitor.sns.eos.DialogBarEmbParam.ModalDialogs.ModalDlgCatalogPatterns;
import gr.belvitor.sns.eos.DialogBarEmbParam.ModalDialogs.ModalDlgFabric;
import gr.belvitor.sns.eos.DialogBarEmbParam.TabsEmbParam;
import gr.belvitor.sns.eos.DialogBarEmbParam.grid.PropertyCell;
import lib.common.grid.Cell;
import lib.common.grid.Grid;

/**
 * Engine stand-in for the property page of a block (EmbroderySettings): the block info (size,
 * stitches, colour), and three parameter tabs: the stitch type (running, satin or fill) with its
 * spacing, the fabric and the fill pattern (the direction of the fill lines), each chosen in the
 * app's catalogues. OK makes the block's stitches again from its outline with what was chosen.
 */
public class Props {
	static final String[] TABS = {"Stitch", "Fabric", "Pattern"};
	static final String[] TYPES = {"Running", "Satin", "Fill"};
	static final String[] SPACINGS = {"0.4 mm", "0.6 mm", "0.8 mm", "1.0 mm"};
	static final float[] SPACING = {4, 6, 8, 10};
	/** Sorted, as the catalogue looks the current one up by binary search; each one's fill angle. */
	static final String[] PATTERNS = {"Diagonal", "Horizontal", "Vertical"};
	static final float[] ANGLES = {45, 0, 90};
	/** Cell ids. */
	static final int TYPE = 1, SPACE = 2, FABRIC = 3, PATTERN = 4;
	/** Satin width (0.1 mm). */
	static final float SATIN = 30;

	static class Params {
		float[] outline;
		int type, spacing = 1, pattern = 1;
		String fabric;

		Params copy() {
			Params p = new Params();
			p.outline = outline;
			p.type = type;
			p.spacing = spacing;
			p.pattern = pattern;
			p.fabric = fabric;
			return p;
		}
	}

	static final Map<Design.Block, Params> params = new IdentityHashMap<>();
	static EmbroderySettings page;
	static BlockInfoDlg info;
	static TabsEmbParam tabs;
	static Design.Block block;
	static Params pending;
	static int tab;
	static long object;
	static Cell fabricLabel, patternLabel;

	static void reset() {
		params.clear();
		page = null;
		info = null;
		tabs = null;
		block = null;
	}

	static Params of(Design.Block b) {
		Params p = params.get(b);
		if (p == null) {
			p = new Params();
			p.outline = b.points.clone();
		}
		return p;
	}

	/** Fills the page for the block and shows it. */
	static void show(Design.Block b) {
		if (page == null)
			return;
		block = b;
		pending = of(b).copy();
		tab = 0;
		if (object == 0)
			object = Engine.newObject();
		fillInfo();
		tabs.SetupTabs(TABS);
		page.Show();
	}

	static void fillInfo() {
		RectF box = Doc.bounds(List.of(block));
		boolean inch = Engine.setting("UNITS", 0) == 1;
		float k = inch ? 254 : 10;
		info.SetString("IDC_BLOCKINFO_HEADER", "Block " + (Doc.design.blocks.indexOf(block) + 1) + " (" + block.kind + ")");
		info.SetString("IDC_DIMENSIONS_VALUE", String.format(Locale.ROOT, inch ? "%.2f x %.2f in" : "%.1f x %.1f mm",
				box.width() / k, box.height() / k));
		info.SetString("IDC_NUM_STITCHES_VALUE", Integer.toString(block.points.length / 2));
		info.SetColors(new String[]{"1", String.format("#%06X", block.color & 0xFFFFFF)});
		info.EnableStitch2Block("stitch".equals(block.kind));
	}

	/** The grid of tab i, filled with its cells. */
	static Grid OnQueryNewGrid(int i, View container, int id) {
		Grid grid = container.findViewById(id);
		grid.Clear();
		if (block == null)
			return grid;
		if (i == 0) {
			grid.AddRow(new Cell[]{new PropertyCell(0, 2, "Stitch type")});
			grid.AddRow(new Cell[]{new PropertyCell(0, TYPE, TYPES, previews(), null, PropertyCell.CELL_STITCH_TYPE, object, pending.type)});
			grid.AddRow(new Cell[]{new PropertyCell(0, 2, "Spacing"),
					new PropertyCell(0, SPACE, SPACINGS, null, null, 4, object, pending.spacing)});
		} else if (i == 1) {
			fabricLabel = new PropertyCell(0, 2, pending.fabric == null ? "No fabric" : pending.fabric.substring(pending.fabric.lastIndexOf('/') + 1));
			grid.AddRow(new Cell[]{fabricLabel, new PropertyCell(0, FABRIC, new String[]{"Fabric…"}, null, null, 3, object, 0)});
		} else {
			patternLabel = new PropertyCell(0, 2, PATTERNS[pending.pattern]);
			grid.AddRow(new Cell[]{patternLabel, new PropertyCell(0, PATTERN, new String[]{"Pattern…"}, null, null, 3, object, 0)});
		}
		return grid;
	}

	/** One preview per stitch type: a square made in that type. */
	static Bitmap[] previews() {
		float[] square = {0, 0, 100, 0, 100, 100, 0, 100, 0, 0};
		Bitmap[] b = new Bitmap[TYPES.length];
		for (int t = 0; t < b.length; t++) {
			Design.Block s = new Design.Block();
			s.color = Color.BLACK;
			s.points = stitches(square, t, 10, 0);
			b[t] = Blocks.render(List.of(s), 96, 96);
		}
		return b;
	}

	static void onSelect(int id, int pos) {
		if (pending == null)
			return;
		if (id == TYPE)
			pending.type = pos;
		else if (id == SPACE)
			pending.spacing = pos;
	}

	/** The fabric and pattern buttons open the app's catalogues; the choice shows beside the button. */
	static void onClick(int id) {
		if (pending == null)
			return;
		if (id == FABRIC) {
			ModalDlgFabric dlg = new ModalDlgFabric();
			dlg.ResultFabric = pending.fabric;
			if (dlg.DoModal() == 1 && dlg.ResultFabric != null) {
				String f = dlg.ResultFabric.replaceFirst("^Fabric/", "").replaceFirst("\\.ini$", "");
				pending.fabric = f;
				set(fabricLabel, f.substring(f.lastIndexOf('/') + 1));
			}
		} else if (id == PATTERN) {
			String[] paths = new String[PATTERNS.length];
			for (int i = 0; i < paths.length; i++)
				paths[i] = "Patterns/" + PATTERNS[i] + ".png";
			ModalDlgCatalogPatterns dlg = new ModalDlgCatalogPatterns(paths, PATTERNS, PATTERNS[pending.pattern]);
			if (dlg.DoModal() == 1 && dlg.selectedPos >= 0) {
				pending.pattern = dlg.selectedPos;
				set(patternLabel, PATTERNS[pending.pattern]);
			}
		}
	}

	static void set(Cell label, String text) {
		if (label != null) {
			label.text = new String[]{text};
			label.UpdateView();
		}
	}

	/** OK: the block's stitches made again from its outline with the chosen type, spacing and pattern. */
	static void onOk() {
		if (block == null || !Doc.design.blocks.contains(block))
			return;
		Doc.snapshot();
		params.put(block, pending.copy());
		block.points = stitches(pending.outline, pending.type, SPACING[pending.spacing], ANGLES[pending.pattern]);
		if (pending.type != 0)
			block.kind = "stitch";
		Doc.report();
		fillInfo();
	}

	/** "Change stitches to block": a stitch block becomes an outline block, the outline round its stitches. */
	static void ConvertStitchToBlock() {
		Design.Block b = block != null && Doc.design.blocks.contains(block) ? block
				: Doc.selection.isEmpty() ? null : Doc.selection.get(0);
		if (b == null || !"stitch".equals(b.kind))
			return;
		Doc.snapshot();
		b.points = hull(b.points);
		b.kind = "outline";
		params.remove(b);
		Doc.report();
		if (b == block) {
			pending = of(b).copy();
			fillInfo();
		}
	}

	//--- stitches from an outline ------------------------------------------------------------
	static float[] stitches(float[] outline, int type, float spacing, float angle) {
		if (type == 1)
			return satin(outline, spacing);
		if (type == 2)
			return fill(outline, spacing, angle);
		return outline.clone();
	}

	/** Zigzag across the outline, SATIN wide, one stitch every spacing along it. */
	static float[] satin(float[] p, float spacing) {
		List<Float> out = new ArrayList<>();
		int side = 1;
		for (int i = 0; i + 3 < p.length; i += 2) {
			float dx = p[i + 2] - p[i], dy = p[i + 3] - p[i + 1], len = (float) Math.hypot(dx, dy);
			if (len == 0)
				continue;
			float nx = -dy / len * SATIN / 2, ny = dx / len * SATIN / 2;
			for (float s = 0; s < len; s += spacing, side = -side) {
				out.add(p[i] + dx * s / len + side * nx);
				out.add(p[i + 1] + dy * s / len + side * ny);
			}
		}
		return toArray(out);
	}

	/** Lines across the inside of the outline, spacing apart, at the angle (degrees), back and forth. */
	static float[] fill(float[] p, float spacing, float angle) {
		double a = Math.toRadians(angle), cos = Math.cos(a), sin = Math.sin(a);
		int n = p.length / 2;
		float[] r = new float[2 * n];
		for (int i = 0; i < n; i++) {
			r[2 * i] = (float) (p[2 * i] * cos + p[2 * i + 1] * sin);
			r[2 * i + 1] = (float) (-p[2 * i] * sin + p[2 * i + 1] * cos);
		}
		float top = Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			top = Math.min(top, r[2 * i + 1]);
			bottom = Math.max(bottom, r[2 * i + 1]);
		}
		List<Float> out = new ArrayList<>();
		boolean forward = true;
		for (float y = top + spacing / 2; y < bottom; y += spacing) {
			List<Float> xs = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				int j = (i + 1) % n;
				float y0 = r[2 * i + 1], y1 = r[2 * j + 1];
				if ((y0 <= y) != (y1 <= y))
					xs.add(r[2 * i] + (y - y0) / (y1 - y0) * (r[2 * j] - r[2 * i]));
			}
			xs.sort(null);
			if (!forward)
				java.util.Collections.reverse(xs);
			for (float x : xs) {
				out.add((float) (x * cos - y * sin));
				out.add((float) (x * sin + y * cos));
			}
			forward = !forward;
		}
		return out.size() < 4 ? p.clone() : toArray(out);
	}

	/** The convex hull of the points, closed (monotone chain). */
	static float[] hull(float[] p) {
		int n = p.length / 2;
		Integer[] idx = new Integer[n];
		for (int i = 0; i < n; i++)
			idx[i] = i;
		java.util.Arrays.sort(idx, (a, b) -> p[2 * a] != p[2 * b] ? Float.compare(p[2 * a], p[2 * b]) : Float.compare(p[2 * a + 1], p[2 * b + 1]));
		int[] h = new int[2 * n + 1];
		int k = 0;
		for (int pass = 0; pass < 2; pass++) {
			int start = k;
			for (int m = 0; m < n; m++) {
				int i = idx[pass == 0 ? m : n - 1 - m];
				while (k >= start + 2 && cross(p, h[k - 2], h[k - 1], i) <= 0)
					k--;
				h[k++] = i;
			}
			k--;
		}
		float[] out = new float[2 * (k + 1)];
		for (int i = 0; i <= k; i++) {
			out[2 * i] = p[2 * h[i % k]];
			out[2 * i + 1] = p[2 * h[i % k] + 1];
		}
		return k < 2 ? p.clone() : out;
	}

	static float cross(float[] p, int o, int a, int b) {
		return (p[2 * a] - p[2 * o]) * (p[2 * b + 1] - p[2 * o + 1]) - (p[2 * a + 1] - p[2 * o + 1]) * (p[2 * b] - p[2 * o]);
	}

	static float[] toArray(List<Float> list) {
		float[] a = new float[list.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = list.get(i);
		return a;
	}
}
