package gr.belvitor.sns;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import gr.belvitor.sns.wifi.FragmentSyncAll2;
import lib.common.AActivity;
import lib.common.ActionCallback;

/**
 * The main menu (home). One button per entry of MainActivity.mainActivity.menuMainMenu; a button
 * runs its entry, which opens the chosen screen from MainActivity, and the menu closes, since
 * every way back (cancel, the editor's exit, the settings' Home and Back) opens a new menu. Back
 * runs the "exit" entry. The menu shows MainActivity.attentionmsg and the count of unread news (MainActivity.unreadmsg).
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

	@Override
	public void onResume()
	{
		super.onResume();
		// both are written by MainActivity.checkNews, possibly after the menu opened
		TextView tv = (TextView) findViewById(R.id.idAttention);
		tv.setText(MainActivity.attentionmsg);
		tv.setVisibility(MainActivity.attentionmsg != null && MainActivity.attentionmsg.length() > 0 ? View.VISIBLE : View.GONE);
		tv = (TextView) findViewById(R.id.idUnread);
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
