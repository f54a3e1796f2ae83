/*
 * Shows a popup dialog that sets a new width and height for the selected design, either as a
 * percent of its original size or as an absolute size in millimetres or inches. It can also mirror
 * the design. Edits to either field run OnChangeX or OnChangeY. These turn the typed value into an
 * internal size, optionally keep the original aspect ratio, cap the size at the largest hoop and
 * write any changed values back to the fields. OnOk packs the final size and mirror flags into a
 * Result, a Runnable handed out through GetResult that applies them to the document when run.
 */
package gr.belvitor.sns.eos.DialogResize;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.eos.ViewActivity;

import lib.common.AActivity;
import lib.common.ActionCallback;
import lib.common.CEdit;
import lib.common.CF_Size;
import lib.common.IResultFragmentDlg;
import lib.common.button.CMenuButton;
import lib.common.button.CMenuTogleButton;
import lib.common.layout.CPanelDialog;
import lib.utils.AGlobals;

/**
 * The fields hold internal sizes, where the metric figure is ten times the millimetres shown.
 * m_bChange guards against reentry: while it is true, both change handlers return at once, so text
 * written by SetDlgItemValue is not taken as new input.
 */
public class ResizeDlgFragment extends Fragment implements IResultFragmentDlg {

    TextView label_x;
    TextView label_y;

    CMenuTogleButton btn_percent;
    CMenuTogleButton btn_lock;

    CMenuTogleButton mirrorH;
    CMenuTogleButton mirrorV;

    View self;
    /**
     * Stays null until OnOk builds it, so a cancelled dialog hands out null from GetResult.
     */
    public Result result=null;

    boolean m_bMetric=true;
    boolean	m_bPercent=true;
    boolean m_bLock=true;

    CEdit[] edit=new CEdit[2];

    /**
     * m_sz is the size being edited, m_szOrig is the selection's bounds when the dialog opened,
     * and m_szHoopMax is the ceiling that both axes are clamped to.
     */
    CF_Size	m_sz=new CF_Size();
    CF_Size	m_szOrig=new CF_Size();
    CF_Size	m_szHoopMax=new CF_Size();
    boolean m_bChange=false;

    public ResizeDlgFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // If the container is not a CPanelDialog, the exception is printed and the view is still
        // inflated and placed, just without the panel's callbacks.
        try {
            CPanelDialog pop = (CPanelDialog) container;
            pop.SetOrient("Top");
            pop.Start();
            pop.SetCallbacks(new ActionCallback(this, "OnInitDialog"), new ActionCallback(this, "OnDestroyDialog"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        self = inflater.inflate(R.layout.dialog_change_size, container,	false);

        self.measure(0,0);
        int	nMaxPopupWidth=self.getMeasuredWidth();
        DisplayMetrics dm = AGlobals.GetDisplayMetrcs();
        int[] loc = new int[2];
        int nTop=getActivity().findViewById(R.id.AppBar).getBottom();
        View resize = getActivity().findViewById(R.id.resize);
        // The popup sits just below the app bar and lines up with the resize view's left edge,
        // shifted left so its measured width stays on screen; with a 1080 px wide screen, a 600 px
        // popup and the view at x=800, it goes to min(800, 480) = 480.
        container.setTranslationY(nTop);
        resize.getLocationOnScreen(loc);
        container.measure(0,0);
        container.setTranslationX(Math.min(loc[0],dm.widthPixels-nMaxPopupWidth));

        InitControls();

        return self;
    }

    @Override
    public Runnable GetResult()
    {
        return result;
    }

    public void OnInitDialog(){
    }
    public void OnDestroyDialog(){
        ((ViewActivity)getActivity()).CloseDialog();
    }
    /**
     * Running OnChangeX again means that turning the lock on at once reshapes Y to fit the current
     * X.
     */
    public void OnLock(){
        m_bLock=btn_lock.GetCheck();
        OnChangeX();
    }
    /**
     * Rewrites both fields in the newly chosen unit, with m_bChange held true during the writes.
     * It then re-reads X through OnChangeX. In percent mode that read can round the size: an
     * original width of 333 and a size of 500 show as 150, which reads back as 499.5.
     */
    public void OnPercent(){
        m_bPercent = btn_percent.GetCheck();
        if(m_bPercent) {
            label_x.setText(" %");
            label_y.setText(" %");
        }else if( m_bMetric ) {
            label_x.setText(getContext().getString(R.string.mm));
            label_y.setText(getContext().getString(R.string.mm));
        }else {
            label_x.setText(getContext().getString(R.string.inch));
            label_y.setText(getContext().getString(R.string.inch));
        }
        m_bChange=true;
        if(m_bPercent){
            SetDlgItemValue(0, 100*m_sz.m_cx / m_szOrig.m_cx);
            SetDlgItemValue(1, 100*m_sz.m_cy / m_szOrig.m_cy);
        }else if( m_bMetric ) {
            SetDlgItemValue( 0, m_sz.m_cx );
            SetDlgItemValue(1, m_sz.m_cy);
        } else {
            SetDlgItemValue(0, CEOSDoc.TenMM_inches(m_sz.m_cx));
            SetDlgItemValue(1, CEOSDoc.TenMM_inches(m_sz.m_cy));
        }
        m_bChange=false;
        OnChangeX();
    }

    /**
     * Turns field 0 into m_sz.m_cx. In percent mode 150 with an original of 500 gives 750. With
     * the lock on, X is capped at the hoop, Y follows the ratio, and if Y then passes the hoop
     * both are scaled down from Y. Only fields whose value changed are rewritten.
     */
    public	void	OnChangeX(){
        if(m_bChange) return;
        float dx=GetDlgItemValue(0);
        if(m_bPercent){
            m_sz.CX(m_szOrig.m_cx*dx/100);
        }else{
            if( m_bMetric ) m_sz.CX(dx);
            else{
                m_sz.CX(CEOSDoc.Inches_TenMM(dx));
            }
        }

        m_bChange = true;
        // Worked case: original 500x250 (ratio 2), hoop 1000x800, typing 120.0 mm gives 1200,
        // which is capped to 1000, so Y becomes 500; both fields are then rewritten as 100.0 and
        // 50.0.
        if(m_bLock){

            CF_Size tmp = new CF_Size(m_sz);
            if(m_sz.m_cx>=m_szHoopMax.m_cx) m_sz.CX(m_szHoopMax.m_cx);
            m_sz.CY(m_sz.m_cx/AspectRatio());
            if(m_sz.m_cy>=m_szHoopMax.m_cy){
                m_sz.CY(m_szHoopMax.m_cy);
                m_sz.CX(m_sz.m_cy * AspectRatio());
            }
            if(m_bPercent){
                if(m_sz.m_cx!=tmp.m_cx) SetDlgItemValue(0,100*m_sz.m_cx/m_szOrig.m_cx);
                if(m_sz.m_cy!=tmp.m_cy) SetDlgItemValue(1,100*m_sz.m_cy/m_szOrig.m_cy);
            }
            else{
                if( m_bMetric ){
                    if(m_sz.m_cx!=tmp.m_cx) SetDlgItemValue(0,m_sz.m_cx);
                    if(m_sz.m_cy!=tmp.m_cy) SetDlgItemValue(1,m_sz.m_cy);
                }else{
                    if(m_sz.m_cx!=tmp.m_cx) SetDlgItemValue(0,CEOSDoc.TenMM_inches(m_sz.m_cx));
                    if(m_sz.m_cy!=tmp.m_cy) SetDlgItemValue(1,CEOSDoc.TenMM_inches(m_sz.m_cy));
                }
            }
        }
        else{
            if(m_sz.m_cx>=m_szHoopMax.m_cx) {
                m_sz.CX( m_szHoopMax.m_cx );
                if(m_bPercent) SetDlgItemValue(0,100*m_sz.m_cx/m_szOrig.m_cx);
                else{
                    if( m_bMetric ) SetDlgItemValue( 0, m_sz.m_cx );
                    else SetDlgItemValue( 0, CEOSDoc.TenMM_inches( m_sz.m_cx ) );
                }
            }
        }
        m_bChange=false;
    }
    /**
     * Mirrors OnChangeX with the axes swapped: Y is taken from field 1, and X is derived from it
     * through the ratio when locked.
     */
    public	void	OnChangeY(){
        if(m_bChange) return;
        float dy=GetDlgItemValue(1);
        if(m_bPercent){
            m_sz.CY(m_szOrig.m_cy*dy/100);
        }
        else{
            if( m_bMetric ) m_sz.CY(dy);
            else{
                m_sz.CY(CEOSDoc.Inches_TenMM(dy));
            }
        }

        m_bChange=true;
        if(m_bLock){
            CF_Size	tmp = new CF_Size(m_sz);
            if(m_sz.m_cy>=m_szHoopMax.m_cy) m_sz.CY(m_szHoopMax.m_cy);
            m_sz.CX(m_sz.m_cy*AspectRatio());
            if(m_sz.m_cx>=m_szHoopMax.m_cx){
                m_sz.CX(m_szHoopMax.m_cx);
                m_sz.CY(m_sz.m_cx/AspectRatio());
            }
            if(m_bPercent){
                if(m_sz.m_cx!=tmp.m_cx) SetDlgItemValue(0,100*m_sz.m_cx/m_szOrig.m_cx);
                if(m_sz.m_cy!=tmp.m_cy) SetDlgItemValue(1,100*m_sz.m_cy/m_szOrig.m_cy);
            }
            else{
                if(	m_bMetric ){
                    if(m_sz.m_cx!=tmp.m_cx) SetDlgItemValue(0,m_sz.m_cx);
                    if(m_sz.m_cy!=tmp.m_cy) SetDlgItemValue(1,m_sz.m_cy);
                }else{
                    if(m_sz.m_cx!=tmp.m_cx) SetDlgItemValue(0,CEOSDoc.TenMM_inches(m_sz.m_cx));
                    if(m_sz.m_cy!=tmp.m_cy) SetDlgItemValue(1,CEOSDoc.TenMM_inches(m_sz.m_cy));
                }
            }
        }
        else{
            if(m_sz.m_cy>=m_szHoopMax.m_cy) {
                m_sz.CY( m_szHoopMax.m_cy );
                if( m_bPercent ) SetDlgItemValue( 1, 100 * m_sz.m_cy / m_szOrig.m_cy );
                else {
                    if( m_bMetric ) SetDlgItemValue( 1, m_sz.m_cy );
                    else SetDlgItemValue( 1, CEOSDoc.TenMM_inches( m_sz.m_cy ) );
                }
            }
        }
        m_bChange = false;
    }
    /**
     * Width over height of the original selection; the locked branches multiply by it to get X and
     * divide by it to get Y.
     */
    float	AspectRatio(){ return m_szOrig.m_cx/m_szOrig.m_cy; }
    /**
     * Percent is rounded half up to a whole number, so 149.6 shows as 150. Metric divides by ten
     * and keeps one decimal, and inches keep two. A decimal comma from the default locale becomes
     * a dot.
     */
    void	SetDlgItemValue(int nID, float val){
        String	num;
        if(	m_bPercent ) {
            num=String.format("%d",(int)(val+0.5));
        } else {
            if(	m_bMetric ) num=String.format("%.1f",val/10);
            else num=String.format("%.2f",val);
            if(num.lastIndexOf(",")!=-1) num = num.replace(',','.');
        }
        edit[nID].setText(num);
    }
    /**
     * The inverse of SetDlgItemValue for metric, scaling millimetres back up by ten; percent and
     * inch values come back exactly as typed.
     */
    float	GetDlgItemValue(int nID){
        float val = AGlobals.StringToFloat(edit[nID].getText().toString());
        if( !m_bPercent && m_bMetric ) val*=10;
        return val;
    }
    public	void	OnOk()
    {
        try {
            boolean mirorV = ((CMenuTogleButton)self.findViewById(R.id.changeDesignSizeMirrorVerticallyButton)).GetCheck();
            boolean mirorH = ((CMenuTogleButton)self.findViewById(R.id.changeDesignSizeMirrorHorizontallyButton)).GetCheck();
            // A resize is flagged only when either axis differs from the original bounds, so
            // pressing OK with untouched fields only mirrors.
            boolean fResize = (m_szOrig.m_cx!=m_sz.m_cx) || (m_szOrig.m_cy!=m_sz.m_cy);
            result=new Result(mirorV,mirorH,fResize,m_sz.m_cx,m_sz.m_cy);
            ((ViewActivity)getActivity()).DialogHide();
        }
        catch (Exception e){
            ((ViewActivity)getActivity()).DialogHide();
        }

    }
    public	void	OnCancel(){
        ((ViewActivity)getActivity()).DialogHide();
    }
    /**
     * The step is one unit of the internal value, so it is 1 % in percent mode, 0.1 mm in metric
     * and 1 inch in inch mode.
     */
    public	void	OnSpinXMinus(){ SetDlgItemValue(0,GetDlgItemValue(0)-1); }
    public	void	OnSpinXPlus(){ SetDlgItemValue(0,GetDlgItemValue(0)+1); }
    public	void	OnSpinYMinus(){ SetDlgItemValue(1,GetDlgItemValue(1)-1); }
    public	void	OnSpinYPlus(){ SetDlgItemValue(1,GetDlgItemValue(1)+1); }
    void	InitControls(){

        TextView caption=self.findViewById(R.id.idCaption);
        String menuItem = AGlobals.ReadMenuString("IDR_EOSTYPE", "ID_EDIT_CHANGEDIMENSIONS");
        if(menuItem!=null) caption.setText(menuItem);

        // Held true while the fields are filled, so the first writes are not treated as user
        // edits.
        m_bChange=true;
        RectF r= CEOSDoc.GetSelectBoundRect();
        // Math.abs keeps sizes positive even when the bound rectangle is inverted.
        m_szOrig.m_cx = m_sz.m_cx = Math.abs(r.width());
        m_szOrig.m_cy = m_sz.m_cy = Math.abs(r.height());
        m_szHoopMax=CEOSDoc.GetMaxHoopDimensions();
        m_bMetric = CEOSDoc.GetSystemMetrics() == CEOSDoc.SYSTEM_METRIC;

        edit[0] = self.findViewById(R.id.changeDesignSizeXEditText);
        edit[1] = self.findViewById(R.id.changeDesignSizeYEditText);
        edit[0].SetCallback(this,"OnChangeX");
        edit[1].SetCallback(this,"OnChangeY");
        edit[0].setOnEditorActionListener((AActivity)getActivity());
        edit[1].setOnEditorActionListener((AActivity)getActivity());

        label_x=self.findViewById(R.id.changeDesignSizeXDimensionLabel);
        label_y = self.findViewById(R.id.changeDesignSizeYDimensionLabel);

        btn_percent = self.findViewById(R.id.changeDesignSizePercentButton);
        btn_percent.SetCallback(this, "OnPercent");
        btn_lock = self.findViewById(R.id.idc_lock);
        btn_lock.SetCallback(this, "OnLock");

        mirrorH=self.findViewById(R.id.changeDesignSizeMirrorHorizontallyButton);
        mirrorV=self.findViewById(R.id.changeDesignSizeMirrorVerticallyButton);

        CMenuButton ok = self.findViewById(R.id.resize_cancel);
        ok.SetCallback(this,"OnCancel");
        ok = self.findViewById(R.id.resize_ok);
        ok.SetCallback(this,"OnOk");

        ok = self.findViewById(R.id.changeDesignSizeXMinusButton);
        ok.SetCallback(this,"OnSpinXMinus");
        ok = self.findViewById(R.id.changeDesignSizeYMinusButton);
        ok.SetCallback(this,"OnSpinYMinus");
        ok = self.findViewById(R.id.changeDesignSizeXPlusButton);
        ok.SetCallback(this,"OnSpinXPlus");
        ok = self.findViewById(R.id.changeDesignSizeYPlusButton);
        ok.SetCallback(this,"OnSpinYPlus");

        // The fields are first filled in absolute units with m_bPercent false. OnPercent then
        // reads the checked button, switches to percent and rewrites both fields as 100.
        label_x.setText(" %");
        label_y.setText(" %");
        m_bChange=true;
        m_bPercent = false;
        m_bLock=true;
        btn_lock.SetCheck(m_bLock);
        float tmp_dx,tmp_dy;
        if( m_bMetric ) {
            tmp_dx = m_sz.m_cx;
            tmp_dy = m_sz.m_cy;
        } else {
            tmp_dx = CEOSDoc.TenMM_inches(m_sz.m_cx);
            tmp_dy = CEOSDoc.TenMM_inches(m_sz.m_cy);
        }

        SetDlgItemValue(0,tmp_dx);
        SetDlgItemValue(1,tmp_dy);
        // start in percent mode; OnPercent picks the mode up from the button
        btn_percent.SetCheck(true);
        m_bChange=false;
        OnPercent();
    }

    /**
     * Captures the mirror flags and the resize flag when OK is pressed; run applies them later,
     * only when the current activity is a ViewActivity.
     */
    public class	Result implements Runnable {
        boolean	mirorV;
        boolean	mirorH;
        boolean	fResize;
        float	cx;
        float	cy;
        Result(boolean v,boolean h,boolean fResize,float x,float y){
            mirorV=v;
            mirorH=h;
            this.fResize=fResize;
            cx=x;
            cy=y;
        }
        @Override
        public void run() {
            Activity act = AGlobals.currentActivity;
            if(act instanceof ViewActivity){
                // Mouse input stays locked while the resize and the mirroring run, and it is
                // released on both the normal and the exception path. The hoop position check runs
                // only after an edit that succeeds.
                try{
                    ((ViewActivity)act).LockMouse(true);
                    // Resize comes before the mirror steps. The size passed is read from the
                    // fragment's m_sz when run executes.
                    if(fResize) CEOSDoc.ResizeDesign(m_sz.m_cx,m_sz.m_cy);
                    if(mirorV) CEOSDoc.mirrorVertically();
                    if(mirorH) CEOSDoc.mirrorHorizontally();
                    ((ViewActivity)act).LockMouse(false);
                    CEOSDoc.CheckDesignPositionAgainstHoop();
                }
                catch (Exception e) {((ViewActivity)act).LockMouse(false); }

            }
        }
    }
}
