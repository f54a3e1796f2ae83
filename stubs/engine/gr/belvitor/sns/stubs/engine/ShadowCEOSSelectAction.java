package gr.belvitor.sns.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import gr.belvitor.sns.eos.CEOSSelectAction;
import gr.belvitor.sns.eos.DialogListSelected.SelectedBlockIcon;

/**
 * Engine stand-in: serves the select tool's natives on Doc. The list mode (blocks kept in memory)
 * is not served: CheckMemBlocksSelect stays false. // TODO J39
 */
@Implements(CEOSSelectAction.class)
public class ShadowCEOSSelectAction extends ShadowCEOSViewActions {
	@Implementation
	protected SelectedBlockIcon OnFirstSelect(float x, float y, float extent) {
		Doc.OnFirstSelect(x, y);
		return null;
	}

	@Implementation
	protected void OnDeleteSelection() {
		Doc.OnDeleteSelection();
	}

	@Implementation
	protected void OnDuplicateSelection() {
		Doc.OnDuplicateSelection();
	}

	@Implementation
	protected void OnUndo() {
		Doc.OnUndo();
	}

	@Implementation
	protected void OnRedo() {
		Doc.OnRedo();
	}
}
