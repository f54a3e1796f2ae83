/*
 * Checks the app's web-backed features by launching it with WebServer running and waiting with
 * settleUntil for background work. The startup news fetch writes news.json, sets MainActivity's
 * static unreadmsg, attentionmsg and currentLevel, and updates the OFFLINE_ENTRIES preference. The
 * image and font choosers' Web tabs download a chosen item into AGlobals.cachePath and return its
 * path as the chooser result's "result" extra. Tests seed the app's preferences and files before
 * launch, and the chooser tests expect host.held's first intent to name ViewActivity.
 */
package gr.belvitor.sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.nio.file.Files;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import gr.belvitor.sns.eos.ViewActivity;
import gr.belvitor.sns.explorer.font.FontDirNoTabActivity;
import gr.belvitor.sns.explorer.font.download.PreviewDownload;
import gr.belvitor.sns.explorer.image.ImageDirNoTabActivity;
import gr.belvitor.sns.explorer.image.ImagePreview.ImagePreviewDialog;
import gr.belvitor.sns.stubs.server.WebServer;

import lib.common.CComboBox;
import lib.common.CListBox;
import lib.utils.AGlobals;
import lib.utils.BitmapUtils;

/**
 * The jobs that talk to the web services, each from the launcher with the stand-in server (stubs/server) answering:
 * the news check at start and its offline allowance, the image chooser's and the font chooser's Web tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
	/**
	 * Each test instance gets its own host. The preferences and news.json are resolved from the
	 * Robolectric application, so they are the files the launched app reads.
	 */
	AppHost host = new AppHost(null);
	Context app = RuntimeEnvironment.getApplication();
	/**
	 * Mode 0 is MODE_PRIVATE; values seeded here only take effect if the name matches the
	 * preferences file the app reads.
	 */
	SharedPreferences prefs = app.getSharedPreferences("gr.belvitor.sns", 0);
	File news = new File(app.getFilesDir(), "news.json");

	@Before
	public void install() {
		WebServer.Start();
		host.install();
		host.hold(ViewActivity.class);
	}

	@After
	public void serverBack() {
		// Starts the server again after each test, since some tests stop it.
		WebServer.Start();
	}

	@Test
	public void newsAtStartStoresServerEntriesAndCountsUnread() throws Exception {
		// Seeding 3 and later expecting 50 shows that a server answer resets the offline
		// allowance.
		prefs.edit().putString("OFFLINE_ENTRIES", "3").commit();
		host.launch();
		host.settleUntil(news::exists, "news.json");
		JSONArray stored = new JSONArray(new String(Files.readAllBytes(news.toPath()), "UTF-8"));
		assertEquals("the server's English news", 2, stored.length());
		assertEquals(1, stored.getJSONObject(0).getInt("id"));
		assertEquals("New fonts", stored.getJSONObject(1).getString("title"));
		assertFalse(stored.getJSONObject(1).getBoolean("isread"));
		assertEquals(2, MainActivity.unreadmsg);
		assertEquals("an answer restores the offline allowance", "50", prefs.getString("OFFLINE_ENTRIES", null));
	}

	@Test
	public void newsMergeKeepsNewFirstThenStoredUpToTen() throws Exception {
		JSONArray old = new JSONArray();
		// Eleven stored entries, ids 1 and 100 to 109, with only 100 and 101 unread. Against the
		// server's ids 1 and 2, the merge gives [2, 1, 100 ... 107]: id 1 is kept once, 108 and
		// 109 fall past ten, and the unread ones are 2, 100 and 101, three in all.
		for (int id : new int[]{1, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109})
			old.put(new JSONObject().put("id", id).put("title", "t" + id).put("isread", id != 100 && id != 101));
		Files.write(news.toPath(), old.toString().getBytes("UTF-8"));
		prefs.edit().putBoolean("firstrun", false).commit(); // a later start: the first one clears the app's files
		host.launch();
		host.settleUntil(() -> MainActivity.unreadmsg == 3, "the unread count");
		JSONArray stored = new JSONArray(new String(Files.readAllBytes(news.toPath()), "UTF-8"));
		assertEquals(10, stored.length());
		assertEquals("the one new entry first", 2, stored.getJSONObject(0).getInt("id"));
		assertEquals("then the stored ones in order", 1, stored.getJSONObject(1).getInt("id"));
		assertEquals(107, stored.getJSONObject(9).getInt("id"));
		assertTrue("id 1 is not stored twice and stays read", stored.getJSONObject(1).getBoolean("isread"));
	}

	@Test
	public void newsWithServerDownUsesUpOneOfflineStart() {
		WebServer.Stop();
		prefs.edit().putString("OFFLINE_ENTRIES", "10").commit();
		host.launch();
		// Each start without an answer takes one from the allowance: 10 becomes 9.
		host.settleUntil(() -> "9".equals(prefs.getString("OFFLINE_ENTRIES", null)), "the offline count");
		assertEquals("9 offline starts remaining. Please connect to the internet.", MainActivity.attentionmsg);
		assertFalse(news.exists());
	}

	@Test
	public void offlineCountStopsAtZeroAndDropsLevel() {
		WebServer.Stop();
		// With no starts left, the count stays at "0" rather than going below it, and level 2
		// drops to 0.
		prefs.edit().putString("OFFLINE_ENTRIES", "0").putInt("LEVEL", 2).commit();
		host.launch();
		host.settleUntil(() -> MainActivity.currentLevel == 0, "the level drop");
		assertEquals("0", prefs.getString("OFFLINE_ENTRIES", null));
	}

	@Test
	public void imageWebTabSearchesAndReturnsDownloadedPictureResized() throws Exception {
		Activity chooser = open(R.id.idMenuAutopanch);
		((CComboBox) chooser.findViewById(R.id.menuTabView)).setSelection(1);
		host.settle();
		((EditText) chooser.findViewById(R.id.searchFieldEditText)).setText("cat");
		chooser.findViewById(R.id.searchFieldSearchButton).performClick();
		// icon is null while a cell shows no image or the placeholder, so the wait ends only when
		// both real thumbnails have arrived.
		host.settleUntil(() -> icon("Kitty face") != null && icon("Black cat") != null, "the search's thumbnails");
		assertEquals("the server's 250 px thumbnail", 250, icon("Kitty face").getWidth());
		assertNull("not a cat", cell("Red rose"));

		cell("Kitty face").performLongClick();
		host.settle();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof ImagePreviewDialog && dlg.isShowing());
		SeekBar size = dlg.findViewById(R.id.previewImageSizeModifierSeekBar);
		assertEquals("480 x 360 fits the hoop (the percent is truncated)", 99, size.getProgress());
		// Set to 50 before the positive button, so the saved file is half the full picture: 480 x
		// 360 becomes 240 x 180.
		size.setProgress(50);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settleUntil(() -> !host.running(ImageDirNoTabActivity.class), "the download and the chooser to close");
		String result = shadowOf(chooser).getResultIntent().getStringExtra("result");
		assertEquals(new File(AGlobals.cachePath, "Kitty face.png").getPath(), result);
		assertEquals("the full picture shrunk to 50 %", new Point(240, 180), BitmapUtils.Dimensions(result));
		assertEquals(ViewActivity.class.getName(), host.held.get(0).getComponent().getClassName());
	}

	@Test
	public void imageWebTabTitleWithSlashIsSavedInTheCacheFolder() {
		Activity chooser = open(R.id.idMenuAutopanch);
		((CComboBox) chooser.findViewById(R.id.menuTabView)).setSelection(1);
		host.settle();
		((EditText) chooser.findViewById(R.id.searchFieldEditText)).setText("sky");
		chooser.findViewById(R.id.searchFieldSearchButton).performClick();
		host.settleUntil(() -> icon("Day/night") != null, "the search's thumbnail");
		cell("Day/night").performLongClick();
		host.settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settleUntil(() -> !host.running(ImageDirNoTabActivity.class), "the download and the chooser to close");
		// The slash in the title becomes an underscore in the file name.
		assertEquals("the slash makes no folder", new File(AGlobals.cachePath, "Day_night.png").getPath(),
				shadowOf(chooser).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void fontWebTabListsFamiliesAndReturnsDownloadedVariant() throws Exception {
		Activity chooser = open(R.id.idMenuText);
		((CComboBox) chooser.findViewById(R.id.menuTabView)).setSelection(2);
		host.settleUntil(() -> icon("DejaVu Sans") != null && icon("DejaVu Serif") != null, "the font families");

		cell("DejaVu Sans").performLongClick();
		host.settle();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof PreviewDownload && dlg.isShowing());
		assertEquals("sans-serif", ((TextView) dlg.findViewById(R.id.idCategory)).getText().toString());
		CListBox variants = dlg.findViewById(R.id.fontIndex);
		// SetSel(1) picks the second variant, whose downloaded file must match the 700 file byte
		// for byte.
		assertEquals("regular, 700", 2, variants.getCount());
		variants.SetSel(1);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settleUntil(() -> !host.running(FontDirNoTabActivity.class), "the download and the chooser to close");
		String result = shadowOf(chooser).getResultIntent().getStringExtra("result");
		assertEquals(new File(AGlobals.cachePath, "DejaVu Sans.ttf").getPath(), result);
		assertArrayEquals("the 700 variant's file", Files.readAllBytes(new File("stubs/server/data/files/DejaVuSans-Bold.ttf").toPath()),
				Files.readAllBytes(new File(result).toPath()));
		assertEquals(ViewActivity.class.getName(), host.held.get(0).getComponent().getClassName());
	}

	@Test
	public void fontWebTabHandsOnTheDownloadWhileItsCellIsHidden() {
		Activity chooser = open(R.id.idMenuText);
		((CComboBox) chooser.findViewById(R.id.menuTabView)).setSelection(2);
		host.settleUntil(() -> icon("DejaVu Serif") != null, "the font families");
		// Selects the family and starts its download with actionProperty. A search for zzz then
		// hides its cell, and the grid is laid out again by hand before the download ends.
		cell("DejaVu Serif").performClick();
		host.settle();
		chooser.findViewById(R.id.actionProperty).performClick();
		((EditText) chooser.findViewById(R.id.searchFieldEditText)).setText("zzz");
		chooser.findViewById(R.id.searchFieldSearchButton).performClick();
		RecyclerView grid = chooser.findViewById(R.id.recyclerViewImageFiles); // the grid laid out again before the download ends
		grid.measure(MeasureSpec.makeMeasureSpec(grid.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(grid.getHeight(), MeasureSpec.EXACTLY));
		grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
		host.settleUntil(() -> !host.running(FontDirNoTabActivity.class), "the download and the chooser to close");
		// The chooser still returns the downloaded file after its cell is gone.
		assertEquals(new File(AGlobals.cachePath, "DejaVu Serif.ttf").getPath(), shadowOf(chooser).getResultIntent().getStringExtra("result"));
	}

	/** Starts the app and presses a main menu button; returns the screen it opens. */
	Activity open(int button) {
		host.launch();
		host.top().findViewById(button).performClick();
		host.settle();
		return host.top();
	}

	/** The grid cell titled title on the top screen, or null. */
	View cell(String title) {
		// Searches the top activity's whole window through ExplorerTest.find.
		return ExplorerTest.find(host.top().getWindow().getDecorView(), title);
	}

	/** The thumbnail the cell shows, or null while it has none or the placeholder. */
	Bitmap icon(String title) {
		View c = cell(title);
		Drawable d = c == null ? null : ((ImageView) c.findViewById(R.id.imageView)).getDrawable();
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		// Compares by identity with AGlobals.default_image, so the shared placeholder bitmap
		// counts as no thumbnail.
		return b == AGlobals.default_image ? null : b;
	}
}
