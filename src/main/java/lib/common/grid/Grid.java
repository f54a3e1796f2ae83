package lib.common.grid;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A table of cells: each row added with AddRow is a horizontal line (iLayoutParamsWidth wide)
 * holding the controls its cells create. The rows keep the arrays they were given.
 */
public class Grid extends LinearLayout {

	/** Width of every row added afterwards (px or a LayoutParams constant). */
	public int iLayoutParamsWidth = ViewGroup.LayoutParams.MATCH_PARENT;

	ArrayList<Cell[]> rows = new ArrayList<Cell[]>();
	Rect clipRect = null;

	public Grid(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public Grid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public Grid(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(VERTICAL);
	}

	/** Adds a row and creates the control of each of its cells (null entries are skipped). */
	public void AddRow(Cell[] cells) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		boolean expand = cells.length > 1;
		for (Cell cell : cells) {
			if (cell == null)
				continue;
			View v = cell.Create(getContext(), row);
			if (v == null)
				continue;
			if (v.getParent() != null)
				((ViewGroup) v.getParent()).removeView(v);
			row.addView(v);
			cell.SetLayout(expand);
		}
		addView(row, new LinearLayout.LayoutParams(iLayoutParamsWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		rows.add(cells);
	}

	public int CountRow() {
		return rows.size();
	}

	public Cell[] GetRow(int row) {
		return row >= 0 && row < rows.size() ? rows.get(row) : null;
	}

	public Cell GetCell(int row, int col) {
		Cell[] cells = GetRow(row);
		return cells != null && col >= 0 && col < cells.length ? cells[col] : null;
	}

	/** The cell whose control has the focus, or null. */
	public Cell GetFocused() {
		for (Cell[] cells : rows)
			for (Cell cell : cells)
				if (cell != null && cell.ctrl != null && cell.ctrl.hasFocus())
					return cell;
		return null;
	}

	/** Copies what the controls show into the cells. */
	public void UpdateData() {
		for (Cell[] cells : rows)
			for (Cell cell : cells)
				if (cell != null)
					cell.UpdateData();
	}

	/** Shows the cells' data in their controls. */
	public void UpdateView() {
		for (Cell[] cells : rows)
			for (Cell cell : cells)
				if (cell != null)
					cell.UpdateView();
	}

	/** Scrolls the enclosing scroll views so that the cell (row, col) is on screen. */
	public void SetVisible(int row, int col) {
		Cell cell = GetCell(row, col);
		if (cell == null || cell.ctrl == null)
			return;
		Rect r = new Rect(0, 0, cell.ctrl.getWidth(), cell.ctrl.getHeight());
		cell.ctrl.requestRectangleOnScreen(r, true);
	}

	/** The part of the grid that is visible on screen (screen coordinates). */
	public void SetClipRect(Rect rect) {
		clipRect = rect == null ? null : new Rect(rect);
	}

	/** Drops all rows; each cell is Reset first. */
	public void Clear() {
		for (Cell[] cells : rows)
			for (Cell cell : cells)
				if (cell != null)
					cell.Reset();
		rows.clear();
		removeAllViews();
	}
}
