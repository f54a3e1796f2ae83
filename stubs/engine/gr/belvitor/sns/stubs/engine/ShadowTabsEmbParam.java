package gr.belvitor.sns.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinearLayout;

import gr.belvitor.sns.eos.DialogBarEmbParam.TabsEmbParam;

/** Engine stand-in: the property page's tabs (Props). */
@Implements(TabsEmbParam.class)
public class ShadowTabsEmbParam extends ShadowLinearLayout {
	@Implementation
	protected void onOk() {
		Props.onOk();
	}

	@Implementation
	protected void OnTabSelected(int iTab) {
		Props.tab = iTab;
	}
}
