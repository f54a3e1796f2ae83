package gr.belvitor.sns.splash;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import gr.belvitor.sns.MainActivity;
import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSApp;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.DialogFabric.FabricDlgFragment;

import lib.common.AActivity;
import lib.common.CObject;
import lib.utils.AGlobals;

/**
 * Splash screen shown while CEOSApp runs CMD_INITINSTANCE. The progress view gets its
 * notifications and closes the splash when they report completion.
 */
public class SpashActivity extends AActivity {
	public static SpashActivity instance = null;
	SplashProgress progress = null;
	
	
	boolean splashRun = true;
	boolean splashPause = false;          
	boolean stopPending = false;
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		try {
			// Read before super.onCreate. If MainActivity or its map is not ready, the exception
			// is swallowed and onexit keeps its current value.
			onexit = MainActivity.mainActivity.menuDesignDir.get("cancel");
		} catch (Exception e) {}
		super.onCreate (savedInstanceState);
		instance = this;
		setContentView (R.layout.activity_spash);
		progress = findViewById(R.id.spashprogress);
		CEOSApp app = (CEOSApp)CObject.CreateInstance(CEOSApp.class);
		if (app!=null) {
			try {
				app.start();
				app.SetNotifyObject(progress);
				// The init command is posted from a separate thread, so onCreate can return while
				// CEOSApp works.
				new Thread() {
					public void run() {
						app.PostCommand(CEOSApp.CMD_INITINSTANCE, 0, 0);
					}
				}.start();
				
				Thread.sleep(500);
				MainActivity.checkNews(this);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
	}

	@Override
	protected void onPause() {
		splashPause = true;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// After a pause and resume while the splash is still running, StopSplash is tried again
		// only when init reported completion while paused (stopPending).
		if(splashRun && splashPause){
			splashPause = false;
			if (stopPending)
				StopSplash();
		}
	}
	
	public void StopSplash(){
		// Closes only when not paused and a current activity exists, or when already stopped.
		// Otherwise it just records stopPending.
		if((splashPause == false && AGlobals.currentActivity!= null) || splashRun == false){
			splashRun = false;
			FabricDlgFragment.InitFabric();
			CEOSApp.instance.SetNotifyObject(null);
			boolean bWritable = false;
			if(AGlobals.contextApp!= null){
				if (ContextCompat.checkSelfPermission(AGlobals.contextApp, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
					bWritable = true;
			}
			// Icons are extracted from the assets only when WRITE_EXTERNAL_STORAGE is not granted.
			if(!bWritable)
				CEOSDoc.ExtractAssetsLibIcons();
			
			CEOSApp.instance.stop();
			finish();
			if (onexit != null){
				onexit = null;
			}
		} else {
			stopPending = true;
		}
	}
	
	/**
	 * Back is ignored, so the user cannot leave the splash early.
	 */
	@Override
	public void onBackPressed() {
		//nothing
	}
	
}
