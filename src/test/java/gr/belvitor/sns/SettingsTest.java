/*
 * Walks the settings page from the launcher and checks that the user's choices are stored and then
 * acted on. The first test picks options and sets a screen colour through the colour picker
 * dialog. It then goes Home, reads back the preference and ini values, and opens the lettering
 * editor to see the unit and colour in use. The second test switches the language, sees the labels
 * change at once, and reopens the page to find the choices kept before leaving with back. The
 * helpers choose, label and selected work on host.top(), the screen currently on top.
 */
package gr.belvitor.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import gr.belvitor.sns.colorpicker.ColorPicker;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.system_parameter.SettingActivity;
import lib.common.CComboBox;
import lib.utils.AGlobals;

/** The settings page from the launcher: menu "Settings", the user's choices, Home, and what follows them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	AppHost host = new AppHost(null);

	@Before
	public void install() {
		host.install();
	}

	/**
	 * Selects by index and settles, so any reaction to the change has run before the next step.
	 */
	void choose(int combo, int index) {
		((CComboBox) host.top().findViewById(combo)).setSelection(index);
		host.settle();
	}

	/** A tap at x, y of a view. */
	static void tap(View v, float x, float y) {
		// Both events share one timestamp and go straight to the view, without idling the looper.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void choicesAreKeptAndTheEditorFollowsThem() {
		host.launch();
		host.top().findViewById(R.id.idMenuSetting).performClick();
		host.settle();
		assertTrue(host.top() instanceof SettingActivity);
		choose(R.id.IDC_COMBO_AUTO_SAVE, 2); // 5 m
		choose(R.id.idcFormat, 1); // *.pes
		choose(R.id.IDC_COMBO_UNITSYSTEM, 1); // inches
		host.top().findViewById(R.id.idWithSound).performClick();

		// the colour picker: a tap at the top right of its square (full saturation and value of red), then OK
		host.answerDialog(d -> {
			View picker = find(d.getWindow().getDecorView());
			tap(picker, picker.getWidth() - 1, 1);
		}, android.R.id.button1);
		host.top().findViewById(R.id.idBgColor).performClick();
		host.settle();
		// The picked colour shows as the swatch's background.
		assertEquals(Color.RED, ((ColorDrawable) host.top().findViewById(R.id.idBgColor).getBackground()).getColor());

		host.top().findViewById(R.id.idHome).performClick();
		host.settle();
		assertTrue("back on the menu", host.top() instanceof MenuActivity);
		// The preference holds the combo index, not minutes: index 2 looks up 5 in
		// App.timeAutosave.
		assertEquals("autosave every 5 minutes", 5,
				App.timeAutosave[host.app.getSharedPreferences("gr.belvitor.sns", 0).getInt("autosave", 0)]);
		assertEquals("designs are saved as .pes", "*.pes", AGlobals.ReadIni("FILESAVEAS", "FORMAT", null));
		// After one click on idWithSound, sound reads NO while vibrate stays YES.
		assertEquals("NO", AGlobals.ReadIni("ANDROID_SOUND", "SOUND", null));
		assertEquals("YES", AGlobals.ReadIni("ANDROID_SOUND", "VIBRATE", null));

		// the editor: lettering in inches, on the chosen screen colour
		host.top().findViewById(R.id.idMenuText).performClick();
		host.settle();
		// A long press on the Arial font, then the positive button of the dialog it raises, brings
		// up the lettering editor.
		ExplorerTest.find(host.top().getWindow().getDecorView(), "Arial").performLongClick();
		host.settle();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(CEOSDoc.SYSTEM_IMPERIAL, CEOSDoc.GetSystemMetrics());
		assertEquals("0.4 in", ((TextView) ((android.widget.Spinner) host.top().findViewById(R.id.fontSize)).getSelectedView()).getText().toString());
		// Pixel (1, 1) of the editor's bitmap carries the screen colour chosen above.
		assertEquals(Color.RED, CEOSDoc.cuurentView.bitmap.getPixel(1, 1));
	}

	String label(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	int selected(int combo) {
		return ((CComboBox) host.top().findViewById(combo)).GetSel();
	}

	@Test
	public void homeAndBackReturnToMenuAndTheLanguageRelabelsThePage() {
		host.launch();
		host.top().findViewById(R.id.idMenuSetting).performClick();
		host.settle();
		// The menu does not stay running under the settings page.
		assertFalse("the menu closed", host.running(MenuActivity.class));
		assertEquals("Units", label(R.id.IDC_STATIC_Unit));
		CComboBox languages = host.top().findViewById(R.id.IDC_COMBO_LANGUAGES);
		assertEquals("Deutsch", languages.getItemAtPosition(1));
		choose(R.id.IDC_COMBO_LANGUAGES, 1);
		// The labels change as soon as the combo changes, without reopening the page.
		assertEquals("Einheiten", label(R.id.IDC_STATIC_Unit));
		assertEquals("Systemparameter", label(R.id.textTitle));
		choose(R.id.IDC_COMBO_UNITSYSTEM, 1);
		host.top().findViewById(R.id.idHome).performClick();
		host.settle();
		assertTrue(host.top() instanceof MenuActivity);

		host.top().findViewById(R.id.idMenuSetting).performClick();
		host.settle();
		// Reopened from the menu, the page comes up in German with both combos at index 1, so both
		// language and units were stored.
		assertEquals("the choices show again", "Sprache", label(R.id.IDC_STATIC_Language));
		assertEquals(1, selected(R.id.IDC_COMBO_LANGUAGES));
		assertEquals(1, selected(R.id.IDC_COMBO_UNITSYSTEM));
		host.back();
		assertTrue(host.top() instanceof MenuActivity);
	}

	/**
	 * Depth-first search for the first ColorPicker in the view tree; returns null when there is
	 * none.
	 */
	static View find(View v) {
		if (v instanceof ColorPicker)
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View c = find(((android.view.ViewGroup) v).getChildAt(i));
				if (c != null)
					return c;
			}
		return null;
	}
}
