/*
 * Provides a grid cell that handles the stitch type itself and passes every other cell type to the
 * base Cell. For the stitch type, it inflates a StichTypeBox, fills it from text, bitmaps and
 * value, and rebinds it in place on Replace. User clicks and selections are posted through
 * AGlobals.rootHandler and then passed to native onClick or onSelect with the stored c_object
 * handle and id.
 */
package gr.belvitor.sns.eos.DialogBarEmbParam.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gr.belvitor.sns.R;

import lib.common.ActionCallback;
import lib.common.grid.Cell;
import lib.utils.AGlobals;
import lib.utils.FileUtils;

public class PropertyCell extends Cell
{


    public PropertyCell()
    {
        super();
    }

    public PropertyCell(int param, int nID, String[] items, Bitmap[] images, String[] values, int _type, long _callback, int _NButton)
    {
        super(param,nID,items,images,values,_type,_callback,_NButton);
    }

    public PropertyCell(int _prop, int _type, String[] _text,int _defButton)
    {
        super(_prop,_type,_text,_defButton);
    }

    public PropertyCell(int _prop, int _type, String[] _text, Bitmap[] _image,int _defButton)
    {
        super(_prop,_type,_text, _image,_defButton);
    }

    public PropertyCell(int _prop, int _type, String _text, int _defButton)
    {
        super(_prop,_type,_text,_defButton);
    }

    public PropertyCell(int _prop, int _type, String _text)
    {
        super(_prop,_type,_text);
    }

    @Override
    public void SetDelegate(long p, int n )
    {
        // The handle and id are stored before the branch, so the stitch path has them even though
        // it skips the base method.
        c_object=p;
        id=n;

        // Only a stitch cell with a nonzero id and handle gets this callback, which invokes
        // OnSelect(int) by name; all other cases fall back to the base.
        if ((id!=0) && (c_object!=0) && (type==CELL_STITCH_TYPE) )
        {
            // Callback only for the stitch type box
            callback=new ActionCallback(this, "OnSelect", int.class);
        }
        else
        {
            super.SetDelegate(p,n);
        }
    }

    @Override
    public View Create(Context context, ViewGroup root)
    {
        if (type!=CELL_STITCH_TYPE)
        {
            return super.Create(context, root);
        }

        try
        {
            CreateStichTypeBox(context);
        }
        catch (Exception e)
        {
            // On failure the error is logged and the cell returns a null view.
            FileUtils.AddToLog(e);
            ctrl=null;
        }

        return ctrl;
    }

    @Override
    public void Reset() {
        if (type!=CELL_STITCH_TYPE)
        {
            super.Reset();
        }
        else
        {
            try {
                if ( ctrl instanceof StichTypeBox )
                {
                    StichTypeBox t = (StichTypeBox) ctrl;
                    t.Reset();
                }
            } catch (Exception e) {
                FileUtils.AddToLog(e);
            }
        }
    }

    @Override
    public boolean Replace(Context context, Cell cell) {

        if (type!=CELL_STITCH_TYPE)
        {
            return super.Replace(context, cell);
        }

        // The stitch path copies the other cell's data and reuses the existing box instead of
        // inflating a new one.
        prop = cell.prop;
        type = cell.type;
        text = cell.text;
        bitmaps = cell.bitmaps;
        value = cell.value;

        // The delegate is replaced only when the other cell has a positive id and a nonzero
        // handle; otherwise the current callback remains.
        if ((cell.id>0) && (cell.c_object!=0)) { SetDelegate(cell.c_object,cell.id); }

        try
        {
            UpdateStichTypeBox(context);
            return true;
        }
        catch (Exception e)
        {
            // This returns false when ctrl is null or is not a StichTypeBox, or when Init throws.
            return false;
        }
    }

    private void UpdateStichTypeBox(Context context)
    {
        StichTypeBox v = (StichTypeBox) ctrl;
        v.Init(text, bitmaps, value, callback);
    }

    private void CreateStichTypeBox(Context context)
    {
        // Without bitmaps or text, no box is built and ctrl keeps whatever it held before.
        if ((bitmaps==null) || (text==null)) { return; }
        LayoutInflater inflater = LayoutInflater.from(context);
        StichTypeBox v = (StichTypeBox) inflater.inflate(R.layout.grid_stitch_type, null);
        v.Init(text, bitmaps, value, callback);
        ctrl = v;
    }

    @Override
    public void OnClick()
    {
        // The native call runs when rootHandler processes the posted Runnable, not inside the
        // click handler itself.
        AGlobals.rootHandler.Send(new Runnable()
        {
            @Override
            public void run()
            {
                onClick(c_object,id);
            }
        });
    }

    @Override
    public void OnSelect(int data)
    {
        AGlobals.rootHandler.Send(new Runnable()
        {
            @Override
            public void run()
            {
                onSelect(c_object,id,data);
            }
        });
    }

    static public final int CELL_STITCH_TYPE=7;
    private native void onSelect(long c_object, int id, int pos);
    private native void onClick(long c_object, int id);
}
