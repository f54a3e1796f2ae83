package lib.utils;

/**
 * A Java object made by the engine together with its native handle (ID, 0 = none); returned by
 * native CreateGlobalInstance methods and released with AGlobals.ReleaseGlobalInstance(ID).
 */
public class GlobalRef
{
	public Object	obj = null;
	public long		ID = 0;

	public GlobalRef()
	{
	}

	public GlobalRef(Object obj, long ID)
	{
		this.obj = obj;
		this.ID = ID;
	}
}
