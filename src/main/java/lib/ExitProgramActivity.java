package lib;

import android.app.Activity;

import java.util.ArrayList;

import lib.utils.AGlobals;

/**
 * Ends the whole application: finishes every activity still alive (the caller's last, together
 * with those below it in its task). The process itself is left to the system.
 */
public class ExitProgramActivity
{
	public static void exitApplication(Activity activity)
	{
		for (Activity a : new ArrayList<>(AGlobals.CActivityCallback.activities))
			if (a != activity && !a.isFinishing())
				a.finish();
		if (activity != null)
			activity.finishAffinity();
	}
}
