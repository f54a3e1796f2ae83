package lib.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import lib.utils.FileUtils;

/**
 * A named method of a target object, called by reflection. Handlers are bound by name
 * (e.g. new ActionCallback(this,"OnOk")), optionally with the parameter types; without types the
 * method is picked by name and the number of arguments given to run. Any return value is
 * ignored; an exception thrown by the target is logged and not passed on.
 */
public class ActionCallback implements Runnable
{
	public Object		target = null;
	public String		funcName = null;
	private Class<?>[]	types = null;
	private Method		method = null;

	public ActionCallback()
	{
	}

	public ActionCallback(Object target, String method, Class<?>... types)
	{
		SetCallback(target, method, types);
	}

	/**
	 * Rebinds the callback; (null,null) clears it, and run then does nothing.
	 */
	public void SetCallback(Object target, String method, Class<?>... types)
	{
		this.target = target;
		this.funcName = method;
		this.types = (types != null && types.length > 0) ? types : null;
		this.method = null;
	}

	@Override
	public void run()
	{
		run(new Object[0]);
	}

	public void run(Object... args)
	{
		if (target == null || funcName == null)
			return;
		if (args == null)
			args = new Object[]{null};
		try
		{
			Method m = Find(args.length);
			if (m == null)
			{
				FileUtils.AddToLog("ActionCallback: no method " + target.getClass().getName() + "." + funcName);
				return;
			}
			m.invoke(target, args);
		}
		catch (InvocationTargetException e)
		{
			FileUtils.AddToLog(e.getCause() != null ? e.getCause() : e);
		}
		catch (Exception e)
		{
			FileUtils.AddToLog(e);
		}
	}

	private Method Find(int nArgs)
	{
		if (method != null && method.getParameterTypes().length == nArgs)
			return method;
		Method found = null;
		for (Class<?> c = target.getClass(); c != null && found == null; c = c.getSuperclass())
		{
			if (types != null)
			{
				try
				{
					found = c.getDeclaredMethod(funcName, types);
				}
				catch (NoSuchMethodException e)
				{
				}
			}
			else
			{
				for (Method m : c.getDeclaredMethods())
					if (m.getName().equals(funcName) && m.getParameterTypes().length == nArgs)
					{
						found = m;
						break;
					}
			}
		}
		if (found != null)
		{
			found.setAccessible(true);
			method = found;
		}
		return found;
	}
}
