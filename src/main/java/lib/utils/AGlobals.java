package lib.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gr.belvitor.sns.App;
import gr.belvitor.sns.explorer.common.DirEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import lib.common.ActionCallback;
import lib.common.CHandler;

/**
 * Application-wide state and helpers (all static): the application context, the current activity
 * (kept by CActivityCallback), the UI-thread handler, string resources read by key, INI settings,
 * file masks and directories, and the command queues of worker threads that talk to the engine.
 *
 * INI files are plain text ("[SECTION]" lines, then "KEY=VALUE" lines) in the app's files dir:
 * ReadIni/SaveIni(section, key, ..., file) use &lt;filesDir&gt;/&lt;file&gt;, and file == null means
 * the default ini &lt;filesDir&gt;/app.ini.
 *
 * Worker threads: a thread calls AttachThread(objectId) to get a command queue (thread id), then
 * calls OnThreadLoop(threadId) repeatedly; each queued command is executed on that thread by the
 * engine's dispatcher CallCommand(objectId, cmd, wparam, lparam). WM_DESTROY (2) is not passed to
 * the engine: it makes OnThreadLoop return false, and the thread then calls DetachThread.
 */
public class AGlobals
{
	public static Context		contextApp = null;
	public static volatile Activity currentActivity = null;
	public static CHandler		rootHandler = null;
	public static String		cachePath = null;
	public static boolean		fNoText = false;
	public static int			touchSlop = 8;
	public static Bitmap		default_image = null;
	public static int			SINGER_DIALOG_THEME = android.R.style.Theme_Material_Light_Dialog_Alert;

	public static final int		WM_DESTROY = 2;
	static final String			DEFAULT_INI = "app.ini";

	public AGlobals(Context app)
	{
		contextApp = app;
		rootHandler = new CHandler(Looper.getMainLooper());
		File cache = app.getCacheDir();
		cache.mkdirs();
		cachePath = cache.getAbsolutePath();
		touchSlop = ViewConfiguration.get(app).getScaledTouchSlop();
		default_image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		default_image.eraseColor(Color.LTGRAY);
	}

	/**
	 * Keeps currentActivity on the activity being created or resumed (set inside the activity's
	 * super.onCreate, so code before that still sees the launcher); cleared when that activity is
	 * destroyed. Also keeps the list of live activities (for ExitProgramActivity).
	 */
	public static class CActivityCallback implements Application.ActivityLifecycleCallbacks
	{
		/** The activities created and not yet destroyed, oldest first. */
		public static final ArrayList<Activity> activities = new ArrayList<>();

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState)
		{
			activities.add(activity);
			currentActivity = activity;
			// Android's getCacheDir() makes the folder again when it is gone (the first run clears dataDir, the
			// cache folder with it); the screens write to cachePath directly.
			if (cachePath != null)
				new File(cachePath).mkdirs();
		}

		@Override
		public void onActivityStarted(Activity activity)
		{
		}

		@Override
		public void onActivityResumed(Activity activity)
		{
			currentActivity = activity;
		}

		@Override
		public void onActivityPaused(Activity activity)
		{
		}

		@Override
		public void onActivityStopped(Activity activity)
		{
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState)
		{
		}

		@Override
		public void onActivityDestroyed(Activity activity)
		{
			activities.remove(activity);
			if (currentActivity == activity)
				currentActivity = null;
		}
	}

	//--------------------------------------------------------------------------------
	// Worker threads and engine commands
	//--------------------------------------------------------------------------------
	private static class Command
	{
		long cmd, wparam, lparam, result;
		CountDownLatch done;
	}

	private static class CommandQueue
	{
		long objectId;
		Thread thread;
		final LinkedBlockingQueue<Command> queue = new LinkedBlockingQueue<>();
	}

	private static final HashMap<Long,CommandQueue> threads = new HashMap<>();
	private static long lastThreadId = 0;

	/**
	 * Gives the calling thread a command queue for the engine object objectId; returns its
	 * thread id (never 0).
	 */
	public static long AttachThread(long objectId)
	{
		CommandQueue q = new CommandQueue();
		q.objectId = objectId;
		q.thread = Thread.currentThread();
		synchronized (threads)
		{
			long id = ++lastThreadId;
			threads.put(id, q);
			return id;
		}
	}

	private static CommandQueue GetQueue(long threadId)
	{
		synchronized (threads)
		{
			return threads.get(threadId);
		}
	}

	/**
	 * Runs the commands queued for threadId (call it on that thread); false once WM_DESTROY has
	 * arrived or the thread is not attached.
	 */
	public static boolean OnThreadLoop(long threadId)
	{
		CommandQueue q = GetQueue(threadId);
		if (q == null)
			return false;
		Command c;
		while ((c = q.queue.poll()) != null)
		{
			if (c.cmd == WM_DESTROY)
			{
				if (c.done != null)
					c.done.countDown();
				return false;
			}
			Execute(q.objectId, c);
		}
		return true;
	}

	private static void Execute(long objectId, Command c)
	{
		try
		{
			c.result = CallCommand(objectId, c.cmd, c.wparam, c.lparam);
		}
		catch (Throwable e)
		{
			FileUtils.AddToLog(e);
		}
		finally
		{
			if (c.done != null)
				c.done.countDown();
		}
	}

	/**
	 * Drops the queue of threadId; commands still queued are not run (their senders are released).
	 */
	public static void DetachThread(long threadId)
	{
		CommandQueue q;
		synchronized (threads)
		{
			q = threads.remove(threadId);
		}
		if (q == null)
			return;
		Command c;
		while ((c = q.queue.poll()) != null)
			if (c.done != null)
				c.done.countDown();
	}

	/**
	 * Queues a command for the thread and returns at once; false if the thread is not attached.
	 */
	public static boolean PostCommand2Thread(long threadId, long cmd, long wparam, long lparam)
	{
		CommandQueue q = GetQueue(threadId);
		if (q == null)
			return false;
		Command c = new Command();
		c.cmd = cmd;
		c.wparam = wparam;
		c.lparam = lparam;
		return q.queue.offer(c);
	}

	/**
	 * Queues a command for the thread and waits until it has run; returns the engine's result
	 * (0 if the thread is not attached). Called on the thread itself, it runs the command at once.
	 */
	public static long SendCommand2Thread(long threadId, long cmd, long wparam, long lparam)
	{
		CommandQueue q = GetQueue(threadId);
		if (q == null)
			return 0;
		Command c = new Command();
		c.cmd = cmd;
		c.wparam = wparam;
		c.lparam = lparam;
		if (q.thread == Thread.currentThread())
		{
			if (cmd != WM_DESTROY)
				Execute(q.objectId, c);
			return c.result;
		}
		c.done = new CountDownLatch(1);
		q.queue.offer(c);
		try
		{
			c.done.await();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		return c.result;
	}

	/**
	 * Engine: executes command cmd on the engine object ID on the calling thread and returns its
	 * result (e.g. CEOSApp.CMD_INITINSTANCE, reporting progress through CEOSApp.OnNotify).
	 */
	public static native long CallCommand(long ID, long cmd, long wparam, long lparam);

	/**
	 * Engine: frees the global reference made by a native CreateGlobalInstance (BlockList).
	 */
	public static native void ReleaseGlobalInstance(long id);

	/**
	 * Engine: the Java object (e.g. a Bitmap) behind a native object handle.
	 */
	public static native Object LongToObject(long handle);

	public static void Sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * A new object of cls made with its no-argument constructor, or null.
	 */
	public static Object CreateInstance(Class<?> cls)
	{
		try
		{
			return cls.getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			FileUtils.AddToLog(e);
			return null;
		}
	}

	//--------------------------------------------------------------------------------
	// Idle callbacks: run every frame (16 ms) on the UI thread until released
	//--------------------------------------------------------------------------------
	private static final ArrayList<ActionCallback> idles = new ArrayList<>();
	private static final Runnable idleRun = new Runnable()
	{
		@Override
		public void run()
		{
			ActionCallback[] list;
			synchronized (idles)
			{
				if (idles.isEmpty())
					return;
				list = idles.toArray(new ActionCallback[0]);
			}
			for (ActionCallback cb : list)
				cb.run();
			rootHandler.Send(this, 16);
		}
	};

	public static void AddGlobalIdle(ActionCallback cb)
	{
		synchronized (idles)
		{
			idles.add(cb);
		}
		rootHandler.removeCallbacks(idleRun);
		rootHandler.Send(idleRun, 16);
	}

	public static void ReleaseGlobalIdle()
	{
		synchronized (idles)
		{
			idles.clear();
		}
		rootHandler.removeCallbacks(idleRun);
	}

	//--------------------------------------------------------------------------------
	// Files
	//--------------------------------------------------------------------------------
	/** Deletes everything in the cache dir. */
	public static void ClearCache()
	{
		if (cachePath != null)
			FileUtils.Clear(new File(cachePath));
	}

	/** Design files the engine reads. */
	public static String[] MaskDesign()
	{
		return new String[]{"*.fhe", "*.pes", "*.dst", "*.exp", "*.jef", "*.vp3", "*.hus", "*.vip", "*.xxx", "*.sew", "*.bmc"};
	}

	/** Design formats the engine writes; the first is the default save format. */
	public static String[] MaskWriteDesign()
	{
		return new String[]{"*.fhe", "*.pes", "*.dst", "*.exp", "*.jef", "*.vp3", "*.hus", "*.vip", "*.xxx", "*.sew"};
	}

	/** Pictures the digitising tools read. */
	public static String[] MaskPicture()
	{
		return new String[]{"*.png", "*.jpg", "*.jpeg", "*.bmp", "*.gif", "*.webp"};
	}

	public static String[] MaskFonts()
	{
		return new String[]{"*.ttf", "*.otf"};
	}

	/** Where the user's designs are: App.defaultPath (DCIM/Belvitor Spark). */
	public static File[] DirDesign()
	{
		return new File[]{new File(App.defaultPath)};
	}

	/** The public picture folders. */
	public static File[] DirPicture()
	{
		return new File[]{
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)};
	}

	/** The system fonts and the fonts installed in the app's data dir. */
	public static File[] DirFonts()
	{
		return new File[]{new File("/system/fonts"),
			new File(contextApp.getApplicationInfo().dataDir, "Fonts")};
	}

	//--------------------------------------------------------------------------------
	// Strings: string resources named by the key; null when there is none
	//--------------------------------------------------------------------------------
	public static String GetString(String resName)
	{
		if (contextApp == null || resName == null)
			return null;
		int id = contextApp.getResources().getIdentifier(resName, "string", contextApp.getPackageName());
		return (id == 0) ? null : contextApp.getResources().getString(id);
	}

	public static String ReadString(String key)
	{
		return GetString(key);
	}

	/** The caption of menu item itemId (the string named itemId). */
	public static String ReadMenuString(String menuId, String itemId)
	{
		return GetString(itemId);
	}

	/** One string per control id (the dialog's caption is the string named like the dialog). */
	public static String[] ReadDialogStrings(String dlgId, String[] ctrlIds)
	{
		if (ctrlIds == null)
			return null;
		String[] s = new String[ctrlIds.length];
		for (int i = 0; i < ctrlIds.length; i++)
			s[i] = GetString(ctrlIds[i]);
		return s;
	}

	//--------------------------------------------------------------------------------
	// INI files
	//--------------------------------------------------------------------------------
	private static File IniFile(String file)
	{
		return new File(contextApp.getFilesDir(), (file == null) ? DEFAULT_INI : file);
	}

	/** section -> (key -> value), in file order; section and key names are kept as written. */
	private static LinkedHashMap<String,LinkedHashMap<String,String>> LoadIni(File f)
	{
		LinkedHashMap<String,LinkedHashMap<String,String>> ini = new LinkedHashMap<>();
		if (!f.exists())
			return ini;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)))
		{
			LinkedHashMap<String,String> sec = null;
			String line;
			while ((line = r.readLine()) != null)
			{
				String t = line.trim();
				if (t.isEmpty() || t.startsWith(";") || t.startsWith("#"))
					continue;
				if (t.startsWith("[") && t.endsWith("]"))
				{
					String name = t.substring(1, t.length() - 1).trim();
					sec = ini.get(name);
					if (sec == null)
						ini.put(name, sec = new LinkedHashMap<>());
				}
				else if (sec != null && t.indexOf('=') > 0)
				{
					int i = t.indexOf('=');
					sec.put(t.substring(0, i).trim(), t.substring(i + 1).trim());
				}
			}
		}
		catch (IOException e)
		{
			FileUtils.AddToLog(e);
		}
		return ini;
	}

	private static <V> V GetIgnoreCase(Map<String,V> map, String key)
	{
		for (Map.Entry<String,V> e : map.entrySet())
			if (e.getKey().equalsIgnoreCase(key))
				return e.getValue();
		return null;
	}

	/** The value of key in section of the ini file (null = app.ini), or null when absent. */
	public static synchronized String ReadIni(String section, String key, String file)
	{
		if (contextApp == null)
			return null;
		LinkedHashMap<String,String> sec = GetIgnoreCase(LoadIni(IniFile(file)), section);
		return (sec == null) ? null : GetIgnoreCase(sec, key);
	}

	/** Writes key=value into section of the ini file (null = app.ini); a null value removes the key. */
	public static synchronized void SaveIni(String section, String key, String value, String file)
	{
		if (contextApp == null)
			return;
		File f = IniFile(file);
		LinkedHashMap<String,LinkedHashMap<String,String>> ini = LoadIni(f);
		LinkedHashMap<String,String> sec = null;
		for (Map.Entry<String,LinkedHashMap<String,String>> e : ini.entrySet())
			if (e.getKey().equalsIgnoreCase(section))
				sec = e.getValue();
		if (sec == null)
			ini.put(section, sec = new LinkedHashMap<>());
		for (Iterator<String> it = sec.keySet().iterator(); it.hasNext();)
			if (it.next().equalsIgnoreCase(key))
				it.remove();
		if (value != null)
			sec.put(key, value);
		f.getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8))
		{
			for (Map.Entry<String,LinkedHashMap<String,String>> e : ini.entrySet())
			{
				w.write("[" + e.getKey() + "]\n");
				for (Map.Entry<String,String> kv : e.getValue().entrySet())
					w.write(kv.getKey() + "=" + kv.getValue() + "\n");
			}
		}
		catch (IOException e)
		{
			FileUtils.AddToLog(e);
		}
	}

	//--------------------------------------------------------------------------------
	// Numbers, screen, views
	//--------------------------------------------------------------------------------
	/** Parses a number typed by the user ("," accepted as decimal point); 0 when it is not one. */
	public static float StringToFloat(String s)
	{
		if (s == null)
			return 0;
		try
		{
			return Float.parseFloat(s.trim().replace(',', '.'));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/** Two decimals at most, at least one: 1.5 -> "1.5", 10 -> "10.0", 0.02 -> "0.02". */
	public static String FloatToString(float f)
	{
		String s = String.format(Locale.US, "%.2f", f);
		while (s.endsWith("0") && s.charAt(s.length() - 2) != '.')
			s = s.substring(0, s.length() - 1);
		return s;
	}

	/** A copy of the display metrics (callers may change it). */
	public static DisplayMetrics GetDisplayMetrcs()
	{
		DisplayMetrics dm = new DisplayMetrics();
		dm.setTo(contextApp.getResources().getDisplayMetrics());
		return dm;
	}

	/** Shows color as the view's background, with black or white text, whichever reads better. */
	public static void SetTextColor(View v, int color)
	{
		v.setBackgroundColor(color);
		if (v instanceof TextView)
		{
			int lum = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
			((TextView) v).setTextColor((lum > 128 || Color.alpha(color) < 128) ? Color.BLACK : Color.WHITE);
		}
	}

	/** Shows or hides the soft keyboard for the current activity's focused view. */
	public static void ShowKeyboard(boolean show)
	{
		Activity a = currentActivity;
		if (a == null)
			return;
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null)
			return;
		View v = a.getCurrentFocus();
		if (v == null)
			v = a.getWindow().getDecorView();
		if (show)
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		else
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** Focuses v and shows the soft keyboard for it. */
	public static void ShowKeyboard(View v)
	{
		v.requestFocus();
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void showFloatingActionButton(FloatingActionButton fab)
	{
		fab.show();
	}

	public static void hideFloatingActionButton(FloatingActionButton fab)
	{
		fab.hide();
	}

	//--------------------------------------------------------------------------------
	// Explorer caches: one per key, kept for the whole run
	//--------------------------------------------------------------------------------
	private static final HashMap<String,CasheFromExplore> caches = new HashMap<>();

	public static synchronized CasheFromExplore CreateCache(String key)
	{
		CasheFromExplore c = caches.get(key);
		if (c == null)
			caches.put(key, c = new CasheFromExplore());
		return c;
	}

	/**
	 * The entries an explorer tab found (result) and their thumbnails (cache).
	 */
	public static class CasheFromExplore
	{
		public final ArrayList<DirEntry>	result = new ArrayList<>();
		public final ImageCache			cache = new ImageCache();

		public void Clear()
		{
			result.clear();
			cache.ClearMemory();
		}
	}

	/**
	 * Thumbnails in memory by name. When it holds more than MAX, entries whose index (self) lies
	 * outside the visible window [first,last] are dropped; Get then returns null and the caller
	 * loads the thumbnail again.
	 */
	public static class ImageCache
	{
		static final int MAX = 300;

		private static class Item
		{
			int self;
			Bitmap bmp;
		}
		private final LinkedHashMap<String,Item> items = new LinkedHashMap<>();

		public synchronized Bitmap Get(int self, String name, int firstIdx, int lastIdx) throws IOException
		{
			if (name == null)
				return null;
			Item it = items.get(name);
			if (it == null || it.bmp == null || it.bmp.isRecycled())
				return null;
			it.self = self;
			return it.bmp;
		}

		public synchronized String Add(String name, int self, int firstIdx, int lastIdx, Bitmap bmp) throws IOException
		{
			if (name == null || bmp == null)
				return null;
			Item it = new Item();
			it.self = self;
			it.bmp = bmp;
			items.remove(name);
			items.put(name, it);
			if (items.size() > MAX)
			{
				for (Iterator<Item> i = items.values().iterator(); i.hasNext() && items.size() > MAX;)
				{
					Item old = i.next();
					if (old != it && (old.self < firstIdx || old.self > lastIdx))
						i.remove();
				}
			}
			return name;
		}

		/** Decodes data (sample = the inSampleSize) and adds the bitmap. */
		public String Add(String name, int self, int firstIdx, int lastIdx, byte[] data, int sample) throws IOException
		{
			if (data == null)
				return null;
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inSampleSize = Math.max(1, sample);
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, o);
			if (bmp == null)
				throw new IOException("Not an image: " + name);
			return Add(name, self, firstIdx, lastIdx, bmp);
		}

		public synchronized void ClearMemory()
		{
			items.clear();
		}

		public synchronized int MemPoolSize()
		{
			return items.size();
		}

		public void Restart()
		{
			ClearMemory();
		}
	}
}
