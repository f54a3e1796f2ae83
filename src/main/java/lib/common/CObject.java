package lib.common;

import java.io.Closeable;
import java.io.IOException;

import lib.utils.FileUtils;

/**
 * Java side of an engine object. ID is the engine's handle (0 = no engine object). Objects are
 * made with CreateInstance, which asks the engine for a new handle, builds the Java object through
 * its (long ID) constructor and hands it back to the engine, so the engine can call it
 * (e.g. CEOSApp.OnNotify). close() releases the engine object.
 */
public class CObject implements Closeable
{
	public long ID = 0;

	public CObject(long ID)
	{
		this.ID = ID;
	}

	/**
	 * Returns a new object of class cls bound to a new engine handle, or null on any failure.
	 */
	public static Object CreateInstance(Class<?> cls)
	{
		long id = 0;
		try
		{
			id = NewInstance(cls.getName());
			if (id == 0)
				return null;
			java.lang.reflect.Constructor<?> ctor = cls.getDeclaredConstructor(long.class);
			ctor.setAccessible(true);
			Object obj = ctor.newInstance(id);
			SetObject(id, obj);
			return obj;
		}
		catch (Throwable e)
		{
			FileUtils.AddToLog(e);
			if (id != 0)
			{
				try { DeleteInstance(id);} catch (Throwable e2) {}
			}
			return null;
		}
	}

	@Override
	public void close() throws IOException
	{
		if (ID != 0)
		{
			long id = ID;
			ID = 0;
			DeleteInstance(id);
		}
	}

	/** Engine: creates the engine object for the Java class of that name; returns its handle, 0 on failure. */
	private static native long NewInstance(String className);
	/** Engine: binds the Java object to the handle (the engine keeps it to call back into Java). */
	private static native void SetObject(long id, Object obj);
	/** Engine: releases the engine object of the handle and drops its Java object. */
	private static native void DeleteInstance(long id);
}
