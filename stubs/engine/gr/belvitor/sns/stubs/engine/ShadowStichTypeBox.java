package gr.belvitor.sns.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinearLayout;

import gr.belvitor.sns.eos.DialogBarEmbParam.grid.StichTypeBox;

/** Engine stand-in: the stitch type chosen in the stitch type cell. */
@Implements(StichTypeBox.class)
public class ShadowStichTypeBox extends ShadowLinearLayout {
	@Implementation
	protected void OnTypeChanged(int nPos, boolean noBitmap) {
		Props.onSelect(Props.TYPE, nPos);
	}
}
