/*
 * A progress bar used as the notify target for the splash: each progress notification shows ico
 * out of total as a percentage, and reaching the total asks SpashActivity to stop the splash.
 */
package gr.belvitor.sns.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import lib.common.INotify;

public class SplashProgress extends ProgressBar implements INotify{

	public SplashProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SplashProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void OnNotify(long id, long ico, long total) {
		if(ico == total){
			SpashActivity.instance.StopSplash();
		} else {
			// The double literal keeps the division exact; for example, ico 3 of total 12 gives
			// 25.0, which is cast to 25.
			setProgress ((int)(ico * 100. / total));
		}
		
	}

	@Override
	public void OnNotify(Object obj, Object sender) {
	}
	

}
