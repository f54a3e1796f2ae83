package gr.belvitor.sns.stubs.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import gr.belvitor.sns.eos.BlockList.BlockList;
import gr.belvitor.sns.eos.DialogListSelected.SelectedBlockIcon;

/**
 * Engine stand-in for the block tools on Doc's design: the editor's block list (one thumbnail per
 * block, tap to select, drag to change the sewing order, reorder by colour), the blocks kept in
 * memory for the list mode (pick among the blocks under a tap, add the previous or next block), the
 * ruler, and the block ids the engine hands to the app's lists.
 */
public class Blocks {
	static BlockList list;
	static int rowWidth = 64, rowHeight = 64;
	/** What the block list shows: the blocks and their points when its rows were made. */
	static final List<Object> shown = new ArrayList<>();
	static final List<Design.Block> memory = new ArrayList<>();
	static boolean ruler;
	static PointF rulerStart, rulerEnd;
	static final Map<Design.Block, Long> ids = new IdentityHashMap<>();
	static final Map<Long, Design.Block> byId = new HashMap<>();

	static void reset() {
		list = null;
		shown.clear();
		memory.clear();
		ruler = false;
		rulerStart = rulerEnd = null;
		ids.clear();
		byId.clear();
		EditTool.reset();
		Props.reset();
	}

	static long id(Design.Block b) {
		Long id = ids.get(b);
		if (id == null) {
			id = Engine.newObject();
			ids.put(b, id);
			byId.put(id, b);
		}
		return id;
	}

	/** The block with that id, if it is still in the design. */
	static Design.Block block(long id) {
		Design.Block b = byId.get(id);
		return b != null && Doc.design.blocks.contains(b) ? b : null;
	}

	//--- the block list ---------------------------------------------------------------------
	/** After each paint: when the blocks changed, the list gets new rows, one thumbnail per block. */
	static void update() {
		List<Object> now = new ArrayList<>();
		for (Design.Block b : Doc.design.blocks) {
			now.add(b);
			now.add(java.util.Arrays.hashCode(b.points) + 31 * b.color);
		}
		if (list == null || now.equals(shown))
			return;
		shown.clear();
		shown.addAll(now);
		final BlockList rows = list;
		final Bitmap[] bmp = new Bitmap[Doc.design.blocks.size()];
		for (int i = 0; i < bmp.length; i++)
			bmp[i] = render(Doc.design.blocks.subList(i, i + 1), rowWidth, rowHeight);
		new Handler(Looper.getMainLooper()).post(() -> rows.setData(bmp));
	}

	static Bitmap render(List<Design.Block> blocks, int w, int h) {
		Design d = new Design();
		d.blocks.addAll(blocks);
		return d.render(w, h);
	}

	/** A tap on row pos selects that block and shows its property page. */
	static void OnClick(int pos) {
		if (pos < 0 || pos >= Doc.design.blocks.size())
			return;
		Doc.commitMove();
		Doc.selection.clear();
		Doc.selection.add(Doc.design.blocks.get(pos));
		Doc.dirty = true;
		Doc.select(true);
		Props.show(Doc.design.blocks.get(pos));
	}

	/** A row dragged from org to dest: that block is sewn at dest. */
	static void Reorder(int org, int dest) {
		List<Design.Block> b = Doc.design.blocks;
		if (org < 0 || dest < 0 || org >= b.size() || dest >= b.size() || org == dest)
			return;
		Doc.snapshot();
		b.add(dest, b.remove(org));
		Doc.report();
	}

	/** Groups the blocks by colour, each colour where it first comes, keeping the order within it. */
	static void ReorderByColor() {
		Map<Integer, List<Design.Block>> groups = new LinkedHashMap<>();
		for (Design.Block b : Doc.design.blocks)
			groups.computeIfAbsent(b.color, c -> new ArrayList<>()).add(b);
		List<Design.Block> sorted = new ArrayList<>();
		groups.values().forEach(sorted::addAll);
		if (sorted.equals(Doc.design.blocks))
			return;
		Doc.snapshot();
		Doc.design.blocks.clear();
		Doc.design.blocks.addAll(sorted);
		Doc.report();
	}

	//--- list mode: the blocks under a point and the blocks kept in memory -----------------------
	/** Every block with a stitch line near the screen point, the topmost first. */
	static List<Design.Block> hits(float x, float y) {
		PointF p = Doc.toDesign(x, y);
		float t = Doc.tolerance();
		List<Design.Block> found = new ArrayList<>();
		for (int k = Doc.design.blocks.size() - 1; k >= 0; k--) {
			float[] q = Doc.design.blocks.get(k).points;
			for (int i = 0; i + 1 < q.length; i += 2) {
				int j = i + 3 < q.length ? i + 2 : i;
				if (Doc.distance(p, q[i], q[i + 1], q[j], q[j + 1]) <= t) {
					found.add(Doc.design.blocks.get(k));
					break;
				}
			}
		}
		return found;
	}

	/** The blocks as the app's icon: their picture, and per block its id, selected or not, in memory or not. */
	static SelectedBlockIcon icon(List<Design.Block> blocks, int size) {
		if (blocks.isEmpty())
			return null;
		int n = blocks.size();
		long[] data = new long[n];
		boolean[] sel = new boolean[n], mem = new boolean[n];
		for (int i = 0; i < n; i++) {
			data[i] = id(blocks.get(i));
			sel[i] = Doc.selection.contains(blocks.get(i));
			mem[i] = memory.contains(blocks.get(i));
		}
		return new SelectedBlockIcon(render(blocks, size, size), data, new Bitmap[n], sel, mem, new boolean[n], new byte[n]);
	}

	/**
	 * The end of a tap in the select tool. Where several blocks lie under it, the topmost is selected,
	 * those blocks are kept in memory (the list mode) and returned to choose from; otherwise as Doc.
	 */
	static SelectedBlockIcon OnFirstSelect(float x, float y, float extent) {
		if (ruler)
			return null;
		if (EditTool.active) {
			EditTool.OnMouseUp();
			return null;
		}
		List<Design.Block> under = Doc.dragging ? new ArrayList<>() : hits(x, y);
		// the letters of one text are one object: a tap on them selects the text
		if (under.size() < 2 || under.stream().allMatch(b -> b.text != null && b.text == under.get(0).text)) {
			Doc.OnFirstSelect(x, y);
			return null;
		}
		for (Design.Block b : under)
			if (!memory.contains(b))
				memory.add(b);
		if (Doc.selection.isEmpty()) {
			Doc.selection.add(under.get(0));
			Doc.select(true);
		}
		return icon(under, (int) extent);
	}

	static SelectedBlockIcon OnCtrAndClick(float x, float y, float extent) {
		return icon(hits(x, y), (int) extent);
	}

	/** The choice made in the app's list: each block in it selected or not. */
	static void UpdateSelect(SelectedBlockIcon icon) {
		for (int i = 0; i < icon.Count(); i++) {
			Design.Block b = block(icon.GetObject(i));
			if (b == null)
				continue;
			if (icon.fSel[i] && !Doc.selection.contains(b))
				Doc.selection.add(b);
			else if (!icon.fSel[i])
				Doc.selection.remove(b);
		}
		Doc.dirty = true;
		if (Doc.selection.isEmpty())
			Doc.select(false);
	}

	/** Item n's thumbnail, as wide as the icon's picture. */
	static void DrawSelect(SelectedBlockIcon icon, int n) {
		Design.Block b = block(icon.GetObject(n));
		int size = Math.max(1, icon.initbmp.getWidth());
		icon.SetBitmap(render(b == null ? new ArrayList<>() : List.of(b), size, size), n);
	}

	/** Adds the block sewn just before (or after) the selected ones to the selection; true when one was added. */
	static boolean addNeighbour(int step) {
		List<Design.Block> all = Doc.design.blocks;
		int edge = step < 0 ? all.size() : -1;
		for (Design.Block b : Doc.selection)
			edge = step < 0 ? Math.min(edge, all.indexOf(b)) : Math.max(edge, all.indexOf(b));
		int next = edge + step;
		if (Doc.selection.isEmpty() || next < 0 || next >= all.size())
			return false;
		Doc.selection.add(all.get(next));
		Doc.dirty = true;
		return true;
	}

	/** Keeps the selected blocks in memory; true when one was not there yet. */
	static boolean OnAddToMem() {
		boolean added = false;
		for (Design.Block b : Doc.selection)
			if (!memory.contains(b)) {
				memory.add(b);
				added = true;
			}
		return added;
	}

	//--- the ruler ----------------------------------------------------------------------------
	static boolean OnMouseDown(float x, float y) {
		if (ruler) {
			rulerStart = Doc.toDesign(x, y);
			rulerEnd = null;
			return true;
		}
		return EditTool.OnMouseDown(x, y);
	}

	/** While the ruler is on, a drag measures: the distance in the document's units goes to the status line. */
	static boolean OnMouseMove(float x, float y) {
		if (!ruler)
			return EditTool.OnMouseMove(x, y);
		if (rulerStart == null)
			return true;
		rulerEnd = Doc.toDesign(x, y);
		float d = (float) Math.hypot(rulerEnd.x - rulerStart.x, rulerEnd.y - rulerStart.y);
		String text = Engine.setting("UNITS", 0) == 1 ? String.format(Locale.ROOT, "%.2f in", d / 254)
				: String.format(Locale.ROOT, "%.1f mm", d / 10);
		if (Doc.view != null)
			Doc.view.ShowStatusMessage(text);
		return true;
	}

	/** Draws the ruler's line and the blocks kept in memory (dotted) over the selection frame. */
	static void DrawTools(Bitmap bmp) {
		Canvas c = new Canvas(bmp);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.RED);
		if (ruler && rulerStart != null && rulerEnd != null)
			c.drawLine(Doc.originX + rulerStart.x * Doc.scale, Doc.originY + rulerStart.y * Doc.scale,
					Doc.originX + rulerEnd.x * Doc.scale, Doc.originY + rulerEnd.y * Doc.scale, paint);
		paint.setColor(Color.GRAY);
		paint.setPathEffect(new android.graphics.DashPathEffect(new float[]{2, 4}, 0));
		for (Design.Block b : memory) {
			android.graphics.RectF r = Doc.bounds(List.of(b));
			c.drawRect(Doc.originX + r.left * Doc.scale - 4, Doc.originY + r.top * Doc.scale - 4,
					Doc.originX + r.right * Doc.scale + 4, Doc.originY + r.bottom * Doc.scale + 4, paint);
		}
		EditTool.DrawTools(c);
	}
}
