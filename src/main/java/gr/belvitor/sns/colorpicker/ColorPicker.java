/*
 * Lets the user pick a colour by touch in hue, saturation and value. The hsv array is the one
 * shared state: SetColor and Move write it, onDraw and GetColor read it. onSizeChanged lays out
 * the square and the bar, and both Move and onDraw map positions through them.
 */
package gr.belvitor.sns.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lib.common.ActionCallback;

/**
 * HSV colour picker: a saturation/value square for the current hue above a hue bar. Dragging
 * calls oncolorChanging(int color) at each move and oncolorChanged(int color) when the finger
 * lifts. SetColor sets the shown colour without calling them.
 */
public class ColorPicker extends View
{
	public ActionCallback	oncolorChanged = null;
	public ActionCallback	oncolorChanging = null;

	/**
	 * Hue runs 0 to 360 and saturation and value 0 to 1; the start (0, 0, 1) is white.
	 */
	final float[]	hsv = new float[]{0f, 0f, 1f};
	final Paint		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final RectF		rcSquare = new RectF();
	final RectF		rcHue = new RectF();
	final float		density;
	/**
	 * Set once on ACTION_DOWN, so a drag that starts on the hue bar keeps changing hue even after
	 * it leaves the bar.
	 */
	boolean			fHue = false;

	/**
	 * Red appears at both ends, so the bar runs through all hues and returns to red.
	 */
	static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

	public ColorPicker(Context context)
	{
		this(context, null);
	}

	public ColorPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	public void SetColor(int color)
	{
		Color.colorToHSV(color, hsv);
		invalidate();
	}

	public int GetColor()
	{
		return Color.HSVToColor(hsv);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = resolveSize((int) (240 * density), widthMeasureSpec);
		// The preferred height is the width plus 48dp; at density 2 with a 480 px width this asks
		// for 576 px.
		int h = resolveSize((int) (w + 48 * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		float pad = 8 * density;
		float bar = 32 * density;
		// At density 1 and h = 288 the square spans y 8 to 240 and the hue bar 248 to 280;
		// Math.max keeps the square's bottom from rising above its top on a very short view.
		rcSquare.set(pad, pad, w - pad, Math.max(pad, h - bar - 2 * pad));
		rcHue.set(pad, h - bar - pad, w - pad, h - pad);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int hue = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(new LinearGradient(rcSquare.left, 0, rcSquare.right, 0, Color.WHITE, hue, Shader.TileMode.CLAMP));
		canvas.drawRect(rcSquare, paint);
		// Painting transparent-to-black from top to bottom over the white-to-hue fill makes x the
		// saturation and y the inverse of value.
		paint.setShader(new LinearGradient(0, rcSquare.top, 0, rcSquare.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
		canvas.drawRect(rcSquare, paint);
		paint.setShader(new LinearGradient(rcHue.left, 0, rcHue.right, 0, HUES, null, Shader.TileMode.CLAMP));
		canvas.drawRect(rcHue, paint);
		paint.setShader(null);

		// markers: a ring at the saturation/value point and a line at the hue
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
		// The ring is black on the bright upper half of the square and white on the dark lower
		// half.
		paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
		float x = rcSquare.left + hsv[1] * rcSquare.width();
		float y = rcSquare.top + (1f - hsv[2]) * rcSquare.height();
		canvas.drawCircle(x, y, 6 * density, paint);
		paint.setColor(Color.BLACK);
		x = rcHue.left + hsv[0] / 360f * rcHue.width();
		canvas.drawRect(x - 2 * density, rcHue.top, x + 2 * density, rcHue.bottom, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX(), y = event.getY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// A touch within 4dp above the bar also counts as a hue touch.
				fHue = y >= rcHue.top - 4 * density;
				// Stops a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				// fall through
			case MotionEvent.ACTION_MOVE:
				// ACTION_DOWN falls through to here, so a single tap already moves the marker.
				Move(x, y);
				if (oncolorChanging != null)
					oncolorChanging.run(GetColor());
				return true;
			case MotionEvent.ACTION_UP:
				Move(x, y);
				if (oncolorChanged != null)
					oncolorChanged.run(GetColor());
				return true;
		}
		// Other actions, such as a cancel, call neither callback.
		return super.onTouchEvent(event);
	}

	void Move(float x, float y)
	{
		// Positions outside a rect are clamped to its edge; hue is scaled by 359.9, so it stays
		// just below 360.
		if (fHue)
			hsv[0] = Clamp((x - rcHue.left) / rcHue.width()) * 359.9f;
		else
		{
			hsv[1] = Clamp((x - rcSquare.left) / rcSquare.width());
			hsv[2] = 1f - Clamp((y - rcSquare.top) / rcSquare.height());
		}
		invalidate();
	}

	static float Clamp(float f)
	{
		return Math.max(0f, Math.min(1f, f));
	}
}
