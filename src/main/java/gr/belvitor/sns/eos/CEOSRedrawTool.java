/*
 * Replays the design stitch by stitch through native methods and exposes the replay controls to
 * the UI. Start opens the native side, builds a RedrawTool whose callbacks point back at this
 * object's navigation methods, and registers OnRedraw as a global idle task. Each navigation
 * method calls its native counterpart and stores the returned flag array in callbacks.enabled. It
 * then notifies onpaint with the current stitch and redraws. End releases the idle task, closes
 * the native side and zeroes ID.
 */
package gr.belvitor.sns.eos;

import java.io.Closeable;
import java.io.IOException;

import lib.common.ActionCallback;
import lib.utils.AGlobals;
import lib.utils.FileUtils;

public class CEOSRedrawTool implements Closeable, IEOSTool {

	public RedrawTool	 callbacks = null;
	public ActionCallback onMessage = null;
	/**
	 * Nonzero while the tool is usable. Only close changes it, to 0, so a closed tool cannot be
	 * started again and every guarded method returns at once.
	 */
	int ID = 1;	
    CEOSView    	         view;
			
    /**
     * Control surface handed to the UI: a callback per action plus the per-control enable flags.
     * As an inner class it needs an outer instance, which Start supplies.
     */
    public class RedrawTool 
    {
    	public ActionCallback onClose;
		public ActionCallback onpaint = null;	
    
    	public boolean       onplay;
    	
    	public ActionCallback end;
    	public ActionCallback nextblock;
    	public ActionCallback nextcolor;
    	public ActionCallback nextstitch;
    	public ActionCallback pause;
    	public ActionCallback play;
    	public ActionCallback prevblock;
    	public ActionCallback prevcolor;
    	public ActionCallback prevstitch;
    	public ActionCallback speed;
    	public ActionCallback start;
    	public ActionCallback setPos;
    	
    	/**
    	 * Starts as nine flags, then is replaced wholesale by the array each native navigation
    	 * call returns.
    	 */
    	public boolean []     enabled = new boolean[9];
    	    	
		 RedrawTool()
    	{
    	  // Indices 0 to 3 start disabled and indices 4 to 8 start enabled.
    	  for(int i = 0; i < 4; ++i)enabled[i] = false;
    	  for(int i = 4; i < enabled.length; ++i)enabled[i] = true;    	  
    	  InitCallbacks(this);    	  
    	}     	  
    }    
    
    public CEOSRedrawTool(CEOSView  view)
    {
    	this.view = view;   
    	
    }
    
    private void InitCallbacks(RedrawTool tool)
    {
        // Each string names one of the public methods below. SetSpeed and SetPos take a value, so
        // their callbacks also pass int.class.
        tool.start = new ActionCallback(this, "ToStart");
        tool.prevcolor = new ActionCallback(this,  "PrevColor");
        tool.prevblock = new ActionCallback(this,  "PrevBlock"); 
        tool.prevstitch = new ActionCallback(this, "PrevStitch");
        tool.nextcolor = new ActionCallback(this,  "NextColor");
        tool.nextblock =  new ActionCallback(this, "NextBlock");
        tool.nextstitch = new ActionCallback(this, "NextStitch");
        tool.end = new ActionCallback(this,        "ToEnd");
        tool.play = new ActionCallback(this,       "Play");
        tool.pause = new ActionCallback(this,      "Pause");
        tool.speed = new ActionCallback(this,      "SetSpeed", int.class);
        tool.setPos = new ActionCallback(this,     "SetPos",int.class);
        tool.onClose = null;     
    }
    
	public void AddGlobalIdle(ActionCallback  cl){  AGlobals.AddGlobalIdle(cl); } 												

	public boolean Start()
	{
		if(ID == 0)return false;
		OpenRedrawTool();
		
		// Built only after the native side is open. Every navigation method dereferences
		// callbacks, so Start must run before any of them.
		callbacks = new RedrawTool();
		AGlobals.AddGlobalIdle(onMessage = new ActionCallback());
		onMessage.SetCallback(this, "OnRedraw");
		return true;
	}
	
	
	public void OnRedraw()
	{
		if(ID == 0)return;
		OnPaint();
        view.DrawRedrawTool();
	}

	private void OnPaint()
	{
		if(ID == 0)return;
		// onpaint is optional; when set, it receives the current stitch index as an Integer.
		if(callbacks != null && callbacks.onpaint!= null)
		callbacks.onpaint.run(Integer.valueOf(GetCurrentStitch()));	
	}
	
	
	public boolean End()
	{
		if(ID == 0)return false;
		// The idle task is stopped before the native side ends, so OnRedraw cannot run on a closed
		// tool. close then zeroes ID, so later calls return before touching the now-null
		// callbacks.
		AGlobals.ReleaseGlobalIdle();
		EndRedrawTool();		
		callbacks = null;
		try {
			close();
		} catch (IOException e) {
			FileUtils.AddToLog(e);  
		}
		return true;
	}
	
	public boolean Cancel()
	{
		return End();
		
	}	
	
	public boolean SetSpeed(int speed)
	{
		if(ID == 0)return false;
		RedrawToolSetSpeed(speed);
		return true;
	}

	public boolean SetPos(int pos)
	{
		if(ID == 0)return false;
		// A direct jump skips onpaint and only invalidates the view.
		callbacks.enabled = SetCurrentStitch(pos);
		view.Invalidate();
		return true;
	}
	
	public boolean ToStart()
	{
		if(ID == 0)return false;
		callbacks.enabled= RedrawTool2Start();
		OnPaint();
		view.Invalidate();	
		return true;
	}
			
	public boolean PrevColor()
	{
		if(ID == 0)return false;
		callbacks.enabled= RedrawToolPrevColor();	
		OnPaint();
		view.Invalidate();	
		return true;
	}
			
	public boolean PrevBlock()
	{
		if(ID == 0)return false;
		callbacks.enabled = RedrawToolPrevBlock();	
		OnPaint();
		view.Invalidate();	
		return true;
	}
			
	public boolean PrevStitch()
	{
		if(ID == 0)return false;
		
	    callbacks.enabled = RedrawToolPrevStitch();	
		OnPaint();
		view.Invalidate();	
		return true;
	}
			
	public boolean NextColor()
	{
		if(ID == 0)return false;
		
	    callbacks.enabled = RedrawToolNextColor();	
		OnPaint();
		view.DrawRedrawTool();
		return true;
	}
			
	public boolean NextBlock()
	{
		if(ID == 0)return false;
		
		callbacks.enabled = RedrawToolNextBlock();	
		OnPaint();
		view.DrawRedrawTool();
		return true;
	}
			
	public boolean NextStitch()
	{
		if(ID == 0)return false;
		
		callbacks.enabled =  RedrawToolNextStitch();	
		OnPaint();
		view.DrawRedrawTool();
		return true;		
	}
			
	public boolean ToEnd()
	{
		if(ID == 0)return false;
		
		callbacks.enabled = RedrawTool2End();	
		OnPaint();
		view.Invalidate();	
		return true;		
	}
			
	public boolean Play()
	{
		if(ID == 0)return false;
		
		// Play and Pause do not redraw here; the idle OnRedraw task draws on each pass.
		callbacks.enabled = RedrawToolPlay();	
		OnPaint();	
		return true;		
	}
			
	public boolean Pause()
	{
		if(ID == 0)return false;
		callbacks.enabled = RedrawToolPause();
		OnPaint();	
		return true;		
	}
	
	public void close() throws IOException {
		ID = 0;	
	}
	
	private native void OpenRedrawTool();
	private native void EndRedrawTool();
	private native void RedrawToolSetSpeed(int speed);
	private native boolean [] RedrawTool2Start();
	private native boolean [] RedrawToolPrevColor();
	private native boolean [] RedrawToolPrevBlock(); 
    private native boolean [] RedrawToolPrevStitch();
	private native boolean [] RedrawToolNextColor();	
	private native boolean [] RedrawToolNextBlock();	
	private native boolean [] RedrawToolNextStitch();	
	private native boolean [] RedrawTool2End();	
	private native boolean [] RedrawToolPlay();	
	private native boolean [] RedrawToolPause();	
	private native int        GetCurrentStitch();
	private native boolean [] SetCurrentStitch(int pos);
}
