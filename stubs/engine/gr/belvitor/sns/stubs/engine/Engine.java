package gr.belvitor.sns.stubs.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import gr.belvitor.sns.eos.CEOSApp;
import lib.utils.AGlobals;
import lib.utils.BitmapUtils;

/**
 * Stand-in for the embroidery engine (the C++ libraries behind the app's native methods): its object
 * handles and its init step. The Robolectric shadows in this folder serve the natives through it.
 */
public class Engine {
	static final Map<Long, Object> objects = new ConcurrentHashMap<>();
	static final AtomicLong nextId = new AtomicLong(1);

	/** The hoops the engine offers, per unit system: file name, width, height (0.1 mm). */
	static final Object[][] METRIC_HOOPS = {{"100x100", 1000, 1000}, {"130x180", 1300, 1800}, {"200x260", 2000, 2600}};
	static final Object[][] INCH_HOOPS = {{"4x4", 1016, 1016}, {"5x7", 1270, 1778}, {"8x10", 2032, 2540}};

	static long newObject() {
		return nextId.getAndIncrement();
	}

	static void bind(long id, Object obj) {
		objects.put(id, obj);
	}

	static Object get(long id) {
		return objects.get(id);
	}

	static void delete(long id) {
		objects.remove(id);
	}

	static void reset() {
		objects.clear();
		fonts.clear();
	}

	static File dataDir() {
		return new File(AGlobals.contextApp.getApplicationInfo().dataDir);
	}

	/**
	 * CMD_INITINSTANCE: writes what the app later reads from disk (the hoops of both unit systems, the
	 * fonts lettering offers) and reports each step done to the app, the last one with step == total.
	 * The engine starts with no document, no text in its lettering tool, no fabric and the first thread palette.
	 */
	static void init(CEOSApp app) throws IOException {
		Doc.reset();
		Lettering.reset();
		Threads.reset();
		Runnable[] steps = {
				() -> writeHoops(new File(dataDir(), "Hoops/metric"), METRIC_HOOPS),
				() -> writeHoops(new File(dataDir(), "Hoops/inches"), INCH_HOOPS),
				Engine::writeFonts};
		for (int i = 0; i < steps.length; i++) {
			steps[i].run();
			app.OnNotify(app.ID, CEOSApp.CMD_INITINSTANCE, i + 1, steps.length);
		}
	}

	static void writeHoops(File dir, Object[][] hoops) {
		dir.mkdirs();
		for (Object[] h : hoops)
			write(new File(dir, h[0] + ".hop"), ("BMH1\nwidth=" + h[1] + "\nheight=" + h[2] + "\n").getBytes(StandardCharsets.UTF_8));
	}

	/** The lettering fonts (the app's own font under the names lettering offers), then loads the fonts. */
	static void writeFonts() {
		fontDir().mkdirs();
		for (String name : FONTS)
			try (InputStream in = AGlobals.contextApp.getAssets().open("arial.ttf")) {
				write(new File(fontDir(), name + ".ttf"), in.readAllBytes());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		loadFonts();
	}

	/** The lettering fonts loaded: each .ttf in fontDir by its file's name, at init and on ReloadFonts. */
	static final List<String> fonts = new CopyOnWriteArrayList<>();

	/** Loads each font file in fontDir, drawing the preview of one that has none. */
	static void loadFonts() {
		File[] files = fontDir().listFiles((dir, n) -> n.endsWith(".ttf"));
		Arrays.sort(files);
		fonts.clear();
		for (File ttf : files) {
			String name = ttf.getName().substring(0, ttf.getName().length() - 4);
			File png = new File(fontDir(), name + ".png");
			if (!png.exists()) {
				Bitmap bmp = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setTypeface(Typeface.createFromFile(ttf));
				paint.setTextSize(40);
				paint.setColor(Color.BLACK);
				new Canvas(bmp).drawText(name, 10, 65, paint);
				BitmapUtils.Save(png.getPath(), bmp);
			}
			fonts.add(name);
		}
	}

	/** The lettering fonts; the monogram font (Lettering.MONOGRAM) draws its letters from the first one's file. */
	static final String[] FONTS = {"Arial", Lettering.MONOGRAM};

	static File fontDir() {
		return new File(dataDir(), "Fonts");
	}

	/** An engine setting, kept in the app's ini (section ENGINE). */
	static int setting(String key, int def) {
		String v = AGlobals.ReadIni("ENGINE", key, null);
		return v == null ? def : Integer.parseInt(v);
	}

	static void setSetting(String key, int value) {
		AGlobals.SaveIni("ENGINE", key, Integer.toString(value), null);
	}

	static void write(File f, byte[] data) {
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(data);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A file by absolute path, or else an asset of the app (e.g. "Library/Shapes/Star.bmc"). */
	static InputStream open(String path) throws IOException {
		File f = new File(path);
		if (f.isAbsolute())
			return new FileInputStream(f);
		return AGlobals.contextApp.getAssets().open(path);
	}
}
