package gr.belvitor.sns.stubs.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import gr.belvitor.sns.explorer.font.local.ThreadDirFontIcons;
import lib.common.CThread;

/**
 * Engine stand-in: serves the icon workers' Render. For a font worker (ThreadDirFontIcons) it reads
 * the font file: {the font's name, its name drawn in it at width x height, the preview text}; for a
 * design worker it reads the design (stand-in format, file or asset path): {icon, HTML info}.
 * null when the file can't be read.
 */
@Implements(CThread.class)
public class ShadowCThread {
	static final String PREVIEW = "ABCDEFGHIJKLM\nNOPQRSTUVWXYZ\nabcdefghijklm\nnopqrstuvwxyz\n0123456789";

	@Implementation
	protected static Object Render(long id, String path, int width, int height) {
		try {
			if (Engine.get(id) instanceof ThreadDirFontIcons)
				return fontIcon(path, width, height);
			try (InputStream in = Engine.open(path)) {
				Design d = Design.read(in);
				return new Object[]{d.render(width, height), d.info()};
			}
		} catch (Exception e) {
			return null;
		}
	}

	static Object[] fontIcon(String path, int w, int h) throws Exception {
		String name = fontName(new File(path));
		Typeface tf = Typeface.createFromFile(path);
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(tf);
		paint.setColor(Color.BLACK);
		paint.setTextSize(h / 3f);
		paint.setTextAlign(Paint.Align.CENTER);
		new Canvas(bmp).drawText("Abc", w / 2f, h * 0.6f, paint);
		return new Object[]{name, bmp, PREVIEW};
	}

	/** The full name (name id 4, else the family, id 1) from the font's 'name' table. */
	static String fontName(File f) throws Exception {
		try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
			r.seek(4);
			int tables = r.readUnsignedShort();
			long name = -1;
			for (int i = 0; i < tables; i++) {
				r.seek(12 + 16L * i);
				byte[] tag = new byte[4];
				r.readFully(tag);
				r.readInt();
				if ("name".equals(new String(tag, StandardCharsets.US_ASCII)))
					name = r.readInt() & 0xFFFFFFFFL;
			}
			if (name < 0)
				throw new IllegalArgumentException("no name table: " + f);
			r.seek(name + 2);
			int count = r.readUnsignedShort();
			long strings = name + r.readUnsignedShort();
			String family = null;
			for (int i = 0; i < count; i++) {
				r.seek(name + 6 + 12L * i);
				int platform = r.readUnsignedShort(), encoding = r.readUnsignedShort();
				r.readUnsignedShort();
				int id = r.readUnsignedShort(), len = r.readUnsignedShort(), off = r.readUnsignedShort();
				if ((id != 4 && id != 1) || (platform != 3 && platform != 1))
					continue;
				byte[] b = new byte[len];
				r.seek(strings + off);
				r.readFully(b);
				String s = new String(b, platform == 3 ? StandardCharsets.UTF_16BE : StandardCharsets.ISO_8859_1);
				if (id == 4)
					return s;
				family = s;
			}
			if (family == null)
				throw new IllegalArgumentException("no font name: " + f);
			return family;
		}
	}
}
