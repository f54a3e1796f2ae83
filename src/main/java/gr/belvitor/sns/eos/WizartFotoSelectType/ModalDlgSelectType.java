/*
 * A modal dialog where the user picks a fill type (rect, satin or running) and a colour mode
 * (colour or monochrome). The constructor inflates the layout, sizes the dialog from the display
 * height and adds positive and negative buttons. OnInitDialog looks up the radio views and
 * attaches listeners that mirror each choice into the public flags, so callers read the selection
 * from nrect, nsatin, nrun and ncolor. The two groups depend on each other: choosing running fill
 * forces colour mode and locks out monochrome until another fill type is chosen.
 */
package gr.belvitor.sns.eos.WizartFotoSelectType;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import gr.belvitor.sns.R;

import lib.common.CDialog;
import lib.utils.AGlobals;

public class ModalDlgSelectType extends CDialog{

    /**
     * These values hold until a listener changes them. After any change in the fill group, exactly
     * one of nrect, nsatin and nrun is true.
     */
    public boolean nrect = true;
    public boolean nsatin = false;
    public boolean nrun = false;
    public boolean ncolor = true;
    View           view;

    RadioGroup radioGroup1;
    RadioGroup radioGroup2;
    RadioButton rectFill;
    RadioButton satin;
    RadioButton runningFill;
    RadioButton color;
    RadioButton monochrome;

    public ModalDlgSelectType() {
        super(AGlobals.currentActivity);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The view is inflated without a parent, so its match-parent layout params are set
        // explicitly on the next line.
        view = inflater.inflate(R.layout.wizard_fotostitch, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int h = AGlobals.GetDisplayMetrcs().heightPixels;
        // The height passed is the display's full pixel height from AGlobals.
        SetDimensions(0, h);
        setView(view);
        AddButton(DialogInterface.BUTTON_POSITIVE, 1);
        AddButton(DialogInterface.BUTTON_NEGATIVE, 2);
    }

    @Override
    public void OnInitDialog(){
        // Lookups and listeners live here, not in the constructor, so the flags only follow user
        // choices once OnInitDialog has run.
        rectFill = (RadioButton)view.findViewById(R.id.IDC_RADIO_RECT_FILL);
        satin= (RadioButton)view.findViewById(R.id.IDC_RADIO_SATIN_FILL);
        runningFill = (RadioButton)view.findViewById(R.id.IDC_RADIO_RUNNING_FILL);
        color = (RadioButton)view.findViewById(R.id.IDC_RADIO_COLOR);
        monochrome = (RadioButton)view.findViewById(R.id.IDC_RADIO_MONOCHROME);
        radioGroup1 = (RadioGroup) view.findViewById(R.id.RadioGroup1);
        radioGroup1.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener()
                {
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        switch (checkedId) {

                            // Rect and satin re-enable monochrome but do not check it, so the
                            // current colour-mode choice and ncolor stay as they were.
                            case R.id.IDC_RADIO_RECT_FILL:
                                nrect = true; nsatin = false; nrun = false;
                                monochrome.setEnabled(true); monochrome.setClickable(true);
                                break;

                            case R.id.IDC_RADIO_SATIN_FILL:
                                nrect = false; nsatin = true; nrun = false;
                                monochrome.setEnabled(true); monochrome.setClickable(true);
                                break;

                            // Running fill unchecks and disables monochrome, then checks colour.
                            // Checking colour fires the radioGroup2 listener, which sets ncolor
                            // back to true.
                            case R.id.IDC_RADIO_RUNNING_FILL:
                                nrect = false; nsatin = false; nrun = true;
                                monochrome.setChecked(false); monochrome.setEnabled(false); monochrome.setClickable(false);
                                color.setChecked(true);
                                break;
                        }
                    }
                });

        radioGroup2 = (RadioGroup) view.findViewById(R.id.RadioGroup2);
        radioGroup2.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener()
                {
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        // Ids other than the two buttons fall through and leave ncolor unchanged.
                        switch (checkedId) {

                            case R.id.IDC_RADIO_COLOR:
                                ncolor = true;
                                break;

                            case R.id.IDC_RADIO_MONOCHROME:
                                ncolor = false;
                                break;

                        }
                    }
                });
    }
}
