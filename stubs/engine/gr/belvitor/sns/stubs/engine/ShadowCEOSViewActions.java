package gr.belvitor.sns.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import gr.belvitor.sns.eos.CEOSViewActions;

/** Engine stand-in: serves the view tools' common natives on Doc. */
@Implements(CEOSViewActions.class)
public class ShadowCEOSViewActions {
	@Implementation
	protected void OnEscape() {
		Doc.OnEscape();
	}

	@Implementation
	protected void StitchIt() {
		Doc.StitchIt();
	}

	@Implementation
	protected void FitToScreen() {
		Doc.FitToScreen();
	}
}
