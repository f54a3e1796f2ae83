/*
 * Base for tasks that read a directory's entries: subclasses supply Read and Submit, and the
 * thread-count constructor backs the task with a fixed thread pool wrapped in a completion
 * service. Release, which close also calls, drains finished results, shuts the pool down and drops
 * it.
 */
package gr.belvitor.sns.explorer.common;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import lib.utils.FileUtils;

public abstract class TaskDir implements Closeable
{

	public TaskDir()
	{
		
	}


	public TaskDir(int maxThreads)
	{
		// Only this constructor creates cs; after the no-argument constructor it stays null and
		// Release does nothing.
		cs =new CompletionService (Executors.newFixedThreadPool(maxThreads));
	}

	public void Release()
	{
		if(cs!=null)
			cs.shutdown();
		// Clearing cs makes a second Release or close a no-op.
		cs=null;
	}

	@Override
	public void close() throws IOException
	{
		Release();
	}

	public void OnResult(Integer r)
	{
	}

	public abstract boolean Read(ILoadingListener ctrl);
	public abstract boolean Submit(ILoadingListener ctrl);
	protected  CompletionService cs = null;
	public class CompletionService  extends ExecutorCompletionService
	{
		private ExecutorService mExecutor = null;
		public   CompletionService(ExecutorService executor)
		{			
			super(executor);
			mExecutor = executor;
		}
		public  void shutdown()
		{
			try
			{
				// drain any pending results before shutting the executor down
				while (true)
				{
					Object o = poll(1, TimeUnit.MILLISECONDS);
					if (o == null)
						break;
				}
				mExecutor.shutdown();
			} catch (InterruptedException e)
			{
				FileUtils.AddToLog(e);
			}
		}
		public boolean isTerminated()
		{
			return mExecutor.isTerminated();
		}

	}

}
