/*
 * Shows a panel at the right side of the screen that lists the hoop files (".hop") under the app's
 * data directory, taken from a "metric" or "inches" folder depending on the document's measurement
 * system. onCreateView fills the parallel arrays path, names, sizes and data (previews), and the
 * adapter reads them by the same index. Tapping an item makes its path the selected hoop in
 * CEOSDoc and redraws the current view. The selected entry is highlighted, and the list scrolls to
 * it once the dialog's init callback runs. Preview bitmaps are recycled when the list detaches.
 */
package gr.belvitor.sns.eos.MenuHoops;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.ViewActivity;

import java.util.ArrayList;

import lib.common.ActionCallback;
import lib.common.layout.CPanelDialog;
import lib.utils.AGlobals;
import lib.utils.TreeDir;

public class MenuHoopsDlgFragment extends Fragment {
   View self;
   TreeDir dir;
   String[] names;
   String[] sizes;
   String[] path;
   String root;
   Bitmap[] data;
   int iSelect = -1;
   HoopList hooplist;
   RecyclerView recyclerViewHoops;

   public MenuHoopsDlgFragment() {
      // Required empty public constructor
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
      try {
         // The container is expected to be the panel dialog; if the cast or setup fails, the error
         // is printed and the view is still built, but no init or destroy callbacks are
         // registered.
         CPanelDialog dlg = (CPanelDialog) container;
         dlg.SetOrient("Right");
         dlg.Start();
         dlg.SetCallbacks(new ActionCallback(this,"OnInitDialog"),new ActionCallback(this,"OnDestroyDialog"));
      }catch (Exception e){e.printStackTrace();}

      // Falls back to the first item when no stored hoop name matches a path below.
      iSelect = 0;

      PackageManager m = AGlobals.contextApp.getPackageManager();
      String s = AGlobals.contextApp.getPackageName();
      PackageInfo p = null;

      try {p = m.getPackageInfo(s, 0);}
      catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
      String dataDir = p.applicationInfo.dataDir;
      if (CEOSDoc.GetSystemMetrics() == CEOSDoc.SYSTEM_METRIC)
         root = dataDir + "/Hoops/metric";
      else
         root = dataDir + "/Hoops/inches";
      dir = new TreeDir(root,new String[]{".hop"});
      ArrayList<TreeDir.FileNode> nodes = dir.GetFileNodeList();
      int len = nodes.size();
      path = new String[len];
      names = new String[len];
      sizes = new String[len];
      String name = CEOSDoc.GetNameSelectedHoop();
      // The stored name is compared with node paths in the form "/<name>.hop", so "abc" matches
      // only a path exactly equal to "/abc.hop".
      if (name != null)
         name = '/'+name+".hop";
      for(int i = 0; i < len; i++)
      {
         path[i] = nodes.get(i).GetPath();
         if ((name != null) && path[i].contentEquals(name))
            iSelect = i;
         // For a path "/A/100x100.hop", n is the index of the last dot and m1 the index of the
         // last slash, so the size text is "100x100"; the display name comes from the parent node
         // instead.
         int n = path[i].lastIndexOf(".");
         int m1 = path[i].lastIndexOf("/");
         names[i] = nodes.get(i).parent.name;
         sizes[i] = path[i].substring(m1+1,n);
      }

      self = inflater.inflate(R.layout.menu_hoops_recycle_view,container,false);
      recyclerViewHoops = self.findViewById(R.id.recyclerViewHoops);

      LinearLayoutManager linearlayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
      recyclerViewHoops.setLayoutManager(linearlayoutManager);

      DisplayMetrics metrics =  AGlobals.GetDisplayMetrcs();
      // Converts 100 dp to pixels for the square preview size; at a density of 2 this gives 200
      // px.
      float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100,metrics);

      // Previews come back indexed like path; the bind code copes with an array shorter than the
      // list.
      data = CEOSDoc.LoadHoopPreviews(path, (int) h, (int) h);
      hooplist = new HoopList();

      recyclerViewHoops.setAdapter(hooplist);

      // Measure the content...
      container.measure(0,0);
      self.measure(0,0);

      // position the popup
      int W = self.getMeasuredWidth();
      int H = self.getMeasuredHeight();
      int[] location = new int[2];
      View menuButton = getActivity().findViewById(R.id.viewMenuButton);
      menuButton.getLocationOnScreen(location);

      // Keeps the panel against the right screen edge: a width of 1080 and W of 400 give x = 680,
      // and a panel wider than the screen is pinned at 0.
      int x = metrics.widthPixels - W >= 0 ? metrics.widthPixels - W : 0;
      // Puts the panel's bottom edge at the top of the menu button.
      container.setTranslationY(location[1]-H);
      container.setTranslationX(x);
      return self;
   }

   public void OnInitDialog() {
      InitControls();
      // Runs after the dialog has initialised, so the selected hoop is scrolled into view.
      recyclerViewHoops.scrollToPosition(iSelect);
   }

   public void OnDestroyDialog() {
      ViewActivity act = (ViewActivity)getActivity();
      act.CloseDialog();
   }

   void InitControls() {

   }

   void OnSelectHoop(int i) {
      String name = path[i];
      // Stores the full path of the tapped item, then forces the current view to redraw with the
      // new hoop.
      CEOSDoc.SetNameSelectedHoop(name);
      CEOSDoc.cuurentView.Invalidate();
   }

   void SetSelect(int i) {

   }

   class HoopList extends RecyclerView.Adapter<HoopList.HoopHolder> {

      @Override
      public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
         super.onAttachedToRecyclerView(recyclerView);
      }

      @NonNull
      @Override
      public HoopHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hoops_view_item,parent,false);
         HoopHolder holder = new HoopHolder(view);
         holder.SetListener();
         return holder;
      }

      @Override
      public void onBindViewHolder(@NonNull HoopHolder holder, int position) {
         Bitmap bitmap = null;
         // A position without a preview shows no image, with its own name, size and selection.
         if (data.length > position)
            bitmap = data[position];
         try {
            holder.imgView.setImageBitmap(bitmap);
            holder.imgView.setAlpha(0.8f);
            // Only the item at iSelect is shown as selected; rebound views are reset explicitly,
            // because holders are reused.
            if (iSelect == position)
               holder.itemView.setSelected(true);
            else
               holder.itemView.setSelected(false);
            holder.textView.setText(names[position]);
            holder.sizeView.setText(sizes[position]);
         }catch (Exception e){
         }
      }

      @Override
      public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
         super.onDetachedFromRecyclerView(recyclerView);
         // Frees every loaded preview when the list detaches, so data must be reloaded before the
         // adapter can show images again.
         for (int i=0;i<data.length;i++)
            if (data[i] != null)
               data[i].recycle();
      }

      @Override
      public int getItemCount() {
         // The count follows names, which always has the same length as path and sizes.
         return names.length;
      }

      class HoopHolder extends RecyclerView.ViewHolder {
         View itemView;
         TextView textView;
         ImageView imgView;
         TextView sizeView;

         HoopHolder(View view) {
            super(view);
            itemView = view;
            imgView = itemView.findViewById(R.id.imageView);
            textView = itemView.findViewById(R.id.textView);
            sizeView = itemView.findViewById(R.id.textSize);
         }

         void SetListener(){
            itemView.setOnClickListener(new COnClick());
         }

         void ResetListener(){
            itemView.setOnClickListener(null);
            itemView.setOnLongClickListener(null);
         }

         public class COnClick implements View.OnClickListener {
            @Override
            public void onClick(View view) {
               // notifyDataSetChanged below rebinds all items, which moves the highlight from the
               // old selection to the tapped one.
               iSelect = getLayoutPosition();
               OnSelectHoop(iSelect);
               hooplist.notifyDataSetChanged();
            }
         }
      }
   }
}
