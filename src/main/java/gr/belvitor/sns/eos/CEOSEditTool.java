/*
 * Java handle for a native edit tool. It covers outline editing, stitch editing and block
 * selection for the object identified by the ID it inherits from CObject. Instances come from
 * CObject's factory through CreateInstance. Most methods pass ID to a private native and skip the
 * call when ID is 0, returning false in that case. The MODE_ constants are the values passed to
 * SetStitchMode.
 */
package gr.belvitor.sns.eos;

import gr.belvitor.sns.eos.DialogListSelected.SelectedBlockIcon;

import lib.common.CObject;

public class CEOSEditTool extends CObject implements IEOSTool
{
	public CEOSEditTool(long ID)
	{
		super(ID);
	}

	public static CEOSEditTool CreateInstance()
	{
		return (CEOSEditTool)CObject.CreateInstance(CEOSEditTool.class);
	}
  	@Override
	public boolean Start() {return (ID != 0)?StartOutlineTool(ID):false;}
	@Override
	public boolean End() {if (ID != 0){EndOutlineTool(ID);return true;}return false;}
	@Override
	public boolean Cancel() {if (ID != 0){CancelOutlineTool(ID);return true;}return false;}
	/**
	 * Unlike Start, End and Cancel, these three forward ID without checking it for zero.
	 */
	public boolean _InsertOutlinePoint(float x,float y){return InsertOutlinePoint(ID,x,y);}
	public boolean _DeleteOutlinePoint(float x,float y){return DeleteOutlinePoint(ID,x,y);}
	public boolean StitchIt(){return (ID != 0)?StitchItOutlineTool(ID):false;}
	public void _SelectBlock(long index){SelectBlock(ID,index);}

	/**
	 * Apart from MODE_SELECT, which is 0, each mode is a distinct power of two from 1 to 128.
	 */
	public final static int MODE_SELECT  = 0;
	public final static int MODE_OUTLINE  = 1;
	public final static int MODE_STITCH_MOVE  = 4;
	public final static int MODE_STITCH_ADD  = 8;
	public final static int MODE_STITCH_DEL  = 16;
	public final static int MODE_STITCH_DEL_RIGHT   = 32;
	public final static int MODE_STITCH_DEL_LEFT  = 64;
	public final static int MODE_SELECT_ADVANCED  = 128;

	public boolean IsStitchTool(){return (ID != 0)?_IsStitchTool(ID):false;}
	public void SetStitchMode(int mode){if (ID != 0)_SetStitchMode(ID,mode);}
	public void DeleteStitch(int index){if (ID != 0)_DeleletStitch(ID,index);}
	/**
	 * The guard tests ID, but NextBlock and PrevBlock take no id and their int results are
	 * discarded.
	 */
	public void BlockNext(){if (ID != 0)NextBlock();}
	public void BlockPrev(){if (ID != 0)PrevBlock();}
	public native void SelectBlock(long id,long index);
	public native SelectedBlockIcon OnCtrAndClick(float x,float y,float extent);
	public native boolean ActionEditDeleteHoleFreeForm();
	public native boolean ActionEditInsertHoleFreeForm();
	private native boolean StartOutlineTool(long id);
	private native boolean EndOutlineTool(long id);
	private native boolean CancelOutlineTool(long id);
	private native boolean InsertOutlinePoint(long id,float x,float y);
	private native boolean DeleteOutlinePoint(long id,float x,float y);
	private native boolean StitchItOutlineTool(long id);
	private native boolean _IsStitchTool(long id);
	private native boolean _SetStitchMode(long id, int mode);
	private native boolean _DeleletStitch(long id, int index);
	private native int     NextBlock();
	private native int     PrevBlock();
	private native int      NumBlocks();
}
