package gr.belvitor.sns.colorpicker;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import gr.belvitor.sns.R;

import lib.common.ActionCallback;
import lib.common.CDialog;
import lib.utils.AGlobals;

/**
 * Modal colour dialog: a ColorPicker above a swatch of the chosen colour, Cancel (2) and OK (1).
 * On OK colorResult holds the chosen colour; otherwise it keeps the initial one.
 */
public class ModalColorDialog extends CDialog
{
	public int		colorResult;
	ColorPicker		picker;
	LinearLayout	swatch;

	public ModalColorDialog(int init)
	{
		super(AGlobals.currentActivity);
		colorResult = init;
		setTitle(getContext().getString(R.string.color_picker_title));
		float density = getContext().getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		picker = new ColorPicker(getContext());
		picker.oncolorChanging = new ActionCallback(this, "OnColorChanging", int.class);
		picker.oncolorChanged = new ActionCallback(this, "OnColorChanging", int.class);
		root.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		swatch = new LinearLayout(getContext());
		root.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));
		setView(root);
		AddButton(DialogInterface.BUTTON_NEGATIVE, 2);
		AddButton(DialogInterface.BUTTON_POSITIVE, 1);
		SetCurrent(init);
	}

	/** Shows color in the picker and the swatch. */
	public void SetCurrent(int color)
	{
		picker.SetColor(color);
		swatch.setBackgroundColor(color);
	}

	public void OnColorChanging(int color)
	{
		swatch.setBackgroundColor(color);
	}

	@Override
	public void OnOk()
	{
		colorResult = picker.GetColor();
	}
}
