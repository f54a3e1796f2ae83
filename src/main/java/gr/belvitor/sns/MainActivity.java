/*
 * Runs the app's start-up and navigation. onCreate reads the stored level, lets OnNewIntent take
 * over files shared or opened from other apps, registers the menu callback maps and starts the
 * splash screen. OpenMainMenu then picks what comes next: a shared design opened straight into the
 * view, a shared image sent through the menu to an image converter, autosave recovery, or the menu
 * itself. Each Open* loader waits until CEOSDoc.cuurentView offers an action tool and runs its
 * load inside it. Static fields such as mainActivity, startedByShare and prefs let a later launch
 * pass its file to the running instance. checkNews merges fetched news into a stored file and
 * updates the unread count.
 */
package gr.belvitor.sns;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import gr.belvitor.sns.PanosCode.DataSynchronizedAsyncTask;
import gr.belvitor.sns.PanosCode.Utils;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.CEOSViewActions;
import gr.belvitor.sns.eos.ViewActivity;
import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.design.DesignDirNoTabActivity;
import gr.belvitor.sns.explorer.font.FontDirNoTabActivity;
import gr.belvitor.sns.explorer.image.ImageDirNoTabActivity;
import gr.belvitor.sns.explorer.image.ImagePreview.ImagePreviewDialog2;
import gr.belvitor.sns.splash.SpashActivity;
import gr.belvitor.sns.system_parameter.SettingActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import lib.ExitProgramActivity;
import lib.common.ActionCallback;
import lib.common.CHandler;
import lib.common.IResultFragmentDlg;
import lib.common.MessageBox;
import lib.common.layout.CPanelDialog;
import lib.utils.AGlobals;
import lib.utils.BitmapUtils;
import lib.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ParentFromMainAndViewActivity
{
	/**
	 * Set in onCreate only after OnNewIntent has run. While OnNewIntent runs, a non-null value
	 * therefore means an earlier instance is alive, and that instance receives the shared file.
	 */
	public static MainActivity mainActivity;
	/**
	 * Extension of a non-content URI, recorded by GetContentType. ReadSharedImage swaps it for
	 * .png when it saves a resized copy.
	 */
	String fileExtension;

	public static  final String	SPARK_URL_SERVICE	= "https://embservices.example";
	/**
	 * Shared by all instances and by checkNews. It is assigned in onCreate, so checkNews needs an
	 * onCreate to have run first.
	 */
	static SharedPreferences prefs;
	/**
	 * Unread news count, set by checkNews from the stored file and again after new entries arrive.
	 */
	public static int unreadmsg = 0;
	/**
	 * Notice text from checkNews about remaining offline starts or registration; a successful
	 * fetch clears it.
	 */
	public static String attentionmsg = "";

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("gr.belvitor.sns",0);
		currentLevel = prefs.getInt("LEVEL",0);
		// A true result means this instance has exited, finished or handed its file to the running
		// instance, so nothing below may run for it.
		if (OnNewIntent())
			return;
		mainActivity = this;
		startService(new Intent(this, ServiceExit.class));

		setContentView(R.layout.blank_activity);
		new LogToFile();

		// Each ActionCallback pairs this activity with the name of one of its public methods,
		// adding String.class for those that take a path, so renaming such a method means changing
		// the string here too.
		menuMainMenu.put("setting",new ActionCallback(this,"OpenMenuSetting"));
		menuMainMenu.put("autopanch", new ActionCallback(this, "OpenMenuAutopanch"));
		menuMainMenu.put("photo", new ActionCallback(this, "OpenMenuPhotoStitch"));
		menuMainMenu.put("cross", new ActionCallback(this, "OpenMenuCrossStitch"));
		// With AGlobals.fNoText set, the text entry is left out of the main menu.
		if(!AGlobals.fNoText)
			menuMainMenu.put("text", new ActionCallback(this, "OpenMenuText"));
		menuMainMenu.put("design", new ActionCallback(this, "OpenMenuDesign"));
		menuMainMenu.put("exit", new ActionCallback(this, "Exit"));

		menuImageDir = new HashMap();
		menuImageDir.put("open", new ActionCallback(this, "OpenMainView"));
		// This exit entry is only the initial value: OpenMenuAutopanch, OpenMenuCrossStitch and
		// OpenMenuPhotoStitch each replace it before browsing.
		menuImageDir.put("exit", new ActionCallback(this, "OpenAutopanch", String.class));
		menuImageDir.put("cancel", new ActionCallback(this, "OpenMainMenu"));

		menuDesignDir = new HashMap();
		menuDesignDir.put("open", new ActionCallback(this, "OpenMainView"));
		menuDesignDir.put("exit", new ActionCallback(this, "OpenDesign", String.class));
		menuDesignDir.put("cancel", new ActionCallback(this, "OpenMainMenu"));

		menuFontDir = new HashMap();
		menuFontDir.put("open", new ActionCallback(this, "OpenMainView"));
		menuFontDir.put("exit", new ActionCallback(this, "OpenFont", String.class));
		menuFontDir.put("cancel", new ActionCallback(this, "OpenMainMenu"));

		menuMainView = new HashMap();
		menuMainView.put("exit",new ActionCallback(this,"OpenMainMenu"));
		menuSystemSetting = new HashMap();
		menuSystemSetting.put("exit",new ActionCallback(this,"OpenMainMenu"));

		dialogContainer = findViewById(R.id.dialogContainer);

		OpenSplash();
	}

	String GetContentName (ContentResolver contentResolver,Uri uri)
	{
		// Returns null when the query gives no cursor, no row or no DISPLAY_NAME column. The name is
		// read from the first row.
		try (Cursor returnCursor = contentResolver.query(uri,null,null,null,null)) {
			if (returnCursor == null || !returnCursor.moveToFirst())
				return null;
			int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			if (nameIndex >= 0)
				return returnCursor.getString(nameIndex);
			return null;
		}
	}

	private CPanelDialog dialogContainer;

	/**
	 * For content URIs the type comes from the provider and fileExtension is left as it was.
	 * Otherwise the type is looked up from the lowercased extension of the URI string, so a path
	 * ending in .PNG gives image/png. The result is null for an unknown extension.
	 */
	String GetContentType (ContentResolver contentResolver,Uri uri)
	{
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
			return contentResolver.getType(uri);
		fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		Log.e("---->fileExtension",fileExtension);
		String mimeType = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(fileExtension.toLowerCase());
		Log.e("---->fileExtension",mimeType == null ? "null" : mimeType);
		return mimeType;

	}


		/**
		 * Local path of the file a share or view intent brought in: a cache copy, a file URI path,
		 * or the single entry unpacked from an archive. OpenMainMenu and ReadSharedImage consume
		 * it and set it back to null.
		 */
		String	startPath=null;
	/**
	 * Type of the shared URI. When it is non-null, the image menus use ReadSharedImage instead of
	 * the image browser.
	 */
	String mimeType;
	String link = null;
	/**
	 * Static variant that does not lowercase the extension. It returns null when the URL has no
	 * extension or the extension is unknown.
	 */
	public static String getMimeType (String url)
	{
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return type;
	}

	public void OpenSplash ()
	{
		Intent intent = new Intent(this,SpashActivity.class);
		startActivityForResult(intent,ID_SPLASH);
	}


	/**
	 * Chooses the next screen in this order: a shared non-image file is opened as a design; a
	 * share with no pending file ends the app; an autosave is offered for recovery; otherwise the
	 * menu activity starts.
	 */
	public void OpenMainMenu ()
	{
		CEOSDoc.starViewType = CEOSDoc.START_SELECT;
		if(startPath!=null)
		{
			// A shared image falls through to the menu with startPath still set. This skips
			// autosave recovery, and the image menus later read the path through ReadSharedImage.
			if (mimeType == null ||  !mimeType.contains("image/"))
			{
				final String path  = startPath;
				// startPath is cleared first, so the next OpenMainMenu call, such as the view's
				// exit action, sees no pending file and, with startedByShare set, ends the app.
				startPath = null;
				OpenMainView();
				// The design is opened through a handler after the view starts, and OpenDesign
				// keeps re-posting itself until the view offers an action tool.
				new	CHandler().Send(new Runnable() {
					@Override
					public void run ()
					{
						OpenDesign(path);
					}
				},100);
				return;
			}
		}
		else
		if (startedByShare)
		{
			// A share-started app exits once its file has been consumed or was never obtained,
			// instead of showing the menu.
			Exit();
			return;
		}
		try {

			if (startPath == null) {
				final String autoSavePath = CEOSDoc.GetAutoSave();
				if (autoSavePath != null) {
					String msg = AGlobals.ReadString("IDS_AUTOSAVE_RECOVER").replace("Futura","Spark").replace("%d","1");
					// DoModal returning 1 means recover, and the autosave path is then opened like
					// a shared design. Any other answer discards the autosave through endAutoSave.
					if(new MessageBox(msg, null, 4).DoModal() == 1) {
						OpenMainView();
						new CHandler().Send(new Runnable() {
							@Override
							public void run() {
								OpenDesign(autoSavePath);
							}
						},100);
						return;
					}else
						CEOSDoc.endAutoSave();
				}
			}
			Intent intent = new Intent(this,MenuActivity.class);
			startActivityForResult(intent,ID_MENU);
		} catch (Exception e) {
			FileUtils.AddToLog(e);
			// On failure the back handler runs, and it calls Exit.
			onBackPressed();
		}
	}

	/**
	 * Consumes startPath, opens an empty view and, for image types only, previews the image after
	 * a handler delay. actionCallback receives the path to load, either a resized PNG copy or the
	 * original. For non-image types, or when the dimensions cannot be read, the callback never
	 * runs.
	 */
	void ReadSharedImage (final ActionCallback actionCallback)
	{
		final String path  = startPath;
		startPath = null;
		OpenMainView();
		if(mimeType== null ||  !mimeType.contains("image/"))
			return;
		new CHandler().Send(new Runnable() {
			@Override
			public void run ()
			{
				String url = path;
				DirEntry entry = new DirEntry();

				try {
					Point size = BitmapUtils.Dimensions(path);
					entry.img.width = size.x;
					entry.img.height = size.y;
					entry.title = path;
					entry.img.url = path;
				} catch (IOException e) {
					FileUtils.AddToLog(e);
					return;
				}
					// Only result 1 from the preview leads to resizing; any other result passes
					// the original path unchanged.
					if(new ImagePreviewDialog2(AGlobals.currentActivity,entry).DoModal()==1)
				{
					// fitWidth is what CEOSDoc.CalcSizeDesignFromHoop returns for the image size
					// multiplied by 1000/378, and scale turns it back into a percent of the image
					// width. Width 1000 with fitWidth 2000 gives scale (int)(2000*37.8/1000) = 75,
					// so w = 750 and h keeps the aspect ratio.
					int fitWidth = (int) CEOSDoc.CalcSizeDesignFromHoop((int)(entry.img.width*1000.0/378.0),(int)(entry.img.height*1000.0/378.0)).m_cx;
					// scale in percent of the original image width
					int scale = (int)(fitWidth*378.0/10.0/entry.img.width);
					float h = entry.img.height;
					float w = entry.img.width;
					// At a scale of 99 or more the image keeps its full size; only smaller fits
					// shrink it.
					if(scale<99) {
						float ratio = (float)entry.img.height/entry.img.width;
						w= (float)entry.img.width*scale / 100F;
						h = ratio*w;
					}
					Bitmap b = null;
					try {
						 b = BitmapUtils.Load(entry.img.url, 1);

						 url = entry.img.url;
						Bitmap s = BitmapUtils.ResizeBitmap(b,(int)w,(int)h);
						// The resized copy is saved next to the original, with the extension
						// recorded by GetContentType replaced by .png.
						url = url.replace("."+ fileExtension,".png");
						BitmapUtils.Save(url,s);
						b.recycle();
						s.recycle();
					}catch(Exception e)
					{
						// Any failure while loading, resizing or saving passes the original path
						// instead of the PNG copy.
						url = entry.img.url;
						FileUtils.AddToLog(e);
					}
				}
				actionCallback.run(url);
			}
		},100);

	}

	/**
	 * A shared image goes straight to ReadSharedImage. Otherwise the image browser opens with its
	 * exit action pointed at OpenAutopanch, because menuImageDir is shared by the three image
	 * menus and the last one opened decides the target.
	 */
	public void OpenMenuAutopanch ()
	{

		if(mimeType != null)
		{
			ReadSharedImage(new ActionCallback(this, "OpenAutopanch", String.class));
		}
		else try {
			menuImageDir.put("exit", new ActionCallback(this, "OpenAutopanch", String.class));
			Intent intent = new Intent(this, ImageDirNoTabActivity.class);
			startActivityForResult(intent, ID_LOAD_AUTOPANCH);
		} catch (Exception e)
		{
			FileUtils.AddToLog(e);
			OpenMainMenu();
		}
	}

	/**
	 * Same flow as OpenMenuAutopanch, with OpenCrossStitch as the target and ID_LOAD_CROSS as the
	 * request code.
	 */
	public void OpenMenuCrossStitch ()
	{

		if(mimeType != null)
		{
			ReadSharedImage(new ActionCallback(this,"OpenCrossStitch",String.class));
		}
		else try {
			menuImageDir.put("exit", new ActionCallback(this, "OpenCrossStitch", String.class));
			Intent intent = new Intent(this, ImageDirNoTabActivity.class);
			startActivityForResult(intent, ID_LOAD_CROSS);
		} catch (Exception e)
		{
			FileUtils.AddToLog(e);
			OpenMainMenu();
		}
	}

		/**
		 * Same flow as OpenMenuAutopanch, with OpenPhotoStitch as the target and ID_LOAD_PHOTO as
		 * the request code.
		 */
		public void OpenMenuPhotoStitch ()
		{

			if(mimeType != null)
			{
				ReadSharedImage(new ActionCallback(this, "OpenPhotoStitch", String.class));
			}
			else try {
				menuImageDir.put("exit", new ActionCallback(this, "OpenPhotoStitch", String.class));
				Intent intent = new Intent(this, ImageDirNoTabActivity.class);
				startActivityForResult(intent, ID_LOAD_PHOTO);
			} catch (Exception e)
			{
				FileUtils.AddToLog(e);
				OpenMainMenu();
			}
		}


	public void OpenMenuSetting ()
	{
		// A non-null SettingActivity.activity means a setting screen is already open, so a second
		// one is not started.
		if(SettingActivity.activity!=null)
			return;
		try {

			Intent intent = new Intent(this,SettingActivity.class);
			startActivityForResult(intent,ID_LOAD_SETTING);
		} catch (Exception e)
		{
			FileUtils.AddToLog(e);
			OpenMainMenu();
		}
	}
	public void OpenMenuDesign ()
	{
		try {

			Intent intent = new Intent(this,DesignDirNoTabActivity.class);
			startActivityForResult(intent,ID_LOAD_DESIGN);
		} catch (Exception e)
		{
			FileUtils.AddToLog(e);
			OpenMainMenu();
		}

	}

	public void OpenMenuText ()
	{

		// Painting of the current view is locked while the font browser starts and unlocked
		// afterwards. A launch exception is swallowed so the unlock still runs.
		if (CEOSDoc.cuurentView != null)
			CEOSDoc.cuurentView.LockPaint(true);
		try
		{
			Intent intent = new Intent(this,FontDirNoTabActivity.class);
			startActivityForResult(intent,ID_LOAD_TEXT);
		} catch (Exception e)
		{
		}

		if (CEOSDoc.cuurentView != null)
			CEOSDoc.cuurentView.LockPaint(false);
	}

	public void OpenMainView ()
	{
		try {
			// A fresh document is created under the MenuActivity.syncNewDocument lock before the
			// view starts. FLAG_ACTIVITY_REORDER_TO_FRONT brings a running ViewActivity forward
			// instead of stacking another, and failures fall back to OpenMainMenu.
			synchronized (MenuActivity.syncNewDocument) {
				CEOSDoc.NewDocument();
			}
			Intent intent = new Intent(this,ViewActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent,ID_MAIN_VIEW);
		} catch (Exception e)
		{
			FileUtils.AddToLog(e);
			OpenMainMenu();
		}
	}

	public  void	OpenFont (String name)
	{

	}

	/**
	 * Loads only once the current view offers an action tool: the bitmap is then loaded inside the
	 * tool's Run and passed to CEOSDoc.OnRunCrossStitch. Without a tool, the method is sent again
	 * through AGlobals.rootHandler with the argument 100 and retries, with no limit on attempts.
	 */
	public void OpenCrossStitch (final String name)
	{
		CEOSViewActions a = CEOSDoc.cuurentView != null ? CEOSDoc.cuurentView.GetActionTool()
				: null;
		if (a != null)
		{
			a.Run(new Runnable() {
				@Override
				public void run ()
				{
					Bitmap b = null;
					try {
						CEOSDoc.cuurentView.Invalidate();
						b = BitmapUtils.Load(name,1);
					} catch (Exception e)
					{
						FileUtils.AddToLog(e);
					}
					// A load failure is only logged, and with no bitmap the conversion is skipped.
					if (b != null)
						CEOSDoc.OnRunCrossStitch(b);
				}
			});
		}
		else
			AGlobals.rootHandler.Send(new Runnable() {
				@Override
				public void run ()
				{
					if (CEOSDoc.cuurentView != null)
						CEOSDoc.cuurentView.Invalidate();
					OpenCrossStitch(name);
				}
			},100);

	}

		/**
		 * Same waiting scheme as OpenCrossStitch, ending in CEOSDoc.OnRunPhotoStitch.
		 */
		public void OpenPhotoStitch (final String name)
		{
			CEOSViewActions a = CEOSDoc.cuurentView != null ? CEOSDoc.cuurentView.GetActionTool()
					: null;
			if (a != null)
			{
				a.Run(new Runnable() {
					@Override
					public void run ()
					{
						Bitmap b = null;
						try {
							CEOSDoc.cuurentView.Invalidate();
							b = BitmapUtils.Load(name,1);
						} catch (Exception e)
						{
							FileUtils.AddToLog(e);
						}
						if (b != null)
							CEOSDoc.OnRunPhotoStitch(b);
					}
				});
			}
			else
				AGlobals.rootHandler.Send(new Runnable() {
					@Override
					public void run ()
					{
						if (CEOSDoc.cuurentView != null)
							CEOSDoc.cuurentView.Invalidate();
						OpenPhotoStitch(name);
					}
				},100);

		}

	/**
	 * Same waiting scheme as OpenCrossStitch, ending in CEOSDoc.OnRunAutopanch.
	 */
	public void OpenAutopanch (final String name)
	{
		CEOSViewActions a = CEOSDoc.cuurentView != null ? CEOSDoc.cuurentView.GetActionTool()
				: null;
		if (a != null)
		{
			a.Run(new Runnable() {
				@Override
						public void run ()
				{
					Bitmap b = null;
					try {
						CEOSDoc.cuurentView.Invalidate();
						b = BitmapUtils.Load(name,1);
					} catch (Exception e)
					{
						FileUtils.AddToLog(e);
					}
					if (b != null)
						CEOSDoc.OnRunAutopanch(b);
				}
			});
		}
		else
			AGlobals.rootHandler.Send(new Runnable() {
				@Override
				public void run ()
				{
					if (CEOSDoc.cuurentView != null)
						CEOSDoc.cuurentView.Invalidate();
					OpenAutopanch(name);
				}
			},100);

	}

	/**
	 * Same waiting scheme, but CEOSDoc.OnOpenDocument takes the path itself. Shared designs and
	 * autosave recovery come through here.
	 */
	public void OpenDesign (final String name)
	{
		CEOSViewActions a = CEOSDoc.cuurentView != null ? CEOSDoc.cuurentView.GetActionTool()
				: null;
		if (a != null)
		{
			a.Run(new Runnable() {
				@Override
				public void run ()
				{
					if (CEOSDoc.cuurentView != null)
						CEOSDoc.cuurentView.Invalidate();
					CEOSDoc.OnOpenDocument(name);
				}
			});
		}
		else
			AGlobals.rootHandler.Send(new Runnable() {
				@Override
				public void run ()
				{
					if (CEOSDoc.cuurentView != null)
						CEOSDoc.cuurentView.Invalidate();
					OpenDesign(name);
				}
			},100);

	}


	public	void	Exit ()
	{

		// Clears the cache and stops the service before finishing, then hands over to
		// ExitProgramActivity.exitApplication.
		AGlobals.ClearCache();
		App.getInstance().StopService();
		finish();
		ExitProgramActivity.exitApplication(MainActivity.this);
	}

	@Override
	protected void onActivityResult (int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public void onBackPressed ()
	{
		// Back on this activity always exits the app instead of returning to an earlier screen.
		Exit();
	}

	@Override
	public void onDestroy ()
	{
		super.onDestroy();
	}

	@Override
	public void finish ()
	{
		super.finish();
	}

	@Override
	protected void onPause ()
	{
		super.onPause();
	}

	@Override
	protected void onResume ()
	{
		super.onResume();
		// Done once per install, at the first start that is not a share (the shared file's copy lies
		// in the cache). The flag is written even when clearing throws, so clearing is never retried.
		// commit() writes it before returning.
		if(prefs.getBoolean("firstrun", true) && !startedByShare) {
			 File cacheDir;
			File dataDir = new File(AGlobals.contextApp.getApplicationInfo().dataDir);
			cacheDir = getCacheDir();
			File baseCacheDir = getBaseContext().getCacheDir();
			File filesDir = getBaseContext().getFilesDir();
			try {
				if (cacheDir != null) {
					FileUtils.Clear(cacheDir);
				}
				FileUtils.Clear(dataDir);
				if (baseCacheDir != null) {
					FileUtils.Clear(baseCacheDir);
				}
				if (filesDir != null) {
					FileUtils.Clear(filesDir);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


			 // set to FALSE
			prefs.edit().putBoolean("firstrun", false).commit();
		}
	}

	/**
	 * Returns true when this instance must stop in onCreate. For VIEW and SEND intents without a
	 * text type it turns the URI into startPath: content URIs are copied into the cache under the
	 * provider's file name, and file URIs use their path. SEND takes its URI from EXTRA_STREAM and
	 * treats anything not starting with file: as content.
	 */
	private boolean OnNewIntent () {
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		ContentResolver r = getContentResolver();
		Uri uri = null;
		String scheme;
		if (action != null && (action.compareTo(Intent.ACTION_VIEW) == 0 || action.compareTo(Intent.ACTION_SEND) == 0)) {
			startedByShare = true;
			boolean isText = type != null && type.startsWith("text/");
			if (!isText) {
				if (action.compareTo(Intent.ACTION_VIEW) == 0) {
					scheme = intent.getScheme();
					uri = intent.getData();
				} else {
					uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
					if(uri != null && !uri.toString().startsWith("file:"))
						scheme = ContentResolver.SCHEME_CONTENT;
					else
						scheme = ContentResolver.SCHEME_FILE;
				}

				if (uri != null) {
					Log.e("uri = ", uri.toString());
					mimeType = GetContentType(r, uri);
					Log.e("mimetype", mimeType == null ? "null" : mimeType);

					Log.e("SCHEME_CONTENT",ContentResolver.SCHEME_CONTENT);
					// copy the shared content into the cache directory
					if (scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
						String contentname = GetContentName(r, uri);
						// keep only the file name part of the provider supplied name
						String path = getCacheDir() + "/" + (contentname == null ? null : new File(contentname).getName());
						try (InputStream inputStream = r.openInputStream(uri);
							 OutputStream outputStream = new FileOutputStream(new File(path))) {
							byte[] buffer = new byte[1024];
							int length;
							while ((length = inputStream.read(buffer)) != -1) {
								outputStream.write(buffer, 0, length);
							}
							// startPath is set only after the whole stream is copied. A failed
							// copy leaves it null, and the share is then treated as empty below.
							startPath = path;
						} catch (FileNotFoundException e) {
							FileUtils.AddToLog(e);
						} catch (IOException e) {
							FileUtils.AddToLog(e);
						}
					} else if (scheme.compareTo("file") == 0) {
						startPath = uri.getPath();
					}
				}
			}
		}

		// A share that yielded no file ends the app when no instance is running. With one running,
		// false is returned and onCreate continues, replacing mainActivity with this instance.
		if (action != null && (action.compareTo(Intent.ACTION_VIEW) == 0 || action.compareTo(Intent.ACTION_SEND) == 0) && startPath == null) {
			if (MainActivity.mainActivity == null) {
				Exit();
				return true;
			}
		} else if (startPath != null) {
			ArrayList<String> contents = new ArrayList<>();
			try {
				File tempDir = null;
				// The file must hold design or picture entries; if both ReadZip calls return 0, or
				// no temp directory can be made, the launch is abandoned. Because || binds after
				// &&, the temp directory is created only when a ReadZip call returns nonzero.
				if (FileUtils.ReadZip(new File(startPath), AGlobals.MaskDesign(), contents) == 0
						&& FileUtils.ReadZip(new File(startPath), AGlobals.MaskPicture(), contents) == 0
						|| (tempDir = FileUtils.CreateTempDir(getCacheDir(), "Temp")) == null) {
					if (MainActivity.mainActivity == null) {
						Exit();
					} else
						finish();
					startPath = null;
					mimeType = null;
					return true;
				}
				// An archive with exactly one matching entry is unpacked and startPath becomes
				// contents.get(0). With several entries, or after an IOException, startPath stays
				// the file itself.
				if (contents.size() == 1)
				{
					FileUtils.UnZip(new File(startPath),tempDir ,contents);
					startPath = contents.get(0);
				}
			} catch (IOException e) {
			}

			// A running instance takes over: this one finishes, the file state is copied across,
			// an open view or menu is closed, and the running instance re-enters OpenMainMenu.
			if (MainActivity.mainActivity != null) {
				finish();
				MainActivity.mainActivity.startPath = this.startPath;
				MainActivity.mainActivity.mimeType = this.mimeType;
				MainActivity.mainActivity.startedByShare = this.startedByShare;

				if (ViewActivity.instance != null)
					ViewActivity.instance.FireClose();

				else if (MenuActivity.instance != null)
					MenuActivity.instance.finish();

				MainActivity.mainActivity.OpenMainMenu();
				return true;
			}

		}
		return false;
	}
	@Override
	protected void onStop ()
	{
		super.onStop();
	}

	@Override
	public void DialogHide ()
	{
		// Only a fragment recorded by showFragment in dialogContainer is hidden. It stays
		// recorded, so CloseDialog can still dismiss it.
		if(dialog==null)
			return;
		dialogContainer.Hide();

	}

	private Fragment				dialog			= null;

	/** A fragment shown in dialogContainer is the panel that DialogHide and CloseDialog close. */
	@Override
	public void showFragment (Fragment fragment,int containerId,Bundle args)
	{
		super.showFragment(fragment,containerId,args);
		if(containerId==R.id.dialogContainer)
			dialog = fragment;
	}

	@Override
	public void CloseDialog ()
	{
		// The result runnable is taken before dismissing, and dialog is cleared even if
		// dismissFragment throws. onClose is then posted 500 ms later on a Handler bound to the
		// calling thread's looper.
		if(dialog==null)
			return;

		Runnable onClose = null;
		if(dialog instanceof IResultFragmentDlg)
		{

			onClose = ((IResultFragmentDlg)dialog).GetResult();
		}


		try
		{
			dismissFragment(dialog);
			dialog = null;
		} catch (Exception e)
		{
			dialog = null;
		}

		if(onClose!=null) // run after dialog has closed
			new Handler().postDelayed(onClose, 500);

	}

//region ----------LEVEL----

	 public static boolean startedByShare = false;

	 /**
	  * Read from the LEVEL preference in onCreate; checkNews sets it to 0 when the offline start
	  * count reaches 0.
	  */
	 public static int currentLevel;

	public static final String LEVEL_START = "start";
	public static final String LEVEL_DIGITIGER = "digitiser";
	public static final String LEVEL_LETTERING = "lettering";
	public static final String LEVEL_EDITOR = "editor";
//endregion

	public static void checkNews(final Activity self){

		// Passed to DataSynchronizedAsyncTask as its data argument.
		String[] data = new String[] {"NEWS"};

		//Permission is not granted
		if (ContextCompat.checkSelfPermission(self, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			return ;
		}
		// Permission has already been granted.

		//reads the stored news file and counts the unread entries
		int oldunread = 0;
		// Entries whose isread is false are counted into unreadmsg. A missing isread throws
		// JSONException, which leaves unreadmsg as it was.
		final boolean filePresent = Utils.isFilePresent(self,"news.json");
		final String value = filePresent ? Utils.readFile(self, "news.json") : "[]";
		if(filePresent){
			try {
				JSONArray arr = new JSONArray(value);
				if (arr.length()>0) {
					// Check for unread values
					for (int i = 0; i < arr.length(); i++) {
						JSONObject unread = arr.getJSONObject(i);
						if (!unread.getBoolean("isread")) {
							oldunread++;
						}
					}
					unreadmsg = oldunread;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		//Replaces empty string with []
		final String value2 = !value.isEmpty() ? value : "[]";

		// value2 keeps the stored text for the callback, whose own value parameter is the fetched
		// reply. offlineEntriesStr is read now, so each run counts down from the value stored
		// before the task started.
		final int unreadexisting = oldunread;
		final String offlineEntriesStr = prefs.getString("OFFLINE_ENTRIES", "50");
		DataSynchronizedAsyncTask task = new DataSynchronizedAsyncTask(self, data, new DataSynchronizedAsyncTask.TaskCompleted() {

			private String getString(int id){
				return self.getResources().getString(id);
			}

			@Override
			public  void status(String value) {

				// A reply equal to the checknews string is ignored; any other reply is either a
				// FAILED code or the fetched JSON array.
				if(!value.equals(getString(R.string.checknews))) {

					if (value.startsWith("FAILED")) {

						if (value.equals("FAILED_NETWORK_ERROR")) {
							// Each network failure spends one offline start and never goes below
							// 0: a stored 50 becomes 49. From 9 down a remaining-count notice is
							// set, and at 0 the level drops to 0.
							int offlineEntries = Integer.parseInt(offlineEntriesStr);
							offlineEntries--;

							if(offlineEntries<0){offlineEntries=0;}

							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("OFFLINE_ENTRIES", String.valueOf(offlineEntries));
							editor.commit();

							if(offlineEntries<10){
								attentionmsg = String.format(getString(R.string.remainingEntries),String.valueOf(offlineEntries));
							}

							if(offlineEntries==0){currentLevel = 0;}

						}
						if (value.equals("FAILED_MACHINEID_NOT_FOUND")) {
							SharedPreferences.Editor editor = prefs.edit();
							// An unknown machine id clears the stored activation code and sets a
							// registration notice.
							editor.putString("ACTIVATION_CODE","");
							editor.commit();

							attentionmsg = getString(R.string.registermsg);
						}
					}else{
						// A successful fetch resets the offline count to OFFLINE_ENTRIES_TYPE,
						// defaulting to 50, when the two differ, and clears the notice.
						if(!offlineEntriesStr.equals(prefs.getString("OFFLINE_ENTRIES_TYPE","50"))) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("OFFLINE_ENTRIES", prefs.getString("OFFLINE_ENTRIES_TYPE","50"));
							editor.commit();
							attentionmsg = "";
						}

						try {
							int recentEntries =10;
							int id;
							int count = 0;
							boolean exists = false;
							JSONArray newarr = new JSONArray(value);
							JSONArray oldarr = new JSONArray(value2);

							int newd_arr_len = newarr.length();

							//collects the received entries that are not stored yet
							if (newd_arr_len>0){
								JSONArray newd_arr = new JSONArray();
								int old_arr_len = oldarr.length();
								// An entry is new when no stored entry has the same id. New
								// entries get isread false and count towards unreadmsg.
								for (int i = 0;i <newd_arr_len; i++){
									exists = false;

									JSONObject new_item = newarr.getJSONObject(i);
									id = new_item.getInt("id");
									for (int j=0;j <old_arr_len; j++){
										JSONObject old_item = oldarr.getJSONObject(j);
										if(old_item.getInt("id")==id){
											exists = true;
											break;
										}
									}

									if(!exists) {
										new_item.put("isread",false);
										count++;
										newd_arr.put(new_item);
									}

								}

								unreadmsg = unreadexisting + count;
								// news.json is rewritten only when something is new: new entries
								// come first, then stored ones until the list holds recentEntries
								// items. 3 new and 12 stored keep 3 + 7 = 10, while 12 new keep
								// all 12 and no stored ones.
								if(newd_arr.length()>0) {
									// append the stored entries while fewer than recentEntries are kept
									for (int index = 0; index < old_arr_len; index++) {
										JSONObject old_item = oldarr.getJSONObject(index);
										if (newd_arr.length() < recentEntries)
											newd_arr.put(old_item);
									}
									Utils.createFile(self, "news.json", String.valueOf(newd_arr));
									}
							};
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}
		});
		// Runs on the thread pool, passing the device id from Utils.getID and the default language
		// code as task parameters.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {Utils.getID(self), Locale.getDefault().getLanguage()});

	}

}
