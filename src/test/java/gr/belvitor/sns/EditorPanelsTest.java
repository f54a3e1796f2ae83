/*
 * Exercises the editor's side panels with PanelsTest's steps on its own host. Each test opens the
 * Tulip design, presses a panel button, acts on the panel's views looked up by id in the editor,
 * and checks texts, visibility and canvas pixel counts. The editor field is set only by open(), so
 * every helper that reads views needs open() to have run first. Colour checks count canvas pixels
 * through PanelsTest rather than sampling fixed points, so they hold wherever the design is drawn.
 */
package gr.belvitor.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import gr.belvitor.sns.colorpicker.ColorPicker;
import gr.belvitor.sns.eos.ViewActivity;
import lib.common.CComboBox;
import lib.common.CSlider;

/**
 * The editor's fabric, colour, stitch-out and resize panels, each from the launcher through PanelsTest's steps:
 * menu "Manage designs", a library design, the panel's button, what the user does in it, and its close.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPanelsTest {
	final PanelsTest panels = new PanelsTest();
	AppHost host = panels.host;
	ViewActivity editor;

	@Before
	public void install() {
		host.install();
	}

	void open(String title) {
		panels.open(title);
		// Copies the editor PanelsTest opened, so text, shown, row and enabled read that screen's
		// views.
		editor = panels.editor;
	}

	void click(int id) {
		panels.click(id);
	}

	String text(int id) {
		return ((TextView) editor.findViewById(id)).getText().toString();
	}

	boolean shown(int id) {
		// Only VISIBLE counts; INVISIBLE and GONE both give false.
		return editor.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void fabricPanelShowsChosenFabricBehindDesignWithDensity() {
		open("Tulip");
		click(R.id.fabric);
		assertTrue("the fabric panel is open", panels.panelOpen());
		ExpandableListView groups = editor.findViewById(R.id.applyFabricListView);
		assertEquals("Cotton and Denim", 2, groups.getExpandableListAdapter().getGroupCount());
		// A click on group 0's header toggles whether it is expanded; settle lets the list lay out
		// its children.
		groups.performItemClick(groups.getChildAt(0), 0, groups.getItemIdAtPosition(0));
		host.settle();
		ViewPager pictures = editor.findViewById(R.id.applyFabricViewPager);
		assertEquals("Cotton/Plain's two fabrics", 2, pictures.getAdapter().getCount());
		// On the first fabric there is no Previous; after Next reaches the last of two, Next hides
		// instead.
		assertFalse(shown(R.id.applyFabricPreviousButton));
		click(R.id.applyFabricNextButton);
		assertEquals(1, pictures.getCurrentItem());
		assertTrue(shown(R.id.applyFabricPreviousButton));
		assertFalse(shown(R.id.applyFabricNextButton));
		((SeekBar) editor.findViewById(R.id.appplyFabricDensitySeekBar)).setProgress(60);
		assertTrue(text(R.id.appplyFabricDensitySeekBarLabel).contains("30%"));
		click(R.id.fabric_ok);
		assertFalse("the panel is gone", shown(R.id.dialogContainer));

		int corner = panels.canvas().getPixel(2, 2);
		// assertEquals with a delta of 6 allows for drawing: red must lie in 0xF4 ± 6, which is
		// 238 to 250.
		assertEquals("white cotton behind the design", 0xF4, Color.red(corner), 6);
		assertEquals(0xEA, Color.blue(corner), 6);
		assertEquals("30 % more stitches: 8 + 2 become 10 + 3", "13", text(R.id.numStitches));

		click(R.id.fabric);
		pictures = editor.findViewById(R.id.applyFabricViewPager);
		// Reopening is expected to show the fabric already applied, which is page 1, with Previous
		// showing.
		assertEquals("reopened on the fabric in use", 1, pictures.getCurrentItem());
		assertTrue(shown(R.id.applyFabricPreviousButton));
		groups = editor.findViewById(R.id.applyFabricListView);
		for (int i = 0; i < 2; i++) { // closed, then opened again
			groups.performItemClick(groups.getChildAt(0), 0, groups.getItemIdAtPosition(0));
			host.settle();
		}
		assertTrue("the group of the fabric in use opens again", groups.isGroupExpanded(0));
	}

	/**
	 * The thread colours expected after recolouring: 1050 Blue from Polyester 40 and 2040 Emerald
	 * from Rayon 40.
	 */
	static final int BLUE = 0xFF1565C0, EMERALD = 0xFF388E3C;

	int pixels(int color) {
		return panels.count(color);
	}

	/** A row of the design's colour list. */
	View row(int i) {
		// Only rows that are laid out have a view holder; a missing row gives null and the call
		// fails the test with an exception.
		return ((RecyclerView) editor.findViewById(R.id.selectColorColorsListView)).findViewHolderForAdapterPosition(i).itemView;
	}

	/** The thread grid (a long press opened it): that thread, then Select. */
	void pickThread(int cell) {
		// Settle first, so the grid dialog opened by the long press is the latest dialog by the
		// time it is read.
		host.settle();
		AlertDialog grid = (AlertDialog) ShadowDialog.getLatestDialog();
		RecyclerView cells = grid.findViewById(R.id.selectPaletteColorGridView);
		cells.findViewHolderForAdapterPosition(cell).itemView.performClick();
		grid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	/** A tap on the colour picker's hue bar, 3/4 along: a blue hue; returns the colour picked. */
	int pickHue() {
		ColorPicker picker = editor.findViewById(R.id.selectColorPicker);
		// Three quarters of the width, 20 px above the bottom; the hue depends on the view's
		// width, so the colour is read back from the picker instead of being written into the
		// test.
		SettingsTest.tap(picker, picker.getWidth() * 0.75f, picker.getHeight() - 20);
		host.settle();
		return picker.GetColor();
	}

	@Test
	public void coloursPanelRecoloursDesignOnOkAndCancelRestores() {
		open("Tulip");
		click(R.id.colors);
		assertTrue("the design colours panel is open", panels.panelOpen());
		assertEquals(2, ((RecyclerView) editor.findViewById(R.id.selectColorColorsListView)).getAdapter().getItemCount());
		assertEquals("the stem begins at stitch 9", "9", ((TextView) row(1).findViewById(R.id.posStitch)).getText().toString());
		assertEquals("1040 Green", ((TextView) row(1).findViewById(R.id.colorStitch)).getText().toString());
		row(1).performLongClick();
		// Cell 9 of the grid is expected to be 1050 Blue.
		pickThread(9);
		assertEquals("1050 Blue", ((TextView) row(1).findViewById(R.id.colorStitch)).getText().toString());
		assertTrue("the stem turns blue at once", pixels(BLUE) > 0 && pixels(PanelsTest.GREEN) == 0);
		click(R.id.idCardCancel);
		// Cancel has to restore the green that the live preview replaced.
		assertTrue("Cancel gives the stem its green back", pixels(BLUE) == 0 && pixels(PanelsTest.GREEN) > 0);

		click(R.id.colors);
		row(0).performClick();
		int head = pickHue();
		assertTrue("the picker recolours the head", pixels(head) > 0 && pixels(PanelsTest.PINK) == 0);
		((CComboBox) editor.findViewById(R.id.selectColorPaletteSpinner)).setSelection(1);
		host.settle();
		assertEquals("Rayon 40's nearest thread for the stem", "2040 Emerald", ((TextView) row(1).findViewById(R.id.colorStitch)).getText().toString());
		click(R.id.idCardOk);
		assertFalse("the panel is gone", shown(R.id.dialogContainer));
		assertTrue("OK keeps the new colours", pixels(EMERALD) > 0 && pixels(PanelsTest.PINK) == 0 && pixels(PanelsTest.GREEN) == 0);
		// One undo brings back both original colours, so OK applied the recolour as a single step.
		click(R.id.undo);
		assertTrue("undo gives the first colours back", pixels(PanelsTest.PINK) > 0 && pixels(PanelsTest.GREEN) > 0);
	}

	@Test
	public void colourPanelRecoloursOnlySelectionOnOk() {
		open("Tulip");
		// With only the stem selected, the colours button opens the single-colour panel, whose ids
		// differ from the whole-design list.
		panels.start.selectStem();
		click(R.id.colors);
		assertTrue("the colour panel is open", panels.panelOpen());
		assertTrue(text(R.id.IDC_STATIC_ACTIVEPALETTE).contains("Polyester 40"));
		assertEquals("the stem's thread", "1040 Green", text(R.id.IDC_PICT_COLOR));
		ColorPicker picker = editor.findViewById(R.id.selectColorPicker);
		((CComboBox) editor.findViewById(R.id.IDC_COMBO_CODES)).setSelection(9);
		host.settle();
		assertEquals("1050 Blue", text(R.id.IDC_PICT_COLOR));
		assertEquals(BLUE, picker.GetColor());
		// A long press on the swatch opens the same thread grid; cell 2 is expected to be 1010
		// Red.
		editor.findViewById(R.id.IDC_PICT_COLOR).performLongClick();
		pickThread(2);
		assertEquals("1010 Red", text(R.id.IDC_PICT_COLOR));
		assertEquals(0xFFD32F2F, picker.GetColor());
		int color = pickHue();
		click(R.id.idCardOk);
		assertFalse("the panel is gone", shown(R.id.dialogContainer));
		assertTrue("the stem in the colour picked", pixels(color) > 0 && pixels(PanelsTest.GREEN) == 0);
		assertTrue("the head as it was", pixels(PanelsTest.PINK) > 0);
	}

	/** A player button: the click, then the looper for a frame (the player's idle keeps settle from ending). */
	void press(int id) {
		editor.findViewById(id).performClick();
		// One 20 ms step of looper time instead of settle: the player keeps scheduling work, so
		// settle would run until its 20 s limit.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
	}

	boolean enabled(int id) {
		return editor.findViewById(id).isEnabled();
	}

	@Test
	public void stitchOutPlayerStepsPlaysAndCloses() {
		open("Tulip");
		click(R.id.viewMenuButton);
		editor.findViewById(R.id.redrawDesign).performClick();
		// Waited for with settleUntil because the player's bar appears only after posted work has
		// run.
		host.settleUntil(() -> shown(R.id.toolbarRedraw), "the player's bar");
		assertFalse("the bar replaces the select bar", shown(R.id.toolbarSelect));
		assertEquals("nothing stitched yet", 0, pixels(PanelsTest.PINK) + pixels(PanelsTest.GREEN));
		// At position 0 there is nothing to rewind, so Start is disabled.
		assertFalse(enabled(R.id.idRedrawStart));
		CSlider position = editor.findViewById(R.id.colorZone);
		Bitmap zones = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
		// The slider's background is drawn into 100 px: with the head taking 8 of 10 stitches, the
		// colour boundary is at x 80, so x 75 lies in the head's zone and x 85 in the stem's.
		position.getBackground().draw(new Canvas(zones));
		assertEquals("the head's zone, 8 of 10 stitches", PanelsTest.PINK, zones.getPixel(75, 10));
		assertEquals("the stem's zone", PanelsTest.GREEN, zones.getPixel(85, 10));

		press(R.id.idRedrawNextStitch);
		press(R.id.idRedrawNextStitch);
		assertTrue("a first stitch", pixels(PanelsTest.PINK) > 0);
		assertEquals(2, position.GetPos(), 0);
		// Next colour jumps from 2 to 8, where the stem's colour starts, and does not yet stitch
		// any green.
		press(R.id.idRedrawNextColor);
		assertEquals("the head, up to the stem's colour", 8, position.GetPos(), 0);
		assertEquals(0, pixels(PanelsTest.GREEN));
		press(R.id.idRedrawNextBlock);
		assertTrue("the stem too", pixels(PanelsTest.GREEN) > 0);
		// After Next block the position is 10 of 10, so End is disabled.
		assertFalse("at the end", enabled(R.id.idRedrawEnd));
		press(R.id.idRedrawPrevBlock);
		assertEquals(8, position.GetPos(), 0);
		// Prev stitch moves from 8 to 7, and Prev colour then goes back to 0, the start of the
		// head's colour.
		press(R.id.idRedrawPrevStitch);
		press(R.id.idRedrawPrevColor);
		assertEquals(0, position.GetPos(), 0);
		press(R.id.idRedrawEnd);
		press(R.id.idRedrawStart);
		assertEquals(0, pixels(PanelsTest.PINK));

		CSlider speed = editor.findViewById(R.id.seekRedrawBar);
		speed.SetPos(50f);
		// The pause is posted to run 230 ms into play; at one stitch each 50 ms, stitches land at
		// 50, 100, 150 and 200 ms, giving position 4.
		new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> editor.findViewById(R.id.idRedrawPayPause).performClick(), 230);
		press(R.id.idRedrawPayPause);
		assertEquals("a stitch each 50 ms until the pause", 4, position.GetPos(), 0);
		assertTrue("paused, the steps are back", enabled(R.id.idRedrawNextStitch));

		// Tapping 2 px from the slider's right edge moves it to the end, which draws the stem.
		SettingsTest.tap(position, position.getWidth() - 2, position.getHeight() / 2f);
		assertTrue("the slider dragged to the end shows it all", pixels(PanelsTest.GREEN) > 0);
		press(R.id.idRedrawStart);
		// At speed 3 the test expects all 10 stitches to play within press's single 20 ms step.
		speed.SetPos(3f);
		press(R.id.idRedrawPayPause);
		assertEquals("played to the end", 10, position.GetPos(), 0);
		assertTrue(pixels(PanelsTest.GREEN) > 0 && enabled(R.id.idRedrawStart));
		press(R.id.idRedrawClose);
		// Closing stops the player's scheduling, so settle can finish normally here.
		host.settle();
		assertFalse("closed", shown(R.id.toolbarRedraw));
		assertTrue(shown(R.id.toolbarSelect));
	}

	void type(int id, String value) {
		((TextView) editor.findViewById(id)).setText(value);
	}

	static final int W = R.id.changeDesignSizeXEditText, H = R.id.changeDesignSizeYEditText;

	@Test
	public void resizeInPercentAndMmWithAndWithoutLockWithinLargestHoop() {
		open("Tulip"); // 20 x 35 mm
		click(R.id.resize);
		// Locked at first: one press of X plus takes both sizes to 101 %.
		assertEquals("100", text(W));
		click(R.id.changeDesignSizeXPlusButton);
		assertEquals("1 % more, the height follows", "101", text(W));
		assertEquals("101", text(H));
		click(R.id.idc_lock);
		type(W, "150");
		assertEquals("unlocked, the height stays", "101", text(H));
		click(R.id.changeDesignSizePercentButton);
		assertEquals("mm", text(R.id.changeDesignSizeXDimensionLabel));
		// 150 % of 20 mm is 30.0. Relocking then sets the height from the width, 30 x 35 / 20 =
		// 52.5.
		assertEquals("30.0", text(W));
		float h = Float.parseFloat(text(H));
		click(R.id.changeDesignSizeYMinusButton);
		assertEquals("0.1 mm less", h - 0.1f, Float.parseFloat(text(H)), 0.001);
		click(R.id.idc_lock);
		assertEquals("locked again, the height keeps the design's ratio", "52.5", text(H));
		type(W, "200");
		// 200 mm wide would make the height 350, over the 260 limit, so the height is capped at
		// 260 and the width scales to 260 x 20 / 35 = 148.57, shown as 148.6.
		assertEquals("kept within the largest hoop, 200 x 260 mm", "260.0", text(H));
		assertEquals("148.6", text(W));
		click(R.id.resize_ok);
		assertFalse("the panel is gone", shown(R.id.dialogContainer));

		click(R.id.resize);
		click(R.id.changeDesignSizePercentButton);
		// The percent button toggles the panel into millimetres, which now show the applied size.
		assertEquals("the design's new size", "148.6", text(W));
		assertEquals("260.0", text(H));
	}

	@Test
	public void resizeInInchesStepsByAnInch() {
		host.launch();
		host.top().findViewById(R.id.idMenuSetting).performClick();
		host.settle();
		((CComboBox) host.top().findViewById(R.id.IDC_COMBO_UNITSYSTEM)).setSelection(1);
		host.settle();
		host.top().findViewById(R.id.idHome).performClick();
		host.settle();
		open("Tulip");
		click(R.id.resize);
		click(R.id.changeDesignSizePercentButton);
		assertEquals("in", text(R.id.changeDesignSizeXDimensionLabel));
		// 20 mm / 25.4 = 0.787 and 35 mm / 25.4 = 1.378, shown to two places.
		assertEquals("0.79", text(W));
		assertEquals("1.38", text(H));
		click(R.id.changeDesignSizeXPlusButton);
		assertEquals("1.79", text(W));
		// The width steps by one inch to 1.79, and the locked height follows at 1.79 x 35 / 20 =
		// 3.1325, shown as 3.13.
		assertEquals("3.13", text(H));
		click(R.id.resize_ok);
		click(R.id.resize);
		click(R.id.changeDesignSizePercentButton);
		assertEquals("1.79", text(W));
		assertEquals("3.13", text(H));
	}
}
