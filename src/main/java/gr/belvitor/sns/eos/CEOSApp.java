/*
 * Runs a background loop thread for a native object identified by ID, and routes commands either
 * to that thread or directly to the object. start() launches Run on a new thread. Run attaches
 * through AGlobals, calls OnThreadLoop every 100 ms until it returns false, then detaches.
 * threadID is the shared state: it is non-zero only while the thread is attached, and SendCommand,
 * PostCommand and OnNotify each test it to pick their path. stop() posts WM_DESTROY and then waits
 * for Run to reset threadID to zero.
 */
package gr.belvitor.sns.eos;

import lib.common.CObject;
import lib.common.INotify;
import lib.utils.AGlobals;
import lib.utils.FileUtils;

public class CEOSApp extends CObject
{
	protected	Thread thread = null;
	/**
	 * Volatile because start(), stop() and the command methods poll it from other threads while
	 * Run writes it.
	 */
	protected	volatile long threadID = 0;
	/**
	 * Held while Run detaches and while stop() posts WM_DESTROY, so stop() never posts to an id
	 * that has just been detached.
	 */
	Object sync = new Object();		// Use for multiple thread sync
	/**
	 * Holds the first CEOSApp constructed; later instances still work but are not stored here.
	 */
	public static CEOSApp instance = null;
	//--------------------------------------------------------
	//--------- Application Constants -----------------------
	//--------------------------------------------------------
	public static int WM_USER = (1<<10);
	public static int CMD_DAY = 30;
	/**
	 * WM_USER is 1<<10 = 1024, so this command is 1025.
	 */
	public static int CMD_INITINSTANCE = WM_USER+(1);
	
	/**
	 * The command stop() posts to make the loop end.
	 */
	public static int WM_DESTROY = 2; 
	
	public CEOSApp(long ID)
	{
		super(ID);
		// A second construction logs a stack trace through FileUtils instead of replacing the
		// registered instance.
		if (instance == null)
			instance = this;
		else try { throw new Exception();} catch (Exception e) { FileUtils.AddToLog(e);}
	}
	//--------------------------------------------------------
	//--------------------------------------------------------
	protected void Run() 
	{
		try
		{
			// threadID becomes non-zero only after the attach succeeds, and start() waits for
			// that, or for Run to end.
			threadID = AGlobals.AttachThread(ID);
			while(AGlobals.OnThreadLoop(threadID))AGlobals.Sleep(100);
			// The detach and the reset happen together under the lock, so stop()'s check-then-post
			// sees either a live id or zero.
			synchronized(sync)
			{
				AGlobals.DetachThread(threadID);
				threadID = 0;
			}
		}
		catch(Exception e)
		{
			FileUtils.AddToLog(e);
			// A loop that fails still detaches and resets, so stop() does not wait forever.
			synchronized(sync)
			{
				if (threadID != 0)AGlobals.DetachThread(threadID);
				threadID = 0;
			}
		}
	}

	public void start()
	{
		// Restarting first stops the old loop, so only one thread is tracked in the thread field.
		if (thread != null)stop();
		thread = new Thread()
		{
           public void run()
           {
        	   CEOSApp.this.Run();
           }
		};
		// start() returns once Run has set threadID, so commands sent right afterwards reach the
		// thread, or once Run has ended without attaching, so they are then called directly.
		thread.start();
		while (threadID == 0 && thread.isAlive())AGlobals.Sleep(100);
	}
	//--------------------------------------------------------
	//--------------------------------------------------------
	public void stop()
	{
		if (thread != null)
		{
			synchronized(sync)
			{
				// Inside the lock, threadID is either live or already zero, so WM_DESTROY is never
				// posted to a detached id.
				if (threadID != 0)AGlobals.PostCommand2Thread(threadID, WM_DESTROY,0, 0);
			}
			// stop() returns only after Run has reset threadID, either after the normal detach or
			// in the exception path.
			while(threadID != 0)
				AGlobals.Sleep(100);
		}
		thread = null;
	}
	//--------------------------------------------------------
	//--------------------------------------------------------
	private INotify default_notifyer = new INotify()
	{
		
		@Override
		public void OnNotify(long cmd, long wparam, long lparam)
		{
			
		}

		@Override
		public void OnNotify(Object wparam, Object lparam)
		{
			
		}
	};
	//--------------------------------------------------------
	private INotify notifyer = default_notifyer;
	//--------------------------------------------------------
	//--------------------------------------------------------
	public void SetNotifyObject(INotify notifyer)
	{
		this.notifyer = notifyer;
		// A null argument restores the no-op default, so OnNotify can always call notifyer without
		// a null check.
		if (this.notifyer == null)this.notifyer = this.default_notifyer;
	}
	//--------------------------------------------------------
	//--------------------------------------------------------
	public void OnNotify(final long handle, final long cmd, final long wparam,final long lparam)
	{
		// While the loop thread is attached, notifications are handed to the current activity's UI
		// thread. Without the thread, the notifier is called synchronously on the caller's thread.
		// If there is no current activity, the notification is dropped.
		if (threadID != 0)
		{
			// The runnable keeps the notifier that was current at call time, even if
			// SetNotifyObject replaces it before the runnable runs.
			final INotify p = notifyer; // Get reference the object who must be notify
			AGlobals.Sleep(10);
			if (p != null && AGlobals.currentActivity != null)
			{
				AGlobals.currentActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						p.OnNotify(cmd,wparam,lparam);	
					}
				});
			}
			AGlobals.Sleep(10);
		}
		else notifyer.OnNotify(cmd,wparam,lparam);
	}
	//--------------------------------------------------------
	//--------------------------------------------------------
	public void SendCommand(long cmd, long wparam,long lparam)
	{
		// A local copy, so the value tested is the value passed on even if Run resets the field in
		// between.
		long threadID = this.threadID;
		if (threadID != 0)AGlobals.SendCommand2Thread(threadID, cmd,wparam, lparam);
		else AGlobals.CallCommand(ID,cmd,wparam, lparam);
	}
	//--------------------------------------------------------
	//--------------------------------------------------------
	public void PostCommand(long cmd, long wparam,long lparam)
	{
		// The same snapshot as SendCommand. The two methods differ only in using
		// PostCommand2Thread instead of SendCommand2Thread when the thread is attached.
		long threadID = this.threadID;
		if (threadID != 0)AGlobals.PostCommand2Thread(threadID, cmd,wparam, lparam);
		else AGlobals.CallCommand(ID,cmd,wparam, lparam);
	}
}
