package gr.belvitor.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import gr.belvitor.sns.eos.ViewActivity;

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
		editor = panels.editor;
	}

	void click(int id) {
		panels.click(id);
	}

	String text(int id) {
		return ((TextView) editor.findViewById(id)).getText().toString();
	}

	boolean shown(int id) {
		return editor.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void fabricPanelShowsChosenFabricBehindDesignWithDensity() {
		open("Tulip");
		click(R.id.fabric);
		assertTrue("the fabric panel is open", panels.panelOpen());
		ExpandableListView groups = editor.findViewById(R.id.applyFabricListView);
		assertEquals("Cotton and Denim", 2, groups.getExpandableListAdapter().getGroupCount());
		groups.performItemClick(groups.getChildAt(0), 0, groups.getItemIdAtPosition(0));
		host.settle();
		ViewPager pictures = editor.findViewById(R.id.applyFabricViewPager);
		assertEquals("Cotton/Plain's two fabrics", 2, pictures.getAdapter().getCount());
		assertFalse(shown(R.id.applyFabricPreviousButton));
		click(R.id.applyFabricNextButton);
		Snap.snap(editor, panels.canvas(), "fabric-panel");
		assertEquals(1, pictures.getCurrentItem());
		assertTrue(shown(R.id.applyFabricPreviousButton));
		assertFalse(shown(R.id.applyFabricNextButton));
		((SeekBar) editor.findViewById(R.id.appplyFabricDensitySeekBar)).setProgress(60);
		assertTrue(text(R.id.appplyFabricDensitySeekBarLabel).contains("30%"));
		click(R.id.fabric_ok);
		assertFalse("the panel is gone", shown(R.id.dialogContainer));

		Snap.snap(editor, panels.canvas(), "fabric-applied");
		int corner = panels.canvas().getPixel(2, 2);
		assertEquals("white cotton behind the design", 0xF4, Color.red(corner), 6);
		assertEquals(0xEA, Color.blue(corner), 6);
		assertEquals("30 % more stitches: 8 + 2 become 10 + 3", "13", text(R.id.numStitches));

		click(R.id.fabric);
		pictures = editor.findViewById(R.id.applyFabricViewPager);
		assertEquals("reopened on the fabric in use", 1, pictures.getCurrentItem());
		assertTrue(shown(R.id.applyFabricPreviousButton));
	}
}
