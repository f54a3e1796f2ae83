/*
 * Drives the editor's lettering tool from the launcher under Robolectric with native graphics, and
 * judges results from the canvas bitmap rather than from text objects. Each test calls
 * openWithArial first, because it sets editor, which type, click, shown, pick and stitches all
 * read. ink returns the bounding box of the exact-black pixels in CEOSDoc.cuurentView.bitmap, so
 * the assertions compare the drawn text's size and place before and after each setting.
 * LetteringToolsTest reuses an instance of this class, its host and these helpers.
 */
package gr.belvitor.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.ViewActivity;

/**
 * Lettering from the launcher: menu "Add text", the font chooser's Arial, then the editor's lettering
 * tool bar and text panel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LetteringTest {
	/**
	 * Shared with LetteringToolsTest through its start.host, so both classes drive one AppHost.
	 */
	AppHost host = new AppHost(null);
	/**
	 * Stays null until openWithArial runs; every helper below that reads it needs that call first.
	 */
	ViewActivity editor;

	@Before
	public void install() {
		// Runs before every test, ahead of the launch inside openWithArial.
		host.install();
	}

	/** Menu "Add text", Arial on the Device tab and its preview's Select: the editor in text mode. */
	void openWithArial() {
		host.launch();
		// Each click is followed by settle so that the posted work ends before the next view
		// lookup.
		host.top().findViewById(R.id.idMenuText).performClick();
		host.settle();
		pickArial();
		editor = (ViewActivity) host.top();
	}

	/** Arial in the font chooser on top, then its preview's Select. */
	void pickArial() {
		// The long click on the Arial entry opens its preview dialog, which is then taken as the
		// latest dialog; its positive button is the Select.
		ExplorerTest.find(host.top().getWindow().getDecorView(), "Arial").performLongClick();
		host.settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	void type(String text) {
		((EditText) editor.findViewById(R.id.inputText)).setText(text);
		click(R.id.inputOk);
	}

	void click(int id) {
		editor.findViewById(id).performClick();
		host.settle();
	}

	boolean shown(int id) {
		return editor.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Picks the preset at index in a lettering bar spinner. */
	void pick(int spinner, int index) {
		click(spinner);
		// The spinner click opens a list dialog, and index picks a row of that list, not a value.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		host.settle();
	}

	/** The box of the black canvas pixels (the text), empty when there are none. */
	Rect ink() {
		// Only pixels exactly equal to Color.BLACK count, so grey edge pixels are left out, and
		// red text gives an empty box.
		Bitmap b = CEOSDoc.cuurentView.bitmap;
		Rect r = null;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) == Color.BLACK) {
					// The first hit seeds a zero-size Rect, and union grows it with inclusive
					// edges: black at (10,5) and (40,12) gives Rect(10,5,40,12), width 30, height
					// 7.
					if (r == null)
						r = new Rect(x, y, x, y);
					r.union(x, y);
				}
		// new Rect() is all zeros and isEmpty is true. A single black pixel also gives width 0, so
		// it counts as empty too.
		return r == null ? new Rect() : r;
	}

	String stitches() {
		return ((TextView) editor.findViewById(R.id.numStitches)).getText().toString();
	}

	@Test
	public void typedTextIsDrawnFromItsFontAndOkKeepsIt() {
		openWithArial();
		assertTrue("the lettering bar", shown(R.id.toolbarLettering));
		assertFalse(shown(R.id.toolbarSelect));
		assertEquals("Arial", ((TextView) editor.findViewById(R.id.fontName)).getText().toString());
		// Before any typing the canvas holds no black pixels.
		assertTrue("nothing drawn yet", ink().isEmpty());

		type("Abc");
		Rect text = ink();
		assertFalse("the text's outline is drawn", text.isEmpty());
		// Three letters on one line make the box more than twice as wide as it is high.
		assertTrue("wider than high", text.width() > 2 * text.height());
		assertTrue(Integer.parseInt(stitches()) > 0);
		assertTrue("OK/Cancel", shown(R.id.top_select_menu));

		click(R.id.textBold);
		Rect bold = ink();
		assertTrue("bold letters are wider", bold.width() > text.width());
		click(R.id.textItalic);
		Rect italic = ink();
		assertTrue("slanted letters take more width", italic.width() > bold.width());
		assertEquals("as high", bold.height(), italic.height(), 1);
		pick(R.id.fontSize, 3); // 20 mm
		Rect big = ink();
		// From 10 mm to 20 mm the height should double within 0.15: 40 px to 80 px gives 2.0,
		// while 86 px gives 2.15, which is the limit.
		assertEquals("twice as high as 10 mm", 2.0, big.height() / (double) italic.height(), 0.15);

		click(R.id.select_ok);
		assertTrue("back to the select bar", shown(R.id.toolbarSelect));
		assertFalse(shown(R.id.toolbarLettering));
		// Rect equality checks all four edges, so OK must leave the text in the same box to the
		// pixel.
		assertEquals("the text stays", big, ink());
		assertTrue("and can be undone", editor.findViewById(R.id.undo).isEnabled());
	}

	/** The box of the black pixels in the rows from top to bottom. */
	Rect ink(int top, int bottom) {
		Bitmap b = CEOSDoc.cuurentView.bitmap;
		// left starts at the bitmap width and right at -1, so the first black pixel replaces both.
		// A span of rows with no ink keeps right at -1, which blankRows reads as an empty row. top
		// and bottom are inclusive.
		Rect r = new Rect(b.getWidth(), top, -1, bottom);
		for (int y = top; y <= bottom; y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) == Color.BLACK) {
					r.left = Math.min(r.left, x);
					r.right = Math.max(r.right, x);
				}
		return r;
	}

	@Test
	public void alignmentMenuPlacesShortLineAndCancelDropsText() {
		openWithArial();
		type("Abcd\nx");
		Rect text = ink();
		// The bottom four rows hold only the short second line "x", because "Abcd" sits above it.
		Rect last = ink(text.bottom - 3, text.bottom);
		assertTrue("left aligned", last.left - text.left < 3 && last.right < text.centerX());

		click(R.id.textAlign);
		RecyclerView icons = editor.findViewById(R.id.recyclerViewHoops);
		// Adapter position 2 of the alignment icons is the one that moves the short line right, as
		// the next assertion checks. Its holder must already be laid out.
		icons.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageView).performClick();
		host.settle();
		last = ink(text.bottom - 3, text.bottom);
		assertTrue("right aligned", text.right - last.right < 3 && last.left > text.centerX());

		click(R.id.select_cancel);
		assertTrue("the text is gone", ink().isEmpty());
		assertTrue(shown(R.id.toolbarSelect));
		assertEquals("0", stitches());
		// Cancel commits nothing, so undo has nothing to act on and the stitch count reads "0".
		assertFalse("nothing to undo", editor.findViewById(R.id.undo).isEnabled());
	}

	@Test
	public void textButtonInEditorAddsAnotherText() {
		openWithArial();
		type("Abc");
		click(R.id.select_ok);
		int before = Integer.parseInt(stitches());

		click(R.id.create_text);
		pickArial();
		// The text button reuses the open editor instead of starting a new activity.
		assertEquals("the same editor, in text mode", editor, host.top());
		assertTrue(shown(R.id.toolbarLettering));
		type("X");
		click(R.id.select_ok);
		assertTrue("the design holds both texts", Integer.parseInt(stitches()) > before);
	}

	@Test
	public void textButtonIsOffAtLevelOne() {
		// LEVEL is written synchronously before launch, so the app reads it when the editor opens.
		host.app.getSharedPreferences("gr.belvitor.sns", 0).edit().putInt("LEVEL", 1).commit();
		openWithArial();
		// Cancel leaves text mode, so the select bar with create_text is the one in view.
		click(R.id.select_cancel);
		assertFalse(editor.findViewById(R.id.create_text).isEnabled());
		// The click is made even though the button is disabled, to check that it opens nothing.
		click(R.id.create_text);
		assertEquals("no font chooser", editor, host.top());
		assertTrue(shown(R.id.toolbarSelect));
	}
}
