/*
 * Drives the editor's panel dialogs as a user would and judges each result by reading pixels of
 * the rendered canvas. Each test opens a design through the EditorTest helper and clicks a tool
 * bar button. It then checks through panelOpen that the dialogContainer panel shows, acts inside
 * the panel, closes it and measures the canvas. The colour scanners find, count, design, hoop and
 * greys read the bitmap from canvas(), so sizes, positions and grid lines can be compared before
 * and after. open must run before any helper that uses editor, and every click or touch lets the
 * host run before the next check.
 */
package gr.belvitor.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.ViewActivity;
import lib.common.layout.CPanelDialog;

/**
 * The editor's panel dialogs from the select tool bar, each from the launcher: menu "Manage designs",
 * pick a library design, then the panel's button, what the user does in it, and its close.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelsTest {
	/**
	 * Shared with EditorTest, so pixel lookups here search for the same colours its helpers use.
	 */
	static final int PINK = EditorTest.PINK, GREEN = EditorTest.GREEN;

	/** Opens the editor from the start as EditorTest does. */
	final EditorTest start = new EditorTest();
	/**
	 * Depends on start being declared first: fields initialise top to bottom, so with start moved
	 * below this line it would read a null.
	 */
	AppHost host = start.host;
	/**
	 * Set only by open; click, panel, touch and tapOutside all dereference it, so each test calls
	 * open first.
	 */
	ViewActivity editor;

	/**
	 * Runs before each test, because every test starts from the launcher on a freshly installed
	 * app.
	 */
	@Before
	public void install() {
		host.install();
	}

	void open(String title) {
		start.open(title);
		editor = start.editor;
	}

	Bitmap canvas() {
		return start.canvas();
	}

	Rect find(int color) {
		return start.find(color);
	}

	/**
	 * settle follows each click so the next assertion sees the screen after the click's effects
	 * have run.
	 */
	void click(int id) {
		editor.findViewById(id).performClick();
		host.settle();
	}

	CPanelDialog panel() {
		return editor.findViewById(R.id.dialogContainer);
	}

	/** The panel is open, has ended its slide and shows its fragment. */
	boolean panelOpen() {
		return panel().getVisibility() == View.VISIBLE && !panel().IsLock() && panel().getChildCount() > 0;
	}

	@Test
	public void resizePanelHalvesAndMirrorsDesignOnOk() {
		open("Tulip");
		Rect head = find(PINK), stem = find(GREEN);
		click(R.id.resize);
		assertTrue("the resize panel is open", panelOpen());
		TextView w = editor.findViewById(R.id.changeDesignSizeXEditText), h = editor.findViewById(R.id.changeDesignSizeYEditText);
		assertEquals("it starts at 100 %", "100", w.getText().toString());
		w.setText("50");
		assertEquals("the height keeps the ratio", "50", h.getText().toString());
		click(R.id.changeDesignSizeMirrorVerticallyButton);
		click(R.id.resize_ok);
		// Closing must both hide the panel and drop its fragment, so the child count is checked as
		// well.
		assertFalse("the panel is gone", panel().getVisibility() == View.VISIBLE);
		assertEquals(0, panel().getChildCount());

		Rect head2 = find(PINK), stem2 = find(GREEN);
		// These are copies because Rect.union changes the rect it is called on, and head2 is still
		// needed unchanged for the mirror check.
		Rect all = new Rect(head), all2 = new Rect(head2);
		all.union(stem);
		all2.union(stem2);
		// The 3 px tolerance absorbs rounding: for a 61 px wide design, 61 / 2 = 30.5, so any
		// width from 27.5 to 33.5 px passes.
		assertEquals("half as wide", all.width() / 2f, all2.width(), 3);
		assertEquals("half as high", all.height() / 2f, all2.height(), 3);
		// After the vertical mirror the stem, which was below the head, must end above it; the 2
		// px allow a small overlap where they meet.
		assertTrue("upside down: the stem stands above the head", stem2.bottom <= head2.top + 2);
		assertTrue("it can be undone", editor.findViewById(R.id.undo).isEnabled());
	}

	@Test
	public void repeatPanelTilesDesignOnOk() {
		open("Tulip");
		Rect head = find(PINK), stem = find(GREEN), all = new Rect(head);
		all.union(stem);
		click(R.id.duplicate);
		assertTrue("the repeat panel is open", panelOpen());
		click(R.id.horizontalRepeatsPlusButton);
		click(R.id.horizontalRepeatsPlusButton);
		((TextView) editor.findViewById(R.id.horizontalDistanceEditText)).setText("5.0");
		click(R.id.resize_ok);
		assertFalse("the panel is gone", panel().getVisibility() == View.VISIBLE);

		assertEquals("two tulips' stitches", "20", ((TextView) editor.findViewById(R.id.numStitches)).getText().toString());
		Rect heads = find(PINK);
		assertEquals("the copy beside it, as high", head.height(), heads.height(), 2);
		// A union of both heads wider than two heads plus 2 px means the copies stand apart: with
		// a 20 px head the box must exceed 42 px.
		assertTrue("the copy beside it, with a gap", heads.width() > 2 * head.width() + 2);
		// contains holds only if every coloured pixel lies within the box of the grey outline.
		assertTrue("both kept inside the hoop", hoop().contains(design()));
	}

	@Test
	public void viewMenuSwitchesViewType() {
		open("Tulip");
		// Counts of the head colour tell the view modes apart; getting the same count back after
		// normalView shows the drawing repeats exactly.
		int normal = count(PINK);
		click(R.id.viewMenuButton);
		assertTrue("the view menu is open", panelOpen());
		click(R.id.pointsView);
		int points = count(PINK);
		assertTrue("stitch points only", points > 0 && points < normal / 2);
		click(R.id.realiusticView);
		assertTrue("realistic: thicker stitches", count(PINK) > normal);
		click(R.id.normalView);
		assertEquals(normal, count(PINK));
		tapOutside();
		assertFalse("a tap outside closes it", panel().getVisibility() == View.VISIBLE);
	}

	@Test
	public void gridCentreAndHoopFromScreenMenu() {
		open("Tulip");
		// move the stem aside, so the design is off centre
		click(R.id.editMode);
		Rect stem = find(GREEN);
		// A tap at the stem's lower edge, then a press there dragged left in eight 10 px steps and
		// released 80 px away; touch idles the main looper after each event, so each is handled
		// before the next.
		touch(MotionEvent.ACTION_DOWN, stem.centerX(), stem.bottom);
		touch(MotionEvent.ACTION_UP, stem.centerX(), stem.bottom);
		touch(MotionEvent.ACTION_DOWN, stem.centerX(), stem.bottom);
		for (int i = 1; i <= 8; i++)
			touch(MotionEvent.ACTION_MOVE, stem.centerX() - 10 * i, stem.bottom);
		touch(MotionEvent.ACTION_UP, stem.centerX() - 80, stem.bottom);
		click(R.id.select_ok);
		View view = CEOSDoc.cuurentView;
		// More than 20 px between the design's centre and the view's centre shows the drag moved
		// it.
		assertTrue("off centre", Math.abs(design().centerX() - view.getWidth() / 2) > 20);

		click(R.id.screenView);
		assertTrue("the screen menu is open", panelOpen());
		// Grid lines are counted as light grey pixels; more than 100 extra after gridView means a
		// grid was drawn.
		int grey = greys();
		click(R.id.gridView);
		assertTrue("grid lines", greys() > grey + 100);
		click(R.id.centerDesgn);
		// Centring is checked on both axes against half the view's size, within 2 px.
		assertEquals("centred in the hoop", view.getWidth() / 2f, design().centerX(), 2);
		assertEquals(view.getHeight() / 2f, design().centerY(), 2);

		int width = design().width();
		click(R.id.hoopSelect);
		assertTrue("the hoop list is open", panelOpen());
		RecyclerView hoops = editor.findViewById(R.id.recyclerViewHoops);
		assertEquals(3, hoops.getAdapter().getItemCount());
		// Position 1 is the second hoop in the list, labelled 130x180.
		View item = hoops.findViewHolderForAdapterPosition(1).itemView;
		assertEquals("130x180", ((TextView) item.findViewById(R.id.textSize)).getText().toString());
		item.performClick();
		host.settle();
		// On the same view a larger hoop scales the design down: a width of 100 px must drop below
		// 90.
		assertTrue("the larger hoop shows the design smaller", design().width() < width * 0.9);
		tapOutside();
		assertFalse(panel().getVisibility() == View.VISIBLE);
	}

	/** The box of the design's pixels: those not grey (screen, hoop, grid). */
	Rect design() {
		Bitmap b = canvas();
		Rect r = null;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y);
				// A pixel belongs to the design when its red, green and blue differ, so every pure
				// grey, white or black counts as background: (200, 40, 40) counts, (128, 128, 128)
				// does not.
				if (android.graphics.Color.red(c) != android.graphics.Color.green(c) || android.graphics.Color.green(c) != android.graphics.Color.blue(c)) {
					// The first hit seeds r; later unions only grow it.
					if (r == null)
						r = new Rect(x, y, x + 1, y + 1);
					r.union(x, y, x + 1, y + 1);
				}
			}
		// An empty Rect when nothing coloured is drawn.
		return r == null ? new Rect() : r;
	}

	/**
	 * Only exact ARGB matches are counted, so blended edge pixels of another shade are left out.
	 */
	int count(int color) {
		Bitmap b = canvas();
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) == color)
					n++;
		return n;
	}

	/** The box of the hoop's outline (mid grey pixels). */
	Rect hoop() {
		Bitmap b = canvas();
		// Starts inverted and therefore empty; Rect.union on an empty rect replaces it, so the
		// first grey pixel becomes the box, and with no grey pixel the inverted rect comes back.
		Rect r = new Rect(b.getWidth(), b.getHeight(), 0, 0);
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y), v = android.graphics.Color.red(c);
				// Greys below 0xC0 count: (0x80, 0x80, 0x80) and black do, (0xD0, 0xD0, 0xD0) does
				// not.
				if (v == android.graphics.Color.green(c) && v == android.graphics.Color.blue(c) && v < 0xC0)
					r.union(x, y, x + 1, y + 1);
			}
		return r;
	}

	/** Light grey pixels (grid lines). */
	int greys() {
		Bitmap b = canvas();
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y), r = android.graphics.Color.red(c);
				// Only greys from 0xA0 to 0xEF count: (0xB0, 0xB0, 0xB0) does, while white 0xFF
				// and darker 0x80 do not.
				if (r == android.graphics.Color.green(c) && r == android.graphics.Color.blue(c) && r >= 0xA0 && r < 0xF0)
					n++;
			}
		return n;
	}

	void touch(int action, float x, float y) {
		// Down time and event time share one uptime stamp; recycle hands the event back to its
		// pool after dispatch, and idling the main looper runs whatever the event posted.
		long t = android.os.SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		editor.dispatchTouchEvent(e);
		e.recycle();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A tap on the canvas away from the panel. */
	void tapOutside() {
		// An x of 5 and a y 20 px under the app bar's bottom place the tap on the canvas.
		float y = editor.findViewById(R.id.AppBar).getBottom() + 20;
		touch(MotionEvent.ACTION_DOWN, 5, y);
		touch(MotionEvent.ACTION_UP, 5, y);
		host.settle();
	}
}
