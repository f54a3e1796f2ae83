/*
 * Hosts the system-parameter screen. onCreate inflates a SystemParameter view and initialises it.
 * The Home button and the back key both lead to finish. finish saves the view's switches through
 * view.Finish, runs the menu's exit callback and clears the static activity reference.
 */
package gr.belvitor.sns.system_parameter;

import android.os.Bundle;
import android.view.View;

import gr.belvitor.sns.MainActivity;
import gr.belvitor.sns.R;

import lib.OrientActivity;
import lib.common.ActionCallback;
import lib.common.button.CMenuButton;
import lib.utils.AGlobals;

public class SettingActivity extends OrientActivity{
	public static SettingActivity  activity = null;
	SystemParameter view;
	 protected ActionCallback onexit = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SetParent(AGlobals.currentActivity);
		activity = this;
		onexit = MainActivity.mainActivity.menuSystemSetting.get("exit");
		super.onCreate (savedInstanceState);
		view = (SystemParameter) View.inflate(this, R.layout.activity_system_parameters2, null);
		view.Init();
		setContentView(view);
		
		CMenuButton cm = this.findViewById(R.id.idHome);
		cm.SetCallback(this, "OnHome");
	}
	
	public void OnHome(){
		finish();
	}

	@Override
	public void finish () {
		view.Finish();
		super.finish ();
		// onexit is cleared after it runs, so a repeated finish does not run the exit callback a
		// second time.
		if (onexit != null){
			onexit.run ();
			onexit = null;
		}
		activity = null;
	}
	
	
	
	@Override
	protected void onDestroy () {
		super.onDestroy ();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

}
