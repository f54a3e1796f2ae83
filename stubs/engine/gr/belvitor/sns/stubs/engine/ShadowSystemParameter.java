package gr.belvitor.sns.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinearLayout;

import gr.belvitor.sns.system_parameter.SystemParameter;

/**
 * Engine stand-in: serves the settings page's natives. The engine fills its labels and combos and, on
 * release, keeps the unit system, the language and the "draw list select" switch (the app's ini, section ENGINE).
 */
@Implements(SystemParameter.class)
public class ShadowSystemParameter extends ShadowLinearLayout {
	/** The languages the app has string tables for. */
	static final String[] LANGUAGES = {"en"};
	static final String[] UNITS = {"Metric (mm)", "Imperial (inch)"};

	@Implementation
	protected void InitSystemParameter(SystemParameter p) {
		p.InitCtrl("CAPTION", "System parameters", false);
		p.InitCtrl("IDC_STATIC_Unit", "Units", false);
		p.InitCtrl("IDC_STATIC_Embroidery", "Embroidery", false);
		p.InitCtrl("IDC_STATIC_Language", "Language", false);
		p.InitCtrl("DrawListSelect", "Show the list of selected blocks", Engine.setting("DRAW_LIST_SELECT", 0) == 1);
		p.InitComboBox("IDC_COMBO_LANGUAGES", LANGUAGES, Engine.setting("LANGUAGE", 0));
		p.InitComboBox("IDC_COMBO_UNITSYSTEM", UNITS, Engine.setting("UNITS", 0));
	}

	@Implementation
	protected void ReleaseSystemParameter(SystemParameter p) {
		Engine.setSetting("DRAW_LIST_SELECT", p.IsChecked("DrawListSelect") ? 1 : 0);
		Engine.setSetting("LANGUAGE", p.GetCurSel("IDC_COMBO_LANGUAGES"));
		Engine.setSetting("UNITS", p.GetCurSel("IDC_COMBO_UNITSYSTEM"));
	}
}
