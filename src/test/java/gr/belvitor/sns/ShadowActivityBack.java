package gr.belvitor.sns;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host fix: Robolectric's Activity.onBackPressed marks the activity finished without calling its
 * finish(); Android's ends in finish() (through finishAfterTransition), so an activity's own finish()
 * runs, as the app's screens expect (AActivity.finish runs onexit, ViewActivity.finish ends autosave).
 */
@Implements(Activity.class)
public class ShadowActivityBack extends ShadowActivity {
	@Implementation
	protected void onBackPressed() {
		realActivity.finish();
	}
}
