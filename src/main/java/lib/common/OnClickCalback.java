package lib.common;

import android.view.View;

/**
 * A click listener that calls target.method(View) by name.
 */
public class OnClickCalback implements View.OnClickListener
{
	private final ActionCallback callback;

	public OnClickCalback(Object target, String method)
	{
		callback = new ActionCallback(target, method, View.class);
	}

	@Override
	public void onClick(View v)
	{
		callback.run(v);
	}
}
