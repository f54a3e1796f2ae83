/*
 * Queues image loads for list items. Submit fetches a thumbnail through FileDowload.execute, and
 * Read fetches a full image through execute2, each as a separate ImageTask on cs. Both return
 * false and queue nothing when cs is null.
 */
package gr.belvitor.sns.explorer.image.download;

import gr.belvitor.sns.explorer.common.ILoadingListener;
import gr.belvitor.sns.explorer.common.TaskDir;

import java.util.concurrent.Callable;

public class TaskDowloadDir extends TaskDir
{
	public TaskDowloadDir()
	{
		super(Runtime.getRuntime().availableProcessors() * 2);
	}

	@Override
	public boolean Submit(ILoadingListener item)
	{
		if (cs != null)
			cs.submit(new ImageTask(item, true));
		return cs != null;
	}

	@Override
	public boolean Read(ILoadingListener item)
	{
		if (cs != null)
			cs.submit(new ImageTask(item, false));
		return cs != null;
	}

	/**
	 * Each item gets a new FileDowload, so every task has its own connection and stream fields.
	 */
	private class ImageTask extends FileDowload implements Callable<Integer>
	{
		private ILoadingListener listner;
		boolean fDownloadThrumb;

		public ImageTask(ILoadingListener listner, boolean fDwnloadThrumb)
		{
			this.fDownloadThrumb = fDwnloadThrumb;
			this.listner = listner;
		}

		@Override
		public Integer call() throws Exception
		{
			if (fDownloadThrumb)
			{
				return execute(listner);
			}
			else
			{
				return execute2(listner);
			}

		}
	}
}
