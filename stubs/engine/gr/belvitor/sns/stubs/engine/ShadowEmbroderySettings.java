package gr.belvitor.sns.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinearLayout;

import gr.belvitor.sns.eos.DialogBarEmbParam.BlockInfoDlg;
import gr.belvitor.sns.eos.DialogBarEmbParam.EmbroderySettings;
import gr.belvitor.sns.eos.DialogBarEmbParam.TabsEmbParam;

/** Engine stand-in for the editor's property page: its parts, which Props fills when a block is picked. */
@Implements(EmbroderySettings.class)
public class ShadowEmbroderySettings extends ShadowLinearLayout {
	@Implementation
	protected BlockInfoDlg CreateBlokInfoDlg(EmbroderySettings embSt, int resid) {
		Props.page = embSt;
		Props.info = embSt.findViewById(resid);
		Props.info.Init(embSt);
		return Props.info;
	}

	@Implementation
	protected TabsEmbParam CreateTabsEmbParam(EmbroderySettings embSt, int resid) {
		Props.tabs = embSt.findViewById(resid);
		Props.tabs.Init(embSt);
		return Props.tabs;
	}
}
