package lib.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for thumbnails from a cache that recycles bitmaps scrolled out of range: a recycled
 * bitmap still set on the view is not drawn (drawing it would throw), the view stays empty until
 * the thumbnail is set again.
 */
public class CheckRecycleImageView extends ImageView {

	public CheckRecycleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
				&& ((BitmapDrawable) d).getBitmap().isRecycled())
			return;
		super.onDraw(canvas);
	}
}
