/*
 * Contract the explorer pages use to drive a grid adapter: filtering, refresh, invalidity checks
 * and access to the underlying RecyclerView adapter.
 */
package gr.belvitor.sns.explorer.common;

import androidx.recyclerview.widget.RecyclerView;

/**
 * @Class	IAdapter 
 * @Function	interface use from adapters.
 */
public interface IAdapter extends ISelectedElement {
	void NotifyDataSetChanged();

	void Select(String filterText);

	void DowloadImage(int width, int height);

	boolean Invalidate();

	boolean IsInvalid();

	RecyclerView.Adapter Adapter();
}
