/*
 * A tab strip over a ViewPager whose pages come from AdapterTabEmbParam, plus an OK button, with
 * OK and tab selections forwarded to native code. Init with the parent panel finds the views,
 * installs an empty adapter and listeners; SetupTabs then builds one titled tab per string and
 * needs an Init first for its views. The other Init sets up two fixed tabs. The selected tab index
 * is kept in iCurTab, which picks the page the adapter refreshes the clip rectangle for.
 */
package gr.belvitor.sns.eos.DialogBarEmbParam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSDoc;

import lib.common.button.CMenuButton;

public class TabsEmbParam extends LinearLayout implements TabLayout.OnTabSelectedListener, View.OnLayoutChangeListener {
    private TabLayout tabLayout=null;
    private ViewPager viewPager=null;

    private AdapterTabEmbParam pagerAdapter=null;
    public EmbroderySettings parent = null;
    /**
     * Set by onTabSelected and reset to 0 by Init with a parent and by SetupTabs; SetCurSel
     * changes it only through the tab-selected callback.
     */
    int iCurTab=0;

    public TabsEmbParam(Context context) {
        super(context);
    }

    public TabsEmbParam(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TabsEmbParam(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TabsEmbParam(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
     /**
      * Two-tab setup. It reuses an existing adapter, set to two tabs, and, unlike the other Init,
      * registers no tab-selected listener.
      */
     public void Init(String tab1, String tab2)
     {
         tabLayout = findViewById(R.id.tabEmbParam);
         viewPager = findViewById(R.id.viewPagerParam);
         TabLayout.Tab tab;
         tab = tabLayout.newTab();
         tabLayout.addTab(tab);
         tab = tabLayout.newTab();
         tabLayout.addTab(tab);
         CMenuButton b  = findViewById(R.id.on_ok);
         b.SetCallback(this,"OnOk");

         tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
         if (pagerAdapter == null)
             pagerAdapter= new AdapterTabEmbParam(this.getContext());
         // The count is set before setAdapter so the pager reads two pages.
         pagerAdapter.SetNumTabs(2);
         viewPager.setAdapter(pagerAdapter);
         tabLayout.setupWithViewPager(viewPager);
         viewPager.requestLayout();
         // Titles are set after setupWithViewPager, because that call rebuilds the tabs from the
         // adapter's count and page titles.
         tabLayout.getTabAt(0).setText(tab1);
         tabLayout.getTabAt(1).setText(tab2);
     }

     public void OnOk()
     {
         // The native OK handler runs before the current document view is redrawn.
         onOk();
         CEOSDoc.cuurentView._Invalidate();
     }

    public EmbroderySettings GetParent()
    {
        return this.parent;
    }

    public void Init(EmbroderySettings parent)
    {
        iCurTab=0;
        this.parent = parent;
        tabLayout = findViewById(R.id.tabEmbParam);
        viewPager = findViewById(R.id.viewPagerParam);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // A fresh adapter with zero pages, so the pager stays empty until SetupTabs.
        pagerAdapter= new AdapterTabEmbParam(this.getContext());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.requestLayout();
        // This panel receives tab selections, and the page listener moves the tab strip in step
        // with swipes.
        tabLayout.addOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        ((CMenuButton)findViewById(R.id.on_ok)).SetCallback(this,"OnOk");
    }

    /**
     * Rebuilds one tab per title, with a new adapter sized to the array. The page-change listener
     * added here replaces those from Init and from earlier calls.
     */
    public void SetupTabs(String[] titles)
    {
        iCurTab=0;
        // All tabs are cleared and re-added, one per title; an empty array leaves no tabs and no
        // pages.
        tabLayout.removeAllTabs();
        for(int i =0;i<titles.length;i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tabLayout.addTab(tab);
        }
        // A new adapter, so its grid and view lists start empty.
        pagerAdapter= new AdapterTabEmbParam(this.getContext());
        pagerAdapter.SetNumTabs(titles.length);
        viewPager.setAdapter(pagerAdapter);

        for(int i =0;i<titles.length;i++) {
            // Titles go onto the tabs by index, so tab i shows titles[i].
            tabLayout.getTabAt(i).setText(titles[i]);
        }
        viewPager.requestLayout();
        tabLayout.addOnTabSelectedListener(this);
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    public int GetCurSel()
    {
        return iCurTab;
    }
    public void SetCurSel(int iCurSelect)
    {
        // Moves the pager; the page listener then selects the matching tab, which reaches
        // onTabSelected.
        viewPager.setCurrentItem(iCurSelect);
    }

    public void Show()
    {
        this.setVisibility(View.VISIBLE);
    }

    public void Hide()
    {
        this.setVisibility(View.GONE);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Stored first, so UpdateClipRect below uses the new index.
        iCurTab = tab.getPosition();
        viewPager.setCurrentItem(tab.getPosition());
        OnTabSelected(tab.getPosition());
        UpdateClipRect();
    }
    public void UpdateClipRect()
    {
        // The adapter acts only when iCurTab is 0.
        pagerAdapter.UpdateClipRect(iCurTab);
    }


    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    /**
     * Implemented in native code through JNI, as is OnTabSelected below.
     */
    private native void onOk();

    private native void OnTabSelected(int iTab);
}
