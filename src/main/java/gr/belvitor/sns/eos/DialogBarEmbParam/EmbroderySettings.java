/*
 * A side panel holding the block info panel and the tabbed settings panel, both created by native
 * calls in Init and kept in fields. Init sizes the panel to half the display width, which needs
 * its layout params to be RelativeLayout params. Showing and hiding both release the current
 * ViewActivity's capture for this panel, and showing then refreshes the settings clip rectangle.
 */
package gr.belvitor.sns.eos.DialogBarEmbParam;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.ViewActivity;

import lib.common.layout.HandLayout;
import lib.utils.AGlobals;

public class EmbroderySettings extends HandLayout {

    protected BlockInfoDlg infoDlg = null;
    protected TabsEmbParam settings = null;

    public EmbroderySettings(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmbroderySettings(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmbroderySettings(@NonNull Context context) {
        super(context);
    }

    @Override
    public void Init() {
        DisplayMetrics displayMetrics = AGlobals.GetDisplayMetrcs();
        // The cast throws ClassCastException unless the params are RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        // A display 1080 pixels wide gives 540; integer division drops an odd pixel.
        params.width = displayMetrics.widthPixels / 2;
        this.setLayoutParams(params);
        // Native code creates each panel from its view id; settings must be set before OnShow,
        // which calls it without a null check.
        infoDlg = CreateBlokInfoDlg(this,R.id.infoDlg);
        settings = CreateTabsEmbParam(this, R.id.tabsProp);
    }

    @Override
    protected void OnHide()
    {
        // The instanceof check also covers a null activity, since instanceof is false for null.
        if ((AGlobals.currentActivity != null) && AGlobals.currentActivity instanceof ViewActivity) {
            ((ViewActivity)AGlobals.currentActivity).ReleaseCapture(this);
        }
        super.OnHide();
    }
    @Override
    protected void OnShow()
    {
        if ((AGlobals.currentActivity != null) && AGlobals.currentActivity instanceof ViewActivity) {
            ((ViewActivity)AGlobals.currentActivity).ReleaseCapture(this);
        }
        // The base show step runs before the clip rectangle is refreshed.
        super.OnShow();
        settings.UpdateClipRect();
    }

    /**
     * Implemented in native code through JNI, as are the three methods below.
     */
    protected native BlockInfoDlg CreateBlokInfoDlg(EmbroderySettings embSt, int resid);

    protected native TabsEmbParam CreateTabsEmbParam(EmbroderySettings embSt,int resid);

    protected native void ReleaseBlokInfoDlg();

    protected native void ReleaseTabsEmbParam();

}
