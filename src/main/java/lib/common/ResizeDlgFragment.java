/*
 * Shows a resize dialog for the current design and turns the user's choice into an action on the
 * document. onCreateView inflates and positions the panel, and InitControls loads the design
 * bounds and hoop limits from CEOSDoc and wires the fields and buttons to the On* handlers by
 * name. Edits flow through OnChangeX and OnChangeY, which keep m_sz within the hoop and, when
 * locked, at the original aspect ratio. SetDlgItemValue and GetDlgItemValue convert between m_sz's
 * tenths of a millimetre and the displayed percent, mm or inches. OnOk stores a Result, exposed
 * through GetResult, whose run applies the resize and mirroring.
 */
package lib.common;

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

import lib.common.button.CMenuButton;
import lib.common.button.CMenuTogleButton;
import lib.common.layout.CPanelDialog;
import lib.utils.AGlobals;

public class ResizeDlgFragment extends Fragment implements IResultFragmentDlg {
    // Layout
    CMenuTogleButton btn_lock, btn_percent, mirrorH, mirrorV;
    TextView label_x, label_y;
    /**
     * Only OnOk assigns this, so after Cancel, or after an exception in OnOk, GetResult returns
     * null.
     */
    public Result result = null;

    boolean m_bMetric = true;
    // TRUE for % support and FALSE for fixed scale
    boolean m_bPercent=true;
    boolean m_bLock=true;		// TRUE for have AspectRatio , FALSE for do not have
    CEdit edit[] = new CEdit[2];
    /**
     * All three sizes share one unit, tenths of a millimetre, because they are compared directly.
     * m_szOrig is the design's bound rect at open time and is the basis for percent and aspect
     * ratio. m_szHoopMax is the clamp limit.
     */
    CF_Size m_sz = new CF_Size(), m_szOrig = new CF_Size(), m_szHoopMax = new CF_Size();
    /**
     * While this is true, OnChangeX and OnChangeY return at once. It is set around the handlers'
     * own writes to the fields, so a change handler reached in the meantime does nothing.
     */
    boolean m_bChange=false;
    View self;

    public Runnable GetResult() {
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // If the container is not a CPanelDialog, the cast throws. The exception is caught,
            // and the view is still inflated and positioned, just without the panel setup.
            CPanelDialog cp = (CPanelDialog) container;
            cp.SetOrient("Top");
            cp.Start();
            cp.SetCallbacks(new ActionCallback(this, "OnInitDialog"),
                    new ActionCallback(this, "OnDestroyDialog"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        self = inflater.inflate(R.layout.dialog_change_size, container, false);
        // measure(0, 0) passes an unspecified spec, so getMeasuredWidth gives the layout's natural
        // width before it is attached.
        self.measure(0, 0);
        int cx = self.getMeasuredWidth();

        DisplayMetrics dm = AGlobals.GetDisplayMetrcs();
        int location[] = new int[2];
        int top = getActivity().findViewById(R.id.AppBar).getBottom();
        View resize = getActivity().findViewById(R.id.resize);
        // The panel sits just below the app bar.
        container.setTranslationY(top);
        resize.getLocationOnScreen(location);
        container.measure(0, 0);
        // Aligns the panel with the resize button but pulls it left so its full width fits on
        // screen. For example, a 1080 px screen, a 600 px panel and the button at x 700 give 480.
        container.setTranslationX( Math.min(location[0], dm.widthPixels - cx));

        InitControls();
        return self;
    }
    public void OnDestroyDialog() {
        ((ViewActivity) getActivity()).CloseDialog();
    }



    // Check Lock
    public void OnLock() {
        // Re-running OnChangeX re-derives and clamps the height from the current width, so turning
        // the lock on snaps the height back to the original ratio.
        m_bLock = btn_lock.GetCheck();
        OnChangeX();
    }
    // Percent or Fixed Scale
    public void OnPercent() {
        m_bPercent = btn_percent.GetCheck();
        if ( m_bPercent ) {
            label_x.setText(" %");
            label_y.setText(" %");
        } else {
            if ( m_bMetric ) {
                label_x.setText(getContext().getString(R.string.mm));
                label_y.setText(getContext().getString(R.string.mm));
            } else {
                label_x.setText(getContext().getString(R.string.inch));
                label_y.setText(getContext().getString(R.string.inch));
            }
        }

        // The guard stays on while both fields are rewritten in the new unit. For example,
        // switching to percent with original width 1000 and current width 1500 shows 150.
        m_bChange=true;
        if ( m_bPercent ) {
            SetDlgItemValue( 0, (100.f*m_sz.m_cx/m_szOrig.m_cx));
            SetDlgItemValue( 1, (100.f*m_sz.m_cy/m_szOrig.m_cy));
        } else {
            if ( m_bMetric ) {
                SetDlgItemValue( 0, m_sz.m_cx );
                SetDlgItemValue( 1, m_sz.m_cy );
            } else {
                SetDlgItemValue( 0, CEOSDoc.TenMM_inches(m_sz.m_cx) );
                SetDlgItemValue( 1, CEOSDoc.TenMM_inches(m_sz.m_cy) );
            }
        }
        m_bChange = false;
        // Re-reads the width in the new unit, so the size follows the rounded display. For
        // example, 123.4 % shown as 123 turns width 1234 of 1000 into 1230, and the hoop and lock
        // rules then apply again.
        OnChangeX( );
    }

    // Width changed
    public void OnChangeX( )
            {
        if ( m_bChange ) return;
        // The value arrives in percent, in tenths of a mm (GetDlgItemValue scales metric input by
        // 10), or in inches, which are converted just below.
        float cx = GetDlgItemValue(0);

        if ( m_bPercent ) {
            m_sz.CX(m_szOrig.m_cx*cx/100.f);
        } else {
            if ( m_bMetric ) {
                m_sz.CX( cx);
            } else {
                cx = CEOSDoc.Inches_TenMM(cx);
                m_sz.CX( cx );
            }
        }
        m_bChange=true;
        if ( m_bLock ){
            // The snapshot is taken after the width is set. Below, the width field is rewritten
            // only if clamping changed it, while the height field is rewritten whenever the
            // derived height differs from the old one.
            CF_Size	sz = new CF_Size(m_sz);
            if ( m_sz.m_cx >= m_szHoopMax.m_cx )
                m_sz.CX(m_szHoopMax.m_cx);
            // Example: original 1000x500 (ratio 2), hoop 1500x600, typed 140.0 mm = 1400. The
            // height would be 700, which exceeds 600, so the height becomes 600 and the width
            // 1200.
            m_sz.CY( m_sz.m_cx/AspectRatio() );
            if ( m_sz.m_cy >= m_szHoopMax.m_cy ) {
                m_sz.CY(m_szHoopMax.m_cy);
                m_sz.CX(m_sz.m_cy*AspectRatio());
            }
            if ( m_bPercent ) {
                if ( m_sz.m_cx != sz.m_cx )
                    SetDlgItemValue(0, (100.f * m_sz.m_cx / m_szOrig.m_cx));
                if ( m_sz.m_cy != sz.m_cy )
                    SetDlgItemValue(1, (100.f * m_sz.m_cy / m_szOrig.m_cy));
            } else {
                if ( m_bMetric ) {
                    if ( m_sz.m_cx != sz.m_cx )
                        SetDlgItemValue(0, m_sz.m_cx);
                    if ( m_sz.m_cy != sz.m_cy )
                        SetDlgItemValue(1, m_sz.m_cy);
                } else {
                    if ( m_sz.m_cx != sz.m_cx )
                        SetDlgItemValue(0, CEOSDoc.TenMM_inches(m_sz.m_cx));
                    if ( m_sz.m_cy != sz.m_cy )
                        SetDlgItemValue(1, CEOSDoc.TenMM_inches(m_sz.m_cy));
                }
            }
        } else {
            // Without the lock, only this axis is clamped to the hoop and the other dimension is
            // left as it was.
            if ( m_sz.m_cx >= m_szHoopMax.m_cx ) {
                m_sz.CX(m_szHoopMax.m_cx);
                if ( m_bPercent ) {
                    SetDlgItemValue(0, (100.f*m_sz.m_cx/m_szOrig.m_cx));
                } else {
                    if ( m_bMetric )
                        SetDlgItemValue(0, m_sz.m_cx);
                    else
                        SetDlgItemValue(0, CEOSDoc.TenMM_inches(m_sz.m_cx));
                }
            }
        }
        m_bChange = false;
    }

    // Height Changed
    public void OnChangeY( )
    {
        // Mirrors OnChangeX with width and height swapped: the height is clamped first, and the
        // width is derived as height times the aspect ratio.
        if ( m_bChange ) return;
        float cy = GetDlgItemValue(1);

        if ( m_bPercent ) {
            m_sz.CY(m_szOrig.m_cy*cy/100.f);
        } else {
            if ( m_bMetric ) {
                m_sz.CY(cy);
            } else {
                cy = CEOSDoc.Inches_TenMM(cy);
                m_sz.CY( cy);
            }
        }
        m_bChange=true;
        if ( m_bLock ){
            CF_Size	sz = new CF_Size(m_sz);
            if ( m_sz.m_cy >= m_szHoopMax.m_cy )
                m_sz.CY(m_szHoopMax.m_cy);
            m_sz.CX( m_sz.m_cy*AspectRatio() );
            if ( m_sz.m_cx >= m_szHoopMax.m_cx ) {
                m_sz.CX(m_szHoopMax.m_cx);
                m_sz.CY(m_sz.m_cx/AspectRatio());
            }
            if ( m_bPercent ) {
                if ( m_sz.m_cx != sz.m_cx )
                    SetDlgItemValue(0, (100.f * m_sz.m_cx / m_szOrig.m_cx));
                if ( m_sz.m_cy != sz.m_cy )
                    SetDlgItemValue(1, (100.f * m_sz.m_cy / m_szOrig.m_cy));
            } else {
                if ( m_bMetric ) {
                    if ( m_sz.m_cx != sz.m_cx )
                        SetDlgItemValue(0, m_sz.m_cx);
                    if ( m_sz.m_cy != sz.m_cy )
                        SetDlgItemValue(1, m_sz.m_cy);
                } else {
                    if ( m_sz.m_cx != sz.m_cx )
                        SetDlgItemValue(0, CEOSDoc.TenMM_inches(m_sz.m_cx));
                    if ( m_sz.m_cy != sz.m_cy )
                        SetDlgItemValue(1, CEOSDoc.TenMM_inches(m_sz.m_cy));
                }
            }
        } else {
            if ( m_sz.m_cy >= m_szHoopMax.m_cy ) {
                m_sz.CY(m_szHoopMax.m_cy);
                if ( m_bPercent )
                    SetDlgItemValue(1, (100.f*m_sz.m_cy/m_szOrig.m_cy));
                else {
                    if ( m_bMetric )
                        SetDlgItemValue(1, m_sz.m_cy);
                    else
                        SetDlgItemValue(1, CEOSDoc.TenMM_inches(m_sz.m_cy));
                }
            }
        }
        m_bChange = false;
    }

    // Aspect Ratio
    float AspectRatio()
    {
        // Taken from the original bounds rather than the current size, so repeated clamping never
        // drifts the ratio.
        return m_szOrig.m_cx/m_szOrig.m_cy;
    }

    // Display a value in a dialog item
    void SetDlgItemValue(int nID, float value)
    {
        String temp="";
        if ( m_bPercent ) {
            // Percent rounds half up for non-negative values, e.g. 99.6 shows 100. Metric shows mm
            // with one decimal, so 1234 tenths becomes 123.4.
            temp = String.format("%d", (int)(value+0.5));
        } else {
            if ( m_bMetric )
                temp = String.format("%.1f", (value/10.0f));
            else
                temp = String.format("%.2f", value);
            // Locales with a comma decimal separator would produce 123,4, so the comma is replaced
            // and the field text always uses a dot.
            if ( temp.lastIndexOf(",") != -1)
                temp = temp.replace(',','.');
        }
        edit[nID].setText(temp);
    }

    // Read a value from a dialog item (metric input is in mm, stored in tenths of mm)
    float GetDlgItemValue(int nID)
    {
        float value = AGlobals.StringToFloat(edit[nID].getText().toString());
        // Only fixed metric input is scaled, from typed mm to tenths: "120.0" returns 1200.
        // Percent and inch values come back as typed.
        return ( !m_bPercent && m_bMetric ) ? value*10.0f : value;
    }

    public void OnOk() {
        try {
            CMenuTogleButton btnMirrorV= self.findViewById(R.id.changeDesignSizeMirrorVerticallyButton);
            CMenuTogleButton btnMirrorH= self.findViewById(R.id.changeDesignSizeMirrorHorizontallyButton);
            boolean mirV = btnMirrorV.GetCheck();
            boolean mirH = btnMirrorH.GetCheck();
            // fResize is true only if either dimension differs from the bounds read at open time,
            // so Ok with an unchanged size only mirrors.
            result = new Result(mirV, mirH, m_szOrig.m_cx != m_sz.m_cx || m_szOrig.m_cy!=m_sz.m_cy, m_sz.m_cx, m_sz.m_cy);
            ((ViewActivity) getActivity()).DialogHide();
        } catch (Exception e) {
            ((ViewActivity) getActivity()).DialogHide();
        }
    }

    public void OnCancel() {
        ((ViewActivity) getActivity()).DialogHide();
    }

    public void OnSpinXMinus() {
        // Steps the field by one unit of the value read: 0.1 mm in metric (the value is in
        // tenths), 1 in percent, a whole inch in inches. m_sz is not updated here directly.
        float cx = GetDlgItemValue(0);
        SetDlgItemValue(0, --cx);
    }
    public void OnSpinXPlus() {
        float cx = GetDlgItemValue(0);
        SetDlgItemValue(0, ++cx);
    }
    public void OnSpinYMinus() {
        float cy = GetDlgItemValue(1);
        SetDlgItemValue(1, --cy);
    }

    public void OnSpinYPlus() {
        float cy = GetDlgItemValue(1);
        SetDlgItemValue(1, ++cy);
    }

    void InitControls() {

        TextView txtTitle = self.findViewById(R.id.idCaption);
        String s = AGlobals.ReadMenuString("IDR_EOSTYPE", "ID_EDIT_CHANGEDIMENSIONS");
        if ( s != null ) txtTitle.setText(s);

        // The guard is on so the writes below do not run the change handlers.
        m_bChange = true;
        RectF rect = CEOSDoc.GetBoundRect();
        // abs keeps both sizes positive even if the bound rect is inverted.
        m_szOrig.m_cx = m_sz.m_cx = Math.abs(rect.width());
        m_szOrig.m_cy = m_sz.m_cy = Math.abs(rect.height());

        m_szHoopMax = CEOSDoc.GetMaxHoopDimensions();
        m_bMetric = (CEOSDoc.GetSystemMetrics() == CEOSDoc.SYSTEM_METRIC);
        edit[0] = self.findViewById(R.id.changeDesignSizeXEditText);
        edit[1] = self.findViewById(R.id.changeDesignSizeYEditText);
        edit[0].SetCallback(this, "OnChangeX");
        edit[1].SetCallback(this, "OnChangeY");
        edit[0].setOnEditorActionListener((AActivity) getActivity());
        edit[1].setOnEditorActionListener((AActivity) getActivity());

        label_x =  self.findViewById(R.id.changeDesignSizeXDimensionLabel);
        label_y =  self.findViewById(R.id.changeDesignSizeYDimensionLabel);
        btn_percent = self.findViewById(R.id.changeDesignSizePercentButton);
        btn_percent.SetCallback(this, "OnPercent");
        btn_lock = self.findViewById(R.id.idc_lock);
        btn_lock.SetCallback(this, "OnLock");

        mirrorH = self.findViewById(R.id.changeDesignSizeMirrorHorizontallyButton);
        mirrorV = self.findViewById(R.id.changeDesignSizeMirrorVerticallyButton);

        ((CMenuButton) self.findViewById(R.id.resize_cancel)).SetCallback(this, "OnCancel");
        ((CMenuButton) self.findViewById(R.id.resize_ok)).SetCallback(this, "OnOk");
        ((CMenuButton) self.findViewById(R.id.changeDesignSizeXMinusButton)).SetCallback(this, "OnSpinXMinus");
        ((CMenuButton) self.findViewById(R.id.changeDesignSizeYMinusButton)).SetCallback(this, "OnSpinYMinus");
        ((CMenuButton) self.findViewById(R.id.changeDesignSizeXPlusButton)).SetCallback(this, "OnSpinXPlus");
        ((CMenuButton) self.findViewById(R.id.changeDesignSizeYPlusButton)).SetCallback(this, "OnSpinYPlus");

        label_x.setText(" %");
        label_y.setText(" %");

        // Fixed values are written first. Then the percent toggle is checked, and OnPercent
        // rewrites labels and fields from the toggle's state and runs OnChangeX. With the lock on,
        // a design larger than the hoop is already clamped when the dialog opens.
        m_bChange = true;
        m_bPercent = false;		// Fixed Scale
        m_bLock = true;		// Aspect Ratio is Locked
        btn_lock.SetCheck(true);
        float cx,cy;
        if ( m_bMetric ) {
            cx = m_sz.m_cx;
            cy = m_sz.m_cy;
        } else {
            cx = CEOSDoc.TenMM_inches(m_sz.m_cx);
            cy = CEOSDoc.TenMM_inches(m_sz.m_cy);
        }
        SetDlgItemValue(0, cx );
        SetDlgItemValue(1, cy );

        btn_percent.SetCheck(true);
        m_bChange = false;
        OnPercent();
    }

    public void OnInitDialog() {
    }
    /**
     * Holds the Ok choice so the document change can run later, outside the dialog.
     */
    public class Result implements Runnable {
        boolean mirorV;
        boolean mirorH;
        /**
         * Set only when the size differs from the original; run skips ResizeDesign otherwise.
         */
        boolean fResize;
        float cx;
        float cy;
        Result(boolean mirV, boolean mirH, boolean res, float x, float y) {
            mirorV = mirV;
            mirorH =mirH;
            fResize = res;
            cx = x;
            cy = y;
        }

        public void run() {
            Activity currentActivity = AGlobals.currentActivity;
            // Does nothing unless the current activity is a ViewActivity.
            if ( currentActivity instanceof ViewActivity) {
                // The mouse is unlocked on both paths, but an exception skips
                // CheckDesignPositionAgainstHoop.
                try {
                    ((ViewActivity) currentActivity).LockMouse(true);
                    if (fResize) {
                        // The resize uses the fragment's current m_sz, not this object's cx and
                        // cy.
                        CEOSDoc.ResizeDesign(m_sz.m_cx, m_sz.m_cy);
                    }
                    // Vertical mirroring comes before horizontal, and both come after the resize.
                    if (mirorV)
                        CEOSDoc.mirrorVertically();
                    if (mirorH) {
                        CEOSDoc.mirrorHorizontally();
                    }
                    ((ViewActivity) currentActivity).LockMouse(false);
                    CEOSDoc.CheckDesignPositionAgainstHoop();
                } catch (Exception e) {
                    ((ViewActivity) currentActivity).LockMouse(false);
                }
            }
        }
    }

}
