/*
 * Drives each design job through one AppHost and EditorTest's steps, then checks what the user
 * would see: dialogs, the top screen, the stitch counter, PrintSystem's recorded jobs and pages,
 * and files left on disk. Both helpers act on the same activity stack because host is EditorTest's
 * own. The @Before step gives each test a fresh process as far as static state goes, and also
 * empties PrintSystem's lists. crash() and share() stand in for the two ways the app is entered
 * besides the launcher: a restart after the process dies, and an intent from another app.
 */
package gr.belvitor.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.ViewActivity;

/**
 * The design jobs around the editor, each from the launcher or from a file shared into the app:
 * design info and its print, recovery of an autosaved design at the next start, paste, shared
 * designs and zips, and the level check on save and share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignJobsTest {
	final EditorTest start = new EditorTest();
	/**
	 * Taken from the EditorTest instance rather than built here, so EditorTest's open, click and
	 * pick act on the screens this class's host calls inspect.
	 */
	AppHost host = start.host;

	@Before
	public void install() {
		host.install();
		// PrintSystem's lists are reached through the class, so they are static and would still
		// hold an earlier test's jobs; the single-job and single-page counts below need them
		// empty.
		PrintSystem.jobs.clear();
		PrintSystem.pages.clear();
	}

	/**
	 * Scans row by row and returns at the first pixel whose ARGB equals color exactly. A pixel
	 * blended by anti-aliasing does not count, so a design needs at least one solid pixel of each
	 * thread colour to pass.
	 */
	static boolean holds(Bitmap b, int color) {
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) == color)
					return true;
		return false;
	}

	/**
	 * A missing id or a view that is not a TextView fails the test with an exception rather than
	 * an assertion.
	 */
	String text(android.app.Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void designInfoFromStitchCountAndItsPrintButtonPrintsTheDesign() throws Exception {
		start.open("Tulip");
		// Tapping the stitch counter opens the info dialog; the expected 20.0x35.0 mm, 10 stitches
		// and 2 colours are the Tulip library design's figures.
		start.click(R.id.luStitchesText);
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("20.0x35.0 mm", text(info, R.id.designInfoDimensionsValueTextView));
		assertEquals("10", text(info, R.id.designInfoStichCountValueTextView));
		assertEquals("2", text(info, R.id.designInfoColorsValueTextView));

		// The negative button is the dialog's print action; settle runs the looper so the app can
		// hand its job to PrintSystem before the count is checked.
		info.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.settle();
		assertFalse(info.isShowing());
		assertEquals("one print job", 1, PrintSystem.jobs.size());
		File out = new File(host.app.getCacheDir(), "print.png");
		// Rendering the recorded job writes print.png and adds the page bitmap that the next lines
		// inspect.
		assertTrue("written", PrintSystem.print(PrintSystem.jobs.get(0), out));
		assertEquals(1, PrintSystem.pages.size());
		Bitmap page = PrintSystem.pages.get(0);
		assertTrue("the page holds the design", holds(page, EditorTest.PINK) && holds(page, EditorTest.GREEN));
		assertTrue(out.length() > 0);
	}

	/** The process ends without the app closing (a crash): every screen goes, nothing finishes. */
	void crash() {
		// Top first, each screen is paused, stopped and destroyed without finish(), so isFinishing
		// stays false and no result reaches a caller. The stack is then emptied by hand, because
		// AppHost only removes finishing entries.
		for (int i = host.stack.size() - 1; i >= 0; i--)
			host.stack.get(i).controller.pause().stop().destroy();
		host.stack.clear();
	}

	@Test
	public void autosavedDesignIsRecoveredOnYesAndDroppedOnNo() {
		// The trailing comment gives the meaning of value 1. commit() rather than apply() writes
		// the setting before the editor reads it.
		start.editorPrefs().edit().putInt("autosave", 1).commit(); // every 2 minutes
		start.open("Tulip");
		// Moving the main looper's clock two minutes ahead lets the first autosave run before the
		// crash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		crash();

		// Armed before launch: the recovery question is modal and holds the main thread inside
		// launch's settle, so the press has to come from AppHost's helper thread.
		host.answerDialog(android.R.id.button1); // "Yes"
		host.launch();
		assertTrue("the design is back in the editor", host.top() instanceof ViewActivity);
		start.editor = (ViewActivity) host.top();
		// 10 is Tulip's full stitch count, so the whole design came back.
		assertEquals("10", start.stitches());
		crash();

		host.answerDialog(android.R.id.button2); // "No"
		host.launch();
		assertTrue(host.top() instanceof MenuActivity);
		// After No, the stored autosave is expected to be gone, which is why the third launch
		// below finds nothing to ask about.
		assertNull("dropped", CEOSDoc.GetAutoSave());
		crash();

		// Compared by identity: had the launch created any dialog, getLatestDialog would return
		// that new one instead.
		android.app.Dialog last = ShadowDialog.getLatestDialog();
		host.launch();
		assertTrue(host.top() instanceof MenuActivity);
		assertTrue("no question", last == ShadowDialog.getLatestDialog());
	}

	@Test
	public void pasteAddsTheChosenDesignToTheOpenOne() {
		start.open("Tulip");
		start.click(R.id.paste);
		start.pick("Daisy");
		// Two entries means the chooser that paste opened has finished, leaving the same editor on
		// top of one screen below it.
		assertTrue("the same editor", start.editor == host.top() && host.stack.size() == 2);
		// 26 is Tulip's 10 stitches plus Daisy's 16.
		assertEquals("10 + 16 stitches", "26", start.stitches());
		assertFalse("the tulip stays", start.find(EditorTest.PINK).isEmpty());
		// The daisy's box begins right of the tulip's pink box, so the paste went beside the open
		// design rather than over it.
		assertTrue("the daisy beside it", start.find(0xFFFFD600).left > start.find(EditorTest.PINK).right);
		assertTrue("the pasted design is selected, to be placed", start.shown(R.id.top_select_menu));
	}

	/**
	 * A library design as another app shares it, as the file name or else in a zip under the entry names
	 * given: a content URI of its provider (the app's own, over a folder of its cache).
	 */
	Uri shared(String design, String name, String... entries) throws Exception {
		// The outbox folder under the cache is where the app's own FileProvider serves files from,
		// standing in for another app's provider.
		File dir = new File(host.app.getCacheDir(), "outbox");
		dir.mkdirs();
		File f = new File(dir, name);
		try (InputStream in = host.app.getAssets().open("Library/Flowers/" + design + ".bmc")) {
			byte[] bytes = in.readAllBytes();
			// With no entry names the raw .bmc bytes are the file; otherwise every entry holds the
			// same design, so a zip with only notes.txt still carries design data under a
			// non-design name.
			if (entries.length == 0)
				new FileOutputStream(f).write(bytes);
			else
				try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
					for (String e : entries) {
						zip.putNextEntry(new ZipEntry(e));
						zip.write(bytes);
					}
				}
		}
		return FileProvider.getUriForFile(host.app, "gr.belvitor.sns.fprovider", f);
	}

	/** Another app opens or sends a file with the app (at the first start after install, the first share). */
	void share(Intent intent) {
		// A null caller and request code -1 mean no result goes back to any screen, as when an
		// outside app starts the activity.
		host.start(intent.setClass(host.app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1);
		host.settle();
	}

	@Test
	public void sharedDesignOpensAtStartAndSharedZipReplacesItInOpenEditor() throws Exception {
		// A VIEW of a .bmc on first start is expected to go straight to the editor with Daisy's 16
		// stitches.
		share(new Intent(Intent.ACTION_VIEW).setDataAndType(shared("Daisy", "daisy.bmc"), "application/octet-stream"));
		assertTrue(host.top() instanceof ViewActivity);
		ViewActivity first = start.editor = (ViewActivity) host.top();
		assertEquals("16", start.stitches());

		share(new Intent(Intent.ACTION_SEND).setType("application/zip")
				.putExtra(Intent.EXTRA_STREAM, shared("Tulip", "designs.zip", "tulip.bmc")));
		// A zip sent while an editor runs should finish that editor and open a new one, so the
		// count is 10 and not 26.
		assertTrue("the open editor closed", first.isFinishing());
		assertTrue(host.top() instanceof ViewActivity && host.top() != first);
		start.editor = (ViewActivity) host.top();
		assertEquals("the zip's design alone", "10", start.stitches());
	}

	@Test
	public void sharedZipWithoutDesignIsDroppedAndTheAppCloses() throws Exception {
		share(new Intent(Intent.ACTION_SEND).setType("application/zip")
				.putExtra(Intent.EXTRA_STREAM, shared("Tulip", "notes.zip", "notes.txt")));
		assertNull("no screen", host.top());
		// ShadowProcess records the kill, so the test can check that the app ended its own
		// process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void sharedSendWithoutAFileIsDroppedAndTheAppCloses() {
		share(new Intent(Intent.ACTION_SEND).setType("image/png"));
		assertNull("no screen", host.top());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void saveAndShareStayBehindTheLevelCheck() {
		start.open("Tulip");
		// Both buttons are disabled, yet clicked anyway: the checks below show that neither
		// produced a file.
		assertFalse(start.enabled(R.id.saveDes) || start.enabled(R.id.shareDes));
		start.click(R.id.saveDes);
		start.click(R.id.shareDes);

		// Armed before back, since Back opens a modal exit dialog; Save and Exit is expected to
		// meet the level check and show the upgrade toast.
		host.answerDialog(R.id.idSaveAndExit);
		host.back();
		assertEquals(host.app.getString(R.string.upgrade), ShadowToast.getTextOfLatestToast());
		// listFiles gives null when the folder does not exist, so null and an empty array both
		// mean nothing was written.
		File[] saved = new File(App.defaultPath).listFiles();
		assertTrue("nothing saved", saved == null || saved.length == 0);
		File[] cached = new File(host.app.getCacheDir(), App.sewDir).listFiles();
		assertTrue("nothing zipped to share", cached == null || cached.length == 0);
	}
}
