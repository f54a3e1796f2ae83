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
	AppHost host = new AppHost(null);
	ViewActivity editor;

	@Before
	public void install() {
		host.install();
	}

	/** Menu "Add text", Arial on the Device tab and its preview's Select: the editor in text mode. */
	void openWithArial() {
		host.launch();
		host.top().findViewById(R.id.idMenuText).performClick();
		host.settle();
		ExplorerTest.find(host.top().getWindow().getDecorView(), "Arial").performLongClick();
		host.settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		editor = (ViewActivity) host.top();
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
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		host.settle();
	}

	/** The box of the black canvas pixels (the text), empty when there are none. */
	Rect ink() {
		Bitmap b = CEOSDoc.cuurentView.bitmap;
		Rect r = null;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) == Color.BLACK) {
					if (r == null)
						r = new Rect(x, y, x, y);
					r.union(x, y);
				}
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
		assertTrue("nothing drawn yet", ink().isEmpty());

		type("Abc");
		Rect text = ink();
		assertFalse("the text's outline is drawn", text.isEmpty());
		assertTrue("wider than high", text.width() > 2 * text.height());
		assertTrue(Integer.parseInt(stitches()) > 0);
		assertTrue("OK/Cancel", shown(R.id.top_select_menu));

		click(R.id.textBold);
		Rect bold = ink();
		assertTrue("bold letters are wider", bold.width() > text.width());
		pick(R.id.fontSize, 3); // 20 mm
		Rect big = ink();
		assertEquals("twice as high as 10 mm", 2.0, big.height() / (double) bold.height(), 0.15);

		click(R.id.select_ok);
		assertTrue("back to the select bar", shown(R.id.toolbarSelect));
		assertFalse(shown(R.id.toolbarLettering));
		assertEquals("the text stays", big, ink());
		assertTrue("and can be undone", editor.findViewById(R.id.undo).isEnabled());
	}
}
