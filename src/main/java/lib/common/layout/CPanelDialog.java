package lib.common.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import java.util.ArrayList;

import lib.common.ActionCallback;

/**
 * Slide-in panel that hosts one fragment's view (the activities' `dialogContainer`). The fragment
 * places it with setTranslationX/Y and calls SetOrient, Start and SetCallbacks from onCreateView.
 * Once its content is laid out the panel slides in from the side named by SetOrient, then calls
 * onInit and the show actions. Hide() calls onStartHide, slides the panel out, hides it, calls
 * onDestroy (the host's CloseDialog) and only then runs the actions added with AddOnHideAction.
 * While it slides IsLock() is true. With a hand size (SetSizeHand) Hide() only folds the panel
 * down to its hand and Show() opens it again.
 */
public class CPanelDialog extends LinearLayout {

	static final int DURATION = 250;

	/** Read by the host activity: false keeps the panel open on a tap outside it. */
	public boolean fAutoClosed = true;

	String orient = "Top";
	boolean fAnimate = true;
	boolean fDragging = true;
	boolean fDisableRequestLayout = false;

	ActionCallback onInit = null;
	ActionCallback onDestroy = null;
	ActionCallback onStartHide = null;
	ActionCallback onKey = null;
	ArrayList<Runnable> hideActions = new ArrayList<Runnable>();
	ArrayList<ActionCallback> showActions = new ArrayList<ActionCallback>();

	boolean fVisible = false;		// opened (or folded to its hand)
	boolean fPendingOpen = false;	// Start was called, waiting for the first layout
	boolean fLock = false;			// sliding in or out
	boolean fHiding = false;
	int animGen = 0;				// ends of cancelled animations are ignored
	int sizeHand = 0;
	float folded = 0;				// translation added while folded to the hand
	boolean fLayoutPosted = false;
	float downX, downY;

	public CPanelDialog(Context context) {
		super(context);
	}

	public CPanelDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CPanelDialog(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** "Top", "Bottom", "Left" or "Right": the side the panel slides in from and out to. */
	public void SetOrient(String orient) {
		this.orient = orient;
	}

	public void Start() {
		Start(true);
	}

	/**
	 * Shows the panel. The slide (none with fAnimate false), onInit and the show actions follow
	 * the next layout, so the fragment may still place or hide the panel after this call.
	 */
	public void Start(boolean fAnimate) {
		this.fAnimate = fAnimate;
		animGen++;
		clearAnimation();
		fVisible = true;
		fHiding = false;
		fLock = fAnimate;
		folded = 0;
		fPendingOpen = true;
		setVisibility(VISIBLE);
		super.requestLayout();
	}

	public void SetCallbacks(ActionCallback onInit, ActionCallback onDestroy) {
		SetCallbacks(onInit, onDestroy, null);
	}

	public void SetCallbacks(ActionCallback onInit, ActionCallback onDestroy, ActionCallback onStartHide) {
		this.onInit = onInit;
		this.onDestroy = onDestroy;
		this.onStartHide = onStartHide;
	}

	/** Called once the panel has opened, after onInit (at once when it is already open). */
	public void AddOnShowAction(ActionCallback action) {
		if (fVisible && !fPendingOpen && !fLock && !fHiding)
			action.run();
		else
			showActions.add(action);
	}

	/** Run once, after the next Hide() has finished and onDestroy has been called. */
	public void AddOnHideAction(Runnable action) {
		hideActions.add(action);
	}

	/** The key events reaching the panel's focused view (on key up) go to this callback first. */
	public void SetCallbackOnKeyRun(ActionCallback onKey) {
		this.onKey = onKey;
	}

	/** Lets the user move the panel by dragging its background (on by default). */
	public void EnableDragging(boolean f) {
		fDragging = f;
	}

	/**
	 * With true, once the panel is open a layout request from inside it lays out only the panel
	 * in its current size and place, not the whole window.
	 */
	public void DisableRequestLayout(boolean f) {
		fDisableRequestLayout = f;
	}

	/** The part (px) that stays on screen when Hide() folds the panel; 0 makes Hide() close it. */
	public void SetSizeHand(int px) {
		sizeHand = px;
	}

	/** Marks the panel open or not, so that the next Hide() acts (or does nothing). */
	public void SetFlagIsVisible(boolean f) {
		fVisible = f;
	}

	public boolean IsLock() {
		return fLock;
	}

	/** The panel's rectangle in screen coordinates (translation included). */
	public Rect GetScreenRect() {
		int[] pos = new int[2];
		getLocationOnScreen(pos);
		return new Rect(pos[0], pos[1], pos[0] + getWidth(), pos[1] + getHeight());
	}

	/** Opens a panel folded to its hand. */
	public void Show() {
		if (folded == 0)
			return;
		if (IsVertical())
			setTranslationY(getTranslationY() - folded);
		else
			setTranslationX(getTranslationX() - folded);
		folded = 0;
	}

	/**
	 * Folds the panel to its hand when a hand size is set; otherwise slides it out and closes it
	 * (onStartHide, slide, onDestroy, then the hide actions).
	 */
	public void Hide() {
		if (fHiding)
			return;
		if (!fVisible) {
			Hidden();
			return;
		}
		if (sizeHand > 0) {
			Fold();
			return;
		}
		fHiding = true;
		fLock = true;
		fPendingOpen = false;
		animGen++;
		clearAnimation();
		if (onStartHide != null)
			onStartHide.run();
		if (!CanAnimate()) {
			Hidden();
			return;
		}
		int[] d = SlideOffset();
		Animation a = new TranslateAnimation(0, d[0], 0, d[1]);
		a.setDuration(DURATION);
		a.setFillAfter(true);
		a.setAnimationListener(new EndListener(animGen, false));
		startAnimation(a);
	}

	void Fold() {
		if (folded != 0)
			return;
		if ("Top".equals(orient))
			folded = -(getHeight() - sizeHand);
		else if ("Left".equals(orient))
			folded = -(getWidth() - sizeHand);
		else if ("Right".equals(orient))
			folded = getWidth() - sizeHand;
		else
			folded = getHeight() - sizeHand;
		if (IsVertical())
			setTranslationY(getTranslationY() + folded);
		else
			setTranslationX(getTranslationX() + folded);
	}

	boolean IsVertical() {
		return !"Left".equals(orient) && !"Right".equals(orient);
	}

	/** How far the panel moves to leave by its side: its own width or height. */
	int[] SlideOffset() {
		if ("Left".equals(orient))
			return new int[]{-getWidth(), 0};
		if ("Right".equals(orient))
			return new int[]{getWidth(), 0};
		if ("Bottom".equals(orient))
			return new int[]{0, getHeight()};
		return new int[]{0, -getHeight()};
	}

	boolean CanAnimate() {
		return getVisibility() == VISIBLE && isAttachedToWindow() && getWidth() > 0 && getHeight() > 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (fPendingOpen) {
			fPendingOpen = false;
			final int gen = animGen;
			post(new Runnable() {
				@Override
				public void run() {
					if (gen == animGen && fVisible && !fHiding)
						Open();
				}
			});
		}
	}

	void Open() {
		if (!fAnimate || !CanAnimate()) {
			Opened();
			return;
		}
		fLock = true;
		int[] d = SlideOffset();
		Animation a = new TranslateAnimation(d[0], 0, d[1], 0);
		a.setDuration(DURATION);
		a.setAnimationListener(new EndListener(animGen, true));
		startAnimation(a);
	}

	void Opened() {
		fLock = false;
		if (onInit != null)
			onInit.run();
		ArrayList<ActionCallback> actions = new ArrayList<ActionCallback>(showActions);
		showActions.clear();
		for (ActionCallback a : actions)
			a.run();
	}

	void Hidden() {
		clearAnimation();
		setVisibility(GONE);
		fVisible = false;
		fLock = false;
		fHiding = false;
		folded = 0;
		ActionCallback destroy = onDestroy;
		onInit = onDestroy = onStartHide = null;
		showActions.clear();
		if (destroy != null)
			destroy.run();
		RunHideActions();
	}

	void RunHideActions() {
		ArrayList<Runnable> actions = new ArrayList<Runnable>(hideActions);
		hideActions.clear();
		for (Runnable r : actions)
			r.run();
	}

	class EndListener implements Animation.AnimationListener {
		int gen;
		boolean fOpen;

		EndListener(int gen, boolean fOpen) {
			this.gen = gen;
			this.fOpen = fOpen;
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
			// The end is reported from inside the drawing pass, so the panel is changed after it.
			post(new Runnable() {
				@Override
				public void run() {
					if (gen != animGen)
						return;
					if (fOpen)
						Opened();
					else
						Hidden();
				}
			});
		}
	}

	/** The fragment's view was removed without Hide() (the host closed it directly). */
	@Override
	public void onViewRemoved(android.view.View child) {
		super.onViewRemoved(child);
		if (getChildCount() == 0 && !fHiding && !fPendingOpen) {
			animGen++;
			clearAnimation();
			fVisible = false;
			fLock = false;
			folded = 0;
			onInit = onDestroy = onStartHide = null;
			setVisibility(GONE);
		}
	}

	@Override
	public void requestLayout() {
		if (fDisableRequestLayout && fVisible && !fPendingOpen && !fLock && isLaidOut()) {
			forceLayout();
			if (!fLayoutPosted) {
				fLayoutPosted = true;
				post(new Runnable() {
					@Override
					public void run() {
						fLayoutPosted = false;
						measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
						layout(getLeft(), getTop(), getRight(), getBottom());
					}
				});
			}
			return;
		}
		super.requestLayout();
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (onKey != null && event.getAction() == KeyEvent.ACTION_UP)
			onKey.run(event);
		return super.dispatchKeyEventPreIme(event);
	}

	/** Touches on the panel's background do not reach the views under it; they drag the panel. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!fDragging || fLock)
			return true;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			setTranslationX(getTranslationX() + event.getRawX() - downX);
			setTranslationY(getTranslationY() + event.getRawY() - downY);
			downX = event.getRawX();
			downY = event.getRawY();
			break;
		}
		return true;
	}
}
