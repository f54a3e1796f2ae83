package gr.belvitor.sns.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import gr.belvitor.sns.eos.CEOSSelectAction;
import gr.belvitor.sns.eos.DialogListSelected.SelectedBlockIcon;

/**
 * Engine stand-in: serves the select tool's natives on Doc, and its list mode (the blocks kept in
 * memory, the blocks under a tap) on Blocks.
 */
@Implements(CEOSSelectAction.class)
public class ShadowCEOSSelectAction extends ShadowCEOSViewActions {
	@Implementation
	protected SelectedBlockIcon OnFirstSelect(float x, float y, float extent) {
		return Blocks.OnFirstSelect(x, y, extent);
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

	@Implementation
	protected SelectedBlockIcon OnCtrAndClick(float x, float y, float extent) {
		return Blocks.OnCtrAndClick(x, y, extent);
	}

	@Implementation
	protected void UpdateSelect(SelectedBlockIcon icon) {
		Blocks.UpdateSelect(icon);
	}

	@Implementation
	protected void DrawSelect(SelectedBlockIcon icon, int n) {
		Blocks.DrawSelect(icon, n);
	}

	@Implementation
	protected boolean OnAddPrevBlockSelection() {
		return Blocks.addNeighbour(-1);
	}

	@Implementation
	protected boolean OnAddNextBlockSelection() {
		return Blocks.addNeighbour(1);
	}

	@Implementation
	protected boolean OnAddToMem() {
		return Blocks.OnAddToMem();
	}

	@Implementation
	protected int GetNumSelectedBlocks() {
		return Doc.selection.size();
	}

	@Implementation
	protected boolean CheckMemBlocksSelect() {
		return !Blocks.memory.isEmpty();
	}

	@Implementation
	protected boolean OnClearMemBlocks() {
		Blocks.memory.clear();
		Doc.dirty = true;
		return true;
	}
}
