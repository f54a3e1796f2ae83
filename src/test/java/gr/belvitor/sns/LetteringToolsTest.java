/*
 * Covers the lettering tool's further jobs by composing other test classes instead of extending
 * them. A LetteringTest instance supplies the host, the editor and the ink and stitches helpers,
 * and an EditorTest instance supplies canvas taps and colour search. Each test opens the tool,
 * usually through start.openWithArial, changes a setting through the lettering bar, a list dialog
 * or the advanced grid, and then measures the canvas. custom, advanced, pieces, blankRows and
 * measure turn those dialogs and pixels into values the assertions compare. JUnit runs only this
 * class's @Before, so install here is what prepares the shared host.
 */
package gr.belvitor.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.ToolbarLettering.DecorSpinner;
import gr.belvitor.sns.eos.ViewActivity;
import lib.common.CComboBox;
import lib.common.button.CMenuTogleButton;
import lib.common.grid.Grid;

/**
 * The lettering tool's further jobs, each from the launcher through LetteringTest's steps: editing a
 * selected text, frames, colour and height, advanced spacing, inch presets and monograms.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LetteringToolsTest {
	/**
	 * Initialised before host, because the next field reads start.host.
	 */
	final LetteringTest start = new LetteringTest();
	AppHost host = start.host;
	/** EditorTest's steps on the canvas. */
	final EditorTest canvas = new EditorTest();

	@Before
	public void install() {
		host.install();
	}

	/**
	 * Read at each call, because openWithArial sets start.editor after the fields are initialised.
	 */
	ViewActivity editor() {
		return start.editor;
	}

	void click(int id) {
		start.click(id);
	}

	Rect ink() {
		return start.ink();
	}

	String stitches() {
		return start.stitches();
	}

	/** A tap (EditorTest's) on the canvas at the first black pixel of the row through the middle of box. */
	void tapInk(Rect box) {
		// Walks right along the middle row until it meets black. The row must hold ink inside the
		// bitmap, or getPixel runs past its width.
		int x = box.left;
		while (CEOSDoc.cuurentView.bitmap.getPixel(x, box.centerY()) != Color.BLACK)
			x++;
		// Set on each call so that EditorTest's tap acts on the current editor.
		canvas.editor = editor();
		canvas.tap(x, box.centerY());
		host.settle();
	}

	/** The last entry of a lettering bar spinner's list (a value of one's own), then value typed and OK. */
	void custom(int spinner, String value) {
		click(spinner);
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		// The last list entry opens a second dialog whose view is an EditText for the value.
		shadowOf(list).clickOnItem(list.getListView().getCount() - 1);
		host.settle();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(ask).getView()).setText(value);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	String shownValue(int spinner) {
		// The spinner's selected view shows the value the tool actually took, which can differ
		// from the value typed, as the hoop test shows.
		return ((TextView) ((Spinner) editor().findViewById(spinner)).getSelectedView()).getText().toString();
	}

	@Test
	public void selectedTextReopensInToolAndOkReplacesIt() {
		start.openWithArial();
		start.type("Abc");
		click(R.id.textBold);
		click(R.id.select_ok);
		// Taken after OK, so it is the committed bold text.
		Rect old = ink();

		// A tap on a black pixel selects the text. create_text then reopens it in the tool with
		// its settings, instead of opening the font chooser.
		tapInk(old);
		assertTrue("the text is selected", start.shown(R.id.top_select_menu));
		click(R.id.create_text);
		assertEquals("no font chooser", editor(), host.top());
		assertTrue(start.shown(R.id.toolbarLettering));
		assertEquals("Abc", ((EditText) editor().findViewById(R.id.inputText)).getText().toString());
		assertTrue("still bold", ((CMenuTogleButton) editor().findViewById(R.id.textBold)).GetCheck());

		start.type("A");
		click(R.id.select_ok);
		Rect edited = ink();
		// One letter against three, so the new box is less than half the old width.
		assertTrue("one letter instead of three", edited.width() < old.width() / 2);
		assertEquals("where the text stood", old.centerX(), edited.centerX(), 3);
		assertEquals(old.height(), edited.height(), 2);
		click(R.id.undo);
		// Undo must restore the old text's exact box.
		assertEquals("undo brings the old text back", old, ink());
	}

	/** Rows of box that hold ink in its left column. */
	int leftColumnInk(Rect box) {
		// Counts the black pixels down the box's left column, both ends inclusive. A straight side
		// fills most rows, while an oval meets that column only near its middle: for a framed
		// height of 200, a box needs more than 100 and an oval fewer than 50.
		int n = 0;
		for (int y = box.top; y <= box.bottom; y++)
			n += CEOSDoc.cuurentView.bitmap.getPixel(box.left, y) == Color.BLACK ? 1 : 0;
		return n;
	}

	@Test
	public void frameMenuDrawsEachShapeAroundTextAndNoneRemovesIt() {
		start.openWithArial();
		start.type("Abc");
		Rect text = ink();
		String letters = stitches();
		click(R.id.textFrame);
		RecyclerView icons = editor().findViewById(R.id.recyclerViewHoops);
		// Seventeen frame icons; the loop tries 1 and 2, then 0 last to check that "none" removes
		// the frame.
		assertEquals(17, icons.getAdapter().getItemCount());
		for (int i : new int[]{1, 2, 0}) {
			// Scrolls first, because view holders exist only for laid-out positions.
			icons.scrollToPosition(i);
			host.settle();
			icons.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imageView).performClick();
			host.settle();
			Rect framed = ink();
			if (i == 0) {
				// With no frame, both the box and the stitch count must equal the unframed text's,
				// so removing a frame leaves nothing behind.
				assertEquals("no frame", text, framed);
				assertEquals(letters, stitches());
				continue;
			}
			// The frame must lie more than 5 px outside the text on every side.
			assertTrue("the frame is around the text", framed.left < text.left - 5 && framed.right > text.right + 5
					&& framed.top < text.top - 5 && framed.bottom > text.bottom + 5);
			if (i == 1)
				assertTrue("a box: its side runs straight", leftColumnInk(framed) > framed.height() / 2);
			else
				assertTrue("an oval: it touches its box's side at one point", leftColumnInk(framed) < framed.height() / 4);
		}
	}

	@Test
	public void pickedColourIsTheTextsColourAndATooLargeHeightIsTheHoops() {
		start.openWithArial();
		start.type("Abc");
		click(R.id.textColor);
		View picker = SettingsTest.find(editor().getWindow().getDecorView());
		SettingsTest.tap(picker, picker.getWidth() - 1, 1); // full red
		click(R.id.idCardOk);
		// find returns the box of the pure red pixels.
		Rect red = canvas.find(Color.RED);
		assertFalse("the text is red", red.isEmpty());
		// ink counts only black, so an empty box means every letter changed colour.
		assertTrue("and nothing black", ink().isEmpty());

		custom(R.id.fontSize, "500");
		// A request of 500 mm is cut down, and the spinner shows the 100.0 mm that was taken.
		assertEquals("the tool reports the height it took: the hoop's", "100.0 mm", shownValue(R.id.fontSize));
		click(R.id.select_ok);
		assertTrue("the text stays red and grew", canvas.find(Color.RED).height() > 5 * red.height());
	}

	/** Rows without ink between the top and the bottom of the ink. */
	int blankRows() {
		// A row counts as blank when ink(y, y) finds no black, leaving right at -1. Gaps inside
		// letters count as well as the gap between lines.
		Rect box = ink();
		int n = 0;
		for (int y = box.top; y <= box.bottom; y++)
			n += start.ink(y, y).right < 0 ? 1 : 0;
		return n;
	}

	/** The advanced spacing panel, value typed into the cell at row, column, and OK. */
	void advanced(int row, int column, String value) {
		click(R.id.advanced_edit);
		Grid grid = editor().findViewById(R.id.idGridLettering);
		((EditText) grid.GetCell(row, column).ctrl).setText(value);
		click(R.id.advanced_ok);
	}

	@Test
	public void largerLetterGapWidensTextAndLargerLineGapMovesSecondLineDown() {
		start.openWithArial();
		start.type("Ab\ncd");
		Rect text = ink();
		int gap = blankRows();
		advanced(0, 1, "5.0"); // between A and b
		Rect wide = ink();
		// The wider gap must add more than 10 px of width and change the height by at most 1 px.
		assertTrue("wider", wide.width() > text.width() + 10);
		assertEquals("as high", text.height(), wide.height(), 1);
		advanced(1, 0, "10.0"); // below the first line
		// A 10.0 line gap must add more than 20 px of height and more than 20 blank rows.
		assertTrue("the second line lower", ink().height() > text.height() + 20);
		assertTrue("the lines further apart", blankRows() > gap + 20);
	}

	/** Stitch count and the text's size (0.1 mm) while the text is selected in the tool. */
	String measure() {
		// Both sides are rounded, so small float differences between the mm path and the inch path
		// vanish. The stitch count and the size are joined into one string so that a single
		// equality checks all three.
		RectF box = CEOSDoc.GetSelectBoundRect();
		return stitches() + " " + Math.round(box.width()) + "x" + Math.round(box.height());
	}

	@Test
	public void inchPresetsGiveTheSameTextAsTheirMmEquivalents() {
		start.openWithArial();
		start.type("Abc");
		custom(R.id.fontSize, "25.4");
		// 1 in is 25.4 mm, and 0.04 in is 0.04 × 25.4 = 1.016 mm.
		custom(R.id.fontSpacing, "1.016");
		String mm = measure();
		// Cancel leaves no text behind before the editor is exited.
		click(R.id.select_cancel);

		// The answer to the exit question is queued before back raises it.
		host.answerDialog(R.id.idExit);
		host.back();
		host.top().findViewById(R.id.idMenuSetting).performClick();
		host.settle();
		((CComboBox) host.top().findViewById(R.id.IDC_COMBO_UNITSYSTEM)).setSelection(1); // inches
		host.settle();
		host.top().findViewById(R.id.idHome).performClick();
		host.settle();
		host.top().findViewById(R.id.idMenuText).performClick();
		host.settle();
		start.pickArial();
		// The relaunched editor is a new activity, so start.editor is pointed at it before type
		// and pick.
		start.editor = (ViewActivity) host.top();
		start.type("Abc");
		// Preset index 4 and index 2 of the inch lists; the shown values checked next confirm what
		// they hold.
		start.pick(R.id.fontSize, 4);
		start.pick(R.id.fontSpacing, 2);
		assertEquals("1.0 in", shownValue(R.id.fontSize));
		assertEquals("0.04 in", shownValue(R.id.fontSpacing));
		assertEquals("1 in and 0.04 in are 25.4 mm and 1.016 mm", mm, measure());
	}

	/** The ink's pieces from left to right: the boxes of the column runs that hold ink. */
	List<Rect> pieces() {
		// Scans the columns left to right and merges runs of inked columns into one piece; a blank
		// column closes the run. Letters that touch make a single piece.
		Rect box = ink();
		List<Rect> list = new ArrayList<>();
		Rect piece = null;
		// The loop goes one column past box.right, and the inner loop skips that column, so it is
		// always blank and the last piece is flushed into the list.
		for (int x = box.left; x <= box.right + 1; x++) {
			// Starts inverted (top = box.bottom, bottom = box.top), so top <= bottom holds only
			// after a black pixel is found.
			Rect column = new Rect(x, box.bottom, x, box.top);
			for (int y = box.top; y <= box.bottom && x <= box.right; y++)
				if (CEOSDoc.cuurentView.bitmap.getPixel(x, y) == Color.BLACK) {
					column.top = Math.min(column.top, y);
					column.bottom = Math.max(column.bottom, y);
				}
			if (column.top <= column.bottom)
				piece = piece == null ? column : union(piece, column);
			else if (piece != null) {
				list.add(piece);
				piece = null;
			}
		}
		return list;
	}

	static Rect union(Rect a, Rect b) {
		// Rect.union grows a in place, so the piece under construction is extended without a copy.
		a.union(b);
		return a;
	}

	/** The key with that label on the keyboard. */
	static View key(View v, String label) {
		// A depth-first search that returns the first TextView whose text equals label, or null
		// when there is none. Keys that are Buttons match too, since Button is a TextView.
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText()))
			return v;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View k = key(((android.view.ViewGroup) v).getChildAt(i), label);
			if (k != null)
				return k;
		}
		return null;
	}

	@Test
	public void monogramKeyboardLettersBetweenTwoDecors() {
		host.launch();
		host.top().findViewById(R.id.idMenuText).performClick();
		host.settle();
		// The Monogram font is picked by hand instead of through openWithArial, so start.editor is
		// set here.
		ExplorerTest.find(host.top().getWindow().getDecorView(), "Monogram").performLongClick();
		host.settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		start.editor = (ViewActivity) host.top();
		assertEquals("Monogram", ((TextView) editor().findViewById(R.id.fontName)).getText().toString());

		View keyboard = editor().findViewById(R.id.idKeyboard);
		for (String key : new String[]{"A", "B", "C"})
			key(keyboard, key).performClick();
		host.settle();
		// The typed letters land in idA, idB and idC in typing order.
		assertEquals("ABC", ((TextView) editor().findViewById(R.id.idA)).getText() + ""
				+ ((TextView) editor().findViewById(R.id.idB)).getText() + ((TextView) editor().findViewById(R.id.idC)).getText());
		DecorSpinner left = editor().findViewById(R.id.leftBracket), right = editor().findViewById(R.id.rightBracket);
		// A count of 4 is "none" plus three decors; the test then picks entry 1 on the left and
		// entry 3 on the right.
		assertEquals("none and three decors", 4, left.getAdapter().getCount());
		left.setSelection(1);
		right.setSelection(3);
		host.settle();
		click(R.id.inputOk);

		List<Rect> pieces = pieces();
		// Five pieces need every decor and letter to be separated by at least one blank column.
		assertEquals("a decor, three letters, a decor", 5, pieces.size());
		// The middle letter must be more than 1.3 times the height of each neighbour.
		assertTrue("the middle letter is the largest", pieces.get(2).height() > pieces.get(1).height() * 1.3
				&& pieces.get(2).height() > pieces.get(3).height() * 1.3);
		click(R.id.select_ok);
		assertEquals("kept", 5, pieces().size());
	}
}
