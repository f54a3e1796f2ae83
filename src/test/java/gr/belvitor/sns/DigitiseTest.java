/*
 * Runs image-to-embroidery from the user's side: synthetic two-colour pictures are written to
 * Pictures or shared into the app, chosen with ExplorerTest's chooser steps, and then the wizard
 * or preview dialogs are answered with answerDialog. The result is judged on the editor's canvas
 * bitmap with near() and on the stitch counter. host is the chooser helper's, and the EditorTest
 * instance is used here only for its canvas bitmap. Each modal dialog's answer is armed before the
 * step that opens it, because the dialog holds the main thread until the answer is pressed.
 */
package gr.belvitor.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.ViewActivity;
import gr.belvitor.sns.eos.WizartFotoSelectType.ModalDlgSelectType;
import gr.belvitor.sns.explorer.image.ImageDirNoTabActivity;
import gr.belvitor.sns.explorer.image.ImagePreview.ImagePreviewDialog2;

/**
 * Image to embroidery, each from the launcher: a menu button, the image chooser (or a shared picture, or
 * the camera), the engine's digitising, and the design it makes in the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DigitiseTest {
	/**
	 * The four colours are far apart in every channel that matters, so near() with its 40
	 * tolerance never mistakes one for another.
	 */
	static final int RED = 0xFFD32F2F, BLUE = 0xFF1976D2, GREEN = 0xFF388E3C, YELLOW = 0xFFFBC02D;

	/** The choosers' steps (ExplorerTest) and the canvas' (EditorTest). */
	final ExplorerTest chooser = new ExplorerTest();
	final EditorTest editor = new EditorTest();
	AppHost host = chooser.host;

	@Before
	public void install() {
		host.install();
	}

	/** A w x h picture, its left half in left and its right half in right. */
	static Bitmap halves(int w, int h, int left, int right) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Erased to right and then covered on its left by a rectangle from x 0 to w/2. For w 300,
		// columns 0 to 149 take left and columns 150 to 299 keep right.
		b.eraseColor(right);
		Paint p = new Paint();
		p.setColor(left);
		new Canvas(b).drawRect(0, 0, w / 2f, h, p);
		return b;
	}

	/** The picture saved as Pictures/name (PNG). */
	static File picture(String name, Bitmap b) throws Exception {
		// Robolectric's public Pictures folder may not exist yet, hence mkdirs; the chooser's
		// Device tab lists files saved here.
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** From the menu button: the Device tab's picture titled title, chosen. */
	void pick(int button, String title) {
		chooser.open(button);
		// Plain settle can end while the thumbnail is still missing; settleUntil keeps running
		// until the chooser shows the icon, or fails after 20 s.
		host.settleUntil(() -> chooser.icon(title) != null, "the thumbnail");
		chooser.cell(title).performClick();
		host.settle();
	}

	/** The chooser's Select button. */
	void select() {
		host.top().findViewById(R.id.actionProperty).performClick();
		host.settle();
	}

	int stitches() {
		// Parses the counter as shown; text that is not a number throws NumberFormatException,
		// which fails the test.
		return Integer.parseInt(((TextView) host.top().findViewById(R.id.numStitches)).getText().toString());
	}

	/** The box of the canvas pixels within 40 of color in each channel (empty when none): thread colours as drawn. */
	Rect near(int color) {
		Bitmap b = editor.canvas();
		Rect r = null;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y);
				// Each channel must differ by less than 40. For RED, whose red channel is 0xD3
				// (211), a pixel with red 180 is 31 away and counts, provided green and blue are
				// also close.
				if (Math.abs(Color.red(c) - Color.red(color)) < 40 && Math.abs(Color.green(c) - Color.green(color)) < 40
						&& Math.abs(Color.blue(c) - Color.blue(color)) < 40) {
					// The first match seeds the box and union grows it to cover each later match.
					if (r == null)
						r = new Rect(x, y, x, y);
					r.union(x, y);
				}
			}
		// An all-zero Rect reports isEmpty, which the tests use to mean the colour is absent.
		return r == null ? new Rect() : r;
	}

	/** Back in the editor, Exit in its dialog: the menu again. */
	void leaveEditor() {
		// Armed first, because Back opens the editor's modal exit dialog.
		host.answerDialog(R.id.idExit);
		host.back();
		assertTrue(host.top() instanceof MenuActivity);
	}

	@Test
	public void autopunchMakesOneColourPerMainColourOfThePicture() throws Exception {
		picture("Flag.png", halves(300, 150, RED, BLUE));
		picture("Field.png", halves(200, 200, GREEN, YELLOW));
		// Two pictures are saved so that the chooser has to find Flag by its title among more than
		// one.
		pick(R.id.idMenuAutopanch, "Flag");
		select();
		assertTrue(host.top() instanceof ViewActivity);
		Rect red = near(RED), blue = near(BLUE);
		assertFalse("the red half", red.isEmpty());
		assertFalse("the blue half", blue.isEmpty());
		assertTrue("red on the left of blue", red.centerX() < blue.centerX());
		// Green comes only from the other picture, so its absence shows that only the chosen
		// picture was digitised.
		assertTrue(near(GREEN).isEmpty());
		int flag = stitches();
		assertTrue(flag > 0);

		leaveEditor();
		pick(R.id.idMenuAutopanch, "Field");
		select();
		assertFalse(near(GREEN).isEmpty());
		assertFalse(near(YELLOW).isEmpty());
		// No red after choosing Field shows that the editor started a new design instead of adding
		// to the flag.
		assertTrue("a new design, not added to the last", near(RED).isEmpty());
		assertNotEquals(flag, stitches());
	}

	@Test
	public void photoStitchFollowsTheWizardsColourOrMonochrome() throws Exception {
		picture("Flag.png", halves(300, 150, RED, BLUE));
		pick(R.id.idMenuPhoto, "Flag");
		// The callback clicks the monochrome radio inside the wizard dialog just before its OK is
		// pressed; the wizard opens after select, so it is armed here.
		host.answerDialog(d -> d.findViewById(R.id.IDC_RADIO_MONOCHROME).performClick(), android.R.id.button1);
		select();
		assertTrue("monochrome: no red", near(RED).isEmpty());
		assertTrue("monochrome: no blue", near(BLUE).isEmpty());
		// Monochrome output is expected in black thread, with neither of the picture's colours.
		assertFalse("in black", near(Color.BLACK).isEmpty());

		leaveEditor();
		pick(R.id.idMenuPhoto, "Flag");
		host.answerDialog(android.R.id.button1);
		select();
		assertFalse("colour: red", near(RED).isEmpty());
		assertFalse("colour: blue", near(BLUE).isEmpty());
	}

	@Test
	public void crossStitchMakesACrossPerCellInItsColour() throws Exception {
		// 100 x 50 px is 26.5 x 13.2 mm: 11 x 6 cells of 2.5 mm, 4 points a cross
		picture("Flag.png", halves(100, 50, RED, BLUE));
		pick(R.id.idMenuCross, "Flag");
		select();
		assertFalse(near(RED).isEmpty());
		assertFalse(near(BLUE).isEmpty());
		// 11 x 6 x 4 = 264 stitches.
		assertEquals(11 * 6 * 4, stitches());
	}

	@Test
	public void crossStitchWaitsForTheEditorsViewBeforeRunning() throws Exception {
		File flag = picture("Flag.png", halves(100, 50, RED, BLUE));
		host.launch();
		// Called straight on the app's static main activity, so the cross-stitch job starts before
		// any editor exists; 300 ms of looper time lets several of its retries find no view.
		MainActivity.mainActivity.OpenCrossStitch(flag.getPath()); // no editor view yet: it tries again each 100 ms
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		// Once the editor view exists, a retry can proceed, and the 264 stitches show that the
		// waiting job still ran.
		MainActivity.mainActivity.OpenMainView();
		host.settle();
		assertEquals(11 * 6 * 4, stitches());
	}

	@Test
	public void cameraPhotoIsPreviewedThenStitched() {
		// With a scene set, AppHost answers the camera request with this picture as a JPEG and
		// RESULT_OK; left null, the capture comes back cancelled.
		host.cameraScene = halves(640, 480, RED, BLUE);
		chooser.open(R.id.idMenuPhoto);
		List<Dialog> seen = new CopyOnWriteArrayList<>();
		// Two answers in the order the dialogs come, preview first and wizard second, and seen
		// records each dialog as it is answered.
		host.answerDialog(seen::add, android.R.id.button1);
		host.answerDialog(seen::add, android.R.id.button1);
		chooser.showTab(2);
		assertTrue("the photo's preview", seen.get(0) instanceof ImagePreviewDialog2);
		assertNotNull(((ImageView) seen.get(0).findViewById(R.id.imagePreview)).getDrawable());
		assertTrue("then the wizard", seen.get(1) instanceof ModalDlgSelectType);
		assertTrue(host.top() instanceof ViewActivity);
		assertFalse(near(RED).isEmpty());
		assertFalse(near(BLUE).isEmpty());
		assertTrue(stitches() > 0);
	}

	@Test
	public void cancelInChooserOrWizardReturnsToMenuWithNothingMade() throws Exception {
		picture("Flag.png", halves(300, 150, RED, BLUE));
		chooser.open(R.id.idMenuAutopanch);
		// Home in the chooser returns to the menu without choosing, so no editor may be running
		// afterwards.
		host.top().findViewById(R.id.idHome).performClick();
		host.settle();
		assertTrue(host.top() instanceof MenuActivity);
		assertFalse(host.running(ViewActivity.class));

		pick(R.id.idMenuPhoto, "Flag");
		// button2 cancels the wizard that select opens.
		host.answerDialog(android.R.id.button2);
		select();
		assertTrue(host.top() instanceof MenuActivity);
		assertFalse(host.running(ViewActivity.class));
		// An empty bound rect means the document holds no stitches.
		assertTrue("no design", CEOSDoc.GetBoundRect().isEmpty());
	}

	/**
	 * The app opened on a picture another app shares: VIEW of its file, or SEND of a content URI (the app's
	 * FileProvider serving it in the sharing app's place).
	 */
	void share(File picture, boolean send) throws Exception {
		// VIEW carries a plain file URI; SEND carries a content URI, for which the picture is
		// copied under the cache's outbox so the app's FileProvider can serve it.
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(picture), "image/png");
		if (send) {
			File sent = new File(host.app.getCacheDir(), "outbox/" + picture.getName());
			sent.getParentFile().mkdirs();
			// REPLACE_EXISTING because the loop below sends the same picture more than once to the
			// same outbox path.
			Files.copy(picture.toPath(), sent.toPath(), StandardCopyOption.REPLACE_EXISTING);
			intent = new Intent(Intent.ACTION_SEND).setType("image/png")
					.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(host.app, "gr.belvitor.sns.fprovider", sent));
		}
		host.start(intent.setClass(host.app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1);
		host.settle();
		// A shared picture should wait at the menu until the user picks a digitising button,
		// rather than open the editor.
		assertTrue("held for a menu button", host.top() instanceof MenuActivity);
		assertFalse(host.running(ViewActivity.class));
	}

	@Test
	public void sharedPictureIsPreviewedThenDigitisedFromEachButton() throws Exception {
		// Written to the app's external files folder, not Pictures, so the chooser's Device tab is
		// not what supplies it.
		File shared = new File(host.app.getExternalFilesDir(null), "Shared.png");
		shared.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shared)) {
			halves(300, 150, RED, BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		for (int button : new int[]{R.id.idMenuAutopanch, R.id.idMenuPhoto, R.id.idMenuCross}) {
			// VIEW the first time, SEND after
			share(shared, button != R.id.idMenuAutopanch);
			List<Dialog> seen = new CopyOnWriteArrayList<>();
			host.answerDialog(seen::add, android.R.id.button1);
			// Photo stitch shows its type wizard after the preview, so a second answer is needed.
			if (button == R.id.idMenuPhoto)
				host.answerDialog(seen::add, android.R.id.button1); // the type wizard
			host.top().findViewById(button).performClick();
			host.settle();
			assertTrue("the preview", seen.get(0) instanceof ImagePreviewDialog2);
			// The shared picture goes straight to the preview; the image chooser must never start.
			assertFalse("no chooser", host.running(ImageDirNoTabActivity.class));
			assertFalse(near(RED).isEmpty());
			assertFalse(near(BLUE).isEmpty());

			host.answerDialog(R.id.idExit);
			host.back();
			assertNull("a shared picture's session ends with the app", host.top());
			// The last screen closed the app, so the next share has to begin as a new process with
			// its static state reset.
			host.install(); // the next share starts a new process
		}
	}
}
