package lib.utils;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * File helpers: the app log, directory listings with masks, zip reading/writing, plain file
 * reads/writes. The log is appended to &lt;filesDir&gt;/log.txt (and to logcat, tag "AGlobals").
 * A mask is "*.ext" or ".ext" and matches names ending in ".ext", case-insensitively.
 */
public class FileUtils
{
	static final String LOG_FILE = "log.txt";

	//--------------------------------------------------------------------------------
	// Log
	//--------------------------------------------------------------------------------
	public static synchronized void AddToLog(String s)
	{
		Log.e("AGlobals", String.valueOf(s));
		if (AGlobals.contextApp == null)
			return;
		try (FileWriter w = new FileWriter(new File(AGlobals.contextApp.getFilesDir(), LOG_FILE), true))
		{
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			w.write(time + " " + s + "\n");
		}
		catch (IOException e)
		{
		}
	}

	public static void AddToLog(Throwable e)
	{
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		AddToLog(sw.toString());
	}

	//--------------------------------------------------------------------------------
	// Files and directories
	//--------------------------------------------------------------------------------
	/** Deletes everything inside dir (dir itself stays). */
	public static void Clear(File dir)
	{
		File[] list = (dir == null) ? null : dir.listFiles();
		if (list == null)
			return;
		for (File f : list)
			Delete(f);
	}

	private static boolean Delete(File f)
	{
		if (f.isDirectory())
			Clear(f);
		return f.delete();
	}

	public static boolean DeleteFile(String path)
	{
		return new File(path).delete();
	}

	/** Deletes a file, or a directory with all it holds. */
	public static boolean DeleteDir(String path)
	{
		return Delete(new File(path));
	}

	/** A new empty directory in parent whose name starts with prefix, or null. */
	public static File CreateTempDir(File parent, String prefix)
	{
		try
		{
			File f = File.createTempFile(prefix, "", parent);
			if (!f.delete() || !f.mkdirs())
				return null;
			return f;
		}
		catch (IOException e)
		{
			AddToLog(e);
			return null;
		}
	}

	static boolean Match(String name, String[] masks)
	{
		if (masks == null)
			return true;
		String n = name.toLowerCase(Locale.US);
		for (String m : masks)
		{
			if (m == null)
				continue;
			String ext = m.startsWith("*") ? m.substring(1) : m;
			if (n.endsWith(ext.toLowerCase(Locale.US)))
				return true;
		}
		return false;
	}

	/** Paths of the sub-directories of dir. */
	public static ArrayList<String> GetDirList(File dir)
	{
		ArrayList<String> out = new ArrayList<>();
		File[] list = dir.listFiles();
		if (list != null)
			for (File f : list)
				if (f.isDirectory())
					out.add(f.getAbsolutePath());
		return out;
	}

	/** Adds to out the paths of the files in dir (and below, if recursive) that match mask. */
	public static void GetFileList(File dir, String[] mask, boolean recursive, ArrayList<String> out)
	{
		File[] list = (dir == null) ? null : dir.listFiles();
		if (list == null)
			return;
		for (File f : list)
		{
			if (f.isDirectory())
			{
				if (recursive)
					GetFileList(f, mask, true, out);
			}
			else if (Match(f.getName(), mask))
				out.add(f.getAbsolutePath());
		}
	}

	public static void GetFileList(String dir, ArrayList<String> out, String[] mask, boolean recursive)
	{
		GetFileList(new File(dir), mask, recursive, out);
	}

	/** Names of the files directly in the asset folder assetDir that match mask. */
	public static ArrayList<String> GetAssetsList(String assetDir, String[] mask)
	{
		ArrayList<String> out = new ArrayList<>();
		try
		{
			AssetManager am = AGlobals.contextApp.getAssets();
			String[] list = am.list(assetDir);
			if (list != null)
				for (String s : list)
					if (s.indexOf('/') < 0 && Match(s, mask))
						out.add(s);
		}
		catch (IOException e)
		{
			AddToLog(e);
		}
		return out;
	}

	/** The whole file, or null when it cannot be read. */
	public static byte[] Load(String path)
	{
		File f = new File(path);
		try (InputStream in = new FileInputStream(f))
		{
			byte[] data = new byte[(int) f.length()];
			int n = 0, r;
			while (n < data.length && (r = in.read(data, n, data.length - n)) > 0)
				n += r;
			return data;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static boolean Save(File file, byte[] data)
	{
		try (OutputStream out = new FileOutputStream(file))
		{
			out.write(data);
			return true;
		}
		catch (IOException e)
		{
			AddToLog(e);
			return false;
		}
	}

	public static boolean Copy(String src, String dst)
	{
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst))
		{
			Copy(in, out);
			return true;
		}
		catch (IOException e)
		{
			AddToLog(e);
			return false;
		}
	}

	private static void Copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[16384];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
	}

	/** Appends line (and a line end) to the text file. */
	public static boolean AddTextLine(String file, String line)
	{
		try (FileWriter w = new FileWriter(file, true))
		{
			w.write(line + "\n");
			return true;
		}
		catch (IOException e)
		{
			AddToLog(e);
			return false;
		}
	}

	//--------------------------------------------------------------------------------
	// Zip
	//--------------------------------------------------------------------------------
	/**
	 * Adds to names the entries of the zip that match masks and returns how many matched.
	 * Throws IOException when the file is not a zip.
	 */
	public static int ReadZip(File zip, String[] masks, ArrayList<String> names) throws IOException
	{
		int count = 0;
		try (ZipFile z = new ZipFile(zip))
		{
			Enumeration<? extends ZipEntry> en = z.entries();
			while (en.hasMoreElements())
			{
				ZipEntry e = en.nextElement();
				if (!e.isDirectory() && Match(e.getName(), masks))
				{
					names.add(e.getName());
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Extracts the entries listed in names into dir and replaces each name with the path of the
	 * extracted file.
	 */
	public static void UnZip(File zip, File dir, ArrayList<String> names) throws IOException
	{
		try (ZipFile z = new ZipFile(zip))
		{
			for (int i = 0; i < names.size(); i++)
			{
				ZipEntry e = z.getEntry(names.get(i));
				if (e == null)
					throw new IOException("No entry " + names.get(i) + " in " + zip);
				File f = new File(dir, e.getName());
				Extract(z, e, f);
				names.set(i, f.getAbsolutePath());
			}
		}
	}

	/** Extracts the whole zip into dir. */
	public static void UnZip(File zip, File dir) throws IOException
	{
		try (ZipFile z = new ZipFile(zip))
		{
			Enumeration<? extends ZipEntry> en = z.entries();
			while (en.hasMoreElements())
			{
				ZipEntry e = en.nextElement();
				File f = new File(dir, e.getName());
				if (e.isDirectory())
					f.mkdirs();
				else
					Extract(z, e, f);
			}
		}
	}

	private static void Extract(ZipFile z, ZipEntry e, File f) throws IOException
	{
		f.getParentFile().mkdirs();
		try (InputStream in = new BufferedInputStream(z.getInputStream(e)); OutputStream out = new FileOutputStream(f))
		{
			Copy(in, out);
		}
	}

	/** Writes a zip at zipPath holding the files (by their names); false on failure. */
	public static boolean Zip(String zipPath, File[] files)
	{
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath)))
		{
			for (File f : files)
			{
				out.putNextEntry(new ZipEntry(f.getName()));
				try (InputStream in = new FileInputStream(f))
				{
					Copy(in, out);
				}
				out.closeEntry();
			}
			return true;
		}
		catch (IOException e)
		{
			AddToLog(e);
			return false;
		}
	}
}
