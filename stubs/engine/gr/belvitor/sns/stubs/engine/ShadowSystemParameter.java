package gr.belvitor.sns.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinearLayout;

import gr.belvitor.sns.system_parameter.SystemParameter;

/**
 * Engine stand-in: serves the settings page's natives. The engine fills its labels (in the chosen
 * language, from its own table) and combos and, on release, keeps the unit system, the language and
 * the "draw list select" switch (the app's ini, section ENGINE).
 */
@Implements(SystemParameter.class)
public class ShadowSystemParameter extends ShadowLinearLayout {
	/** The languages the engine has labels for. */
	static final String[] LANGUAGES = {"en", "de"};
	static final String[] UNITS = {"Metric (mm)", "Imperial (inch)"};
	/** The page's labels per language: caption, units, embroidery, language, the list switch. */
	static final String[][] LABELS = {
			{"System parameters", "Units", "Embroidery", "Language", "Show the list of selected blocks"},
			{"Systemparameter", "Einheiten", "Stickerei", "Sprache", "Liste der gewählten Blöcke zeigen"}};

	@Implementation
	protected void InitSystemParameter(SystemParameter p) {
		int lang = Engine.setting("LANGUAGE", 0);
		String[] l = LABELS[lang < LABELS.length ? lang : 0];
		p.InitCtrl("CAPTION", l[0], false);
		p.InitCtrl("IDC_STATIC_Unit", l[1], false);
		p.InitCtrl("IDC_STATIC_Embroidery", l[2], false);
		p.InitCtrl("IDC_STATIC_Language", l[3], false);
		p.InitCtrl("DrawListSelect", l[4], Engine.setting("DRAW_LIST_SELECT", 0) == 1);
		p.InitComboBox("IDC_COMBO_LANGUAGES", LANGUAGES, lang);
		p.InitComboBox("IDC_COMBO_UNITSYSTEM", UNITS, Engine.setting("UNITS", 0));
	}

	@Implementation
	protected void ReleaseSystemParameter(SystemParameter p) {
		Engine.setSetting("DRAW_LIST_SELECT", p.IsChecked("DrawListSelect") ? 1 : 0);
		Engine.setSetting("LANGUAGE", p.GetCurSel("IDC_COMBO_LANGUAGES"));
		Engine.setSetting("UNITS", p.GetCurSel("IDC_COMBO_UNITSYSTEM"));
	}
}
