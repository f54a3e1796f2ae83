package lib;

import android.app.Activity;

import java.util.ArrayList;

import lib.utils.AGlobals;

/**
 * Ends the whole application: finishes every activity still alive (the caller's last, together
 * with those below it in its task), then ends the process, so a new start begins afresh.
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
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
