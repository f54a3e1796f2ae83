package lib.common;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import lib.utils.AGlobals;

/**
 * Base of the app's activities.
 * - onexit: run (once) when the activity finishes, synchronously inside finish().
 * - SetParent: the activity that opened this one (called before super.onCreate).
 * - Touch: LockMouse and fIgnoreMouse each make all touches be swallowed; a view holding the capture
 *   (SetCapture/lockedCapture) gets every touch until ReleaseCapture; dispatchTouchEvent(ev,view)
 *   and DispatchTouchEvent(ev,view) hand a touch to one view.
 * - Fragments: showFragment/dismissFragment add/remove a fragment in a container view.
 * - The Done key of an edit field hides the soft keyboard (editor action listener).
 */
public class AActivity extends AppCompatActivity implements TextView.OnEditorActionListener
{
	public ActionCallback	onexit = null;
	protected Activity		parentActivity = null;
	public boolean			fIgnoreMouse = false;
	protected boolean		fLockMouse = false;
	public View				lockedCapture = null;

	public void SetParent(Activity parent)
	{
		parentActivity = parent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AGlobals.currentActivity = this;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AGlobals.currentActivity = this;
	}

	/**
	 * Finishes, then runs onexit (cleared first, so it runs once).
	 */
	@Override
	public void finish()
	{
		super.finish();
		ActionCallback cb = onexit;
		onexit = null;
		if (cb != null)
			cb.run();
	}

	//--------------------------------------------------------------------------------
	// Touch
	//--------------------------------------------------------------------------------
	/** While locked (the engine is changing the document), touches are swallowed. */
	public void LockMouse(boolean lock)
	{
		fLockMouse = lock;
	}

	/** Gives v every touch until ReleaseCapture; false if another view holds the capture. */
	public boolean SetCapture(View v)
	{
		if (lockedCapture != null && lockedCapture != v)
			return false;
		lockedCapture = v;
		return true;
	}

	/** Drops the capture if v holds it. */
	public void ReleaseCapture(View v)
	{
		if (lockedCapture == v)
			lockedCapture = null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (fIgnoreMouse || fLockMouse)
			return true;
		if (lockedCapture != null)
			return SendTo(ev, lockedCapture);
		return super.dispatchTouchEvent(ev);
	}

	/** Hands the touch to target alone (in target's coordinates). */
	public boolean dispatchTouchEvent(MotionEvent ev, View target)
	{
		if (fIgnoreMouse || fLockMouse)
			return true;
		return SendTo(ev, target);
	}

	/** Hands the touch to target when it lies on target; true when target consumed it. */
	public boolean DispatchTouchEvent(MotionEvent ev, View target)
	{
		if (fIgnoreMouse || fLockMouse)
			return true;
		Rect r = new Rect();
		if (!target.getGlobalVisibleRect(r))
			return false;
		int[] pos = new int[2];
		target.getLocationOnScreen(pos);
		r.set(pos[0], pos[1], pos[0] + target.getWidth(), pos[1] + target.getHeight());
		if (!r.contains((int) ev.getRawX(), (int) ev.getRawY()))
			return false;
		return SendTo(ev, target);
	}

	private static boolean SendTo(MotionEvent ev, View target)
	{
		int[] pos = new int[2];
		target.getLocationOnScreen(pos);
		MotionEvent e = MotionEvent.obtain(ev);
		e.offsetLocation(ev.getRawX() - ev.getX() - pos[0], ev.getRawY() - ev.getY() - pos[1]);
		boolean r = target.dispatchTouchEvent(e);
		e.recycle();
		return r;
	}

	//--------------------------------------------------------------------------------
	// Fragments, hints, keyboard
	//--------------------------------------------------------------------------------
	/** Adds fragment (with args, if any) to the container view containerId. */
	public void showFragment(Fragment fragment, int containerId, Bundle args)
	{
		if (args != null)
			fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
	}

	public void dismissFragment(Fragment fragment)
	{
		if (fragment != null)
			getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
	}

	/** Shows a short hint over the screen. */
	public void ShowHintMessage(final String msg)
	{
		if (msg == null || msg.isEmpty())
			return;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(AActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			AGlobals.ShowKeyboard(false);
			return true;
		}
		return false;
	}
}
