package lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers: load (files, bytes, assets) with a sample factor, size, resize, create, save
 * as PNG.
 */
public class BitmapUtils
{
	/** A new mutable transparent ARGB bitmap. */
	public static Bitmap Create(int w, int h)
	{
		return Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
	}

	/** The picture file decoded at 1/sample of its size; null if missing or not a picture. */
	public static Bitmap Load(String path, int sample)
	{
		if (path == null || !new File(path).isFile())
			return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = Math.max(1, sample);
		return BitmapFactory.decodeFile(path, o);
	}

	public static Bitmap Load(byte[] data, int sample)
	{
		if (data == null)
			return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = Math.max(1, sample);
		return BitmapFactory.decodeByteArray(data, 0, data.length, o);
	}

	/** The asset picture, or null if absent. */
	public static Bitmap LoadAssets(String assetPath)
	{
		try (InputStream in = AGlobals.contextApp.getAssets().open(assetPath))
		{
			return BitmapFactory.decodeStream(in);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/** Width and height of the picture file, without decoding it. */
	public static Point Dimensions(String path) throws IOException
	{
		if (!new File(path).isFile())
			throw new IOException("No file " + path);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0)
			throw new IOException("Not a picture: " + path);
		return new Point(o.outWidth, o.outHeight);
	}

	/** A new bitmap of bmp scaled to w x h (bmp is left as it is). */
	public static Bitmap ResizeBitmap(Bitmap bmp, int w, int h)
	{
		return Bitmap.createScaledBitmap(bmp, Math.max(1, w), Math.max(1, h), true);
	}

	/** Writes bmp as PNG to path, making its folder; false on failure. */
	public static boolean Save(String path, Bitmap bmp)
	{
		if (bmp == null)
			return false;
		new File(path).getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(path))
		{
			return bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (IOException e)
		{
			FileUtils.AddToLog(e);
			return false;
		}
	}
}
