package gr.belvitor.sns.stubs.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the embroidery engine's document: a design is a list of blocks, each a colour, a kind
 * (stitch or outline) and its points in tenths of a millimetre. Files use the stand-in's own plain text
 * format, whatever their extension: a first line "BMC1", then one block a line,
 * "color=#RRGGBB kind=stitch points=x1,y1 x2,y2 ...".
 */
public class Design {
	public static class Block {
		public int color;
		public String kind = "stitch";
		public float[] points = new float[0];
		/** The text the block is part of (Lettering), or null. */
		Lettering text;
	}

	public final List<Block> blocks = new ArrayList<>();

	public static Design read(InputStream in) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		if (!"BMC1".equals(r.readLine()))
			throw new IOException("not a design of the stand-in's format");
		Design d = new Design();
		for (String line; (line = r.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			Block b = new Block();
			int pts = line.indexOf("points=");
			for (String field : (pts < 0 ? line : line.substring(0, pts)).trim().split("\\s+")) {
				if (field.startsWith("color="))
					b.color = Color.parseColor(field.substring(6));
				else if (field.startsWith("kind="))
					b.kind = field.substring(5);
			}
			if (pts >= 0) {
				String[] xy = line.substring(pts + 7).trim().split("\\s+");
				b.points = new float[xy.length * 2];
				for (int i = 0; i < xy.length; i++) {
					String[] p = xy[i].split(",");
					b.points[2 * i] = Float.parseFloat(p[0]);
					b.points[2 * i + 1] = Float.parseFloat(p[1]);
				}
			}
			d.blocks.add(b);
		}
		return d;
	}

	public void write(OutputStream out) {
		PrintWriter w = new PrintWriter(new java.io.OutputStreamWriter(out, StandardCharsets.UTF_8));
		w.println("BMC1");
		for (Block b : blocks) {
			StringBuilder s = new StringBuilder(String.format("color=#%06X kind=%s points=", b.color & 0xFFFFFF, b.kind));
			for (int i = 0; i + 1 < b.points.length; i += 2)
				s.append(i == 0 ? "" : " ").append(num(b.points[i])).append(',').append(num(b.points[i + 1]));
			w.println(s);
		}
		w.flush();
	}

	static String num(float v) {
		return v == (int) v ? Integer.toString((int) v) : String.format(Locale.ROOT, "%.1f", v);
	}

	/** The box around every point, in 0.1 mm (empty at the origin for an empty design). */
	public RectF bounds() {
		RectF r = null;
		for (Block b : blocks)
			for (int i = 0; i + 1 < b.points.length; i += 2) {
				if (r == null)
					r = new RectF(b.points[i], b.points[i + 1], b.points[i], b.points[i + 1]);
				else
					r.union(b.points[i], b.points[i + 1]);
			}
		return r == null ? new RectF() : r;
	}

	public int stitches() {
		int n = 0;
		for (Block b : blocks)
			n += b.points.length / 2;
		return n;
	}

	public int colors() {
		return (int) blocks.stream().mapToInt(b -> b.color).distinct().count();
	}

	/** Draws the design fitted into a w x h bitmap with a small margin, each block as lines in its colour. */
	public Bitmap render(int w, int h) {
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
		RectF box = bounds();
		float margin = Math.min(w, h) * 0.05f;
		float scale = Math.min((w - 2 * margin) / Math.max(1, box.width()), (h - 2 * margin) / Math.max(1, box.height()));
		Canvas c = new Canvas(bmp);
		c.translate(w / 2f, h / 2f);
		c.scale(scale, scale);
		c.translate(-box.centerX(), -box.centerY());
		draw(c, 1.5f / scale);
		return bmp;
	}

	public void draw(Canvas c, float strokeWidth) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		for (Block b : blocks) {
			paint.setColor(0xFF000000 | b.color);
			for (int i = 0; i + 3 < b.points.length; i += 2)
				c.drawLine(b.points[i], b.points[i + 1], b.points[i + 2], b.points[i + 3], paint);
		}
	}

	/** The short description the engine gives with an icon. */
	public String info() {
		RectF box = bounds();
		return String.format(Locale.ROOT, "Stitches: %d<br>Colors: %d<br>Size: %.1f x %.1f mm",
				stitches(), colors(), box.width() / 10f, box.height() / 10f);
	}
}
