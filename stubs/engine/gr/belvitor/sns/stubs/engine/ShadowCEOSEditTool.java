package gr.belvitor.sns.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import gr.belvitor.sns.eos.CEOSEditTool;
import gr.belvitor.sns.eos.DialogListSelected.SelectedBlockIcon;

/** Engine stand-in: serves the stitch edit tool's natives on EditTool. */
@Implements(CEOSEditTool.class)
public class ShadowCEOSEditTool {
	@Implementation
	protected boolean StartOutlineTool(long id) {
		EditTool.Start();
		return true;
	}

	@Implementation
	protected boolean EndOutlineTool(long id) {
		EditTool.End();
		return true;
	}

	@Implementation
	protected boolean CancelOutlineTool(long id) {
		EditTool.close(false);
		return true;
	}

	@Implementation
	protected boolean StitchItOutlineTool(long id) {
		EditTool.close(true);
		return true;
	}

	@Implementation
	protected void SelectBlock(long id, long index) {
		EditTool.SelectBlock(index);
	}

	@Implementation
	protected SelectedBlockIcon OnCtrAndClick(float x, float y, float extent) {
		return Blocks.OnCtrAndClick(x, y, extent);
	}

	@Implementation
	protected boolean _IsStitchTool(long id) {
		return EditTool.IsStitchTool();
	}

	@Implementation
	protected boolean _SetStitchMode(long id, int mode) {
		EditTool.mode = mode;
		return true;
	}

	@Implementation
	protected boolean _DeleletStitch(long id, int direction) {
		return EditTool.DeleteStitch(direction);
	}

	@Implementation
	protected boolean InsertOutlinePoint(long id, float x, float y) {
		return EditTool.InsertOutlinePoint(x, y);
	}

	/** Deletes the current point. */
	@Implementation
	protected boolean DeleteOutlinePoint(long id, float x, float y) {
		return EditTool.delete(EditTool.cur, 3);
	}

	@Implementation
	protected int NextBlock() {
		return EditTool.step(1);
	}

	@Implementation
	protected int PrevBlock() {
		return EditTool.step(-1);
	}

	@Implementation
	protected boolean ActionEditInsertHoleFreeForm() {
		return EditTool.InsertHole();
	}

	@Implementation
	protected boolean ActionEditDeleteHoleFreeForm() {
		return EditTool.DeleteHole();
	}
}
