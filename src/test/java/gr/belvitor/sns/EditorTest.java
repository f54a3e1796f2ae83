/*
 * Drives the editor end to end under Robolectric with native graphics. Each test opens the "Tulip"
 * library design through the launcher's menu and chooser, then finds the design on the rendered
 * canvas bitmap by scanning for its two exact colours. Touch helpers send events to the editor
 * activity and idle the main looper after each one, so the canvas and tool bar are up to date
 * before the next assertion. The `editor` field is set only when `pick` reaches the editor, so
 * `open` must run before any touch, click or view query.
 */
package gr.belvitor.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.ViewActivity;

/**
 * The editor's core jobs, each from the launcher: menu "Manage designs", pick a library design,
 * then what the user does on the editor's canvas and tool bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
	/** Tulip's colours: the head and the stem (Library/Flowers/Tulip.bmc). */
	static final int PINK = 0xFFD81B60, GREEN = 0xFF2E7D32;

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own host, and
	 * `install` runs on it before the test body.
	 */
	AppHost host = new AppHost(null);
	/**
	 * Assigned by pick; every view helper below dereferences it.
	 */
	ViewActivity editor;

	@Before
	public void install() {
		host.install();
	}

	/** Menu "Manage designs" (the app started first if it isn't running), the library tab's design with that title, then the select button. */
	void open(String title) {
		// Launches only when nothing is on top, so a test that has already started the app keeps
		// its activity stack.
		if (host.top() == null)
			host.launch();
		host.top().findViewById(R.id.idMenuDesign).performClick();
		host.settle();
		pick(title);
	}

	/** In the design chooser: the library tab's design with that title, then the select button. */
	void pick(String title) {
		// Only the children currently attached to the RecyclerView are scanned, so a design
		// scrolled out of view is never clicked.
		RecyclerView list = host.top().findViewById(R.id.recyclerViewImageFiles);
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			// `contentEquals` compares with the CharSequence that getText returns, without
			// converting it to a String first.
			if (title.contentEquals(((TextView) item.findViewById(R.id.textView)).getText()))
				item.performClick();
		}
		host.settle();
		// The select button. After settling, the top activity is cast to ViewActivity, so this
		// throws ClassCastException if no title matched and the editor never opened.
		host.top().findViewById(R.id.actionProperty).performClick();
		host.settle();
		editor = (ViewActivity) host.top();
	}

	Bitmap canvas() {
		// The bitmap of the view that CEOSDoc holds statically; every pixel search reads from it.
		return CEOSDoc.cuurentView.bitmap;
	}

	/** The box of the canvas pixels in that colour (empty when there are none). */
	Rect find(int color) {
		Bitmap b = canvas();
		Rect r = null;
		// Matches colours exactly, so blended edge pixels in other shades are left out of the box.
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) == color) {
					if (r == null)
						r = new Rect(x, y, x, y);
					// Rect.union(x, y) stores x and y as inclusive edges. A single pixel at (5, 7)
					// gives Rect(5, 7, 5, 7): width 0, and isEmpty() is true.
					r.union(x, y);
				}
		return r == null ? new Rect() : r;
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both "now", and meta state 0; the coordinates are passed to
		// the activity's window exactly as given.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		editor.dispatchTouchEvent(e);
		// Returns the event to the pool once dispatch is done; the looper idle that follows runs
		// any redraw it posted.
		e.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A one-finger drag in 10 px steps. */
	void drag(float x, float y, float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The step count is the larger axis distance divided by 10, rounded up. A drag of (-60, 0)
		// gives 6 moves of -10 px each. A drag of (-30, 50) gives 5 moves of (-6, +10). A zero
		// drag gives no moves at all.
		int n = (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / 10);
		for (int i = 1; i <= n; i++)
			touch(MotionEvent.ACTION_MOVE, x + dx * i / n, y + dy * i / n);
		// The up event lands on the exact end point, even when the move steps divide it unevenly.
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	void click(int id) {
		editor.findViewById(id).performClick();
		host.settle();
	}

	boolean shown(int id) {
		return editor.findViewById(id).getVisibility() == View.VISIBLE;
	}

	boolean enabled(int id) {
		return editor.findViewById(id).isEnabled();
	}

	String stitches() {
		return ((TextView) editor.findViewById(R.id.numStitches)).getText().toString();
	}

	/** Select mode (the edit mode button), then a tap on the stem's lowest pixel. */
	Rect selectStem() {
		click(R.id.editMode);
		Rect stem = find(GREEN);
		// `stem.bottom` is the inclusive lowest green row, so the tap lands on a stem pixel rather
		// than just below it.
		tap(stem.centerX(), stem.bottom);
		return stem;
	}

	@Test
	public void designChosenFromMenuIsDrawnInEditor() {
		open("Tulip");
		Rect head = find(PINK), stem = find(GREEN);
		assertFalse("the head is drawn", head.isEmpty());
		assertFalse("the stem is drawn", stem.isEmpty());
		// Allows the stem to overlap the head by up to two rows.
		assertTrue("the stem hangs below the head", stem.top >= head.bottom - 2 && stem.bottom > head.bottom);
		// Samples 5 px up and to the left of the head's box; getPixel throws if that point falls
		// outside the bitmap.
		assertEquals("the screen colour around it", Color.WHITE, canvas().getPixel(head.left - 5, head.top - 5));
		assertEquals("10 stitch points", "10", stitches());
		assertFalse("nothing to undo", enabled(R.id.undo));
		assertFalse("nothing to redo", enabled(R.id.redo));
		assertFalse("no selection bar", shown(R.id.top_select_menu));
	}

	@Test
	public void tapSelectsBlockAndDragMovesItOnOk() {
		open("Tulip");
		Rect head = find(PINK);
		Rect stem = selectStem();
		assertTrue("OK/Cancel bar", shown(R.id.top_select_menu));
		assertTrue("delete/duplicate bar", shown(R.id.bottom_select_menu));

		drag(stem.centerX(), stem.bottom, -60, 0);
		Rect moved = find(GREEN);
		// Asks for more than 40 px of the 60 px drag, which leaves some tolerance.
		assertTrue("the stem follows the finger", moved.centerX() < stem.centerX() - 40);
		assertEquals("the head stays", head, find(PINK));

		click(R.id.select_ok);
		assertFalse("the bars go", shown(R.id.top_select_menu) || shown(R.id.bottom_select_menu));
		assertEquals("the move is kept", moved, find(GREEN));
		assertTrue("it can be undone", enabled(R.id.undo));
	}

	@Test
	public void cancelDropsSelectionAndItsMove() {
		open("Tulip");
		Rect stem = selectStem();
		drag(stem.centerX(), stem.bottom, 0, 40);
		click(R.id.select_cancel);
		assertFalse(shown(R.id.top_select_menu));
		assertEquals("the stem is back", stem, find(GREEN));
		assertFalse("nothing to undo", enabled(R.id.undo));
	}

	@Test
	public void tapOnEmptyCanvasSelectsNothing() {
		open("Tulip");
		click(R.id.editMode);
		Rect head = find(PINK);
		tap(head.left - 60, head.top);
		assertFalse(shown(R.id.top_select_menu));
	}

	@Test
	public void duplicateAndDeleteSelection() {
		open("Tulip");
		Rect stem = selectStem();
		// Duplicate raises the count from 10 to 12, so the stem block holds two stitch points.
		click(R.id.idRight);
		assertEquals("12", stitches());
		Rect both = find(GREEN);
		assertTrue("the copy lies beside the stem", both.width() > stem.width() + 5 && both.height() > stem.height());
		assertTrue("the copy is selected", shown(R.id.top_select_menu));

		// Delete removes the selected copy, so the count returns to 10 and only the original
		// stem's pixels remain.
		click(R.id.idLeft);
		assertEquals("10", stitches());
		assertEquals("the copy is deleted", stem, find(GREEN));
		assertFalse(shown(R.id.top_select_menu));
	}

	@Test
	public void undoAndRedoRestoreSnapshots() {
		open("Tulip");
		Rect stem = selectStem();
		// Deleting the stem records an undo step; the undo button's state follows it.
		click(R.id.idLeft);
		assertTrue(enabled(R.id.undo));
		assertFalse(enabled(R.id.redo));

		click(R.id.undo);
		assertEquals("the stem is back", stem, find(GREEN));
		assertFalse(enabled(R.id.undo));
		assertTrue(enabled(R.id.redo));

		click(R.id.redo);
		assertTrue(find(GREEN).isEmpty());
		assertTrue(enabled(R.id.undo));
		assertFalse(enabled(R.id.redo));

		click(R.id.undo);
		// The original stem is back after the undo, so tapping it selects it again.
		tap(stem.centerX(), stem.bottom);
		assertTrue("after an undo the canvas takes touches again", shown(R.id.top_select_menu));
		click(R.id.idLeft);
		assertFalse("a new change drops what could be redone", enabled(R.id.redo));
	}

	@Test
	public void dragPansInPanModeAndFitToScreenFillsView() {
		open("Tulip");
		Rect head = find(PINK);
		// Edit mode was never clicked, so this drag pans the view. The head's centre must move
		// more than 30 px down and more than 15 px left.
		drag(head.centerX(), head.centerY(), -30, 50);
		Rect panned = find(PINK);
		assertFalse("panning selects nothing", shown(R.id.top_select_menu));
		assertTrue(panned.centerY() > head.centerY() + 30 && panned.centerX() < head.centerX() - 15);

		click(R.id.fitToScreen);
		Rect all = find(PINK);
		all.union(find(GREEN));
		View view = CEOSDoc.cuurentView;
		// Combines the head and stem boxes, then compares their height with 80 % of the view's
		// height.
		assertTrue("the design fills the view's height", all.height() > view.getHeight() * 0.8);
	}

	@Test
	public void backAsksAndReturnReturnsToMenu() {
		open("Tulip");
		// The exit choice is arranged before the back press that brings up the dialog.
		host.answerDialog(R.id.idExit);
		host.back();
		assertFalse(host.running(ViewActivity.class));
		assertTrue(host.top() instanceof MenuActivity);
	}

	@Test
	public void saveAtLevelZeroShowsUpgradeAndReturns() {
		open("Tulip");
		host.answerDialog(R.id.idSaveAndExit);
		host.back();
		// At level zero, choosing save shows the upgrade toast, and the app still returns to the
		// menu.
		assertEquals(editor.getString(R.string.upgrade), ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof MenuActivity);
	}

	@Test
	public void autosaveWritesDesignForRecovery() throws Exception {
		// Settings: autosave every 2 minutes (index 1 of App.timeAutosave)
		editorPrefs().edit().putInt("autosave", 1).commit();
		open("Tulip");
		// No autosave path exists before the timer has run.
		assertNull(CEOSDoc.GetAutoSave());
		// Moves the paused main looper's clock forward two minutes, which runs the scheduled
		// autosave.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		String path = CEOSDoc.GetAutoSave();
		assertNotNull("written after 2 minutes", path);
		String saved = new String(Files.readAllBytes(new File(path).toPath()));
		// The saved text stores each colour as #RRGGBB, the two constants without their alpha
		// byte.
		assertTrue(saved.contains("color=#D81B60") && saved.contains("color=#2E7D32"));

		host.answerDialog(R.id.idExit);
		host.back();
		// Exiting the editor clears the autosave.
		assertNull("a session that ends leaves nothing to recover", CEOSDoc.GetAutoSave());
	}

	android.content.SharedPreferences editorPrefs() {
		// Mode 0 is Context.MODE_PRIVATE.
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("gr.belvitor.sns", 0);
	}
}
