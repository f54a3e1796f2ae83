/*
 * Exercises the panels that MainActivity hosts for the menu, plus the exit service, each started
 * by a menu button on the launched app. The sync tests serve a temporary folder with SyncHost
 * under the name DESKTOP and register the answer to the host-name dialog before the click that
 * raises it. They then wait with settleUntil until a MenuActivity that is not finishing is back on
 * top. The card test seeds the IDENT section of info.ini through AGlobals.SaveIni and checks which
 * edits reach that file. desktop is stopped in @After so that no SyncHost outlives its test.
 */
package gr.belvitor.sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gr.belvitor.sns.stubs.sync.SyncHost;
import lib.utils.AGlobals;

/** The menu's Wi-Fi sync and registration card panels in MainActivity's panel container, and the exit service, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MenuPanelsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	AppHost host = new AppHost(null);
	SyncHost desktop;

	@Before
	public void install() {
		host.install();
	}

	@After
	public void stopHost() throws Exception {
		// Null in the tests that start no SyncHost.
		if (desktop != null)
			desktop.Stop();
	}

	boolean menuShown() {
		// Also requires that the menu is not finishing, so the wait ends only once the panel has
		// really returned to it.
		return host.top() instanceof MenuActivity && !host.top().isFinishing();
	}

	/**
	 * A depth-first search that returns the first EditText under v, or null when there is none.
	 */
	static EditText edit(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (edit(((ViewGroup) v).getChildAt(i)) != null)
				return edit(((ViewGroup) v).getChildAt(i));
		return null;
	}

	@Test
	public void syncSendsWhatTheHostLacksAndFetchesTheHostsDesigns() throws Exception {
		File hostDir = tmp.newFolder("desktop");
		Files.write(new File(hostDir, "tulip.pes").toPath(), "host design".getBytes());
		desktop = SyncHost.Start("DESKTOP", hostDir);
		host.launch();
		new File(App.defaultPath).mkdirs();
		Files.write(new File(App.defaultPath, "star.bmc").toPath(), "my design".getBytes());

		// no host chosen yet: the panel asks; OK on an empty name keeps it open; the user types the computer's name
		List<String> shown = new ArrayList<>();
		java.util.concurrent.atomic.AtomicBoolean keptOpen = new java.util.concurrent.atomic.AtomicBoolean();
		// The answer presses OK while the name is still empty, records whether the dialog stayed
		// open, and then types the name. answerDialog afterwards presses button1 with the name in
		// place.
		host.answerDialog(d -> {
			d.findViewById(android.R.id.button1).performClick();
			keptOpen.set(d.isShowing());
			edit(d.getWindow().getDecorView()).setText("DESKTOP");
			((TextView) MainActivity.mainActivity.findViewById(R.id.idNameText)).addTextChangedListener(new android.text.TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) { shown.add(s.toString()); }
				public void afterTextChanged(android.text.Editable s) {}
			});
		}, android.R.id.button1);
		host.top().findViewById(R.id.idMenuSync).performClick();
		host.settleUntil(this::menuShown, "the panel closing back to the menu");

		assertTrue("OK on an empty name keeps the chooser open", keptOpen.get());
		// Names are shown with a leading slash.
		assertTrue("the sent design's name is shown: " + shown, shown.contains("/star.bmc"));
		assertTrue("the fetched design's name is shown: " + shown, shown.contains("/tulip.pes"));
		String[] names = {"star.bmc", "tulip.pes"};
		// File.list gives no order, so both arrays are sorted before they are compared. Each side
		// must then hold exactly the two files.
		String[] mine = new File(App.defaultPath).list(), theirs = hostDir.list();
		Arrays.sort(mine);
		Arrays.sort(theirs);
		assertArrayEquals(names, mine);
		assertArrayEquals(names, theirs);
		// The contents are compared too, so a file carrying the right name but the wrong data
		// fails.
		assertEquals("my design", new String(Files.readAllBytes(new File(hostDir, "star.bmc").toPath())));
		assertEquals("host design", new String(Files.readAllBytes(new File(App.defaultPath, "tulip.pes").toPath())));
	}

	@Test
	public void syncKeepsTheLocalDesignsWhenTheHostSendsNoTreeToFetch() throws Exception {
		desktop = SyncHost.Start("DESKTOP", tmp.newFile("desktop")); // its folder is a file: no tree, no reply to FGET
		host.launch();
		new File(App.defaultPath).mkdirs();
		Files.write(new File(App.defaultPath, "star.bmc").toPath(), "my design".getBytes());
		host.answerDialog(d -> edit(d.getWindow().getDecorView()).setText("DESKTOP"), android.R.id.button1);
		host.top().findViewById(R.id.idMenuSync).performClick();
		host.settleUntil(this::menuShown, "the panel closing back to the menu");
		// Only the local file remains: nothing is fetched and nothing is removed.
		assertArrayEquals(new String[]{"star.bmc"}, new File(App.defaultPath).list());
	}

	@Test
	public void withNoHostTheSyncPanelAsksAgainAfterItsTimeoutAndCancelCloses() {
		host.launch();
		host.answerDialog(d -> edit(d.getWindow().getDecorView()).setText("DESKTOP"), android.R.id.button1);
		host.top().findViewById(R.id.idMenuSync).performClick();
		host.settle();
		assertTrue("the panel waits in MainActivity", host.top() instanceof MainActivity);
		assertNotNull(host.top().findViewById(R.id.waitBar));
		// Kept to tell it apart from the dialog that is asked again after the wait.
		Dialog first = ShadowDialog.getLatestDialog();

		host.answerDialog(android.R.id.button2);
		// The next dialog gets button2. Advancing the main looper's clock by 10 seconds lets the
		// panel's timeout pass so that it asks again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNotSame("asked again", first, ShadowDialog.getLatestDialog());
		host.settleUntil(this::menuShown, "Cancel closing the panel");
		// The wait bar goes with the panel once the menu is back.
		assertNull(host.top().findViewById(R.id.waitBar));
	}

	@Test
	public void cardShowsTheIdentityOkSavesEditsAndCancelKeepsThem() {
		host.launch();
		// values follows the order of FragmentCard.result_name; the loops run to keys.length, so
		// both arrays need the same length.
		String[] keys = FragmentCard.result_name, values = {"Anna", "Berg", "anna@example.org", "Greece"};
		for (int i = 0; i < keys.length; i++)
			AGlobals.SaveIni("IDENT", keys[i], values[i], "info.ini");

		host.top().findViewById(R.id.idMenuCard).performClick();
		host.settle();
		FragmentCard card = (FragmentCard) MainActivity.mainActivity.getSupportFragmentManager().findFragmentById(R.id.dialogContainer);
		assertEquals("Registration", ((TextView) card.self.findViewById(R.id.idCaption)).getText().toString());
		// Index for index, these are the fields for the four keys; fields[3] is the one saved
		// under COUNTRY.
		View[] fields = {card.info[0][1].ctrl, card.info[1][1].ctrl, card.contact[0][1].ctrl, card.address[0][1].ctrl};
		for (int i = 0; i < keys.length; i++)
			assertEquals(values[i], ((TextView) fields[i]).getText().toString());
		((TextView) fields[3]).setText("Cyprus");
		card.self.findViewById(R.id.idCardOk).performClick();
		host.settleUntil(this::menuShown, "OK closing the card");
		assertEquals("Cyprus", AGlobals.ReadIni("IDENT", "COUNTRY", "info.ini"));

		host.top().findViewById(R.id.idMenuCard).performClick();
		host.settle();
		card = (FragmentCard) MainActivity.mainActivity.getSupportFragmentManager().findFragmentById(R.id.dialogContainer);
		((TextView) card.info[0][1].ctrl).setText("Maria");
		card.self.findViewById(R.id.idCardCancel).performClick();
		host.settleUntil(this::menuShown, "Cancel closing the card");
		// Cancel discards the typed first name, and the saved value stays.
		assertEquals("Anna", AGlobals.ReadIni("IDENT", "FIRST_NAME", "info.ini"));
	}

	@Test
	public void exitServiceRunsWithTheAppAndStopsOnExit() {
		host.launch();
		// The service's static instance is set while the app runs, and exit clears it.
		assertNotNull(ServiceExit.instance);
		assertTrue(App.OnCheckRunService());
		host.top().findViewById(R.id.idMenuExit).performClick();
		host.settle();
		assertNull(ServiceExit.instance);
		assertFalse(App.OnCheckRunService());
	}
}
