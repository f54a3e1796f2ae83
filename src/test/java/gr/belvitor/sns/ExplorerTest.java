/*
 * Exercises the design, photo and lettering choosers that open from the launcher's menu buttons,
 * under Robolectric. Tests put files into App.defaultPath or the public picture folders, open a
 * chooser, and wait with settleUntil for thumbnails that load asynchronously. They then press
 * cells, preview dialogs and the select button. Outcomes are read from the chooser's result code
 * and result intent. Because install holds ViewActivity, the editor launch that follows a pick is
 * captured in `host.held` instead of running. Helpers locate grid cells by walking the top
 * window's view tree for a visible title TextView, and treat the shared placeholder bitmap as no
 * icon at all.
 */
package gr.belvitor.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.Point;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.ViewActivity;
import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.design.DesignDirNoTabActivity;
import gr.belvitor.sns.explorer.design.DesignPreview.DesignPreviewDlg;
import gr.belvitor.sns.explorer.font.FontDirNoTabActivity;
import gr.belvitor.sns.explorer.font.local.PreviewLocalFonts;
import gr.belvitor.sns.explorer.font.official.PreviewOfficialFont;
import gr.belvitor.sns.explorer.image.ImageDirNoTabActivity;
import gr.belvitor.sns.explorer.image.ImagePreview.ImagePreviewDialog;

import lib.common.CComboBox;
import lib.common.CF_Size;
import lib.common.MessageBox;
import lib.utils.AGlobals;
import lib.utils.BitmapUtils;

/**
 * The local chooser jobs, each from the launcher: menu button, chooser, pick, and the pick reaching
 * MainActivity's callbacks. The editor a pick opens is held (not started): a test ends where it
 * would begin.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {
	/**
	 * JUnit creates one instance per test, so each test gets its own host.
	 */
	AppHost host = new AppHost(null);

	@Before
	public void install() {
		host.install();
		// A ViewActivity launch is recorded in `host.held` instead of starting. Tests read
		// `held.get(0)` as the editor request a pick produced.
		host.hold(ViewActivity.class);
	}

	@Test
	public void homeClosesChooserBackToMenu() {
		Activity chooser = open(R.id.idMenuDesign);
		assertEquals("Look in:", ((TextView) chooser.findViewById(R.id.textSearch)).getText().toString());
		CComboBox tabs = chooser.findViewById(R.id.menuTabView);
		assertEquals(2, tabs.getCount());
		assertEquals("opens on Library", "Library", tabs.getSelectedItem());
		// The select button stays gone until a cell is picked.
		assertEquals("no selection, no Select button", View.GONE, chooser.findViewById(R.id.actionProperty).getVisibility());

		chooser.findViewById(R.id.idHome).performClick();
		host.settle();
		assertTrue(host.top() instanceof MenuActivity);
		// Leaving through home sets RESULT_CANCELED and returns no design.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
		assertTrue("no editor asked for", host.held.isEmpty());
	}

	@Test
	public void deviceTabListsDesignsWithEngineIcons() throws Exception {
		// A closed square outline: five points spanning 300 by 200 units. The info string reports
		// it as 30.0 x 20.0 mm, so one unit reads as 0.1 mm.
		File rose = design("Rose.pes", "color=#FF0000 kind=stitch points=0,0 300,0 300,200 0,200 0,0");
		// A design inside a subfolder, so it tests whether nested folders are listed.
		design("Garden/Leaf.dst", "color=#00FF00 kind=stitch points=0,0 100,100");
		open(R.id.idMenuDesign);
		showTab(0);
		// Thumbnails are drawn asynchronously, so the test waits until both cells hold a real
		// bitmap.
		host.settleUntil(() -> icon("Rose.pes") != null && icon("Leaf.dst") != null, "design icons");

		List<String> titles = new ArrayList<>();
		// The device tab's entries are read back from the cache keyed "design_local"; the nested
		// Leaf.dst appears in the same flat list, ahead of Rose.pes.
		for (DirEntry e : AGlobals.CreateCache("design_local").result)
			titles.add(e.title);
		assertEquals(List.of("Leaf.dst", "Rose.pes"), titles);
		// Index 1 is Rose.pes, following the order asserted just above.
		DirEntry r = AGlobals.CreateCache("design_local").result.get(1);
		assertEquals(rose.getPath(), r.img.url);
		assertEquals("icon at the cell's size", r.img.width, icon("Rose.pes").getWidth());
		// The cached info separates lines with <br>; the preview dialog shows the same text with
		// line breaks.
		assertEquals("Stitches: 5<br>Colors: 1<br>Size: 30.0 x 20.0 mm", r.info);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void libraryTabShowsFoldersAndDesignThumbnails() {
		Activity chooser = open(R.id.idMenuDesign);
		RecyclerView folders = chooser.findViewById(R.id.recyclerViewTab);
		// Each library folder has one thumbnail; clicking one moves the ViewPager to that folder's
		// page.
		assertEquals("one thumbnail per library folder", 2, folders.getAdapter().getItemCount());
		assertTrue("Flowers shows first", drawn(icon("Daisy")) && drawn(icon("Tulip")));

		// The second folder thumbnail, index 1, leads to the Shapes page.
		folders.getChildAt(1).findViewById(R.id.imageView).performClick();
		host.settle();
		assertEquals(1, ((ViewPager) chooser.findViewById(R.id.viewPagerLibrary)).getCurrentItem());
		assertTrue("the Shapes page has its designs drawn", drawn(icon("Square")) && drawn(icon("Star")));
	}

	@Test
	public void previewShowsInfoAndDeletesDeviceDesign() throws Exception {
		File rose = design("Rose.pes", "color=#FF0000 kind=stitch points=0,0 300,0 300,200 0,200 0,0");
		design("Tulip.pes", "color=#00FF00 kind=stitch points=0,0 100,100");
		open(R.id.idMenuDesign);
		showTab(0);
		// A long click opens the preview dialog rather than picking the cell.
		cell("Rose.pes").performLongClick();
		host.settle();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof DesignPreviewDlg && dlg.isShowing());
		assertEquals("Rose.pes", shadowOf(dlg).getTitle().toString());
		assertEquals("Stitches: 5\nColors: 1\nSize: 30.0 x 20.0 mm",
				((TextView) dlg.findViewById(R.id.texInfo)).getText().toString());
		assertNotNull(((ImageView) dlg.findViewById(R.id.imagePreview)).getDrawable());
		assertEquals("Select", dlg.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// Must be queued before the delete click. It keeps polling the main looper until the
		// confirmation MessageBox is showing, then presses its positive button.
		answerMessageBox(DialogInterface.BUTTON_POSITIVE);
		dlg.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		host.settle();
		assertFalse(rose.exists());
		// The deleted design's cell is gone, while the other device design stays listed.
		assertNull(cell("Rose.pes"));
		assertNotNull(cell("Tulip.pes"));
	}

	@Test
	public void selectedDesignReturnsToMainActivity() {
		Activity chooser = open(R.id.idMenuDesign);
		((RecyclerView) chooser.findViewById(R.id.recyclerViewTab)).getChildAt(1).findViewById(R.id.imageView).performClick();
		host.settle();
		// Picking a cell on the Shapes page is what makes the select button visible.
		cell("Star").performClick();
		host.settle();
		View select = chooser.findViewById(R.id.actionProperty);
		assertEquals(View.VISIBLE, select.getVisibility());

		select.performClick();
		// The chooser finishes asynchronously, so the test waits until it has gone.
		host.settleUntil(() -> !host.running(DesignDirNoTabActivity.class), "the chooser to close");
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		// The result extra for a library design is its path within the app's assets.
		assertEquals("the callbacks get the asset path", "Library/Shapes/Star.bmc",
				shadowOf(chooser).getResultIntent().getStringExtra("result"));
		assertEquals("MainActivity opened the editor (OpenMainView)", ViewActivity.class.getName(),
				host.held.get(0).getComponent().getClassName());
	}

	@Test
	public void searchFiltersTitlesIgnoringCase() throws Exception {
		design("Rose.pes", "color=#FF0000 kind=stitch points=0,0 10,10");
		design("Leaf.dst", "color=#00FF00 kind=stitch points=0,0 10,10");
		Activity chooser = open(R.id.idMenuDesign);
		EditText search = chooser.findViewById(R.id.searchFieldEditText);
		// The query is upper case, yet it still matches "Tulip", which shows the filter ignores
		// case. It filters the visible Library page.
		search.setText("TU");
		chooser.findViewById(R.id.searchFieldSearchButton).performClick();
		host.settle();
		assertNotNull("Library page Flowers: Tulip", cell("Tulip"));
		assertNull(cell("Daisy"));

		// The same search box then filters the Device tab, and an empty query lists every design
		// again.
		showTab(0);
		search.setText("ROS");
		chooser.findViewById(R.id.searchFieldSearchButton).performClick();
		host.settle();
		assertNotNull(cell("Rose.pes"));
		assertNull(cell("Leaf.dst"));
		search.setText("");
		chooser.findViewById(R.id.searchFieldSearchButton).performClick();
		host.settle();
		assertNotNull(cell("Leaf.dst"));
	}

	@Test
	public void searchDropsTheLibraryPick() {
		open(R.id.idMenuDesign);
		// The pick is made before searching. The filtered list must not hand that pick to the cell
		// that remains.
		cell("Daisy").performClick();
		host.settle();
		EditText search = host.top().findViewById(R.id.searchFieldEditText);
		search.setText("TU");
		host.top().findViewById(R.id.searchFieldSearchButton).performClick();
		host.settle();
		assertFalse("Daisy was picked, not Tulip", cell("Tulip").isSelected());
	}

	@Test
	public void imageChooserScansPictureFoldersWithThumbnails() throws Exception {
		// One picture in a DCIM subfolder, one in Pictures, one in Downloads; the device tab must
		// find all three.
		picture(Environment.DIRECTORY_DCIM, "Camera/Beach.jpg", 1000, 500);
		picture(Environment.DIRECTORY_PICTURES, "Cat.png", 600, 400);
		picture(Environment.DIRECTORY_DOWNLOADS, "Logo.png", 200, 100);
		Activity chooser = open(R.id.idMenuPhoto);
		assertEquals("Photo stitch", ((TextView) chooser.findViewById(R.id.textTitle)).getText().toString());
		assertEquals("Device, Web, Camera", 3, ((CComboBox) chooser.findViewById(R.id.menuTabView)).getCount());
		host.settleUntil(() -> icon("Beach") != null && icon("Cat") != null && icon("Logo") != null, "picture thumbnails");

		cell("Cat").performClick();
		host.settle();
		// The size label shows the image's pixel dimensions, and only on the picked cell.
		TextView size = cell("Cat").findViewById(R.id.sizeImage);
		assertEquals(View.VISIBLE, size.getVisibility());
		assertEquals("600x400", size.getText().toString());
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.actionProperty).getVisibility());
	}

	@Test
	public void pickStaysOnItsPictureWhenTheGridScrolls() throws Exception {
		// Sixty small pictures, P10 to P69, enough that scrolling makes the grid recycle its cell
		// views.
		for (int i = 10; i < 70; i++)
			picture(Environment.DIRECTORY_PICTURES, "P" + i + ".png", 40, 30);
		Activity chooser = open(R.id.idMenuPhoto);
		host.settleUntil(() -> icon("P10") != null, "the thumbnails");
		RecyclerView grid = chooser.findViewById(R.id.recyclerViewImageFiles);
		// Scrolls 4 × 250 px, settling after each scroll so that later thumbnails load. The test
		// then switches tabs and back to the Device tab.
		for (int k = 0; k < 4; k++) {
			grid.scrollBy(0, 250);
			host.settle();
		}
		host.settleUntil(() -> icon("P69") != null, "the last thumbnails");
		showTab(1);
		showTab(0); // the Device tab again, its thumbnails kept
		host.settleUntil(() -> icon("P10") != null, "the thumbnails again");
		cell("P10").performClick();
		host.settle();
		grid = chooser.findViewById(R.id.recyclerViewImageFiles);
		// These scrolls have no settle in between. The check afterwards covers whatever cell views
		// are on screen once P10 has scrolled away.
		for (int k = 0; k < 4; k++)
			grid.scrollBy(0, 250);
		host.settle();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// No recycled view may keep the selected state or a visible size label from P10.
			assertFalse("only P10 is picked", grid.getChildAt(i).isSelected());
			assertEquals(View.INVISIBLE, grid.getChildAt(i).findViewById(R.id.sizeImage).getVisibility());
		}
	}

	@Test
	public void sizePreviewStartsAtHoopFitAndReturnsResizedImage() throws Exception {
		picture(Environment.DIRECTORY_PICTURES, "Beach.png", 1000, 500);
		Activity chooser = open(R.id.idMenuAutopanch);
		host.settleUntil(() -> icon("Beach") != null, "the thumbnail");
		cell("Beach").performLongClick();
		host.settle();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof ImagePreviewDialog && dlg.isShowing());
		// A 1000 × 500 px picture starts at 75 % to fit the hoop. The returned copy is 75 % of
		// each side: 750 × 375 px.
		assertEquals("fits the 200 x 260 mm hoop", 75, ((SeekBar) dlg.findViewById(R.id.previewImageSizeModifierSeekBar)).getProgress());
		assertEquals("198.4mm", ((TextView) dlg.findViewById(R.id.previewImageSizeModifierWidth)).getText().toString());
		assertEquals("99.2mm", ((TextView) dlg.findViewById(R.id.previewImageSizeModifierHeight)).getText().toString());

		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settleUntil(() -> !host.running(ImageDirNoTabActivity.class), "the chooser to close");
		String result = shadowOf(chooser).getResultIntent().getStringExtra("result");
		// The resized image is written to AGlobals.cachePath under the original file name.
		assertEquals(new File(AGlobals.cachePath, "Beach.png").getPath(), result);
		assertEquals(new Point(750, 375), BitmapUtils.Dimensions(result));
		assertEquals(ViewActivity.class.getName(), host.held.get(0).getComponent().getClassName());
	}

	@Test
	public void selectButtonReturnsImageShrunkToHoop() throws Exception {
		picture(Environment.DIRECTORY_PICTURES, "Cat.png", 600, 400);
		picture(Environment.DIRECTORY_PICTURES, "Beach.png", 1000, 500);
		Activity chooser = open(R.id.idMenuCross);
		host.settleUntil(() -> icon("Beach") != null && icon("Cat") != null, "the thumbnails");
		cell("Beach").performClick();
		host.settle();
		// Pressing select without a preview applies the same 75 % hoop fit as the preview's
		// default.
		chooser.findViewById(R.id.actionProperty).performClick();
		host.settleUntil(() -> !host.running(ImageDirNoTabActivity.class), "the chooser to close");
		String result = shadowOf(chooser).getResultIntent().getStringExtra("result");
		assertEquals("a copy at the hoop-fit 75 %", new File(AGlobals.cachePath, "Beach.png").getPath(), result);
		assertEquals(new Point(750, 375), BitmapUtils.Dimensions(result));
		assertEquals(ViewActivity.class.getName(), host.held.get(0).getComponent().getClassName());
	}

	@Test
	public void hoopFitKeepsAspectInsideLargestHoop() {
		// The app is started before the static sizing call.
		host.launch();
		// Keeps the aspect ratio inside a 1998 × 2598 limit. 4000 × 1000 scales by 1998/4000 =
		// 0.4995, giving 1998 × 499.5. 1000 × 5200 scales by 2598/5200 ≈ 0.4996, giving about
		// 499.6 × 2598. 500 × 400 already fits and comes back unchanged.
		CF_Size wide = CEOSDoc.CalcSizeDesignFromHoop(4000, 1000);
		assertEquals(1998, wide.m_cx, 0.01);
		assertEquals(499.5, wide.m_cy, 0.01);
		CF_Size tall = CEOSDoc.CalcSizeDesignFromHoop(1000, 5200);
		assertEquals(2598, tall.m_cy, 0.01);
		assertEquals(499.6, tall.m_cx, 0.1);
		CF_Size fits = CEOSDoc.CalcSizeDesignFromHoop(500, 400);
		assertEquals(500, fits.m_cx, 0.01);
		assertEquals(400, fits.m_cy, 0.01);
	}

	@Test
	public void fontChooserDevicePreviewPicksLetteringFont() {
		Activity chooser = open(R.id.idMenuText);
		assertEquals("Lettering", ((TextView) chooser.findViewById(R.id.textTitle)).getText().toString());
		assertEquals("Device, System, Web", 3, ((CComboBox) chooser.findViewById(R.id.menuTabView)).getCount());
		// The Device tab's engine font has its thumbnail at once, with no wait needed.
		assertNotNull("the engine's font with its thumbnail", icon("Arial"));

		cell("Arial").performLongClick();
		host.settle();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof PreviewOfficialFont && dlg.isShowing());
		assertNotNull(((ImageView) dlg.findViewById(R.id.imagePreview)).getDrawable());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settleUntil(() -> !host.running(FontDirNoTabActivity.class), "the chooser to close");
		assertEquals("Arial", shadowOf(chooser).getResultIntent().getStringExtra("result"));
		// Confirming the preview also sets CEOSDoc.startFont to the chosen font.
		assertEquals("Arial", CEOSDoc.startFont);
		assertEquals(ViewActivity.class.getName(), host.held.get(0).getComponent().getClassName());
	}

	@Test
	public void systemTabListsFontFilesByTheirNames() {
		// The expected result of picking the cell titled "DejaVu Sans". The System tab titles a
		// font file by the font's own name rather than its file name.
		File ttf = new File(host.app.getApplicationInfo().dataDir, "Fonts/Arial.ttf");
		Activity chooser = open(R.id.idMenuText);
		showTab(1);
		host.settleUntil(() -> icon("DejaVu Sans") != null, "the font's icon from the engine");

		cell("DejaVu Sans").performLongClick();
		host.settle();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof PreviewLocalFonts && dlg.isShowing());
		TextView sample = dlg.findViewById(R.id.imagePreview);
		assertTrue(sample.getText().toString().startsWith("ABC"));
		assertNotNull(sample.getTypeface());
		// The negative button closes the preview without returning anything. The long-clicked cell
		// stays picked, so select then returns its file.
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.settle();

		chooser.findViewById(R.id.actionProperty).performClick();
		host.settleUntil(() -> !host.running(FontDirNoTabActivity.class), "the chooser to close");
		assertEquals("the font file", ttf.getPath(), shadowOf(chooser).getResultIntent().getStringExtra("result"));
		assertEquals(ViewActivity.class.getName(), host.held.get(0).getComponent().getClassName());
	}

	// ---------------------------------------------------------------------------------------------

	/** A design in the stand-in's format under App.defaultPath. */
	static File design(String name, String block) throws Exception {
		// Creates parent folders first, so names such as "Garden/Leaf.dst" land in subfolders. The
		// file holds a header line followed by the single block line.
		File f = new File(App.defaultPath, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), ("BMC1\n" + block + "\n").getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** A w x h picture in a public picture folder (dir: Environment.DIRECTORY_*). */
	static File picture(String dir, String name, int w, int h) throws Exception {
		File f = new File(Environment.getExternalStoragePublicDirectory(dir), name);
		f.getParentFile().mkdirs();
		// A solid blue bitmap. The .jpg extension selects JPEG; any other name is written as PNG,
		// which ignores the quality value.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
		}
		return f;
	}

	/** Starts the app and presses a main menu button; returns the screen it opens. */
	Activity open(int button) {
		// Unlike the editor test's open, this always launches the app first.
		host.launch();
		host.top().findViewById(button).performClick();
		host.settle();
		return host.top();
	}

	void showTab(int i) {
		((CComboBox) host.top().findViewById(R.id.menuTabView)).setSelection(i);
		host.settle();
	}

	/** The grid cell titled title on the top screen, or null. */
	View cell(String title) {
		// Only the top activity's own window is searched; views inside a dialog's separate window
		// are not found.
		return find(host.top().getWindow().getDecorView(), title);
	}

	static View find(View v, String title) {
		// The first visible TextView with the given id and exact title wins, in depth-first order.
		// Its parent is returned as the cell, so the title must be a direct child of the cell
		// view.
		if (v.getId() == R.id.textView && v instanceof TextView && title.equals(((TextView) v).getText().toString()) && v.isShown())
			return (View) v.getParent();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View c = find(((ViewGroup) v).getChildAt(i), title);
				if (c != null)
					return c;
			}
		return null;
	}

	/** The thumbnail the cell shows, or null while it has none or the placeholder. */
	Bitmap icon(String title) {
		View c = cell(title);
		if (c == null)
			return null;
		Drawable d = ((ImageView) c.findViewById(R.id.imageView)).getDrawable();
		if (!(d instanceof BitmapDrawable))
			return null;
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// An identity check: the shared placeholder bitmap counts as no thumbnail yet.
		return b == AGlobals.default_image ? null : b;
	}

	/** Whether the bitmap has something drawn on it. */
	static boolean drawn(Bitmap b) {
		if (b == null)
			return false;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (Color.alpha(b.getPixel(x, y)) != 0)
					return true;
		return false;
	}

	/** Answers the next MessageBox with the button which (DialogInterface.BUTTON_*) once it shows. */
	static void answerMessageBox(int which) {
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the main looper after the calls that follow have queued their work, so
				// the MessageBox they open can be found here.
				Dialog d = ShadowDialog.getLatestDialog();
				// When no MessageBox is showing yet, the runnable posts itself again and retries
				// on each later pass of the looper.
				if (d instanceof MessageBox && d.isShowing())
					((AlertDialog) d).getButton(which).performClick();
				else
					h.post(this);
			}
		});
	}
}
