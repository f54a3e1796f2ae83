/*
 * Shows a panel above the menu button with three mutually exclusive view-mode toggles (normal,
 * realistic, stitch points) and a redraw toggle. Choosing a mode writes CEOSDoc.typeView and
 * redraws the current view. The redraw choice stores a Runnable that the caller fetches through
 * GetResult after the dialog hides. fLock blocks button callbacks while the checks are changed in
 * code and once hiding or teardown has begun.
 */
package gr.belvitor.sns.eos.MenuView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.CEOSSelectAction;
import gr.belvitor.sns.eos.CEOSViewActions;
import gr.belvitor.sns.eos.ViewActivity;

import lib.common.ActionCallback;
import lib.common.IResultFragmentDlg;
import lib.common.layout.CPanelDialog;
import lib.common.layout.LayoutButton;
import lib.utils.AGlobals;

public class MenuViewDlgFragment extends Fragment implements IResultFragmentDlg {
   View self;
   /**
    * Index order matters: 0 normal, 1 realistic, 2 points, 3 redraw; typeView is used directly as
    * an index into this array.
    */
   LayoutButton button[] = new LayoutButton[4];
   Runnable result = null;
   boolean fLock = false;

   public MenuViewDlgFragment() {
      // Required empty public constructor
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
      try {
         // If the container is not a panel dialog, the error is printed and none of the three
         // callbacks are registered.
         CPanelDialog dlg = (CPanelDialog) container;
         dlg.SetOrient("Bottom");
         dlg.Start();
         dlg.SetCallbacks(new ActionCallback(this,"OnInitDialog"),new ActionCallback(this,"OnDestroyDialog")
                         ,new ActionCallback(this,"OnStartHide"));
      }catch (Exception e){e.printStackTrace();}
      self = inflater.inflate(R.layout.menu_design_view,container,false);

      button[3] = self.findViewById(R.id.redrawDesign);
      button[3].SetText(AGlobals.ReadMenuString("IDR_EOSTYPE","ID_UTILITIES_SLOWREDRAW"));
      button[2] = self.findViewById(R.id.pointsView);
      button[2].SetText(AGlobals.ReadMenuString("IDR_EOSTYPE","ID_UTILITIES_STITCHPOINTS"));
      button[1] = self.findViewById(R.id.realiusticView);
      button[1].SetText(AGlobals.ReadMenuString("IDR_EOSTYPE","ID_UTILITIES_REALISTICVIEW"));
      button[0] = self.findViewById(R.id.normalView);
      button[0].SetText(AGlobals.ReadString("IDS_EMB_RSSTEP11"));

      // Measure the content...
      container.measure(0,0);
      self.measure(0,0);

      // position the popup
      int W = self.getMeasuredWidth();
      int H = self.getMeasuredHeight();
      AGlobals.GetDisplayMetrcs();
      int[] location = new int[2];
      View resize = getActivity().findViewById(R.id.viewMenuButton);
      resize.getLocationOnScreen(location);

      // Aligns the panel's right edge with the menu button's right edge: a button right of 1000
      // and W of 300 give x = 700.
      int x = resize.getRight() - W;
      container.setTranslationY(location[1]-H);
      resize = getActivity().findViewById(R.id.resize);
      container.setTranslationX(x);
      return self;
   }

   public void OnInitDialog() {
      InitControls();
   }

   public void OnDestroyDialog() {
      // Locks first so that no toggle callback acts while the dialog closes.
      fLock = true;
      ((ViewActivity)getActivity()).CloseDialog();
   }

   /* Initialise all controls in the page */
   void InitControls() {
      LayoutButton b = self.findViewById(R.id.pointsView);
      b.SetCallback(this,"On_pointsView");
      b = self.findViewById(R.id.realiusticView);
      b.SetCallback(this,"On_realiusticView");
      b = self.findViewById(R.id.normalView);
      b.SetCallback(this,"On_normalView");
      // The lock makes any callback triggered by the SetCheck calls below return at once.
      fLock = true;
      // Checks the button for the current mode, so typeView must lie in 0..3 and follow the order
      // of the button array.
      button[CEOSDoc.typeView].SetCheck(true);
      ViewActivity act = (ViewActivity)getActivity();
      CEOSViewActions tool = act.GetActionTool();
      button[3].SetCheck(tool.IsRedrawTool());
      // The redraw callback is attached only after its initial check state has been set.
      button[3].SetCallback(this,"On_redrawView");
      fLock = false;
   }

   /**
    * Once the panel starts hiding, further taps on the toggles are ignored.
    */
   public void OnStartHide(){fLock = true;}

   public void On_pointsView(){
      if (fLock)
         return;
      // Holds the lock while the other two buttons are unchecked, so their callbacks cannot run
      // and undo this choice.
      fLock = true;
      button[2].SetCheck(true);
      button[1].SetCheck(false);
      button[0].SetCheck(false);
      // Only a real change of mode stores the value returned by SetTypeView and redraws; tapping
      // the active mode again just restores the checks.
      if (CEOSDoc.typeView != CEOSDoc.POINTS) {
         CEOSDoc.typeView = CEOSDoc.SetTypeView(CEOSDoc.POINTS);
         CEOSDoc.cuurentView.Invalidate();
      }
      fLock = false;
   };
   public void On_realiusticView(){
      if (fLock)
         return;
      fLock = true;
      button[2].SetCheck(false);
      button[1].SetCheck(true);
      button[0].SetCheck(false);
      if (CEOSDoc.typeView != CEOSDoc.REALISTIC) {
         CEOSDoc.typeView = CEOSDoc.SetTypeView(CEOSDoc.REALISTIC);
         CEOSDoc.cuurentView.Invalidate();
      }
      fLock = false;
   }

   public void On_normalView(){
      if (fLock)
         return;
      fLock = true;
      button[2].SetCheck(false);
      button[1].SetCheck(false);
      button[0].SetCheck(true);
      if (CEOSDoc.typeView != CEOSDoc.NORMAL) {
         CEOSDoc.typeView = CEOSDoc.SetTypeView(CEOSDoc.NORMAL);
         CEOSDoc.cuurentView.Invalidate();
      }
      fLock = false;
   }

   public void On_redrawView() {
      try {
         // The redraw is deferred: the Runnable looks up the current activity when it runs and
         // acts only if that activity's tool is a select action.
         result = new Runnable() {
            @Override
            public void run() {
               if (AGlobals.currentActivity instanceof ViewActivity) {
                  CEOSViewActions tool = ((ViewActivity) AGlobals.currentActivity).GetActionTool();
                  if (tool instanceof CEOSSelectAction)
                     ((CEOSSelectAction) tool).on_redraw_tool();
               }
            }
         };
         ViewActivity act = (ViewActivity)getActivity();
         act.DialogHide();
      }catch (Exception e) {
         // Even if building the result fails, the dialog is still hidden.
         ViewActivity act = (ViewActivity)getActivity();
         act.DialogHide();
      }
   }

   @Override
   public Runnable GetResult() {return result;}
}
