package gr.belvitor.sns.stubs.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the engine's fabric: the chosen fabric (its picture, "Fabric/<group>/<sub>/<name>.1.jpg", tiled
 * behind the design) and the stitch density for it (each block's stitches spaced anew along its path).
 */
class Fabric {
	/** "<group>/<sub>/<name>", or null for none. */
	static String current;
	static Bitmap picture;

	static void reset() {
		current = null;
		picture = null;
	}

	/** Takes the fabric's asset path "Fabric/<group>/<sub>/<name>.ini". */
	static void set(String path) {
		String p = path.startsWith("Fabric/") ? path.substring(7) : path;
		p = p.endsWith(".ini") ? p.substring(0, p.length() - 4) : p;
		try (InputStream in = Engine.open("Fabric/" + p + ".1.jpg")) {
			picture = BitmapFactory.decodeStream(in);
			current = p;
		} catch (IOException e) {
			return;
		}
		Doc.dirty = true;
	}

	/** Fills the canvas with the fabric's picture, tiled. */
	static void draw(Canvas c) {
		if (picture == null)
			return;
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(picture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		c.drawPaint(paint);
	}

	/** Gives each block (100 + percent) % of its stitches, spaced evenly along its path. */
	static void density(int percent) {
		if (Doc.design.blocks.isEmpty())
			return;
		Doc.snapshot();
		for (Design.Block b : Doc.design.blocks)
			b.points = resample(b.points, Math.max(2, Math.round(b.points.length / 2 * (100 + percent) / 100f)));
		Doc.report();
	}

	/** n points spaced evenly along the path of p (x, y pairs); p as it is when it has no length. */
	static float[] resample(float[] p, int n) {
		int m = p.length / 2;
		float[] len = new float[m];
		for (int i = 1; i < m; i++)
			len[i] = len[i - 1] + (float) Math.hypot(p[2 * i] - p[2 * i - 2], p[2 * i + 1] - p[2 * i - 1]);
		if (m < 2 || len[m - 1] == 0)
			return p;
		float[] q = new float[2 * n];
		int s = 1;
		for (int k = 0; k < n; k++) {
			float at = len[m - 1] * k / (n - 1);
			while (s < m - 1 && len[s] < at)
				s++;
			float u = len[s] == len[s - 1] ? 0 : (at - len[s - 1]) / (len[s] - len[s - 1]);
			q[2 * k] = p[2 * s - 2] + u * (p[2 * s] - p[2 * s - 2]);
			q[2 * k + 1] = p[2 * s - 1] + u * (p[2 * s + 1] - p[2 * s - 1]);
		}
		return q;
	}
}
