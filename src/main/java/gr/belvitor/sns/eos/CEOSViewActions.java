/*
 * Abstract base for the editing modes of the design view. It is a Handler on the main looper, so
 * Run queues work on the UI thread wrapped in a CheckRun, which handles locking, the hoop check
 * and redraw. It holds the shared view, activity and the fLocl re-entry flag. Init registers the
 * edit-mode, cancel and OK buttons by method name. Most hooks are no-ops that subclasses override,
 * and close delegates to the subclass's End.
 */
package gr.belvitor.sns.eos;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import gr.belvitor.sns.R;

import java.io.Closeable;
import java.io.IOException;

import lib.common.button.CMenuButton;
import lib.utils.AGlobals;

public abstract class CEOSViewActions extends Handler implements Closeable{
	
	public boolean insertOutline = false;
	public enum Type {NONE , SELECT, TEXT };
	public Type  type;

	/**
	 * Re-entry guard: button handlers return early while it is true, and CheckRun holds it while a
	 * queued task runs.
	 */
	public boolean fLocl = false;
	
	public CEOSView view;
	
	
	
	/**
	 * Holds fLocl and the mouse lock while the task runs, then checks the design against the hoop
	 * and redraws. On an exception, fLocl and the mouse lock are cleared, the same check and redraw
	 * still run, and the exception is swallowed.
	 */
	class CheckRun implements Runnable
	{
		   Runnable rn; 
		   public CheckRun(Runnable rn){this.rn = rn;}  
		   public void run() 
			  { try {				 
				     fLocl = true;
				     ((ViewActivity)activity).LockMouse(true);
				     rn.run();
				     ((ViewActivity)activity).LockMouse(false);
				     fLocl = false;
				     CEOSDoc.CheckDesignPositionAgainstHoop();
	                 view.Invalidate();
			     }catch(Exception e){ fLocl = false;((ViewActivity)activity).LockMouse(false);CEOSDoc.CheckDesignPositionAgainstHoop();view.Invalidate();}}
	}
	
	public Activity activity;
	
	CEOSViewActions(Type type, CEOSView view,Activity activity)
	{
		// Bound to the main looper, so posted work always runs on the UI thread, whichever thread
		// calls Run.
		super(Looper.getMainLooper());		
		this.type = type;
		this.view = view;
		this.activity = activity;
		
	}
	
	public void Print()
	{
		view.StartPrinter();
	}
	
	protected native void OnEscape();
	
	public abstract boolean OnSelectObject(boolean f,boolean b);
	
	public boolean IsEditStitchTool() {return false;}
		
	public boolean SelectEditBlock(int a,int l) { return false; }
	
	public boolean IsLockedMouse()   {return false;}
	
	public boolean IsRedrawTool() {return false;}
	
	public void EndEditStitchTool(){}
	
	public abstract void Start();
	public abstract void End();
	
	protected native void StitchIt();
	
	public void On_editMode()   {}
	
	protected native void FitToScreen();
	
	//--------------------------------------------------------------
	// ViewActivity Dependent Buttons
	//--------------------------------------------------------------
	public void enableButton(int id,boolean enable)
	{
		try
		{
			// A view that is missing is skipped. Any exception, such as a view that is not a
			// CMenuButton, is swallowed and leaves the button unchanged.
			CMenuButton mb = (CMenuButton)activity.findViewById(id);
			if(mb != null) mb.Enable(enable);
		}catch(Exception e)
		{
			return;
		}
		
	}

	public void Run(Runnable rn)
	{				
		post(new CheckRun(rn));
	}
	
	public void OnAutoSave(){}
	
	public void Init()
	{			
														
		//Edit Mode
		CMenuButton bc;                       
		bc = (CMenuButton)activity.findViewById(R.id.editMode);
		// Each string names a method that subclasses override; the versions here do nothing.
		bc.SetCallback(this, "On_editMode");
		
		//Cancel
		bc = (CMenuButton)activity.findViewById(R.id.select_cancel);
		bc.SetCallback(this, "On_select_cancel");			
		
		//Ok
		bc = (CMenuButton)activity.findViewById(R.id.select_ok);
		bc.SetCallback(this, "On_select_ok");			
		
	
	}	
	
	public void On_select_cancel()   {}
	public void On_select_ok()   {}
		
	public void EnableClemNaviActivityButtons(boolean f){};
	
	public void OnClick(float x,float y){}
	
	public void close() throws IOException {
		// Closing ends the action, so the subclass's End runs as part of close.
		End();		
	}
	
	public void OnActionCancel(){ AGlobals.ShowKeyboard(false);}
	
	public void OnCloseCustomBar(){}
		
}
