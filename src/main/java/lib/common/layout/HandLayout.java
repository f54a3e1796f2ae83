package lib.common.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Side panel of the editor (block list, property page). Show() slides it in from the nearer
 * side of its parent and then calls OnShow(); Hide() slides it out, removes it (GONE), calls
 * OnHide() and runs the actions added with AddOnHideAction. The end of every touch gesture on it
 * calls OnTouchUp(). Subclasses set themselves up in Init(), which the host calls.
 */
public class HandLayout extends LinearLayout {

	static final int DURATION = 250;

	ArrayList<Runnable> hideActions = new ArrayList<Runnable>();
	boolean fHiding = false;
	boolean fPendingShow = false;
	int animGen = 0;

	public HandLayout(Context context) {
		super(context);
	}

	public HandLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HandLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public HandLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void Init() {
	}

	public boolean IsVisible() {
		return getVisibility() == VISIBLE && !fHiding;
	}

	/** The panel's rectangle in screen coordinates. */
	public Rect GetScreenRect() {
		int[] pos = new int[2];
		getLocationOnScreen(pos);
		return new Rect(pos[0], pos[1], pos[0] + getWidth(), pos[1] + getHeight());
	}

	/** Run once, after the next hide has finished. */
	public void AddOnHideAction(Runnable action) {
		hideActions.add(action);
	}

	public void Show() {
		if (IsVisible())
			return;
		animGen++;
		clearAnimation();
		fHiding = false;
		fPendingShow = true;
		setVisibility(VISIBLE);
		requestLayout();
	}

	public void Hide() {
		if (!IsVisible()) {
			if (!fHiding)
				RunHideActions();
			return;
		}
		fHiding = true;
		fPendingShow = false;
		final int gen = ++animGen;
		if (!isAttachedToWindow() || getWidth() == 0) {
			Hidden();
			return;
		}
		Animation a = new TranslateAnimation(0, SlideOffset(), 0, 0);
		a.setDuration(DURATION);
		a.setFillAfter(true);
		a.setAnimationListener(new EndListener(gen, false));
		startAnimation(a);
	}

	/** Its own width, towards the nearer side of the parent. */
	int SlideOffset() {
		View parent = (View) getParent();
		boolean right = parent != null && getLeft() + getWidth() / 2 > parent.getWidth() / 2;
		return right ? getWidth() : -getWidth();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (fPendingShow) {
			fPendingShow = false;
			final int gen = animGen;
			post(new Runnable() {
				@Override
				public void run() {
					if (gen != animGen)
						return;
					Animation a = new TranslateAnimation(SlideOffset(), 0, 0, 0);
					a.setDuration(DURATION);
					a.setAnimationListener(new EndListener(gen, true));
					startAnimation(a);
				}
			});
		}
	}

	void Hidden() {
		clearAnimation();
		setVisibility(GONE);
		fHiding = false;
		OnHide();
		RunHideActions();
	}

	void RunHideActions() {
		ArrayList<Runnable> actions = new ArrayList<Runnable>(hideActions);
		hideActions.clear();
		for (Runnable r : actions)
			r.run();
	}

	/** Called when a hide has finished. */
	protected void OnHide() {
	}

	/** Called when the panel has slid in. */
	protected void OnShow() {
	}

	/** Called at the end of each touch gesture on the panel. */
	protected void OnTouchUp() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean r = super.dispatchTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			OnTouchUp();
		return r;
	}

	class EndListener implements Animation.AnimationListener {
		int gen;
		boolean fShow;

		EndListener(int gen, boolean fShow) {
			this.gen = gen;
			this.fShow = fShow;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (gen != animGen)
				return;
			post(new Runnable() {
				@Override
				public void run() {
					if (gen != animGen)
						return;
					if (fShow)
						OnShow();
					else
						Hidden();
				}
			});
		}
	}
}
