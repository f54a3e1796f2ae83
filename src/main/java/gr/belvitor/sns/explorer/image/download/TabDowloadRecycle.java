/*
 * Provides the image download tab. A search clears the cached result list and starts a DirHttps
 * task over OpenClipart and Pixabay. That task fills the list and then calls Show, which hides the
 * wait cursor. Item loading goes through TaskDowloadDir, which is passed to the base class.
 */
package gr.belvitor.sns.explorer.image.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import gr.belvitor.sns.R;
import gr.belvitor.sns.explorer.common.AdapterForTabRecycleView;
import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.common.TabRecycleView;
import gr.belvitor.sns.explorer.image.download.SiteSearch.SearchOpenClipart;
import gr.belvitor.sns.explorer.image.download.SiteSearch.SearchPixabay;
import gr.belvitor.sns.explorer.image.download.SiteSearch.SearchUrl;

public class TabDowloadRecycle extends TabRecycleView
{

	ProgressBar waitCursor;

	public TabDowloadRecycle()
	{
		super(AdapterForTabRecycleView.DATA_IMAGE, TaskDowloadDir.class, "thromb_download");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		waitCursor = (ProgressBar) getActivity().findViewById(R.id.waitCursor);
		// Results still in the cache from an earlier search are shown again as soon as the view is
		// recreated.
		if (cache.result != null && cache.result.size() != 0)
			Show();
		return v;
	}

	@Override
	public void Show()
	{
		OnShow();
		super.Show();
		if (waitCursor != null)
			waitCursor.setVisibility(View.GONE);
	}

	@Override
	public void Query(String query)
	{

		if (waitCursor != null)
			waitCursor.setVisibility(View.VISIBLE);
		// The list, the loading cache and the adapter are reset first, so old results disappear
		// while the new search runs.
		cache.result.clear();
		cache.cache.Restart();
		mAdapter.NotifyDataSetChanged();
		bar = (ProgressBar) getActivity().findViewById(R.id.progress_bar);
		// DirHttps stops at the first site whose Query succeeds, so this order puts OpenClipart
		// ahead of Pixabay.
		SearchUrl[] sites = new SearchUrl[] { new SearchOpenClipart(), new SearchPixabay() };
		new DirHttps(this, query, sites, bar, cache.result).execute();
	}

	@Override
	public boolean CheckSelect()
	{
		return mAdapter.IsSelectedElement();

	}

	/**
	 * Starts the adapter's download with a size of 0 by 0 and always returns null.
	 */
	@Override
	public DirEntry GetSelectedElement()
	{
		if (mAdapter != null)
			mAdapter.DowloadImage(0, 0);
		return null;
	}
}
