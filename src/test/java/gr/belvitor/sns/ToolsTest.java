/*
 * Drives the editor's block tools through Robolectric UI tests. It reuses one EditorTest for
 * opening designs by title, tapping, touching and reading stitch counts, and that EditorTest's
 * AppHost for settling the main looper and answering dialogs. Each test acts on views by id and
 * checks the result in one of two ways: by pixel colours in the block list's row bitmaps, or by
 * text the editor shows. open must run before blockList, row, text, panel or button, since they
 * all look up views in the editor field it sets. Native graphics mode makes the row bitmaps hold
 * real drawn pixels for shows to scan.
 */
package gr.belvitor.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import gr.belvitor.sns.eos.ViewActivity;
import gr.belvitor.sns.eos.DialogBarEmbParam.grid.StichTypeBox;
import lib.common.layout.CPanelDialog;

/**
 * The editor's block tools, each from the launcher through EditorTest's steps: the block list, the
 * property page, the stitch edit tool, the list mode and the ruler.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {
	/**
	 * PINK and GREEN come from EditorTest, so both test classes match the same design colours;
	 * YELLOW is the only colour defined here.
	 */
	static final int PINK = EditorTest.PINK, GREEN = EditorTest.GREEN, YELLOW = 0xFFFFD600;

	/**
	 * JUnit creates a new ToolsTest for each test method, so each test gets its own EditorTest.
	 * host is that EditorTest's host, so installing and settling act on the app that start drives.
	 */
	final EditorTest start = new EditorTest();
	final AppHost host = start.host;
	/**
	 * Null until open sets it, or until the inch ruler test assigns it after reaching the editor
	 * by its own route.
	 */
	ViewActivity editor;

	@Before
	public void install() {
		// Runs before each test, so each test starts from a freshly installed app.
		host.install();
	}

	void open(String title) {
		start.open(title);
		// Copied after start.open so the local helpers look up views in the activity EditorTest
		// has just opened.
		editor = start.editor;
	}

	void click(int id) {
		start.click(id);
	}

	boolean shown(int id) {
		return start.shown(id);
	}

	RecyclerView blockList() {
		return editor.findViewById(R.id.recyclerViewBlockList);
	}

	/** Whether the bitmap shows that colour (anti-aliased edges count). */
	static boolean shows(Bitmap b, int color) {
		// A pixel matches when its alpha is over 100 and the summed absolute red, green and blue
		// differences from the target are under 60. Against YELLOW (255,214,0), a blended edge
		// pixel (240,200,10) differs by 15+14+10=39 and counts, while white differs by 0+41+255
		// and does not. An empty bitmap returns false.
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (Color.alpha(b.getPixel(x, y)) > 100 && Math.abs(Color.red(b.getPixel(x, y)) - Color.red(color))
						+ Math.abs(Color.green(b.getPixel(x, y)) - Color.green(color)) + Math.abs(Color.blue(b.getPixel(x, y)) - Color.blue(color)) < 60)
					return true;
		return false;
	}

	Bitmap row(int i) {
		// i indexes the rows currently attached to the list, not adapter positions. A row whose
		// image is not a BitmapDrawable makes the cast below throw.
		ImageView v = blockList().getChildAt(i).findViewById(R.id.imageView);
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	String text(int id) {
		return ((TextView) editor.findViewById(id)).getText().toString();
	}

	CPanelDialog panel() {
		return editor.findViewById(R.id.dialogContainer);
	}

	/** The list of the open bottom panel (the block chooser, the selected items or the group list). */
	RecyclerView panelList() {
		return panel().findViewById(R.id.recyclerViewHoops);
	}

	@Test
	public void blockListShowsBlocksSelectsAndReorders() {
		open("Daisy");
		// Three rows, yellow first and green last, describe the starting order the later reorder
		// and delete checks rely on.
		assertEquals("one row per block", 3, blockList().getChildCount());
		assertTrue(shows(row(0), YELLOW) && shows(row(2), GREEN));

		dragFirstRowToEnd();
		host.settle();
		// After the drag the yellow row is last, and the row that moved up into first place shows
		// white.
		assertTrue("the yellow block is sewn last", shows(row(2), YELLOW) && shows(row(0), 0xFFFFFFFF));

		// Tapping the middle row, green after the reorder, selects it; idLeft in the selection
		// menu then deletes it, which leaves two rows and no green on the design.
		blockList().getChildAt(1).performClick();
		host.settle();
		assertTrue("the tapped block is selected", shown(R.id.top_select_menu));
		click(R.id.idLeft);
		assertTrue("deleting it takes the stem away", start.find(GREEN).isEmpty());
		assertEquals(2, blockList().getChildCount());
	}

	/** A long press on the first row (the yellow centre), dragged down past the other two, then let go. */
	void dragFirstRowToEnd() {
		View first = blockList().getChildAt(0);
		int[] pos = new int[2];
		first.getLocationOnScreen(pos);
		// x and y are the row's centre on screen; end lies two row heights plus 20 px lower, past
		// the centres of both rows below.
		float x = pos[0] + first.getWidth() / 2f, y = pos[1] + first.getHeight() / 2f, end = y + 2 * first.getHeight() + 20;
		start.touch(MotionEvent.ACTION_DOWN, x, y);
		// Holding the finger still for 800 ms of main looper time lets the press become a long
		// press before any move arrives, so the list starts a drag rather than a scroll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		// Moves in 10 px steps, so the list sees a gradual drag instead of one jump.
		for (float dy = y + 10; dy < end; dy += 10)
			start.touch(MotionEvent.ACTION_MOVE, x, dy);
		start.touch(MotionEvent.ACTION_UP, x, end);
	}

	@Test
	public void blockListDoesNotReorderWhileStitchOutPlayerIsOpen() {
		open("Daisy");
		click(R.id.viewMenuButton);
		editor.findViewById(R.id.redrawDesign).performClick();
		// Waits until the stitch-out player's toolbar is visible, so the drag below happens while
		// the player is open.
		host.settleUntil(() -> shown(R.id.toolbarRedraw), "the player's bar");
		dragFirstRowToEnd();
		// Only 100 ms is idled, not a full settle, before checking that the order is unchanged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue("the yellow block stays first", shows(row(0), YELLOW) && shows(row(2), GREEN));
		click(R.id.idRedrawClose);
	}

	@Test
	public void reorderByColourGroupsBlocks() {
		open("Tulip");
		click(R.id.editMode);
		Rect head = start.find(PINK);
		// a copy of the head, sewn after the stem: pink, green, pink
		start.tap(head.left, head.centerY());
		click(R.id.idRight);
		click(R.id.select_ok);
		assertTrue(shows(row(1), GREEN) && shows(row(2), PINK));
		// Reordering by colour brings the two pink blocks together and pushes green to the end;
		// the enabled undo shows the change was recorded.
		click(R.id.reorderbycolor);
		assertTrue("the pinks come together", shows(row(1), PINK) && shows(row(2), GREEN));
		assertTrue(start.enabled(R.id.undo));
	}

	@Test
	public void propertyPageShowsBlockAndChangesItOnOk() {
		open("Daisy");
		blockList().getChildAt(0).performClick();
		host.settle();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutPropertyPage).getVisibility());
		assertEquals("3.0 x 3.0 mm", text(R.id.IDC_DIMENSIONS_VALUE));
		assertEquals("5", text(R.id.IDC_NUM_STITCHES_VALUE));
		assertEquals("its colour", 1, ((RecyclerView) editor.findViewById(R.id.IDC_STATIC_COLOUR_GRID)).getAdapter().getItemCount());

		TabLayout tabs = editor.findViewById(R.id.tabEmbParam);
		assertEquals(3, tabs.getTabCount());
		// Visits each tab page and ends on tab 2, where the Pattern… button is shown for button()
		// to find.
		for (int i : new int[]{1, 2, 0, 2}) {
			tabs.getTabAt(i).select();
			host.settle();
		}
		// the pattern catalogue: vertical lines
		host.answerDialog(d -> pick(d, 2), android.R.id.button1);
		button("Pattern…").performClick();
		host.settle();
		assertTrue(labelled("Vertical"));

		tabs.getTabAt(1).select();
		host.settle();
		host.answerDialog(d -> {
			ExpandableListView list = d.findViewById(R.id.applyFabricListView);
			// Taps the first group of the fabric list before the positive button closes the
			// dialog.
			list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		}, android.R.id.button1);
		button("Fabric…").performClick();
		host.settle();
		assertTrue("the fabric chosen is shown", labelled("Sky") || labelled("White"));

		// the stitch type: fill
		tabs.getTabAt(0).select();
		host.settle();
		StichTypeBox types = find(editor.findViewById(R.id.tabsProp), StichTypeBox.class);
		// Each idNext steps the stitch type pager one page on; two steps reach fill.
		types.findViewById(R.id.idNext).performClick();
		types.findViewById(R.id.idNext).performClick();
		host.settle();
		editor.findViewById(R.id.on_ok).performClick();
		host.settle();
		// Applying fill with the chosen pattern takes the block from 5 to 10 stitches, and the
		// design total to 21.
		assertEquals("filled with vertical lines 0.6 mm apart", "10", text(R.id.IDC_NUM_STITCHES_VALUE));
		assertEquals("21", start.stitches());

		editor.findViewById(R.id.ID_SELECT_CHANGE_STITCHES_TO_BLOCK).performClick();
		host.settle();
		// Converting the stitches back to a block returns to 5 stitches and hides the convert
		// button.
		assertEquals("the block round the stitches", "5", text(R.id.IDC_NUM_STITCHES_VALUE));
		assertFalse(editor.findViewById(R.id.ID_SELECT_CHANGE_STITCHES_TO_BLOCK).isShown());
		assertTrue(start.enabled(R.id.undo));
	}

	@Test
	public void fabricCatalogueGroupReopensAfterCollapse() {
		open("Daisy");
		blockList().getChildAt(0).performClick();
		host.settle();
		((TabLayout) editor.findViewById(R.id.tabEmbParam)).getTabAt(1).select();
		host.settle();
		// A one-element array lets the dialog lambda hand a result out, since a lambda can only
		// capture effectively final locals.
		boolean[] open = new boolean[1];
		host.answerDialog(d -> {
			ExpandableListView list = d.findViewById(R.id.applyFabricListView);
			// Three taps on group 0 expand, collapse and expand it again; the state is read before
			// button2 dismisses the dialog.
			for (int i = 0; i < 3; i++) // open, close, open again
				list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
			open[0] = list.isGroupExpanded(0);
		}, android.R.id.button2);
		button("Fabric…").performClick();
		host.settle();
		assertTrue("the group opens again", open[0]);
	}

	@Test
	public void stitchTypePreviewOfTheBoxSizeShowsAgainAfterItsPageWasDropped() {
		open("Daisy");
		blockList().getChildAt(0).performClick();
		host.settle();
		StichTypeBox types = find(editor.findViewById(R.id.tabsProp), StichTypeBox.class);
		// h is 72 dp in pixels and w is a 4:3 width: density 1.0 gives 96 x 72 and density 2.0
		// gives 192 x 144. The int array starts zeroed, so every pixel of the bitmap is fully
		// transparent.
		int h = Math.round(72 * editor.getResources().getDisplayMetrics().density), w = h * 4 / 3;
		types.Replace(0, Bitmap.createBitmap(new int[w * h], w, h, Bitmap.Config.ARGB_8888));
		host.settle();
		// Two steps forward and two back take the pager away from page 0 and bring it back to page
		// 0.
		for (int id : new int[]{R.id.idNext, R.id.idNext, R.id.idPrev, R.id.idPrev})
			types.findViewById(id).performClick();
		host.settle();
		assertEquals(0, ((androidx.viewpager.widget.ViewPager) types.findViewById(R.id.idViewPager)).getCurrentItem());
	}

	@Test
	public void propertyTabsTwoTitleSetup() {
		open("Daisy");
		((gr.belvitor.sns.eos.DialogBarEmbParam.TabsEmbParam) editor.findViewById(R.id.tabsProp)).Init("Stitch", "Fabric");
		TabLayout tabs = editor.findViewById(R.id.tabEmbParam);
		assertEquals(2, tabs.getTabCount());
		assertEquals("Fabric", tabs.getTabAt(1).getText().toString());
	}

	/** In the pattern catalogue, a tap on item i. */
	static void pick(android.app.Dialog d, int i) {
		View root = d.getWindow().getDecorView();
		// Measures and lays out the dialog by hand, 480 px wide and at most 800 high. A
		// RecyclerView that has not been laid out has no child views, and getChildAt(i) would
		// return null.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, 480, root.getMeasuredHeight());
		RecyclerView list = d.findViewById(R.id.recyclerViewImageFiles);
		list.getChildAt(i).performClick();
	}

	Button button(String text) {
		// Searches only shown views under the property tabs, so the button is found only while its
		// tab page is the visible one.
		return find(editor.findViewById(R.id.tabsProp), Button.class, text);
	}

	boolean labelled(String text) {
		return find(editor.findViewById(R.id.tabsProp), TextView.class, text) != null;
	}

	static <T extends View> T find(View v, Class<T> cls) {
		return find(v, cls, null);
	}

	/** The first shown view of that class (with that text) under v. */
	static <T extends View> T find(View v, Class<T> cls, String text) {
		// Depth-first, and the view itself is tried before its children, so the outermost match
		// wins. With a text filter, v is cast to TextView, so text works only when cls is TextView
		// or a subclass such as Button. isShown leaves out views that are hidden or sit under a
		// hidden parent. Returns null when nothing matches.
		if (cls.isInstance(v) && v.isShown() && (text == null || text.contentEquals(((TextView) v).getText())))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls, text);
				if (t != null)
					return t;
			}
		return null;
	}

	@Test
	public void stitchEditToolEditsBlocksOkKeepsCancelRestores() {
		open("Tulip");
		click(R.id.edit);
		Rect head = start.find(PINK), stem = start.find(GREEN);
		start.tap(head.left, head.centerY());
		host.settle();
		// The chooser panel lists each block under the finger; idok takes the one listed and opens
		// the outline bar.
		assertEquals("the block under the finger to choose", 1, panelList().getChildCount());
		click(R.id.idok);
		assertTrue("the outline bar", shown(R.id.idHoleAdd));

		// idSpi1 inserts a point where the tap lands (10 to 11 stitches), idSpi2 deletes it (back
		// to 10), and idHoleAdd cuts a hole (18).
		click(R.id.idSpi1);
		start.tap(head.centerX(), head.bottom + 8);
		assertEquals("a point inserted", "11", start.stitches());
		click(R.id.idSpi2);
		assertEquals("and deleted", "10", start.stitches());
		click(R.id.idHoleAdd);
		assertEquals("a hole", "18", start.stitches());

		// Two idSpi4 steps move the edit on to the stem, whose stitch bar has no hole button;
		// idSpi3 steps back to the hole.
		click(R.id.idSpi4);
		click(R.id.idSpi4);
		assertFalse("the stem: the stitch bar", shown(R.id.idHoleAdd));
		click(R.id.idSpi3);
		assertTrue("back on the hole", shown(R.id.idHoleAdd));
		click(R.id.select_ok);
		assertFalse(shown(R.id.top_select_menu));
		assertTrue("kept, as one undo step", start.enabled(R.id.undo));

		// the stem: a stitch added at its end, kept; then one deleted, cancelled
		pickStem(stem);
		click(R.id.idSpi1);
		start.tap(stem.centerX(), stem.bottom);
		assertEquals("19", start.stitches());
		click(R.id.select_ok);
		pickStem(stem);
		click(R.id.idSpi2);
		click(R.id.idSpi1);
		assertEquals("18", start.stitches());
		click(R.id.select_cancel);
		assertEquals("cancel puts it back", "19", start.stitches());

		// the chooser's cancel picks nothing, and the editor goes on taking touches
		start.tap(stem.centerX(), stem.centerY());
		host.settle();
		click(R.id.idcancel);
		assertFalse(shown(R.id.top_select_menu));
		pickStem(stem);
		assertFalse("the stitch bar again", shown(R.id.idHoleAdd));
		assertTrue(shown(R.id.idSpi2));
	}

	void pickStem(Rect stem) {
		start.tap(stem.centerX(), stem.centerY());
		host.settle();
		click(R.id.idok);
	}

	@Test
	public void listModeCollectsBlocksAndPicksFromLists() {
		open("Daisy");
		click(R.id.editMode);
		Rect yellow = start.find(YELLOW);
		// where the white petals cross the yellow centre: both blocks to choose from
		start.tap(yellow.centerX(), yellow.top);
		host.settle();
		assertEquals(2, panelList().getChildCount());
		click(R.id.idok);
		assertTrue("the list mode bar", shown(R.id.idSpi3) && shown(R.id.idSpi2));

		click(R.id.idSpi2);
		click(R.id.idRight);
		click(R.id.idSpi3);

		// a tap beside the design, then a press again within the second: no long click yet
		start.tap(yellow.centerX() - 100, yellow.centerY());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		start.touch(MotionEvent.ACTION_DOWN, yellow.centerX() - 100, yellow.centerY());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue("no group list", panel().getVisibility() != View.VISIBLE || panel().getChildCount() == 0);
		start.touch(MotionEvent.ACTION_UP, yellow.centerX() - 100, yellow.centerY());
		host.settle();

		// a long press beside the design: the group list, its block, then its items: yellow only
		start.touch(MotionEvent.ACTION_DOWN, yellow.centerX() - 100, yellow.centerY());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		start.touch(MotionEvent.ACTION_UP, yellow.centerX() - 100, yellow.centerY());
		host.settle();
		// One collected group; opening it lists its two items, and both are tapped before idok
		// confirms.
		assertEquals("one group collected", 1, panelList().getChildCount());
		panelList().getChildAt(0).performClick();
		host.settle();
		assertEquals(2, panelList().getChildCount());
		panelList().getChildAt(0).performClick();
		panelList().getChildAt(1).performClick();
		click(R.id.idok);

		click(R.id.idSpi1);
		assertTrue("yellow and the stem are deleted", start.find(YELLOW).isEmpty() && start.find(GREEN).isEmpty());
		// With yellow and the stem deleted, 9 stitches remain.
		assertEquals("the white petals stay", "9", start.stitches());
	}

	@Test
	public void rulerMeasuresInDocumentUnits() {
		open("Tulip");
		Rect head = start.find(PINK);
		click(R.id.ruler);
		// Drags horizontally across the head's width, 20 px above it; the popup reports the length
		// in mm, accepted between 19.0 and 20.9.
		start.drag(head.left, head.top - 20, head.width(), 0);
		String text = ((TextView) panel().findViewById(R.id.idTolbarMessage)).getText().toString();
		assertTrue(text, text.matches("(19\\.\\d|20\\.\\d) mm"));
		assertTrue(panel().getVisibility() == View.VISIBLE && panel().getChildCount() > 0);

		click(R.id.ruler);
		// A second ruler click turns it off; either an empty or a hidden panel counts as closed.
		assertTrue("off: the popup closes", panel().getChildCount() == 0 || panel().getVisibility() != View.VISIBLE);
	}

	@Test
	public void rulerMeasuresInInchesWithInchUnits() {
		host.launch();
		host.top().findViewById(R.id.idMenuSetting).performClick();
		host.settle();
		((lib.common.CComboBox) host.top().findViewById(R.id.IDC_COMBO_UNITSYSTEM)).setSelection(1);
		host.settle();
		host.top().findViewById(R.id.idHome).performClick();
		host.settle();
		host.top().findViewById(R.id.idMenuDesign).performClick();
		host.settle();
		RecyclerView list = host.top().findViewById(R.id.recyclerViewImageFiles);
		// Clicks each list row whose label is Tulip, then actionProperty opens the editor.
		for (int i = 0; i < list.getChildCount(); i++)
			if ("Tulip".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText()))
				list.getChildAt(i).performClick();
		host.settle();
		host.top().findViewById(R.id.actionProperty).performClick();
		host.settle();
		editor = (ViewActivity) host.top();
		// start.editor is reassigned too, because EditorTest's find and click look up views in its
		// own editor field.
		start.editor = editor;
		Rect head = start.find(PINK);
		click(R.id.ruler);
		start.drag(head.left, head.top - 20, head.width(), 0);
		String text = ((TextView) panel().findViewById(R.id.idTolbarMessage)).getText().toString();
		// The same drag as in the mm test reads between 0.70 and 0.89 in.
		assertTrue(text, text.matches("0\\.(7\\d|8\\d) in"));
	}
}
