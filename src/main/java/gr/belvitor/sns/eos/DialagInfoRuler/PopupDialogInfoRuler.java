/*
 * A fragment that shows a text hint in a CPanelDialog near an anchor point, placed on the side
 * away from a reference point. onCreateView starts the panel hidden and measures the view. The
 * public SetPos stores the anchor and reference; SetText shows the panel on first use, then places
 * it through the private SetPos and sets the text. Closing the panel closes the activity dialog
 * and the action tool's custom bar.
 */
package gr.belvitor.sns.eos.DialagInfoRuler;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.ViewActivity;

import lib.common.ActionCallback;
import lib.common.layout.CPanelDialog;
import lib.utils.AGlobals;

public class PopupDialogInfoRuler extends Fragment {
	
	/**
	 * fSameAnchor is true when the anchor equals the previous one; the panel then keeps its place.
	 */
	public boolean  SetPos(int anchorX,int anchorY,int refX,int refY){
		  fSameAnchor  =  ((this.x1==anchorX) && (this.y1==anchorY));
		  this.rX = refX;
		  this.x  = this.x1   = anchorX; 
		  this.rY = refY;
		  this.y  = this.y1   = anchorY;
		  return true;
	}
	/**
	 * x,y hold the computed panel position, x1,y1 the last anchor, and rX,rY the reference point.
	 */
	int      x = 0;
	int      y = 0;
	int     rX = -1;
	int     rY = -1;
	int     x1 = 0;
	int     y1 = 0;
	TextView    textView = null;
	CPanelDialog     panel = null;

	public PopupDialogInfoRuler() {
	}
	View        self;
	@Override
	public      View    onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 try
		 {
		 // The container must be a CPanelDialog; otherwise the cast fails and no view is created.
		 panel = (CPanelDialog)container;	
 		 panel.SetOrient("Left");
         panel.Start();
         panel.EnableDragging(false);
	     panel.SetCallbacks(new ActionCallback(this,"OnInitDialog"), new ActionCallback(this,"OnDestroyDialog"));
		 }catch(Exception e){
			e.printStackTrace();
		    return null;
		 }
         self = inflater.inflate(R.layout.dialog_info_ruller,
                         container,false);
         // Measuring with 0 (UNSPECIFIED) gives the natural size that SetPos uses for offsets and
         // clamping.
         self.measure(0, 0);
         container.measure(0, 0);
         self.setVisibility(View.INVISIBLE);
         panel.setVisibility(View.INVISIBLE);
		return self;
	}
    public boolean    fSameAnchor = false;
	private void        SetPos(){
		 // x and y are changed in place, so skipping an unchanged anchor avoids adding the offset
		 // twice.
		 if (!fSameAnchor) {
		 int mX = self.getMeasuredWidth();
		 int mY = self.getMeasuredHeight();
		 DisplayMetrics dm = AGlobals.GetDisplayMetrcs();
		 View     appBar = getActivity().findViewById(R.id.AppBar);
		 int top = appBar.getBottom();
		 // Example: anchor (100,200), reference (300,250), view 80x40. Since 50>0, y=200-50=150;
		 // since 200>0, x=100-90=10. The panel therefore goes above-left of the anchor, then is
		 // clamped to the screen and below the app bar.
		 if ((rY-y)>0)
			 y-=mY+10;
		 else y+=10;
		 if ((rX-x)>0)
			 x-=mX+10;
		 else x+=10;
		 if ((x+mX)>=dm.widthPixels)
			x = dm.widthPixels-mX-2;
		 if ((y+mY)>=dm.heightPixels)
		    y = y-mY-2;
		 if (y< top)
			y = top+2;
		 if (x<0)
		   x = 2;  
		 panel.setTranslationY(y);
		 panel.setTranslationX(x); 
		 }
	}
	public  void    SetText(String text){
		 if (panel==null)
			 return;
		 if (textView == null){
             try{
      		  panel.setVisibility(View.VISIBLE);
              self.setVisibility(View.VISIBLE);
              textView = (TextView)self.findViewById(R.id.idTolbarMessage);
              // Forces placement on first show even when the anchor has not changed.
              fSameAnchor = false;
             }catch(Exception e){
              e.printStackTrace();
             }
		 }
		 SetPos();
		 textView.setText(text);
	}
	public  void OnInitDialog(){ 
		
	}
	/**
	 * Registered as the panel's destroy callback in onCreateView.
	 */
	public  void OnDestroyDialog(){
		 ((ViewActivity)getActivity()).CloseDialog();
 	     ((ViewActivity)getActivity()).GetActionTool().OnCloseCustomBar();
	}
}
