/*
 * Every constructor calls Init, which makes paint a grey stroke one dp wide; dispatchDraw paints
 * the frame after the children, so it lies over them.
 */
package lib.common.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * A LinearLayout that draws a thin grey frame around its content.
 */
public class LinearLayoutBorder extends LinearLayout {

	Paint paint = new Paint();

	public LinearLayoutBorder(Context context) {
		super(context);
		Init();
	}

	public LinearLayoutBorder(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	public LinearLayoutBorder(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Init();
	}

	void Init() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		setWillNotDraw(false);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The rectangle is inset by half the stroke so the whole line stays inside the view: a 3
		// px stroke on a 100 px view runs from 1.5 to 98.5.
		float w = paint.getStrokeWidth() / 2;
		canvas.drawRect(w, w, getWidth() - w, getHeight() - w, paint);
	}
}
