/*
 * Connects a drawing surface to the active editing tool and to native drawing routines. Touch
 * events pass through a gesture state machine. Per-pointer history tracks drags, `SCALE` carries
 * pinch factors from the scale listener to the move handler, and a delayed runnable turns a held
 * press into a long click. Results become native calls for moving, panning, zooming and selecting.
 * Repaints render the document into `bitmap` and the tool overlay into `bitmap_tools`, then copy
 * both to the surface. A print job uses callbacks that size a print bitmap and hand it to native
 * print routines.
 */
package gr.belvitor.sns.eos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Build;
import android.print.PrintAttributes;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;

import androidx.print.PrintHelper;

import gr.belvitor.sns.R;

import java.io.IOException;
import java.util.HashMap;

import lib.common.AActivity;
import lib.common.ActionCallback;
import lib.common.CDrawableThread;
import lib.common.CObject;
import lib.common.CWnd;
import lib.print.PrintAndPreview;
import lib.utils.AGlobals;
import lib.utils.BitmapUtils;
import lib.utils.FileUtils;

public class CEOSView extends CWnd implements View.OnTouchListener {
	static public boolean	  editMode = true;
	/**
	 * Created in Init and started with the surface holder and bitmap, then stopped and dropped in
	 * close; GetMSGThread reports its id.
	 */
	private CDrawableThread   wait_thread;
	/**
	 * Set by an accepted DOWN and cleared by UP, CANCEL, an aborted move, a consumed press or a
	 * long click; while false, onTouch ignores every event except DOWN.
	 */
	private boolean           fCapture = false;
	/**
	 * Pointer id of the pressing finger; -1 means the gesture can no longer end as a click, after
	 * a second finger, a long click or UP.
	 */
	private int               iClick   = 0;
	private SCALE    		  scale  = new SCALE();
	
	/**
	 * Hands a pending pinch factor from the gesture listener to the MOVE handler, where 1 means
	 * nothing pending. Any factor within 0.02 of 1 counts as no change.
	 */
	class SCALE {

		private float scaleFactor;
		
		boolean  fCancelNextScale = false;
		public PointF  focus        = new PointF(0,0);
		private boolean fStart      = false;
	
		public void start() {
			fStart = true;
			scaleFactor = 1;
		}
		
    	public void scaled(float scaleFactor) {
      		this.scaleFactor = scaleFactor;
    	}
		
		public boolean IsScale() {
			// For example 1.015 gives 0.015 and is ignored, while 0.97 gives 0.03 and counts as a
			// scale.
			return Math.abs(Math.abs(scaleFactor)-1) >= 0.02f;
		}
		
		/**
		 * Consumes the factor: it is reset to 1 so the MOVE handler applies each published factor
		 * once.
		 */
		public float GetScale() {
			
			float scale = scaleFactor;
			scaleFactor = 1;
			return scale;
		}
		
		/**
		 * A pending cancel swallows exactly one factor by replacing it with 1.
		 */
		public void SetScale(float scal) {
			if (fCancelNextScale) {
				fCancelNextScale = false;
				scal = 1;
			}
			scaleFactor = scal;
		}
		
		public void CancelNextScale() {
			fCancelNextScale = true;
			scaleFactor = 1;
		}
		
		public void end() {
			fStart = false;
		}
	};
	
    private boolean fLockPaint = false;
	
    /** Toggle the mode*/
	private boolean mode = false;

	/**
	 * Multiplies the detector's step factors together and clamps the product to 0.01..5. It
	 * publishes the product only once it moves 0.02 from 1, then restarts from 1, so each
	 * published factor is relative to the last one.
	 */
	private class ScaleListener extends
	ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float mScaleFactor = 1.0f;

    	@Override
    	public boolean onScale(ScaleGestureDetector detector) {
        
    		float scaleFactor = detector.getScaleFactor();
    		
    		mScaleFactor *= scaleFactor;

    		// Don't let the object get too small or too large.
    		mScaleFactor = Math.max(0.01f,
        	                                  Math.min(mScaleFactor, 5.0f));
        	                 
    		// Uses the same threshold as SCALE.IsScale, so a published factor is seen as a scale
    		// by the MOVE handler unless a cancel swallowed it. For example, steps of 1.01 then
    		// 1.01 give 1.0201, which is published.
    		float diff = Math.abs((Math.abs(mScaleFactor)-1));
    		if (diff >= 0.02f) {
    			scale.focus.x = detector.getFocusX();
    			scale.focus.y = detector.getFocusY();
    			scale.SetScale(mScaleFactor);
    			mScaleFactor = 1;
    		}
    		
    		return true;
    	}
        
    	@Override    
        public boolean onScaleBegin(ScaleGestureDetector detector) {
    		scale.start();
    		return true;
        } 
        
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
 			scale.end();
		}
		
	}
   
   /**
    * Maps pointer id to its positions. Entries are added on DOWN and POINTER_DOWN, removed on UP
    * and POINTER_UP, and cleared on cancel, abort or long click. MOVE compares its size to the
    * pointer count.
    */
   private HashMap< Integer, CurPoint > history;

	/**
	 * fFirst is the position at the last applied step and fLast the newest position, so dx and dy
	 * give the movement not yet applied. Apply moves the anchor forward, so a drag is consumed in
	 * increments.
	 */
	class CurPoint
	{
		PointF fFirst;
		PointF fLast;
		CurPoint(float x,float y) { fFirst = new PointF(x,y);
									fLast  = new PointF(x,y); }
		void Clear() 		{ fFirst = null; fLast = null; }
		/**
		 * True when the newest point lies more than one unit from the given point on either axis.
		 */
		boolean Check(float x,float y) { return Math.abs(fLast.x - x) > 1 || Math.abs(fLast.y - y) > 1; }
		float  dx()	{ return (fLast.x - fFirst.x); }
        float  dy() { return (fLast.y - fFirst.y); }
		
		void   Push(int index, float x,float y)  { 
			fLast.x = x;
			fLast.y = y;
		}
		
		void   Apply()			   { 
			fFirst.x = fLast.x;
			fFirst.y = fLast.y; 
		}
	};
	
	private ViewActivity context;
	private CEOSViewActions actions;
	private boolean    fRunTool;
	private ScaleGestureDetector mScaleDetector;
	private boolean SGN(float f) {
		return f >= 0 ? true : false;
	}

	/**
	 * Select mode is on only outside TRANSFORM document mode. When a tool is running it also needs
	 * the point inside the selection, and fPointInSelect records that test; otherwise
	 * fPointInSelect stays false.
	 */
	private void SetSelectMode(float x,float y)
	{ 
		fPointInSelect = false;
		mode  = (CEOSDoc.documentMode != CEOSDoc.DocumentMode.TRANSFORM);
		if (mode && fRunTool) {
			fPointInSelect = mode = PointInSelect(x,y);
		}
	}

    /**
     * Check the mode
     * @return true if it is select mode
     */
    private boolean IsSelectMode()
    {
        return mode;
    }
    
    /**
     * Check whether objects are being edited
     * @return true if there is an action tool and a tool is running
     */
    public boolean IsObjectsEdit()
    {
        return actions != null && fRunTool;
    }
    
    /**
     * Cancels the current action; a select tool also cancels its outline.
     */
    public void CancelObjectsEdit()
    {
    	if (actions != null) {
    		actions.OnActionCancel();
    		if (actions instanceof CEOSSelectAction)
    			((CEOSSelectAction)actions).On_outline_cancel();
    	}
    }
    boolean fPointInSelect = false;
    
    /**
     * Set through OnClickCornerPoint and reset on every DOWN. While set, UP skips OnClick and
     * finishes through _OnMouseUp.
     */
    boolean fClickedCornerPoint = false;
    
    /**
     * Starts the native ruler tool when the tool locks the mouse, and ends it otherwise.
     */
    public void LockFromRuler()
    {
    	if (actions != null) {
    		if (actions.IsLockedMouse())
    			StartRulerTool();
    		else
    			EndRulerTool();
    	}
    }
    
    /**
     * 
     * @param _context the hosting view activity
     * @param ID the native view id
     * @param bitmap the drawing bitmap
     */
	public CEOSView(Context _context, long ID, Bitmap bitmap) {
		super(_context, ID,bitmap);
		
		// The context must be a ViewActivity; the cast throws for any other context.
		context = (ViewActivity)_context;
		
        fRunTool = false;
        
        history = new HashMap< Integer, CurPoint >();
        
		this.setOnTouchListener(this);
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		// setStylusScaleEnabled exists only from API 23, so older devices keep the default.
		if (Build.VERSION.SDK_INT >= 23) 
			mScaleDetector.setStylusScaleEnabled(false);
		
		actions = null;
	}

	public boolean IsCapture() { return fCapture; }

    /**
     * Get the current action tool
     * @return the current working tool
     */
    public CEOSViewActions GetActionTool() 
    { 
        return actions; 
    }

    /**
     * Set view tool
     */
	public void SetViewTool() {
		// If close throws, the exception is logged, and actions still refers to the old tool
		// because the new one is never assigned.
		fRunTool = false;
		try {
		  if (actions != null)
			   actions.close();
		  actions = new CEOSSelectAction(this,context);
		}
		catch (IOException e) {
			FileUtils.AddToLog(e);
		}

	}

	/**
	 * Replaces the tool in the same way as SetViewTool, but also calls Start on the new text tool.
	 */
	public void SetTextTool() {
		fRunTool = false;
		try {
		  if (actions != null)
			   actions.close();
		  actions = new CEOSTextAction(this,context);
		  actions.Start();
		}
		catch (IOException e) {
			FileUtils.AddToLog(e);
		}
	}
	
	public void InitTool() {
		
		if (actions != null)
			actions.Init();
	}

    @Override
    public void Init()
    {
    	super.Init();
    	// CreateInstance may return null, and then no wait thread runs.
    	wait_thread = (CDrawableThread) CObject.CreateInstance(CDrawableThread.class);
    	if (wait_thread != null)
    	  wait_thread.start(holder,bitmap);
    }

    /**
     * While locked, Invalidate returns without painting. Unlocking repaints at once, so frames
     * skipped during the lock are caught up.
     */
    public void LockPaint(boolean flock)
    {
    	fLockPaint = flock;
    	if (!fLockPaint)
    		_Invalidate();
    }

	/**
	 * Copies only the document bitmap to the surface, without the overlay. _Invalidate uses it for
	 * redraw tools. Nothing is drawn during printing, and a recycled bitmap is dropped.
	 */
	public void DrawRedrawTool() {
		if (print == null && bitmap != null) {
			Canvas canvas = null;
			try {
				if (bitmap != null && holder.getSurface().isValid()) {
					if (bitmap.isRecycled() == true) {
						bitmap = null;
						return;
					}
					
					canvas = holder.lockCanvas();

					// Drawing runs under the holder's monitor, so it does not interleave with
					// other code that locks holder.
					synchronized (holder) {
						canvas.drawBitmap(bitmap, 0, 0, null);
					}
				}
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * Surface path that draws the document and then the tool overlay on top of it.
	 */
	@Override
	protected void OnDraw() {
		if (print == null && bitmap != null) {
			Canvas canvas = null;
			try {
				if (bitmap != null && holder.getSurface().isValid()) {
					if (bitmap.isRecycled() == true) {
						bitmap = null;
						return;
					}
					
					canvas = holder.lockCanvas();

					synchronized (holder) {
						canvas.drawBitmap(bitmap, 0, 0, null);
						if (bitmap_tools != null)
							canvas.drawBitmap(bitmap_tools, 0, 0, null);
					}
					

				}
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
    
	/**
	 * The standard view drawing path draws the same two layers; SetWaitState turns it on or off
	 * through setWillNotDraw.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (print == null && bitmap != null) {
			if (!bitmap.isRecycled()) {
				canvas.drawBitmap(bitmap, 0, 0, null);
				if (bitmap_tools != null)
					canvas.drawBitmap(bitmap_tools, 0, 0, null);
			}
			else
				bitmap = null;
		}
	}
	
	/**
	 * For a running select tool in select mode, when it is not a redraw tool and the overlay
	 * exists, only the overlay is refreshed. Otherwise the whole image is repainted. Nothing
	 * happens during printing, under LockPaint or while ID is 0.
	 */
	@Override
	public void Invalidate()
	{
		if (print != null)
			return;
		
		if (fLockPaint)
			return;
		
		if (ID != 0) {
			if (actions != null && !actions.IsRedrawTool() && 
					fRunTool && 
					IsSelectMode() &&
					actions.type == CEOSViewActions.Type.SELECT &&
					bitmap_tools != null) 
				_InvalidateTools();
			else
			   _Invalidate();
		}
	}

	/**
	 * Calls _Invalidate directly, so it repaints even while LockPaint(true) is in effect.
	 */
	public void CInvalidate()
	{
		_Invalidate();
	}
	
	/**
	 * During a captured touch, painting is wrapped in OnTouch(true) and OnTouch(false). A redraw
	 * tool gets Paint followed by a direct copy to the surface. Other tools paint, create the
	 * overlay at bitmap size once the view has a nonzero size, draw the tools into it, then post.
	 */
	public void _Invalidate() { 
		if (print != null)
			return;
		
		if (ID != 0) {
			if (fCapture)
			  OnTouch(true);
			
			if (actions != null && actions.IsRedrawTool()) {
				Paint();
				DrawRedrawTool();
				if (fCapture)
					  OnTouch(false);
			}
			else {
			
			  Paint();
			  if (bitmap_tools == null && getWidth() != 0 && getHeight() != 0)
				bitmap_tools = BitmapUtils.Create(
					bitmap.getWidth() , 
					bitmap.getHeight() ); 
				
			  if (bitmap_tools != null)
			    DrawTools(bitmap_tools);
			  if (fCapture)
				  OnTouch(false);
			  super.Invalidate();
		    }
		}
	}
	
	/**
	 * The stored flag is the negation of the argument, and the method only acts when that value
	 * changes. Passing false sets willNotDraw, so onDraw stops being called.
	 */
	public void SetWaitState(boolean _fThreadDisable) {
	
		if (fThreadDisable != (_fThreadDisable == false)) {
			if (wait_thread != null && wait_thread.drawablRect == null && bitmap != null) {
			}
			fThreadDisable = _fThreadDisable == false;
			setWillNotDraw(fThreadDisable);
		}
    }
	
	/**
	 * Redraws the overlay. Paint runs when DrawTools returns false or no overlay exists. When
	 * DrawTools returns true, Paint runs only for an edit-stitch tool with no corner point
	 * clicked.
	 */
	private void _InvalidateTools() {

		if (print != null)
			return;
		
		if (ID != 0) {
			if (bitmap_tools != null) { 
				if (DrawTools(bitmap_tools)) {
	    			if (actions != null && actions.IsEditStitchTool() && !fClickedCornerPoint)
	    			   Paint();
				}
				else
			     Paint();
			}
			else
				Paint();
		
			  super.Invalidate();
		}
	}
	
	public long GetMSGThread() {
		// Returns 0 when no wait thread exists, including after close.
		return wait_thread != null ? wait_thread.GetID() : 0;
	}

	@Override
	public void close() throws IOException {
		
		if (wait_thread != null) {
			wait_thread.stop();
			wait_thread.close();
			wait_thread = null;
		}
		
		super.close();
		
		
	}
	
	/**
	 * True from DOWN until the press moves past the 5-pixel dead zone, scales, gains a second
	 * finger or is cancelled; UP only issues a click while it holds.
	 */
	boolean fSingleClick = false;
	/** The long click posted at the last press; it is dropped when the next press begins. */
	Runnable longClick = null;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		try {
     	  if (actions == null) return false;
		  // While the tool's fLocl flag is set, touches are left unconsumed.
		  if (actions.fLocl)
			return false;
		
		  int action = event.getAction();
     	  // Only a DOWN can start a gesture. If DOWN was consumed by SelectEditBlock or the
     	  // gesture was aborted, capture is off and the rest of that gesture is dropped, so UP
     	  // never looks up a missing history entry.
     	  if (fCapture == false && (action&MotionEvent.ACTION_MASK)!=MotionEvent.ACTION_DOWN)
			return false;
		
		
		  // Every accepted event reaches the scale detector before the switch, so a pinch factor
		  // can be pending when MOVE is handled.
		  mScaleDetector.onTouchEvent(event);
		
		  switch (action&MotionEvent.ACTION_MASK) {
		  
		
    	  case MotionEvent.ACTION_DOWN: {
    		removeCallbacks(longClick);
    		fSingleClick = true;
    		// The result of SetCapture decides whether later events of this gesture are accepted.
    		fCapture = SetCapture();
    		iClick   = event.getPointerId(0);
    		fClickedCornerPoint = false;
    		startPoint.x = (int)event.getX(0);
    		startPoint.y = (int)event.getY(0);
            
    		curPoint.x = (int)event.getX(0);
    		curPoint.y = (int)event.getY(0);
    		
    		// With no tool running, the tool may claim the press as an edit block; the gesture
    		// then ends without a history entry.
    		if (!fRunTool && actions != null) {
    			if (actions.SelectEditBlock(curPoint.x,curPoint.y)) {
    				ReleaseCapture();
    				fCapture = false;
    				return true;
    			}
    		}
    		
    		// The first finger's entry lives under iClick.
    		history.put(iClick, new CurPoint(event.getX(0),event.getY(0)));
    		if (actions == null || !actions.IsRedrawTool()) {
    		    SetSelectMode(event.getX(0),event.getY(0));
    		    // OnMouseDown is skipped while an outline is being inserted, but the view is still
    		    // repainted.
    		    if ((actions != null && actions.IsLockedMouse()) || IsSelectMode()) {
    			  if (actions != null && !actions.insertOutline)
    			      OnMouseDown(event.getX(0),event.getY(0));		  
    			    _Invalidate();
    		    }
    		    
    		    if (actions != null && actions instanceof CEOSSelectAction) {
    		    	if (actions != null && actions instanceof CEOSSelectAction &&
    		    			((CEOSSelectAction)actions).IsLongClickMode()) {
        		    // A press still held after a second becomes a long click
        		    postDelayed(longClick = new Runnable() {
						
						@Override
						public void run() {
							// Fires only if the same press is still captured, still a single
							// unmoved click, outside select mode and not on a corner point. It
							// ends the gesture before calling OnLongClick, so the later UP is
							// dropped.
							try {
							if (actions != null && actions instanceof CEOSSelectAction &&
									((CEOSSelectAction)actions).IsLongClickMode()) {
								if (iClick != -1 && 
									 !IsSelectMode() &&
									 !fClickedCornerPoint &&
									 fSingleClick &&
									 fCapture) {
									history.clear();
				    		        fCapture = false;
									ReleaseCapture();
									iClick = -1;
									fSingleClick = false;
									((CEOSSelectAction)actions).OnLongClick();
								}
							}
							}
							catch (Exception e) {
								// Any failure leaves the gesture ended in the same state as a long
								// click, so later events are ignored until the next DOWN.
								history.clear();
			    		        fCapture = false;
								ReleaseCapture();
								iClick = -1;
								fSingleClick = false;
							}
						}
					},1000);
    		    	}
    		    }
    		}
    	  } break;
    	  
    	  case MotionEvent.ACTION_UP: {
    		int id = event.getPointerId(0);
    		CurPoint cur_point = history.get(id);
    		// The entry exists because UP is only accepted while capture is held, and capture
    		// implies DOWN stored it.
    		history.get(id).Push(id, event.getX(0), event.getY(0));
    		history.get(id).Clear();
    		history.remove(id);
            fCapture = false;
    		ReleaseCapture();
    		
    		if (actions == null || !actions.IsRedrawTool())
            {
   			  // While inserting an outline, every lift becomes a click. Otherwise a click is sent
   			  // only for an unmoved single press off corner points, and select-mode or
   			  // corner-point presses finish through _OnMouseUp.
   			  if (actions.insertOutline) {
   				  actions.OnClick(event.getX(0),event.getY(0));
   			  }
   			else
   			  if (iClick != -1) {   
   				if (!fClickedCornerPoint)
   					if (fSingleClick)
   					  actions.OnClick(event.getX(0), event.getY(0));
              	if (IsSelectMode() || fClickedCornerPoint) {
              		_OnMouseUp(event.getX(0),event.getY(0));
              	}
              }
    		  iClick = -1;
              // A tool that locks the mouse is not repainted on lift.
              if (actions == null || !actions.IsLockedMouse())
    		    _Invalidate();
            }
    		fSingleClick = false;
    	  } break;
    	  case MotionEvent.ACTION_POINTER_UP: {
    		  fSingleClick = false;
    		// When the tool locks the mouse, the lifted pointer keeps its history entry.
    		if (!(actions != null && actions.IsLockedMouse())) {		
    		  final int pointerIndex = event.getActionIndex();
    		  final int pointerId    = event.getPointerId(pointerIndex);
    		  history.get(pointerId).Push(pointerId,  
				  						  event.getX(pointerIndex), 
				  						  event.getY(pointerIndex));
    		  history.get(pointerId).Clear();
    		  history.remove(pointerId);
    		}
    	  } break;
    	  case MotionEvent.ACTION_POINTER_DOWN: {
    		fSingleClick = false;  
    		final int pointerIndex = event.getActionIndex();
    		final int pointerId    = event.getPointerId(pointerIndex);
    		// A second finger ends a single-finger select or corner drag with the first pointer's
    		// position. When no tool is running and the mouse is not locked, the tool's action is
    		// also cancelled.
    		if ((actions == null || !actions.IsRedrawTool()) && iClick != -1 &&
    				(IsSelectMode() || fClickedCornerPoint || actions.IsLockedMouse())) {
    		   _OnMouseUp(event.getX(0),event.getY(0));
    		   if (!fRunTool && !(actions != null && actions.IsLockedMouse()))
        		   if (actions != null)
                      actions.OnActionCancel();
    		}
    		
    		history.put(pointerId, 
				new CurPoint(  event.getX(pointerIndex), 
		  					         event.getY(pointerIndex)) );
    		// After this, UP cannot produce a click or a mouse-up.
    		iClick = -1;
    		
    	  } break;
		
    	  case MotionEvent.ACTION_CANCEL: {
    		    fSingleClick = false;
    		    fCapture = false;
    		    ReleaseCapture();
    		    history.clear();
    	  } break;
		
    	  case MotionEvent.ACTION_MOVE: {
    			  	final int  pointerCount = event.getPointerCount();

    				// More pointers than tracked entries means a press was never recorded, so the
    				// whole gesture is aborted.
    				if (pointerCount > history.size()) {
			    		 fCapture = false;
			    		 ReleaseCapture();
			    		 history.clear();
			    		 fSingleClick = false;
		    			 return true;
			    	}
			    	
    			    for (int i = 0; i!= pointerCount; ++i) {
			    		  final int pointerId = event.getPointerId(i);
			    		  final CurPoint fpoint = history.get(pointerId);
			    		  if (fpoint != null) {
			    		     fpoint.Push(pointerId, event.getX(i), event.getY(i));
			    		     // With several fingers and a pending scale, each point is applied at
			    		     // once, so finger travel during the pinch is not later read as a pan.
			    		     if (pointerCount > 1 && scale.IsScale() == true)
			    		        fpoint.Apply();
			    		  }
			    	}
			    	if (scale.IsScale() == true)
			    	{
			    		 // The pending factor is applied once around the pinch focus in view
			    		 // coordinates, and then all anchors are reset.
			    		 ScalePt(scale.GetScale(),scale.focus.x,scale.focus.y);
			    		 for (int i = 0; i!= pointerCount; ++i) {
			    			 final int pointerId = event.getPointerId(i);
			    		     final CurPoint fpoint = history.get(pointerId);
			    		     if (fpoint != null) {
			    		        fpoint.Apply();
			    		     }
			    		 }
			    		 fSingleClick = false;
			    		 _Invalidate();
			    	}
			    	else if (pointerCount == 1) {
			    	   final int pointerId1 = event.getPointerId(0);
			    	   curPoint.x = (int)event.getX(0);
			    	   curPoint.y = (int)event.getY(0);
			    	   CurPoint point = history.get(pointerId1);
			    	   {
			    	       if (actions != null && actions.IsRedrawTool()) {
			    	    	   if (Math.abs(point.dx()) > 5 || Math.abs(point.dy()) > 5) {
			    	              Offset(point.dx(), point.dy());
			    	              _Invalidate();
			    	              point.Apply();
			    	              fSingleClick = false;
			    	           }
			    	       }
			    	       else
			    	       if (actions != null && actions.IsLockedMouse()) {
			    	    	   if (Math.abs(point.dx()) > 5 || Math.abs(point.dy()) > 5) {
			    	    		   OnMouseMove(point.fLast.x, point.fLast.y);
			    	    		   _Invalidate();
				    	           point.Apply();
				    	           fSingleClick = false;
			    	    	   }
			    	       }
			    	       else {
			    	    	   if (Math.abs(point.dx()) > 5 || Math.abs(point.dy()) > 5) {
				    	    	  if (IsSelectMode()) {	   
				    	             
				    	    		 if (actions != null && actions.IsEditStitchTool() 
				    	    				                 && !fClickedCornerPoint)
				    	                 Offset(point.dx(), point.dy());
                                     else
				    	                 OnMouseMove(point.fLast.x, point.fLast.y);
				    	              // Invalidate may refresh only the overlay here, while the
				    	              // redraw and locked branches repaint fully through
				    	              // _Invalidate.
				    	              Invalidate();
				    	           }
				    	           else {
				    	              Offset(point.dx(), point.dy());
				    	              Invalidate();
				    	           }
			    	    		   fSingleClick = false;
				    	           point.Apply();
			    	    	   }
			    		    }
				    }
			    	}
    	  } break;
    	  
		  }
		
		  return true;
		}
		catch (Exception e){
			ReleaseCapture();
		}
		return true;
	}

	//*******************************************************************************************
	PrintAndPreview print = null;
	DisplayMetrics printMetr = null;
	Bitmap          printBmp = null;
	
	/**
	 * Frees any leftover print bitmap first. The callbacks are bound by method name and parameter
	 * type, so OnPrinter, OnPrint and OnPrinterError must keep their signatures.
	 */
	public boolean StartPrinter() {

		if (printBmp != null) {
			printBmp.recycle();
			printBmp = null;
		}
		
		PrintHelper printer  = new PrintHelper(context);
		print = (PrintAndPreview)PrintAndPreview.InitInstance("BelvitorSpark",
						   		context, 
						   		PrintAttributes.MediaSize.UNKNOWN_PORTRAIT, 
						   		new ActionCallback(this,"OnPrinter",PrintAttributes.class),
						   		new ActionCallback(this,"OnPrint",Canvas.class),
						   		new ActionCallback(this,"OnPrinterError",String.class));
			

		return print != null;
	}
	
	/**
	 * Given attributes, it sizes the print bitmap at 72 dpi from the media size in mils minus 44.
	 * For example, 8500 mils gives 8.5 × 72 = 612, so 568 pixels. Null attributes end the job and
	 * free everything.
	 */
	public void OnPrinter(PrintAttributes attributes) {
		
		if (attributes != null) {
			PrintAttributes.MediaSize size = attributes.getMediaSize();
			
			printMetr = AGlobals.GetDisplayMetrcs();
		    printMetr.xdpi = 72;
		    printMetr.ydpi = 72;
		    
		    printMetr.widthPixels  = (int)(((float)size.getWidthMils()/1000)*72)-44;
		    printMetr.heightPixels = (int)(((float)size.getHeightMils()/1000)*72)-44;

		    printBmp = BitmapUtils.Create(printMetr.widthPixels,printMetr.heightPixels);
            this.onBeginPrint(printMetr, printBmp);
		}
		else {
			// Free 
			if (print != null)
				this.onEndPrint();
			
           	if (printBmp != null)
           		printBmp.recycle();
           
            printMetr = null;
            printBmp  = null;
            print     = null;
		}
	}

	/**
	 * Does nothing unless OnPrinter created the print bitmap. It builds a text fill paint, a
	 * stroke paint for paths and a dashed stroke with 5-on, 5-off dashes.
	 */
	public void OnPrint(Canvas canvas) {
	
		if (printBmp != null) {
			Paint	        paint = new Paint();
			Paint			pathPaint = new Paint();
			Paint			dashedPaint = new Paint();
	          
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			pathPaint.setStyle(Paint.Style.STROKE);
			pathPaint.setAntiAlias(true);
			dashedPaint.setStyle(Paint.Style.STROKE);
			dashedPaint.setAntiAlias(true);

            // The typeface is loaded from assets on every print call.
            paint.setTypeface(Typeface.create(Typeface.createFromAsset(context.getAssets(), "arial.ttf"),
			    	   	                  Typeface.NORMAL));
		    dashedPaint.setPathEffect(new DashPathEffect(new float[] {5, 5, 5, 5}, 0));

		    this.onPrint(printMetr, printBmp, canvas, paint, pathPaint, dashedPaint);
		}
	}
	
	/**
	 * The message is ignored; an error tears the job down just as null attributes do.
	 */
	public void OnPrinterError(String message) {
		
		this.OnPrinter(null);
	}
	
	/**
	 * Undo and redo states are only shown when a tool exists to own the buttons.
	 */
	public void enableUndo(boolean enable) {
		if (this.actions != null)
		   this.actions.enableButton(R.id.undo, enable);
	}
	
	public void enableRedo(boolean enable) {
		if (this.actions != null)
		   this.actions.enableButton(R.id.redo, enable);
	}
	
    /**
     * The running state follows fselect only when the tool accepts the selection change.
     */
    public void OnSelectObject(boolean fselect,boolean fgroup) {
    	
    	if (actions != null && actions.OnSelectObject(fselect,fgroup)) {
    		fRunTool = fselect;
    		Invalidate();
    	}
    }
 
    public void OnSelectMemObject(boolean fselect) {
      if (actions != null) {
          fRunTool = fselect;
          Invalidate();
      }
     }
    
    /**
     * The count is stored in CEOSDoc only when a tool exists, and the label is updated only if the
     * tool's activity has it; failures are logged.
     */
    public void DisplayNumStitches(int n)
    {
    	if (actions == null) return;
    	
		CEOSDoc.numStitches = n;
    	// Set the number
    	try {
    		TextView text = (TextView)actions.activity.findViewById(R.id.numStitches);
    		if (text != null)
    			text.setText(""+n);
    	} catch (Exception e) {
    		FileUtils.AddToLog(e);
    	}
    }
    
    /**
     * Forwards only when the current activity is an AActivity; any exception is swallowed.
     */
    public void ShowHintMessage(String message) {
    	try {
    	if (AGlobals.currentActivity != null && 
    		AGlobals.currentActivity instanceof AActivity)
    	   ((AActivity)AGlobals.currentActivity).ShowHintMessage(message);
    	}
    	catch (Exception e) {
    		;
    	}
    }
    
    /**
     * Forwards only when the current activity is a ViewActivity; any exception is swallowed.
     */
    public void ShowStatusMessage(String message) {
    	try {
    	if (AGlobals.currentActivity != null && 
    		AGlobals.currentActivity instanceof ViewActivity)
    	   ((ViewActivity)AGlobals.currentActivity).ShowStatusMessage(message);
    	}
    	catch (Exception e) {
    		;
    	}
    }

    public void OnClickCornerPoint() {
    	fClickedCornerPoint = true;
    }

	/**
	 * Both are set on DOWN, and curPoint also follows single-finger moves; coordinates are
	 * truncated to ints.
	 */
	public Point startPoint = new Point(0,0);
	public Point curPoint = new Point(0,0);
	
	/**
	 * A select tool runs its first-select test within 100 dp converted to pixels (200 px at
	 * density 2) and passes the result to CheckAdvancedSelectMode. Other tools get the native
	 * mouse-up.
	 */
	private void _OnMouseUp(float x,float y) {
		
		if (actions != null && actions instanceof CEOSSelectAction) {
		   float d  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100,AGlobals.GetDisplayMetrcs());
	       ((CEOSSelectAction)actions).CheckAdvancedSelectMode(
	    		   ((CEOSSelectAction)actions).OnFirstSelect(x,y,d));
		} 
		else
		  OnMouseUp(x,y);
	}
	//*******************************************************************************************
	
	private native void Paint();
	/**
	 * _Invalidate calls it with true before and false after a repaint during a captured touch.
	 */
	private native void OnTouch(boolean fPause);
	private native void OnMouseDown(float x,float y);
	private native void OnMouseUp(float x,float y);
	private native void OnMouseMove(float x,float y);
	/**
	 * Its result decides whether _InvalidateTools also runs Paint.
	 */
	private native boolean DrawTools(Bitmap bmp);
	private native boolean PointInSelect(float x,float y);
	private native boolean Scale(double factor);
	/**
	 * Receives the consumed pinch factor and the focus in view pixels.
	 */
	private native boolean ScalePt(double factor,float ptx,float pty);
	/**
	 * Receives the drag delta not yet applied, in pixels.
	 */
	private native boolean Offset(float x,float y);
	
	private native boolean StartRulerTool();
	private native boolean EndRulerTool();
	
	/**
	 * Called by OnPrinter with 72-dpi metrics and the page-sized bitmap before any OnPrint.
	 */
	private native boolean onBeginPrint(DisplayMetrics docMetr,Bitmap bmp);
	private native boolean onEndPrint();
	private native boolean onPrint(DisplayMetrics docMetr,Bitmap bmp,Canvas canvas,Paint paint,Paint pathPaint,Paint dashedPaint);
}
