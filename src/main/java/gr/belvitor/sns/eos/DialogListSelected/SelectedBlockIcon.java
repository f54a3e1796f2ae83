/*
 * Bundles one block's overview bitmap, its object ids, and per-item arrays for cached bitmaps and
 * drawn, selected and fMem flags; the constructor stores the caller's arrays as given.
 */
package gr.belvitor.sns.eos.DialogListSelected;

import android.graphics.Bitmap;

public class SelectedBlockIcon {

    public byte[] cf_rects;

    public boolean fInit[], fMem[], fSel[];
    public Bitmap initbmp, bmp[];
    public long data[];

    public SelectedBlockIcon(Bitmap m_bmp, long[] d, Bitmap[] b, boolean[] fs, boolean[] fm, boolean[] finit, byte[] cfrects) {
        initbmp = m_bmp;
        data = d;
        fMem = fm;
        fSel = fs;
        fInit = finit;
        bmp = b;
        cf_rects = cfrects;
    }

    public int Count() {
        return data.length;
    }

    public long GetObject(int n) {
        return data[n];
    }

    /**
     * Marks item n as drawn, so the list adapters skip DrawSelect for it.
     */
    public void SetBitmap(Bitmap b, int n) {
        bmp[n] = b;
        fInit[n] = true;
    }

}
