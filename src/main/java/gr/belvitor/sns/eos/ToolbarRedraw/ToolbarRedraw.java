/*
 * Runs the redraw playback toolbar: nine step and play buttons, a speed slider, and a position
 * slider whose background paints the design's color zones. Init must run after the layout's
 * children exist. It binds each button to a handler named by string, and most handlers run one
 * action of the shared RedrawTool and then copy its enabled array onto the buttons by index. The
 * tool reports its progress through onpaint, which moves the zone slider, while user drags of that
 * slider go back through setPos. Finish pauses a running playback, drops the tool so every handler
 * turns into a no-op, unhooks the callbacks and then runs the tool's close action.
 */
package gr.belvitor.sns.eos.ToolbarRedraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSColorTool;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.CEOSRedrawTool;
import gr.belvitor.sns.eos.ColorZone;
import gr.belvitor.sns.eos.ViewActivity;

import lib.common.ActionCallback;
import lib.common.CSlider;
import lib.common.button.CMenuButton;
import lib.common.button.CSpinButton;
import lib.utils.AGlobals;
import lib.utils.BitmapUtils;

public class ToolbarRedraw extends LinearLayout {
	/**
	 * Set true by the play branch of OnPlayPause, and false when it pauses or falls back to idle.
	 */
	boolean							fIsPlay			= false;
	CMenuButton[]					button			= null;
	/**
	 * OnPlayPause treats onplay as true while playback is idle and false while it runs.
	 */
	CEOSRedrawTool.RedrawTool	redrawTool		= null;
	CSlider							colorZone 		= null;
	/**
	 * Index of the play/pause button in button; 4 is the idRedrawPayPause slot.
	 */
	int								iPlay			= 0;
	/**
	 * Clip bounds from the last ZoneDrawable.draw; DrawMarker sizes the thumb from them, so they
	 * stay null until the first draw.
	 */
	Rect								rectClient		= null;
	/**
	 * Built once by DrawMarker and handed to the zone slider by CustomDraw; while it is null, each
	 * draw calls DrawMarker again.
	 */
	Bitmap							thumb			= null;
	/**
	 * Filled by the ZoneDrawable constructor; nMaxIndex is the total stitch count and the zone
	 * slider's upper bound.
	 */
	ColorZone[]						zones;
	int								nMaxIndex;
	CSlider							seek;

	public ToolbarRedraw (Context context) {
		super (context);
	}

	/**
	 * Every view is looked up by id, so the toolbar's children must already be inflated; the
	 * button array is built on the first call only, while callbacks, tool and sliders are rebound
	 * on every call.
	 */
	public void Init(CEOSRedrawTool.RedrawTool tool) {
		iPlay = 4;
		if (button == null) {
			// Slot order matches RedrawTool.enabled, which every refresh loop copies by index.
			button = new CMenuButton[9];
			button[0] = (CMenuButton) findViewById(R.id.idRedrawStart);
			button[1] = (CMenuButton) findViewById(R.id.idRedrawPrevColor);
			button[2] = (CMenuButton) findViewById(R.id.idRedrawPrevBlock);
			button[3] = (CMenuButton) findViewById(R.id.idRedrawPrevStitch);
			button[4] = (CMenuButton) findViewById(R.id.idRedrawPayPause);
			button[5] = (CMenuButton) findViewById(R.id.idRedrawNextColor);
			button[6] = (CMenuButton) findViewById(R.id.idRedrawNextBlock);
			button[7] = (CMenuButton) findViewById(R.id.idRedrawNextStitch);
			button[8] = (CMenuButton) findViewById(R.id.idRedrawEnd);
		}
		
		colorZone = (CSlider)findViewById(R.id.colorZone);

		
		button[0].SetCallback(this, "OnStart");
		button[4].SetCallback(this, "OnPlayPause");
		button[1].SetCallback(this, "OnPrevColor");
		button[2].SetCallback(this, "OnPrevBlock");
		button[3].SetCallback(this, "OnPrevStitch");
		button[5].SetCallback(this, "OnNextColor");
		button[6].SetCallback(this, "OnNextBlock");
		button[7].SetCallback(this, "OnNextStitch");
		button[8].SetCallback(this, "OnEnd");

		((CSpinButton) button[3]).SetSpeed(50);
		((CSpinButton) button[7]).SetSpeed(50);

		((CMenuButton)findViewById(R.id.idRedrawClose)).SetCallback((ViewActivity) AGlobals.currentActivity, "CloseCustomBar");

		redrawTool = tool;
		// Starts idle, so the first press of play/pause takes the play branch.
		redrawTool.onplay = true;
		button[4].setImageResource(R.drawable.redrawdesign_play);
		
		seek = (CSlider)findViewById(R.id.seekRedrawBar);
		seek.SetRange(500f, 3f, true);
		seek.SetPos(100f);
		seek.SetCallback(this, "OnChangeSpeed");
		
		
		for (int i = 0; i < button.length; i++) {
			button[i].setEnabled(true);
		}
		
		for (int i = 0; i < button.length; i++) {
			button[i].Enable(redrawTool.enabled[i]);
		}

		 // Must be created before SetRange below, because its constructor is what loads nMaxIndex
		 // and the zones.
		 ZoneDrawable zoneDrawable= new ZoneDrawable();

		 colorZone.setBackground(zoneDrawable);
		 
		 colorZone.SetRange(0, nMaxIndex);
		 colorZone.SetPos(0);
		// The tool reports its position through this int callback, which only moves the slider.
		redrawTool.onpaint = new ActionCallback(this, "OnRedrawZone", int.class);

		 colorZone.SetCallback(this, "OnChangePos");
	}

	public void OnRedrawZone(int pos) {
		colorZone.SetPos(pos);
	}

	public void OnChangePos(int pos, boolean isUser) {
		// Only user drags are forwarded, which keeps a position set from code from being sent back
		// into setPos.
		if(! isUser) return;
		if (redrawTool != null) {
			 // Reads the slider back and truncates the float to an int stitch index instead of
			 // using pos.
			 redrawTool.setPos.run((int)colorZone.GetPos());
			 
			 for (int i = 0; i < button.length; i++) {
					button[i].Enable(redrawTool.enabled[i]);
				}
		 }
	}
	public void Finish() {
		if (redrawTool != null) {
			// A running playback is paused first, so pause.run is called before the tool is
			// dropped.
			if (!redrawTool.onplay) {
				OnPlayPause();
			}
			
			// Taken before redrawTool is cleared; close runs last, after all callbacks are
			// detached.
			ActionCallback close = redrawTool.onClose;
			
			// From here on every handler sees null and does nothing.
			redrawTool = null;
	
			if (button != null) {
				button[0].SetCallback(null, null);
				button[1].SetCallback(null, null);
				button[2].SetCallback(null, null);
				button[3].SetCallback(null, null);
				button[4].SetCallback(null, null);
				button[5].SetCallback(null, null);
				button[6].SetCallback(null, null);
				button[7].SetCallback(null, null);
				button[8].SetCallback(null, null);

				seek.SetCallback(null, null);

				colorZone.SetCallback(null, null);
			}
			
			if(close != null){
				close.run();
			}
		}
	}

	public void OnStart() {
		if (redrawTool != null) {
			redrawTool.start.run();
			redrawTool.onplay = true;
			for (int i = 0; i < button.length; i++) {
				button[i].Enable(redrawTool.enabled[i]);
			}
		}
	}

	public void OnPlayPause() {
		if (redrawTool != null) {
			if (!redrawTool.onplay) {
				fIsPlay = false;
				redrawTool.onplay = !redrawTool.onplay;
	
				button[iPlay].setImageResource(R.drawable.redrawdesign_play);
	
				redrawTool.pause.run();
	
				for (int i = 0; i < button.length; i++) {
					button[i].Enable(redrawTool.enabled[i]);
				}
			} else {
				// A disabled end button is read as being at the end, so playback restarts from the
				// start first.
				if (!button[8].IsEnable()) {
					OnStart();
				}
	
				redrawTool.onplay = !redrawTool.onplay;
	
				// All other buttons stay disabled while playing; pausing restores them from
				// enabled.
				for (int i = 0; i < button.length; i++) {
					if (i != iPlay) {
						button[i].Enable(false);
					}
				}
				fIsPlay = true;
				button[iPlay].setImageResource(R.drawable.redrawdesign_pause);
	
				// The check below rereads both fields after play.run returns, because Finish can
				// clear redrawTool.
				redrawTool.play.run();
	
				// playback already stopped while running: restore the paused state
				if (redrawTool != null && !redrawTool.onplay) {
					fIsPlay = false;
					button[iPlay].setImageResource(R.drawable.redrawdesign_play);
	
					for (int i = 0; i < button.length; i++) {
						if (i != iPlay) {
							button[i].Enable(true);
						}
					}
					// Flips onplay back to true, the idle state, so the next press takes the play
					// branch again.
					redrawTool.onplay = !redrawTool.onplay;
				}
			}
		}
	}

	public void OnEnd() {
		if (redrawTool != null) {
			redrawTool.end.run();
			redrawTool.onplay = true;
			for (int i = 0; i < button.length; i++) {
				button[i].Enable(redrawTool.enabled[i]);
			}
		}
	}

	public void OnPrevColor() {
		if (redrawTool != null) {
			redrawTool.prevcolor.run();
			// Each step action leaves the tool idle with onplay true, and the buttons then take
			// the tool's new enabled flags.
			redrawTool.onplay = true;
			for (int i = 0; i < button.length; i++) {
				button[i].Enable(redrawTool.enabled[i]);
			}
		}
	}

	public void OnPrevBlock() {
		if (redrawTool != null) {
			redrawTool.prevblock.run();
			redrawTool.onplay = true;
			for (int i = 0; i < button.length; i++) {
				button[i].Enable(redrawTool.enabled[i]);
			}
		}
	}

	public void OnPrevStitch() {
		if (redrawTool != null) {
			redrawTool.prevstitch.run();
			redrawTool.onplay = true;
			for (int i = 0; i < button.length; i++) {
				button[i].Enable(redrawTool.enabled[i]);
			}
		}
	}

	public void OnNextColor() {
		if (redrawTool != null) {
			redrawTool.nextcolor.run();
			redrawTool.onplay = true;
			for (int i = 0; i < button.length; i++) {
				button[i].Enable(redrawTool.enabled[i]);
			}
		}
	}

	public void OnNextBlock() {
		if (redrawTool != null) {
			redrawTool.nextblock.run();
			redrawTool.onplay = true;
			for (int i = 0; i < button.length; i++) {
				button[i].Enable(redrawTool.enabled[i]);
			}
		}
	}

	public void OnNextStitch() {
		if (redrawTool != null) {
			redrawTool.nextstitch.run();
			redrawTool.onplay = true;
			for (int i = 0; i < button.length; i++) {
				button[i].Enable(redrawTool.enabled[i]);
			}
		}
	}
	
	public void OnChangeSpeed(int x, boolean u){
		 if (redrawTool != null) {
			 // Ignores both arguments and reads the slider directly, truncating its float position
			 // to an int.
			 redrawTool.speed.run(Integer.valueOf((int)seek.GetPos()));
		 }
	}
	
	

	public ToolbarRedraw(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolbarRedraw(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ToolbarRedraw(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}


	/**
	 * Background of the zone slider: the constructor loads the stitch total and color zones into
	 * the outer fields, and draw paints each zone as a band whose width follows its stitch span.
	 */
	class ZoneDrawable extends Drawable{
		ZoneDrawable() {
			nMaxIndex = CEOSDoc.GetTotalNumStitches();
			zones = CEOSColorTool.GetColorZones();
		}

		@Override
		public void draw(Canvas canvas) {
			if (zones != null){
				// Stored for DrawMarker, which sizes the thumb from this height.
				rectClient = canvas.getClipBounds();
				int width = rectClient.width();
				Rect rect = new Rect(rectClient);

				Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
				pt.setStyle(Paint.Style.FILL);
				pt.setAntiAlias(true);

				// Bands are laid left to right; the first always starts at the left edge, and the
				// last is stretched to the right edge to absorb rounding from the integer
				// division.
				for (int i = 0; i < zones.length; i++) {
					pt.setColor(zones[i].color);
					if(i == zones.length - 1){
						rect.right = rectClient.right;
					}else{
						// Ends where the next zone starts. Multiplies before dividing so small zones
						// keep a width, e.g. 200 * 300 / 1000 = 60 px. With more than one zone,
						// nMaxIndex must be nonzero.
						rect.right = rectClient.left + zones[i + 1].nStartIndex * width / nMaxIndex;
					}
					canvas.drawRect(rect, pt);
					rect.left = rect.right;
				}
				
									
				Paint ptBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
				ptBorder.setColor(Color.WHITE);
				ptBorder.setShadowLayer(2f, 0, 0, Color.WHITE);
				// Calls the toolbar's setLayerType, since a Drawable has none; on older Android
				// versions a shadow on a non-text shape is drawn only with software rendering.
				setLayerType(LAYER_TYPE_SOFTWARE, ptBorder);
				ptBorder.setStyle(Paint.Style.STROKE);

				canvas.drawRect(rectClient, ptBorder);

				// Only the first draw builds the thumb, because building it needs rectClient.
				if(thumb == null)
					DrawMarker();
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			// 0 equals PixelFormat.UNKNOWN.
			return 0;
		}

	}

	/**
	 * Builds a square thumb whose side is the zone bar height; with h = 40, the ring stroke and
	 * its shadow radius are both 40 / 4 = 10 px. The listener is registered before the bitmap is
	 * filled, and CustomDraw installs the thumb on the next pre-draw.
	 */
	void DrawMarker(){

		colorZone.getViewTreeObserver().addOnPreDrawListener(new CustomDraw());

		if(rectClient != null){
			int h = rectClient.height();

			Rect rt = new Rect(0, 0, rectClient.height(), rectClient.height());

			Paint ptBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
			ptBorder.setColor(Color.WHITE);
			ptBorder.setStyle(Paint.Style.STROKE);
			ptBorder.setStrokeWidth(h / 4);
			ptBorder.setShadowLayer(h / 4, 0, 0, Color.BLACK);
			ptBorder.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

			// An existing bitmap is reused, so later calls only repaint it.
			if(thumb == null)
				thumb = BitmapUtils.Create(rt.width(), rt.height());

			Canvas cn1 = new Canvas(thumb);
			Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
			pt.setStyle(Paint.Style.FILL);
			pt.setColor(Color.TRANSPARENT);
			cn1.drawRect(rt, pt);
			cn1.drawRect(rt, ptBorder);
		}
	}

	/**
	 * Installs the thumb once it exists and then unregisters itself; returning false while thumb
	 * is null cancels that drawing pass.
	 */
	class CustomDraw implements ViewTreeObserver.OnPreDrawListener {
		@Override
		public boolean onPreDraw() {
			if(thumb != null){
				colorZone.setThumb(new BitmapDrawable(getResources(), thumb));
				colorZone.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
			return false;
		}
	}
}
