package gr.belvitor.sns.stubs.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.CEOSView;
import lib.utils.AGlobals;
import lib.utils.BitmapUtils;

/**
 * Stand-in for the engine's open document and the view that shows it: the design (blocks, in 0.1 mm,
 * the hoop centred on 0,0), the selected blocks and their pending move, undo/redo snapshots, the view's
 * scale (pixels per 0.1 mm) and origin, the hoop and the view type. Edits call the view back
 * (OnSelectObject, enableUndo/enableRedo, DisplayNumStitches) as the engine does.
 */
public class Doc {
	/** How far a copy lands from its original (0.1 mm). */
	static final float DUPLICATE_OFFSET = 50;

	static Design design = new Design();
	static final List<Design.Block> selection = new ArrayList<>();
	/** The move dragged onto the selection and not yet applied (0.1 mm). */
	static float moveX, moveY;
	static boolean dragging, reported;
	/** The blocks or their pending move changed since the last Paint. */
	static boolean dirty = true;
	static float lastX, lastY;
	static final Deque<List<Design.Block>> undo = new ArrayDeque<>(), redo = new ArrayDeque<>();
	/** The view: screen = origin + point * scale. While autoFit, every paint fits the hoop into the view. */
	static float scale = 1, originX, originY;
	static boolean autoFit = true;
	static int viewType = CEOSDoc.NORMAL;
	/** The colour new blocks (lettering) get. */
	static int color = Color.BLACK;
	static long autoSaveMs, lastAutoSave;
	static CEOSView view;

	static void reset() {
		NewDocument();
		view = null;
		viewType = CEOSDoc.NORMAL;
		hoopPath = null;
		grid = false;
		color = Color.BLACK;
		autoSaveMs = 0;
		Fabric.reset();
	}

	static void NewDocument() {
		design = new Design();
		selection.clear();
		undo.clear();
		redo.clear();
		moveX = moveY = 0;
		dragging = false;
		autoFit = true;
		reported = false;
	}

	/** The hoop chosen (its path under the unit system's hoop folder, e.g. "/130x180.hop"), or null for the first. */
	static String hoopPath;
	static boolean grid;
	/** The grid's step (0.1 mm): 10 mm. */
	static final float GRID_STEP = 100;

	/** The hoop in use, centred on 0,0 (0.1 mm): the chosen one, or the first of the unit system in use. */
	static RectF hoop() {
		Object[] h = Engine.setting("UNITS", 0) == 1 ? Engine.INCH_HOOPS[0] : Engine.METRIC_HOOPS[0];
		float w = (Integer) h[1], ht = (Integer) h[2];
		if (hoopPath != null) {
			float[] size = hoopSize(new File(hoopDir(), hoopPath));
			if (size != null) {
				w = size[0];
				ht = size[1];
			}
		}
		return new RectF(-w / 2, -ht / 2, w / 2, ht / 2);
	}

	/** The folder of the unit system's hoop files. */
	static File hoopDir() {
		return new File(Engine.dataDir(), Engine.setting("UNITS", 0) == 1 ? "Hoops/inches" : "Hoops/metric");
	}

	/** Width and height (0.1 mm) read from a hoop file, or null if it can't be read. */
	static float[] hoopSize(File f) {
		float[] size = new float[2];
		try {
			for (String line : java.nio.file.Files.readAllLines(f.toPath())) {
				if (line.startsWith("width="))
					size[0] = Float.parseFloat(line.substring(6));
				else if (line.startsWith("height="))
					size[1] = Float.parseFloat(line.substring(7));
			}
		} catch (IOException | NumberFormatException e) {
			return null;
		}
		return size[0] > 0 && size[1] > 0 ? size : null;
	}

	/** Adds the design in the file (absolute or asset path) centred in the hoop, or pasted beside the open one; 1 on success. */
	static int open(String path) {
		Design d;
		try (InputStream in = Engine.open(path)) {
			d = Design.read(in);
		} catch (IOException e) {
			return 0;
		}
		RectF box = d.bounds();
		boolean paste = !design.blocks.isEmpty();
		float dx = paste ? design.bounds().right + 20 - box.left : -box.centerX();
		for (Design.Block b : d.blocks)
			move(b, dx, -box.centerY());
		dirty = true;
		if (paste)
			snapshot();
		commitMove();
		design.blocks.addAll(d.blocks);
		if (paste) {
			// a design added to another one is selected, to be placed
			selection.clear();
			selection.addAll(d.blocks);
			select(true);
		}
		report();
		return 1;
	}

	//--- the view ------------------------------------------------------------------------------
	static int width() {
		return view.getWidth() > 0 ? view.getWidth() : view.bitmap.getWidth();
	}

	static int height() {
		return view.getHeight() > 0 ? view.getHeight() : view.bitmap.getHeight();
	}

	/** Scales and places the view so that box (0.1 mm) fills it, with a small margin. */
	static void fit(RectF box) {
		float w = width(), h = height(), margin = Math.min(w, h) * 0.05f;
		scale = Math.min((w - 2 * margin) / Math.max(1, box.width()), (h - 2 * margin) / Math.max(1, box.height()));
		originX = w / 2 - box.centerX() * scale;
		originY = h / 2 - box.centerY() * scale;
	}

	static void FitToScreen() {
		autoFit = false;
		fit(design.blocks.isEmpty() ? hoop() : design.bounds());
	}

	static void Offset(float dx, float dy) {
		autoFit = false;
		originX += dx;
		originY += dy;
	}

	/** Zooms by factor about the screen point fx,fy, which stays where it is; false for a factor that isn't > 0. */
	static boolean ScalePt(double factor, float fx, float fy) {
		if (!(factor > 0))
			return false;
		autoFit = false;
		scale *= factor;
		originX = fx + (float) ((originX - fx) * factor);
		originY = fy + (float) ((originY - fy) * factor);
		return true;
	}

	static PointF toDesign(float x, float y) {
		return new PointF((x - originX) / scale, (y - originY) / scale);
	}

	/** The touch tolerance in 0.1 mm: 12 dp. */
	static float tolerance() {
		return 12 * AGlobals.GetDisplayMetrcs().density / scale;
	}

	/** Renders the design into the view's bitmap: screen colour, hoop outline, each block in its colour. */
	static void Paint() {
		if (view == null || view.bitmap == null)
			return;
		if (autoFit)
			fit(hoop());
		if (!reported && view.GetActionTool() != null)
			report();
		dirty = false;
		Canvas c = new Canvas(view.bitmap);
		c.drawColor(Engine.setting("SCREEN_COLOR", 0xFFFFFFFF));
		Fabric.draw(c);
		c.translate(originX, originY);
		c.scale(scale, scale);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1 / scale);
		paint.setColor(Color.GRAY);
		RectF hoop = hoop();
		c.drawRect(hoop, paint);
		if (grid) {
			paint.setColor(Color.LTGRAY);
			for (float x = GRID_STEP * (float) Math.ceil(hoop.left / GRID_STEP); x < hoop.right; x += GRID_STEP)
				c.drawLine(x, hoop.top, x, hoop.bottom, paint);
			for (float y = GRID_STEP * (float) Math.ceil(hoop.top / GRID_STEP); y < hoop.bottom; y += GRID_STEP)
				c.drawLine(hoop.left, y, hoop.right, y, paint);
		}
		paint.setStrokeWidth((viewType == CEOSDoc.REALISTIC ? 4 : 2) / scale);
		paint.setStrokeCap(Paint.Cap.ROUND);
		int left = Redraw.limit();
		for (Design.Block b : design.blocks) {
			paint.setColor(0xFF000000 | b.color);
			boolean moved = selection.contains(b);
			float dx = moved ? moveX : 0, dy = moved ? moveY : 0;
			float[] p = b.points;
			int n = (int) Math.min(p.length, 2L * left);
			left -= n / 2;
			for (int i = 0; i + 1 < n; i += 2) {
				if (viewType == CEOSDoc.POINTS)
					c.drawCircle(p[i] + dx, p[i + 1] + dy, 2 / scale, paint);
				else if (i + 3 < n)
					c.drawLine(p[i] + dx, p[i + 1] + dy, p[i + 2] + dx, p[i + 3] + dy, paint);
			}
		}
	}

	/** Draws the selection's frame into the transparent overlay; true when the overlay alone shows the change. */
	static boolean DrawTools(Bitmap bmp) {
		bmp.eraseColor(Color.TRANSPARENT);
		if (!selection.isEmpty()) {
			RectF r = selectBounds();
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(Color.BLACK);
			paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
			new Canvas(bmp).drawRect(originX + r.left * scale, originY + r.top * scale,
					originX + r.right * scale, originY + r.bottom * scale, paint);
		}
		return !dirty;
	}

	//--- the select tool -----------------------------------------------------------------------
	/** The box around the selected blocks where they are shown (with the pending move). */
	static RectF selectBounds() {
		Design d = new Design();
		d.blocks.addAll(selection);
		RectF r = d.bounds();
		r.offset(moveX, moveY);
		return r;
	}

	static boolean PointInSelect(float x, float y) {
		if (selection.isEmpty())
			return false;
		RectF r = selectBounds();
		float t = tolerance();
		r.inset(-t, -t);
		PointF p = toDesign(x, y);
		return r.contains(p.x, p.y);
	}

	/** A press inside the selection starts dragging it. */
	static void OnMouseDown(float x, float y) {
		dragging = PointInSelect(x, y);
		lastX = x;
		lastY = y;
	}

	static void OnMouseMove(float x, float y) {
		if (dragging) {
			moveX += (x - lastX) / scale;
			moveY += (y - lastY) / scale;
			dirty = true;
		}
		lastX = x;
		lastY = y;
	}

	/** Ends the gesture: after a press in the selection it stays selected; otherwise the block under the point is selected. */
	static void OnFirstSelect(float x, float y) {
		if (dragging) {
			dragging = false;
			return;
		}
		Design.Block b = hit(x, y);
		if (b != null) {
			selection.clear();
			selection.add(b);
			for (Design.Block o : design.blocks) // a text is selected whole
				if (o.text != null && o.text == b.text && o != b)
					selection.add(o);
			select(true);
		}
	}

	/** The topmost block with a stitch line within the touch tolerance of the screen point, or null. */
	static Design.Block hit(float x, float y) {
		PointF p = toDesign(x, y);
		float t = tolerance();
		for (int k = design.blocks.size() - 1; k >= 0; k--) {
			float[] q = design.blocks.get(k).points;
			for (int i = 0; i + 1 < q.length; i += 2) {
				int j = i + 3 < q.length ? i + 2 : i;
				if (distance(p, q[i], q[i + 1], q[j], q[j + 1]) <= t)
					return design.blocks.get(k);
			}
		}
		return null;
	}

	/** Distance from p to the segment a-b. */
	static float distance(PointF p, float ax, float ay, float bx, float by) {
		float dx = bx - ax, dy = by - ay, len = dx * dx + dy * dy;
		float u = len == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - ax) * dx + (p.y - ay) * dy) / len));
		return (float) Math.hypot(p.x - (ax + u * dx), p.y - (ay + u * dy));
	}

	/** StitchIt: applies the pending move and ends the selection. */
	static void StitchIt() {
		if (moveX != 0 || moveY != 0) {
			snapshot();
			commitMove();
		}
		deselect();
		report();
	}

	/** OnEscape: drops the pending move and the selection. */
	static void OnEscape() {
		moveX = moveY = 0;
		dirty = true;
		dragging = false;
		deselect();
	}

	static void OnDeleteSelection() {
		if (selection.isEmpty())
			return;
		snapshot();
		design.blocks.removeAll(selection);
		moveX = moveY = 0;
		deselect();
		report();
	}

	/** Copies the selected blocks a little aside and selects the copies. */
	static void OnDuplicateSelection() {
		if (selection.isEmpty())
			return;
		snapshot();
		commitMove();
		List<Design.Block> copies = copy(selection);
		for (Design.Block b : copies)
			move(b, DUPLICATE_OFFSET, DUPLICATE_OFFSET);
		design.blocks.addAll(copies);
		selection.clear();
		selection.addAll(copies);
		report();
	}

	static void OnUndo() {
		step(undo, redo);
	}

	static void OnRedo() {
		step(redo, undo);
	}

	/** Restores the last snapshot of from, keeping the current blocks in to. */
	static void step(Deque<List<Design.Block>> from, Deque<List<Design.Block>> to) {
		if (from.isEmpty())
			return;
		to.push(copy(design.blocks));
		dirty = true;
		design.blocks.clear();
		design.blocks.addAll(from.pop());
		moveX = moveY = 0;
		deselect();
		report();
	}

	/** Keeps the blocks as they are now for undo; a new change drops what could be redone. */
	static void snapshot() {
		undo.push(copy(design.blocks));
		redo.clear();
		dirty = true;
	}

	static void commitMove() {
		for (Design.Block b : selection)
			move(b, moveX, moveY);
		moveX = moveY = 0;
	}

	static void deselect() {
		if (selection.isEmpty())
			return;
		selection.clear();
		select(false);
	}

	static void select(boolean selected) {
		if (view != null)
			view.OnSelectObject(selected, false);
	}

	/** Tells the view what undo and redo can do and the stitch count. */
	static void report() {
		if (view == null || view.GetActionTool() == null)
			return;
		reported = true;
		view.enableUndo(!undo.isEmpty());
		view.enableRedo(!redo.isEmpty());
		view.DisplayNumStitches(design.stitches());
	}

	static List<Design.Block> copy(List<Design.Block> blocks) {
		List<Design.Block> list = new ArrayList<>();
		Map<Lettering, Lettering> texts = new IdentityHashMap<>(); // the copies of a text make one text
		for (Design.Block b : blocks) {
			Design.Block c = new Design.Block();
			c.color = b.color;
			c.kind = b.kind;
			c.points = b.points.clone();
			c.text = b.text == null ? null : texts.computeIfAbsent(b.text, Lettering::copy);
			list.add(c);
		}
		return list;
	}

	static void move(Design.Block b, float dx, float dy) {
		for (int i = 0; i + 1 < b.points.length; i += 2) {
			b.points[i] += dx;
			b.points[i + 1] += dy;
		}
	}

	//--- whole-design edits (on the selection when there is one) ---------------------------------
	/** The blocks an edit works on: the selected ones, or else all. */
	static List<Design.Block> target() {
		return selection.isEmpty() ? design.blocks : selection;
	}

	static RectF bounds(List<Design.Block> blocks) {
		Design d = new Design();
		d.blocks.addAll(blocks);
		return d.bounds();
	}

	/** The box of the selection (with its pending move), or of the whole design when nothing is selected. */
	static RectF GetSelectBoundRect() {
		return selection.isEmpty() ? design.bounds() : selectBounds();
	}

	/** Scales the blocks edited about their box's centre to width x height (0.1 mm). */
	static void ResizeDesign(float width, float height) {
		if (design.blocks.isEmpty())
			return;
		snapshot();
		commitMove();
		RectF box = bounds(target());
		float sx = box.width() > 0 ? width / box.width() : 1, sy = box.height() > 0 ? height / box.height() : 1;
		for (Design.Block b : target())
			for (int i = 0; i + 1 < b.points.length; i += 2) {
				b.points[i] = box.centerX() + (b.points[i] - box.centerX()) * sx;
				b.points[i + 1] = box.centerY() + (b.points[i + 1] - box.centerY()) * sy;
			}
		report();
	}

	/** Flips the blocks edited within their box: upside down (vertically) or left to right (horizontally). */
	static void mirror(boolean vertically) {
		if (design.blocks.isEmpty())
			return;
		snapshot();
		commitMove();
		RectF box = bounds(target());
		for (Design.Block b : target())
			for (int i = vertically ? 1 : 0; i < b.points.length; i += 2)
				b.points[i] = (vertically ? box.top + box.bottom : box.left + box.right) - b.points[i];
		report();
	}

	/** Tiles the design nx across and ny down, each copy dx and dy (0.1 mm) from the one before it. */
	static void RepeatDesign(int nx, float dx, int ny, float dy) {
		if (design.blocks.isEmpty() || nx < 1 || ny < 1)
			return;
		snapshot();
		commitMove();
		deselect();
		RectF box = design.bounds();
		List<Design.Block> one = copy(design.blocks), all = new ArrayList<>();
		for (int j = 0; j < ny; j++)
			for (int i = 0; i < nx; i++) {
				List<Design.Block> tile = copy(one);
				for (Design.Block b : tile)
					move(b, i * (box.width() + dx), j * (box.height() + dy));
				all.addAll(tile);
			}
		design.blocks.clear();
		design.blocks.addAll(all);
		report();
	}

	/** Moves the design so that its box is centred in the hoop. */
	static void CenterDesign() {
		if (design.blocks.isEmpty())
			return;
		RectF box = design.bounds(), hoop = hoop();
		if (box.centerX() == hoop.centerX() && box.centerY() == hoop.centerY())
			return;
		snapshot();
		commitMove();
		for (Design.Block b : design.blocks)
			move(b, hoop.centerX() - box.centerX(), hoop.centerY() - box.centerY());
		report();
	}

	/**
	 * Brings a design that lies partly outside the hoop back in: moved the least way that fits it,
	 * or centred on an axis where it is larger than the hoop. A selection being placed is left alone.
	 */
	static void CheckDesignPositionAgainstHoop() {
		if (design.blocks.isEmpty() || !selection.isEmpty())
			return;
		RectF box = design.bounds(), hoop = hoop();
		float dx = shift(box.left, box.right, hoop.left, hoop.right), dy = shift(box.top, box.bottom, hoop.top, hoop.bottom);
		if (dx == 0 && dy == 0)
			return;
		for (Design.Block b : design.blocks)
			move(b, dx, dy);
		dirty = true;
	}

	/** How far a..b moves to lie within lo..hi (centred on it when longer). */
	static float shift(float a, float b, float lo, float hi) {
		if (b - a > hi - lo)
			return (lo + hi) / 2 - (a + b) / 2;
		return a < lo ? lo - a : b > hi ? hi - b : 0;
	}

	/** One preview per hoop file: the hoop's outline, its size to the preview's scale. */
	static Bitmap[] LoadHoopPreviews(String[] paths, int cx, int cy) {
		float[][] sizes = new float[paths.length][];
		float max = 1;
		for (int i = 0; i < paths.length; i++) {
			sizes[i] = hoopSize(new File(hoopDir(), paths[i]));
			if (sizes[i] != null)
				max = Math.max(max, Math.max(sizes[i][0], sizes[i][1]));
		}
		Bitmap[] previews = new Bitmap[paths.length];
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.BLACK);
		for (int i = 0; i < paths.length; i++) {
			previews[i] = Bitmap.createBitmap(cx, cy, Bitmap.Config.ARGB_8888);
			if (sizes[i] == null)
				continue;
			float w = sizes[i][0] / max * (cx - 6), h = sizes[i][1] / max * (cy - 6);
			new Canvas(previews[i]).drawRect((cx - w) / 2, (cy - h) / 2, (cx + w) / 2, (cy + h) / 2, paint);
		}
		return previews;
	}

	//--- files ---------------------------------------------------------------------------------
	/** Writes the design in the stand-in's format, with a preview beside it as file + ".png" if asked. */
	static boolean save(File file, boolean preview) {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			design.write(out);
		} catch (IOException e) {
			return false;
		}
		return !preview || BitmapUtils.Save(file.getPath() + ".png", design.render(512, 512));
	}

	static File autoSaveFile() {
		return new File(Engine.dataDir(), "autosave.bmc");
	}

	static void InitAutoSave(int seconds) {
		autoSaveMs = seconds * 1000L;
		lastAutoSave = SystemClock.uptimeMillis();
	}

	/** Writes the design to the autosave file once the autosave period has passed since the last; true when written. */
	static boolean onAutoSave() {
		long now = SystemClock.uptimeMillis();
		if (autoSaveMs <= 0 || now - lastAutoSave < autoSaveMs)
			return false;
		lastAutoSave = now;
		return save(autoSaveFile(), false);
	}
}
