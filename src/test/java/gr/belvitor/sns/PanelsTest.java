package gr.belvitor.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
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
	/** Tulip's colours: the head and the stem (Library/Flowers/Tulip.bmc). */
	static final int PINK = 0xFFD81B60, GREEN = 0xFF2E7D32;

	AppHost host = new AppHost(null);
	ViewActivity editor;

	@Before
	public void install() {
		host.install();
	}

	void open(String title) {
		host.launch();
		host.top().findViewById(R.id.idMenuDesign).performClick();
		host.settle();
		RecyclerView list = host.top().findViewById(R.id.recyclerViewImageFiles);
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			if (title.contentEquals(((TextView) item.findViewById(R.id.textView)).getText()))
				item.performClick();
		}
		host.settle();
		host.top().findViewById(R.id.actionProperty).performClick();
		host.settle();
		editor = (ViewActivity) host.top();
	}

	Bitmap canvas() {
		return CEOSDoc.cuurentView.bitmap;
	}

	Rect find(int color) {
		Bitmap b = canvas();
		Rect r = null;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) == color) {
					if (r == null)
						r = new Rect(x, y, x, y);
					r.union(x, y);
				}
		return r == null ? new Rect() : r;
	}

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
		assertFalse("the panel is gone", panel().getVisibility() == View.VISIBLE);
		assertEquals(0, panel().getChildCount());

		Rect head2 = find(PINK), stem2 = find(GREEN);
		Rect all = new Rect(head), all2 = new Rect(head2);
		all.union(stem);
		all2.union(stem2);
		assertEquals("half as wide", all.width() / 2f, all2.width(), 3);
		assertEquals("half as high", all.height() / 2f, all2.height(), 3);
		assertTrue("upside down: the stem stands above the head", stem2.bottom <= head2.top + 2);
		assertTrue("it can be undone", editor.findViewById(R.id.undo).isEnabled());
	}
}
