package gr.belvitor.sns;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import gr.belvitor.sns.wifi.FragmentSyncAll2;
import gr.belvitor.sns.PanosCode.NotificationActivity;
import gr.belvitor.sns.PanosCode.RegisterActivity;
import gr.belvitor.sns.PanosCode.ShoppingActivity;
import lib.common.AActivity;
import lib.common.ActionCallback;

/**
 * The main menu (home). One button per entry of MainActivity.mainActivity.menuMainMenu; a button
 * runs its entry, which opens the chosen screen from MainActivity, and the menu closes, since
 * every way back (cancel, the editor's exit, the settings' Home and Back) opens a new menu. Back
 * runs the "exit" entry. The menu shows MainActivity.attentionmsg and the count of unread news (MainActivity.unreadmsg).
 * The news, register, shop and tutorials screens are the menu's own: it opens them for their result
 * and stays below them; what they hand back goes on (onActivityResult).
 * It is not a ParentFromMainAndViewActivity: the choosers then take MainActivity's maps.
 */
public class MenuActivity extends AActivity
{
	/** Lock around CEOSDoc.NewDocument, shared with MainActivity. */
	public static final Object	syncNewDocument = new Object();
	public static MenuActivity	instance = null;

	static final String[]	keys = {"design", "autopanch", "photo", "cross", "text", "setting", "exit"};
	static final int[]		ids = {R.id.idMenuDesign, R.id.idMenuAutopanch, R.id.idMenuPhoto, R.id.idMenuCross,
									R.id.idMenuText, R.id.idMenuSetting, R.id.idMenuExit};
	static final Class<?>[]	screens = {NotificationActivity.class, RegisterActivity.class, ShoppingActivity.class, CWebActivity.class};
	static final int[]		screenIds = {R.id.idMenuNews, R.id.idMenuRegister, R.id.idMenuShop, R.id.idMenuTutorials};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_menu);
		for (int i = 0; i < keys.length; i++)
		{
			final String key = keys[i];
			View button = findViewById(ids[i]);
			if (!MainActivity.mainActivity.menuMainMenu.containsKey(key))
				button.setVisibility(View.GONE);
			else
				button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						OnMenu(key);
					}
				});
		}
		for (int i = 0; i < screens.length; i++)
		{
			final Intent intent = new Intent(this, screens[i]);
			final int request = i;
			findViewById(screenIds[i]).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startActivityForResult(intent, request);
				}
			});
		}
		findViewById(R.id.idMenuSync).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				OpenPanel(new FragmentSyncAll2(App.defaultPath, new ActionCallback(MainActivity.mainActivity, "OpenMainMenu")));
			}
		});
		findViewById(R.id.idMenuCard).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActionCallback back = new ActionCallback(MainActivity.mainActivity, "OpenMainMenu");
				OpenPanel(new FragmentCard(back, back));
			}
		});
	}

	/** Closes the menu and shows the panel in MainActivity's panel container; the panel's result reopens the menu. */
	void OpenPanel(Fragment panel)
	{
		finish();
		MainActivity.mainActivity.showFragment(panel, R.id.dialogContainer, null);
	}

	/**
	 * The news list's unread count goes to MainActivity.unreadmsg (shown on resume); a registration's
	 * ACTIVATION_CODE and OFFLINE_ENTRIES go to the prefs MainActivity.checkNews reads.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null)
			return;
		if (data.hasExtra("UNREAD"))
			MainActivity.unreadmsg = data.getIntExtra("UNREAD", 0);
		SharedPreferences.Editor editor = getSharedPreferences("gr.belvitor.sns", 0).edit();
		for (String key : new String[]{"ACTIVATION_CODE", "OFFLINE_ENTRIES"})
			if (data.hasExtra(key))
				editor.putString(key, data.getStringExtra(key));
		editor.commit();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// both are written by MainActivity.checkNews, possibly after the menu opened
		TextView tv = findViewById(R.id.idAttention);
		tv.setText(MainActivity.attentionmsg);
		tv.setVisibility(MainActivity.attentionmsg != null && MainActivity.attentionmsg.length() > 0 ? View.VISIBLE : View.GONE);
		tv = findViewById(R.id.idUnread);
		tv.setText(getString(R.string.home_view_unread, MainActivity.unreadmsg));
		tv.setVisibility(MainActivity.unreadmsg > 0 ? View.VISIBLE : View.GONE);
	}

	public void OnMenu(String key)
	{
		ActionCallback action = MainActivity.mainActivity.menuMainMenu.get(key);
		finish();
		action.run();
	}

	@Override
	public void onBackPressed()
	{
		OnMenu("exit");
	}

	@Override
	protected void onDestroy()
	{
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
}
