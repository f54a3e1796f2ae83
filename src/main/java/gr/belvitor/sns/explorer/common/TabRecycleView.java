/*
 * A fragment page showing explorer items in a five-column grid through an IAdapter built by
 * CreateAdapter. The constructor with a cache key obtains a cache for that key and records a
 * TaskDir class. Show closes any previous task, makes a new one from that class and rebuilds the
 * adapter. The static fDisable flag, set by OnStart and cleared by OnShow, decides at destroy time
 * how much of the cache is released. Selection calls go to the adapter.
 */
package gr.belvitor.sns.explorer.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.belvitor.sns.R;

import java.io.IOException;
import java.util.Timer;

import lib.utils.AGlobals;
import lib.utils.FileUtils;

/**
 * @Class	TabRecycleView
 */
public class TabRecycleView extends Fragment implements IQuerySelectedPage, ISelectedElement {

	protected Class taskDir = null;
	protected AGlobals.CasheFromExplore cache = null;
	protected RecyclerView recyclerView = null;
	protected Activity context = null;
	protected TaskDir _task = null;
	protected GridLayoutManager gridLayoutManager = null;
	protected ProgressBar bar = null;
	protected IAdapter mAdapter = null;
	protected int NumColumns;
	int type_data;

	/**
	 * Static, so every page shares it; whichever of Start or Show ran last decides its value.
	 */
	protected static boolean fDisable;
	/**
	 * Makes OnDestroy clean up only once and makes later Show calls do nothing.
	 */
	boolean fDestroed = false;

	protected TabRecycleView(int type_data) {
		this.type_data = type_data;
		NumColumns = 5;
	}

	protected TabRecycleView(int type_data, Class class_dir, String cacheKey) {
		this.type_data = type_data;
		cache = AGlobals.CreateCache(cacheKey);
		cache.result.clear();
		taskDir = class_dir;
		NumColumns = 5;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		cache.result.clear();
		// type 4 has no recycler view
		if (type_data == AdapterForTabRecycleView.DATA_CAMERA)
			return null;

		View v = inflater.inflate(R.layout.explorer_recycle_view, container, false);
		recyclerView = v.findViewById(R.id.recyclerViewImageFiles);
		recyclerView.setHasFixedSize(true);
		gridLayoutManager = new GridLayoutManager(getActivity(), 5);
		recyclerView.setLayoutManager(gridLayoutManager);

		this.context = getActivity();
		CreateAdapter();
		return v;
	}

	protected void CreateAdapter() {
		mAdapter = new AdapterForTabRecycleView(type_data, context, gridLayoutManager, recyclerView,
				R.layout.grid_view_items, cache, _task);
		recyclerView.setAdapter(mAdapter.Adapter());
		mAdapter.IsSelectedElement();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		OnDestroy();
	}

	@Override
	public void OnDestroy() {
		if (type_data == AdapterForTabRecycleView.DATA_CAMERA)
			return;
		if (fDestroed)
			return;
		// The task is closed and the adapter detached before the cache is released. Fields are
		// then nulled and fDestroed is set, so repeated calls return early.
		if (_task != null)
			try {
				_task.close();
			} catch (IOException e) {
				FileUtils.AddToLog(e);
			}
		_task = null;
		if (recyclerView != null) {
			// Detaching the adapter invokes its onDetachedFromRecyclerView, letting it release
			// what it holds.
			recyclerView.setAdapter(null);
			recyclerView.setLayoutManager(null);
		}
		fDestroed = true;
		recyclerView = null;
		if (cache != null) {
			// After Start (fDisable true) the whole cache is cleared. After Show only its
			// in-memory part is dropped.
			if (fDisable)
				cache.Clear();
			else
				cache.cache.ClearMemory();
		}
		cache = null;
	}

	@Override
	public void OnShow() {
		fDisable = false;
	}

	@Override
	public void Show()  {
		if (fDestroed)
			return;
		OnShow();
		if (type_data == AdapterForTabRecycleView.DATA_CAMERA)
			return;
		if (_task != null)
			try {
				_task.close();
			} catch (IOException e) {
				FileUtils.AddToLog(e);
			}
		// A fresh task is made from the class given at construction, and CreateAdapter hands it to
		// the new adapter.
		_task = (TaskDir) AGlobals.CreateInstance(taskDir);
		CreateAdapter();
	}

	@Override
	public void Start() {
		OnStart();
	}

	@Override
	public void OnStart() {
		fDisable = true;

	}

	/**
	 * Does nothing; filtering is not handled at this level.
	 */
	@Override
	public void Query(String filterText) {

	}

	@Override
	public boolean IsSelectedElement() {
		return mAdapter == null ? false : mAdapter.IsSelectedElement();
	}

	@Override
	public DirEntry GetSelectedElement() {
		return mAdapter == null ? null : mAdapter.GetSelectedElement();
	}

	@Override
	public void DeleteSelectedElement() {
		if (mAdapter != null)
			mAdapter.DeleteSelectedElement();
	}

	public boolean CheckSelect() {
		return false;
	}

	/**
	 * Debounces a redraw after scrolling. Each state change marks pending tasks stale by setting
	 * their state to -1. When scrolling goes idle and the adapter is invalid, a task is scheduled
	 * to run 500 ms later. That task redraws on the UI thread only if the scroll state still
	 * equals the one it captured.
	 */
	class COnScrollView extends RecyclerView.OnScrollListener {
		final Object sync = new Object();
		final WaitState[] wait = { null, null };
		int newState = 0;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, final int newState) {
			synchronized (sync) {
				// Tasks that have already run (deleted) are simply dropped. Pending ones get state
				// -1 so their check fails.
				if (wait[0] != null && wait[0].deleted)
					wait[0] = null;
				this.newState = newState;
				if (wait[0] != null)
					wait[0].state = -1;
				wait[0] = null;

				if (wait[1] != null && wait[1].deleted)
					wait[1] = null;
				if (wait[1] != null)
					wait[1].state = -1;
				wait[1] = null;
			}
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				boolean fInvalid = false;
				synchronized (sync) {
					fInvalid = mAdapter.IsInvalid();
				}
				if (fInvalid) {
					final Timer timer = new Timer();
					// The idle state is captured as the token. If a drag starts within 500 ms,
					// this task's state becomes -1, the comparison fails and no redraw happens.
					timer.schedule(wait[1] = new WaitState(this.newState) {
						@Override
						public void run() {
							timer.cancel(); // its one task has run, so the timer's thread ends
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									synchronized (sync) {
										// The check runs under the same lock as the scroll
										// handler, so it sees the latest state and stale marks.
										if (COnScrollView.this.newState == state && mAdapter.IsInvalid())
											mAdapter.NotifyDataSetChanged();
										deleted = true;
									}
								}
							});
						}
					}, 500);
				}
			}
		}

	}

}
