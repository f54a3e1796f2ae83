/*
 * Worker that stores each icon request under its entry's self index and submits the entry's image,
 * sized from the listener, to CThread. IsValidID reports whether a stored request's position is
 * still visible, and cancels the request when it is not.
 */
package gr.belvitor.sns.explorer.design.Local;

import gr.belvitor.sns.explorer.common.ILoadingListener;

import lib.common.CThread;

public class ThreadDirSewIcons extends CThread
{
	
	public ThreadDirSewIcons(long id)
	{
		super(id); 
	}

	public boolean Submit(ILoadingListener Callback)
	{
		synchronized(sync)
		{
			data.put(Callback.obj.self, Callback);
		}
		 
		Callback.obj.img.width = Callback.width;
		Callback.obj.img.height = Callback.height;
		return _Submit(ID, Callback.obj.self, Callback.obj.img);			
	}
	
	public boolean IsValidID(int key)
	{
		boolean valid  = false;
		try
		{
		synchronized(sync)
		{
			Object req = data.get(key);
			 
			
			if(req!=null)			 
				valid = ((ILoadingListener)req).IsVisiblePosition(key);
			if(!valid && req != null)
			{
				((ILoadingListener)req).OnCancel();						
			}
		}	
		}catch(Exception e)
		{
			
		}
		// Unknown keys and any exception give false.
		return valid;

	} 
}
