package lib.common;

import android.view.View;

/**
 * A long-click listener that calls target.method(View) by name and consumes the long click.
 */
public class OnLongClickCalback implements View.OnLongClickListener
{
	private final ActionCallback callback;

	public OnLongClickCalback(Object target, String method)
	{
		callback = new ActionCallback(target, method, View.class);
	}

	@Override
	public boolean onLongClick(View v)
	{
		callback.run(v);
		return true;
	}
}
