package lib.common;

/**
 * A counter shared between threads. Increment wraps to 0 when it reaches the limit given to the
 * constructor.
 */
public class CriticalCounter
{
	private int count = 0;
	private final int max;

	public CriticalCounter(int max)
	{
		this.max = max;
	}

	public synchronized int Count()
	{
		return count;
	}

	public synchronized void SetCount(int n)
	{
		count = n;
	}

	public synchronized int Increment()
	{
		count++;
		if (count >= max)
			count = 0;
		return count;
	}
}
