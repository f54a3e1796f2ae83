/*
 * Shows a set of stitch types as a swipeable image pager kept in step with a list box and
 * previous/next buttons. Init stores the type names and source bitmaps, given directly or loaded
 * from asset paths. It then wires the list, buttons and pager, and must run before any other
 * method. A selection can start from the list, the buttons or a swipe; each path updates index and
 * calls the native OnTypeChanged through a re-entrancy guard, and the pager's scroll reports then
 * pass the settled page to the external callback and sync the list. SlideAdapter draws each page
 * from a scaled copy of its source bitmap, and Replace marks pages for redraw through fChanged.
 */
package gr.belvitor.sns.eos.DialogBarEmbParam.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.ViewActivity;

import lib.common.ActionCallback;
import lib.common.CListBox;
import lib.common.button.CMenuButton;
import lib.common.layout.LinearLayoutBorder;
import lib.utils.AGlobals;
import lib.utils.BitmapUtils;

public class StichTypeBox extends LinearLayoutBorder
{
    CListBox cListBox = null;
    String[] types = null;
    Bitmap[] bitmaps = null;
    /**
     * One flag per page, set by Replace and cleared when that page is re-created; while any flag
     * is set, getItemPosition makes the pager rebuild its pages.
     */
    boolean[] fChanged = null;
    ViewPager viewPager = null;
    CMenuButton[] button = null;
    ActionCallback callback = null;
    SlideAdapter adapter = null;

    /**
     * Selected page, shared by the list, button and pager handlers.
     */
    int index;
    /**
     * True while a scroll started from the list or the buttons is under way; OnChangeSlide ignores
     * scroll reports until the pager reaches index.
     */
    boolean isSlide;

    public StichTypeBox(Context context) {
        super(context);
    }

    public StichTypeBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StichTypeBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes the caller's bitmaps as page sources; Replace and Reset later recycle them. The
     * pager's listeners are cleared before one is added, so a repeated Init does not stack
     * listeners, and the list callback is attached last, after the pager has been placed on index.
     */
    public void Init(String[] types, Bitmap[] bitmaps, int index, ActionCallback callback)
    {
        this.callback = callback;
        this.types = types;
        this.bitmaps = bitmaps;
        fChanged = new boolean[this.bitmaps.length];
        for (int k = 0; k < this.bitmaps.length; k++)
        {
            fChanged[k] = false;
        }
        this.index = index;
        isSlide = false;

        cListBox = findViewById(R.id.idListView);

        button = new CMenuButton[2];
        button[0] = findViewById(R.id.idPrev);
        button[1] = findViewById(R.id.idNext);
        button[0].setVisibility(GONE);
        button[1].setVisibility(GONE);
        button[0].SetCallback(this, "OnPrevSlide");
        button[1].SetCallback(this, "OnNextSlide");

        viewPager = findViewById(R.id.idViewPager);

        cListBox.Init(types, this.index);
        adapter = new SlideAdapter();
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new COnChangeSlide());
        viewPager.setCurrentItem(this.index);

        cListBox.Init(new ActionCallback(this, "OnListChanged", int.class));

        CheckButtons();
    }

    /**
     * Same wiring as the bitmap overload, but each source is loaded from assets; a null path
     * leaves that page without an image, which reaches OnTypeChanged as noBitmap.
     */
    public void Init(String[] types, String[] paths, int index, ActionCallback callback)
    {
        this.callback = callback;
        this.types = types;
        this.bitmaps = new Bitmap[paths.length];
        fChanged = new boolean[this.bitmaps.length];
        for (int k = 0; k < this.bitmaps.length; k++)
        {
            fChanged[k] = false;
            if (paths[k] == null)
            {
                this.bitmaps[k] = null;
            }
            else
            {
                this.bitmaps[k] = BitmapUtils.LoadAssets(paths[k]);
            }
        }
        this.index = index;
        isSlide = false;

        cListBox = findViewById(R.id.idListView);

        button = new CMenuButton[2];
        button[0] = findViewById(R.id.idPrev);
        button[1] = findViewById(R.id.idNext);
        button[0].setVisibility(GONE);
        button[1].setVisibility(GONE);
        button[0].SetCallback(this, "OnPrevSlide");
        button[1].SetCallback(this, "OnNextSlide");

        viewPager = findViewById(R.id.idViewPager);

        cListBox.Init(types, this.index);
        adapter = new SlideAdapter();
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new COnChangeSlide());
        viewPager.setCurrentItem(this.index);

        cListBox.Init(new ActionCallback(this, "OnListChanged", int.class));

        CheckButtons();
    }

    /**
     * Swaps the source for one page: the old source is recycled, the page is flagged in fChanged,
     * and notifyDataSetChanged makes the pager re-create pages from the new bitmap. Needs Init
     * first and an index within 0..bitmaps.length-1.
     */
    public void Replace(int index, Bitmap bitmap)
    {
        if (bitmaps != null && index < bitmaps.length)
        {
            if (bitmaps[index] != null)
            {
                bitmaps[index].recycle();
            }
            bitmaps[index] = bitmap;

            fChanged[index] = true;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as the bitmap overload, with the new source loaded from assets.
     */
    public void Replace(int index, String path)
    {
        if (bitmaps != null && index < bitmaps.length)
        {
            if (bitmaps[index] != null)
            {
                bitmaps[index].recycle();
            }
            bitmaps[index] = BitmapUtils.LoadAssets(path);

            fChanged[index] = true;
            adapter.notifyDataSetChanged();
        }
    }

    public void Reset()
    {
        // Detaching the adapter first lets the pager destroy its pages, releasing their scaled
        // copies, before the sources are recycled.
        viewPager.setAdapter(null);

        for (int k = 0; k < bitmaps.length; k++)
        {
            if (bitmaps[k] != null)
            {
                bitmaps[k].recycle();
            }
        }
    }

    public void OnListChanged(int param)
    {
        // isSlide is set before the animated scroll so intermediate scroll reports are ignored;
        // e.g. going from page 1 to page 4, the pager reports 1, 2 and 3, and only 4 reaches the
        // callback.
        isSlide = true;
        index = param;
        _OnTypeChanged(index, (bitmaps[index] == null));
        viewPager.setCurrentItem(param, true);
        CheckButtons();
    }

    /**
     * Called for every scroll frame with the leftmost visible page. Reaching index ends a scroll
     * started here; during a user swipe, a new page updates index and the native side. Once no
     * such scroll is pending, the callback runs on each frame, and the list and buttons are synced
     * only when the list selection differs.
     */
    public void OnChangeSlide(int param)
    {
        if (index == param)
        {
            isSlide = false;
        }
        if (isSlide)
        {
            return;
        }
        if (index != param)
        {
            index = param;
            _OnTypeChanged(index, (bitmaps[index] == null));
        }
        if (callback != null)
        {
            callback.run(Integer.valueOf(index));
        }
        if (cListBox.GetSel() != index)
        {
            cListBox.SetSel(index);
            CheckButtons();
        }
    }

    /**
     * Hides Prev on the first page and Next on the last; with 3 pages, index 0 shows only Next and
     * index 2 only Prev.
     */
    void CheckButtons()
    {
        if (index > 0)
        {
            button[0].setVisibility(VISIBLE);
        }
        else
        {
            button[0].setVisibility(GONE);
        }
        if (index < bitmaps.length-1)
        {
            button[1].setVisibility(VISIBLE);
        }
        else
        {
            button[1].setVisibility(GONE);
        }
    }

    /**
     * Button visibility is not updated here; OnChangeSlide does it once the pager reaches the new
     * page and finds the list selection out of date.
     */
    public void OnPrevSlide()
    {
        if (index > 0)
        {
            --index;
            _OnTypeChanged(index, (bitmaps[index] == null));
            isSlide = true;
            viewPager.setCurrentItem(index, true);
        }
    }

    /**
     * Mirrors OnPrevSlide for the following page.
     */
    public void OnNextSlide()
    {
        if (index < bitmaps.length-1)
        {
            ++index;
            isSlide = true;
            _OnTypeChanged(index, (bitmaps[index] == null));
            viewPager.setCurrentItem(index, true);
        }
    }

    // Guards against re-entrant calls while the native handler runs
    boolean inTypeChange = false;
    /**
     * Sets the action tool's fLocl flag around the native call and clears it again if the call
     * throws.
     */
    private void _OnTypeChanged(int index, boolean noBitmap) {
        if (inTypeChange) return;
        inTypeChange = true;

        try {
            ((ViewActivity) AGlobals.currentActivity).GetActionTool().fLocl = true;
            OnTypeChanged(index, noBitmap);
            ((ViewActivity) AGlobals.currentActivity).GetActionTool().fLocl = false;
        } catch (Exception ex) {
            ((ViewActivity) AGlobals.currentActivity).GetActionTool().fLocl = false;
        }

        inTypeChange = false;
    }

    /**
     * Implemented in native code; receives the new page and whether its source bitmap is null.
     */
    private native void OnTypeChanged(int nPos, boolean noBitmap);

    /**
     * data holds a scaled copy per page, owned by the adapter and recycled when its page is
     * destroyed, unless the copy is the source bitmap itself.
     */
    class SlideAdapter extends PagerAdapter
    {
        Bitmap[] data = null;

        @Override
        public int getCount()
        {
            // The page count follows the sources, so types is expected to be at least as long;
            // otherwise instantiateItem returns null for the extra pages.
            return (bitmaps == null ? 0 : bitmaps.length);
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            // The key that instantiateItem returns is the page view itself.
            return view.equals(o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            if (types == null || types.length <= position)
            {
                return null;
            }

            // The cache is sized to the sources on first use, and rebuilt with old copies recycled
            // if the source count changes.
            if (data == null || data.length != bitmaps.length)
            {
                if (data != null && data.length > 0)
                {
                    for (int k = 0; k < data.length; k++)
                    {
                        if (data[k] != null)
                        {
                            data[k].recycle();
                        }
                    }
                }

                data = new Bitmap[bitmaps.length];

                for (int k = 0; k < data.length; k++)
                {
                    data[k] = null;
                }
            }

            LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
            View view = layoutInflater.inflate( R.layout.grid_stitch_type_list_items,
                                                container,
                                                false);

            ImageView imageView = view.findViewById(R.id.imageView);
            TextView textView = view.findViewById(R.id.textView);

            textView.setText(types[position]);
            // Measured without constraints so the image view's layout height is known before the
            // page is attached.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            float h = imageView.getMeasuredHeight();
            float w = imageView.getMeasuredWidth();

            // For a replaced source, the image is cleared and the flag consumed, so
            // getItemPosition stops forcing rebuilds once every flagged page has been redrawn.
            if (fChanged[position])
            {
                imageView.setImageBitmap(null);
                fChanged[position] = false;
            }
            if (data[position] == null && bitmaps[position] != null)
            {
                // Scale to the image view height, keeping the aspect ratio
                w = (float) bitmaps[position].getWidth() / (float) bitmaps[position].getHeight() * h;
                // Example: a 200x100 source with a measured height of 80 gives w = 160, so the
                // copy is 160x80; adding 0.5 rounds to the nearest pixel.
                data[position] = Bitmap.createScaledBitmap(bitmaps[position], (int) (w + 0.5f), (int) (h + 0.5f), false);
            }
            // A copy can be recycled from outside, e.g. when it is the source itself and Replace
            // or Reset recycled it; it is not shown then.
            if (data[position] != null && data[position].isRecycled())
            {
                data[position] = null;
            }
            imageView.setImageBitmap(data[position]);

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The page's scaled copy is then released so a later instantiateItem rebuilds it from
            // the current source.
            container.removeView((LinearLayout)object);
            if (data[position] != null)
            {
                // A copy that is the source itself stays with bitmaps.
                if (data[position] != bitmaps[position])
                {
                    data[position].recycle();
                }
                data[position] = null;
            }
            OnDestroySlideAdapter();
        }

        @Override
        public int getItemPosition(Object object)
        {
            // While any page is flagged, every page is reported as changed, so
            // notifyDataSetChanged destroys and re-creates all loaded pages, not only the replaced
            // one.
            for (int k = 0; k < bitmaps.length; k++)
            {
                if (fChanged[k] == true)
                {
                    return POSITION_NONE;
                }
            }

            return super.getItemPosition(object);
        }
    }

    void OnDestroySlideAdapter()
    {
    }

    class COnChangeSlide implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            // Only scroll reports are used; they arrive repeatedly during drags and animations,
            // which is why OnChangeSlide filters them.
            OnChangeSlide(position);
        }

        @Override
        public void onPageSelected(int position)
        {
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    }
}
