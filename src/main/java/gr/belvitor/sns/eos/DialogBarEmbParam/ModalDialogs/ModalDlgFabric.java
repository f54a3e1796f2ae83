/*
 * Lets the user choose a fabric from a FabricTree that has groups, sub entries and slides. Groups
 * and their sub entries appear in an expandable list. Picking a sub entry loads its slides into a
 * ViewPager, and the previous and next buttons page through them. The current pick is stored in
 * adapter.iSelected as group*100+child, or -1 when nothing is picked. On the positive command, the
 * name of the slide on screen goes into ResultFabric. A caller can set ResultFabric before the
 * dialog opens so that OnInitDialog can select it again.
 */
package gr.belvitor.sns.eos.DialogBarEmbParam.ModalDialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.viewpager.widget.ViewPager;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.DialogFabric.CExpandableListAdapter;
import gr.belvitor.sns.eos.DialogFabric.FabricDlgFragment;
import gr.belvitor.sns.eos.DialogFabric.FabricTree;
import gr.belvitor.sns.eos.DialogFabric.SlideAdapter;

import lib.common.CDialog;
import lib.common.button.CMenuButton;
import lib.utils.AGlobals;

public class ModalDlgFabric extends CDialog {

    ExpandableListView listView=null;
    CMenuButton[] button=new CMenuButton[2];
    /**
     * Serves as both input and output: a preset name is selected when the dialog opens, and the
     * positive command overwrites it with the chosen slide.
     */
    public String ResultFabric=null;

    FabricTree fb;
    CExpandableListAdapter adapter;

    public ModalDlgFabric()
    {
        super(AGlobals.currentActivity, AlertDialog.THEME_HOLO_LIGHT);
        fb=FabricDlgFragment.Fabric();

        View view = LayoutInflater.from(getContext()).inflate(R.layout.modal_dialog_fabric, null);
        listView=view.findViewById(R.id.applyFabricListView);

        adapter = new CExpandableListAdapter(getContext(), fb);
        viewPager = view.findViewById(R.id.applyFabricViewPager);

        viewPager.addOnPageChangeListener(new COnChangeSlide());

        listView.setDividerHeight(2);
        listView.setGroupIndicator(null);
        listView.setClickable(true);

        COnSelectExpandaleList onSelectListener = new COnSelectExpandaleList();
        listView.setOnChildClickListener(onSelectListener);
        listView.setOnGroupClickListener(onSelectListener);

        listView.setAdapter(adapter);

        button[0] = view.findViewById(R.id.applyFabricPreviousButton);
        button[1] = view.findViewById(R.id.applyFabricNextButton);

        // Both paging buttons stay hidden until a sub entry with more than one slide is selected.
        button[0].setVisibility(View.GONE);
        button[1].setVisibility(View.GONE);

        // The callbacks are found by method name, so renaming OnPrevSlide or OnNextSlide stops
        // these buttons from working.
        button[0].SetCallback(this, "OnPrevSlide");
        button[1].SetCallback(this, "OnNextSlide");

        setView(view);

        AddButton(DialogInterface.BUTTON_NEGATIVE, 2);
        AddButton(DialogInterface.BUTTON_POSITIVE, 1);

    }

    @Override
    public void OnInitDialog() {
        super.OnInitDialog();
        // If the lookup throws, the exception is swallowed and the dialog opens with nothing
        // selected.
        if (ResultFabric!=null) {
            FabricTree.PathID p=null;
            try { p=fb.GetPathID(ResultFabric); } catch (Exception e) {}
            if (p!=null) {
                OnSelectExpandaleList(p.dir,p.subdir, true);
                // This must come after OnSelectExpandaleList, because that call installs a new
                // slide adapter and resets the pager to slide 0.
                SelectSlide(p.slide);
            }
        }
    }

    @Override
    protected void OnCommand(int btn) {
        // 1 is the id passed with BUTTON_POSITIVE to AddButton in the constructor.
        if ( 1==btn )
        {
            int slide = viewPager.getCurrentItem();
            if (adapter.iSelected != -1) {
                viewPager.setCurrentItem(slide);

                // iSelected is decoded back into its group and child; for example, 203 gives group
                // 2 and child 3.
                int n = adapter.iSelected / 100;
                int i = adapter.iSelected - (100 * n);

                FabricTree.RootTree r = fb.get(n);
                FabricTree.SubEntry s = r.childs.get(i);
                // When nothing is selected, ResultFabric keeps its previous value.
                ResultFabric = s.childs.get(slide).name;
            }
        }
        super.OnCommand(btn);
    }


    class COnChangeSlide implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position)
        {
            // A swipe goes through the same button update that the paging buttons use.
            OnChangeSlide(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    class COnSelectExpandaleList implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener
    {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
        {
            OnSelectExpandaleList(groupPosition, childPosition, false);
            // Returning true consumes the click so the list takes no default action of its own.
            return true;
        }

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

            // Clicking a collapsed group expands it and selects its first child, and the click is
            // consumed; it expands even when that child is selected already. Clicking an expanded
            // group returns false so the list collapses it.
            if (!listView.isGroupExpanded(groupPosition)) {
                OnSelectExpandaleList(groupPosition, 0, true);
                listView.expandGroup(groupPosition, true);
                return true;
            }
            return false;
        }
    }

    ViewPager viewPager;


    void SelectSlide(int slide)
    {
        // The explicit OnChangeSlide call refreshes the buttons even when no page change event
        // arrives.
        viewPager.setCurrentItem(slide);
        OnChangeSlide(slide);
    }

    public void OnNextSlide()
    {
        int slide = viewPager.getCurrentItem();
        // The next button is shown only while slide < ns-1, and the previous button only while
        // slide > 0, so these steps stay within range.
        slide++;
        viewPager.setCurrentItem(slide);
        OnChangeSlide(slide);
    }

    public void OnPrevSlide()
    {
        int slide = viewPager.getCurrentItem();
        slide--;
        viewPager.setCurrentItem(slide);
        OnChangeSlide(slide);
    }

    void OnChangeSlide(int slide)
    {
        // For a sub entry with three slides, slide 0 shows only next, slide 1 shows both buttons,
        // and slide 2 shows only previous.
        if (adapter.iSelected==-1)
        {
            button[0].setVisibility(View.GONE);
            button[1].setVisibility(View.GONE);
        }
        else
        {
            int n = adapter.iSelected / 100;
            int i = adapter.iSelected - (100 * n);

            FabricTree.RootTree r = fb.get(n);
            FabricTree.SubEntry s = r.childs.get(i);

            int ns = s.childs.size();
            if (ns==1)
            {
                button[0].setVisibility(View.GONE);
                button[1].setVisibility(View.GONE);
            }
            else
            {
                if (slide>0) { button[0].setVisibility(View.VISIBLE); }
                else { button[0].setVisibility(View.GONE); }

                if (slide<(ns-1)) { button[1].setVisibility(View.VISIBLE); }
                else { button[1].setVisibility(View.GONE); }
            }
        }
    }

    void OnSelectExpandaleList(int group, int child,boolean expand)
    {

        // The encoding decodes uniquely only while child is below 100.
        int sel = group*100+child;
        // Picking the sub entry that is already selected does nothing, so the current slide is
        // kept.
        if (adapter.iSelected != sel )
        {
            FabricTree.RootTree r=fb.get(group);

            FabricTree.SubEntry s=r.childs.get(child);

            if (expand) { listView.expandGroup(group, true); }
            listView.setSelectedGroup(group);
            listView.setSelectedChild(group, child, true);

            adapter.iSelected=sel;
            adapter.notifyDataSetChanged();

            // Each new selection gets a fresh pager adapter for its slides and always starts on
            // the first slide.
            SlideAdapter sa = new SlideAdapter(s.childs, 0);
            viewPager.setAdapter(sa);
            viewPager.setCurrentItem(0);
            OnChangeSlide(0);
        }
    }
}
