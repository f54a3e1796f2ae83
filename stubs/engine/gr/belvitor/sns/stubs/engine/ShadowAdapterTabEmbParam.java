package gr.belvitor.sns.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import gr.belvitor.sns.eos.DialogBarEmbParam.AdapterTabEmbParam;

/** Engine stand-in: the grid of each property tab. */
@Implements(AdapterTabEmbParam.class)
public class ShadowAdapterTabEmbParam {
	@Implementation
	protected lib.common.grid.Grid OnQueryNewGrid(int iGrid, android.view.View container, int id) {
		return Props.OnQueryNewGrid(iGrid, container, id);
	}
}
