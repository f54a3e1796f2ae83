package gr.belvitor.sns.stubs.engine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

import gr.belvitor.sns.eos.CEOSEditTool;

/**
 * Engine stand-in for the stitch edit tool (CEOSEditTool) on Doc's design: the block picked is
 * edited point by point. An outline block takes inserted and deleted points and holes (a hole is a
 * block of kind "hole" sewn right after it); a stitch block takes added and deleted stitches. A
 * touch on a point makes it the current one and drags it. OK keeps the changes as one undo step,
 * Cancel puts the design back as it was when the block was picked.
 */
public class EditTool {
	static boolean active, draggingPoint;
	static Design.Block block;
	/** The current point of the block. */
	static int cur;
	static int mode = CEOSEditTool.MODE_STITCH_MOVE;
	static float lastX, lastY;
	/** The design as it was when the block was picked. */
	static List<Design.Block> before;

	static void reset() {
		active = draggingPoint = false;
		block = null;
		before = null;
	}

	static void Start() {
		active = true;
		block = null;
	}

	static void End() {
		reset();
	}

	static void close(boolean keep) {
		if (block == null)
			return;
		if (keep) {
			Doc.undo.push(before);
			Doc.redo.clear();
		} else {
			Doc.design.blocks.clear();
			Doc.design.blocks.addAll(before);
		}
		block = null;
		before = null;
		Doc.dirty = true;
		Doc.selection.clear();
		Doc.select(false);
		Doc.report();
	}

	/** The block with that id becomes the edited one, its last point the current one. */
	static void SelectBlock(long blockId) {
		Design.Block b = Blocks.block(blockId);
		if (b == null)
			return;
		if (before == null)
			before = Doc.copy(Doc.design.blocks);
		pick(b);
		Doc.select(true);
	}

	static void pick(Design.Block b) {
		block = b;
		cur = b.points.length / 2 - 1;
		mode = CEOSEditTool.MODE_STITCH_MOVE;
		Doc.selection.clear();
		Doc.selection.add(b);
		Doc.dirty = true;
	}

	static boolean IsStitchTool() {
		return block != null && "stitch".equals(block.kind);
	}

	/** The next (step 1) or previous (-1) block of the design becomes the edited one; its index. */
	static int step(int step) {
		if (block == null)
			return -1;
		int i = Doc.design.blocks.indexOf(block) + step;
		if (i >= 0 && i < Doc.design.blocks.size())
			pick(Doc.design.blocks.get(i));
		return Doc.design.blocks.indexOf(block);
	}

	static void changed() {
		Doc.dirty = true;
		Doc.report();
	}

	static void insert(int at, PointF p) {
		float[] q = new float[block.points.length + 2];
		System.arraycopy(block.points, 0, q, 0, 2 * at);
		q[2 * at] = p.x;
		q[2 * at + 1] = p.y;
		System.arraycopy(block.points, 2 * at, q, 2 * at + 2, block.points.length - 2 * at);
		block.points = q;
		cur = at;
		changed();
	}

	/** Removes point i while at least min points stay. */
	static boolean delete(int i, int min) {
		int n = block == null ? 0 : block.points.length / 2;
		if (n <= min || i < 0 || i >= n)
			return false;
		float[] q = new float[block.points.length - 2];
		System.arraycopy(block.points, 0, q, 0, 2 * i);
		System.arraycopy(block.points, 2 * i + 2, q, 2 * i, q.length - 2 * i);
		block.points = q;
		cur = Math.min(cur, n - 2);
		changed();
		return true;
	}

	/** Inserts the screen point into the outline on its nearest side. */
	static boolean InsertOutlinePoint(float x, float y) {
		if (block == null || block.points.length < 4)
			return false;
		PointF p = Doc.toDesign(x, y);
		float[] q = block.points;
		int best = 0;
		float min = Float.MAX_VALUE;
		for (int i = 0; i + 3 < q.length; i += 2) {
			float d = Doc.distance(p, q[i], q[i + 1], q[i + 2], q[i + 3]);
			if (d < min) {
				min = d;
				best = i / 2;
			}
		}
		insert(best + 1, p);
		return true;
	}

	/** 0x40 deletes the current stitch and steps back, 0x20 deletes it and goes on to the next. */
	static boolean DeleteStitch(int direction) {
		int at = cur;
		if (!delete(at, 2))
			return false;
		cur = direction == CEOSEditTool.MODE_STITCH_DEL_LEFT ? Math.max(0, at - 1) : Math.min(at, block.points.length / 2 - 1);
		return true;
	}

	/** A hole: the outline shrunk to a third about its centre, sewn right after the block. */
	static boolean InsertHole() {
		if (block == null || IsStitchTool())
			return false;
		RectF box = Doc.bounds(List.of(block));
		Design.Block hole = new Design.Block();
		hole.color = block.color;
		hole.kind = "hole";
		hole.points = block.points.clone();
		for (int i = 0; i + 1 < hole.points.length; i += 2) {
			hole.points[i] = box.centerX() + (hole.points[i] - box.centerX()) / 3;
			hole.points[i + 1] = box.centerY() + (hole.points[i + 1] - box.centerY()) / 3;
		}
		Doc.design.blocks.add(Doc.design.blocks.indexOf(block) + 1, hole);
		changed();
		return true;
	}

	static boolean DeleteHole() {
		int i = Doc.design.blocks.indexOf(block) + 1;
		if (block == null || i >= Doc.design.blocks.size() || !"hole".equals(Doc.design.blocks.get(i).kind))
			return false;
		Doc.design.blocks.remove(i);
		changed();
		return true;
	}

	/** A press on the edited block: adds a stitch there in the add mode, else takes the point under it to drag. */
	static boolean OnMouseDown(float x, float y) {
		if (!active || block == null)
			return false;
		PointF p = Doc.toDesign(x, y);
		if (IsStitchTool() && mode == CEOSEditTool.MODE_STITCH_ADD) {
			insert(cur + 1, p);
			return true;
		}
		float t = Doc.tolerance();
		for (int i = 0; i + 1 < block.points.length; i += 2)
			if (Math.hypot(block.points[i] - p.x, block.points[i + 1] - p.y) <= t) {
				cur = i / 2;
				draggingPoint = true;
				lastX = x;
				lastY = y;
				Doc.view.OnClickCornerPoint();
				Doc.dirty = true;
				break;
			}
		return true;
	}

	static boolean OnMouseMove(float x, float y) {
		if (!active || block == null)
			return false;
		if (draggingPoint) {
			block.points[2 * cur] += (x - lastX) / Doc.scale;
			block.points[2 * cur + 1] += (y - lastY) / Doc.scale;
			lastX = x;
			lastY = y;
			Doc.dirty = true;
		}
		return true;
	}

	static void OnMouseUp() {
		draggingPoint = false;
	}

	/** The edited block's points, the current one filled. */
	static void DrawTools(Canvas c) {
		if (block == null)
			return;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i + 1 < block.points.length; i += 2) {
			float x = Doc.originX + block.points[i] * Doc.scale, y = Doc.originY + block.points[i + 1] * Doc.scale;
			paint.setStyle(i / 2 == cur ? Paint.Style.FILL : Paint.Style.STROKE);
			c.drawRect(x - 4, y - 4, x + 4, y + 4, paint);
		}
	}
}
