/*
 * Previews one image entry, loading its bitmap from the entry's own address, and lets the user
 * choose a scale from 0 to 100 percent. The resulting width and height are shown in millimetres or
 * inches. InitControls runs once from the constructor: it fills the text details, sets a starting
 * scale from CEOSDoc.CalcSizeDesignFromHoop and wires the seek bar to OnChangeSize. OnOk writes
 * the scaled pixel size back into the entry's img width and height.
 */
package gr.belvitor.sns.explorer.image.ImagePreview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.explorer.common.DirEntry;

import lib.common.CDialog;
import lib.utils.AGlobals;
import lib.utils.BitmapUtils;

public class ImagePreviewDialog2 extends CDialog
{
	SeekBar seek;
	/**
	 * The original pixel size; every scale calculation starts from these values, not from the
	 * labels.
	 */
	float width, height;
	TextView textWidth, textHeight;
	boolean m_bMetric = true;

	DirEntry data;

	public ImagePreviewDialog2(Context context, DirEntry data)
	{
		super(context);
		this.data = data;
		InitControls();
	}

	void InitControls()
	{
		// This must be set before the GetValue calls below, since GetValue chooses the format and
		// the unit suffix from it.
		m_bMetric = CEOSDoc.GetSystemMetrics() == CEOSDoc.SYSTEM_METRIC;

		View v = LayoutInflater.from(getContext()).inflate(R.layout.preview_image_modifier, null);
		this.setTitle(data.title);
		textWidth = (TextView) v.findViewById(R.id.previewImageSizeModifierWidth);
		textHeight = (TextView) v.findViewById(R.id.previewImageSizeModifierHeight);
		TextView texLocation = (TextView) v.findViewById(R.id.texLocation);
		ImageView imgPreview = (ImageView) v.findViewById(R.id.imagePreview);
		Bitmap d = null;
		DisplayMetrics metrics = AGlobals.GetDisplayMetrcs();

		String filename = String.format("<b>%s:</b><br/>%s</b><br/>", getContext().getString(R.string.filename),
				data.title);
		String location = String.format("<b>%s:</b><br/>%s</b><br/>", getContext().getString(R.string.location), data.img.url);
		String width = "" + data.img.width;
		String height = "" + data.img.height;
		String str = filename + location + String.format("<b>%s:</b><br/>%s x %s<br/>", getContext().getString(R.string.size), width, height);
		texLocation.setText(Html.fromHtml(str.trim()));
		texLocation.setMovementMethod(new ScrollingMovementMethod());

		this.width = data.img.width;
		this.height = data.img.height;

		str = GetValue(data.img.width);
		textWidth.setText(str);

		str = GetValue(data.img.height);
		textHeight.setText(str);

		try
		{
			// Any failure here is printed, and the preview stays empty while the dialog still
			// opens with the text details.
			d = BitmapUtils.Load(data.img.url, 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (d != null)
			imgPreview.setImageBitmap(d);

		seek = (SeekBar) v.findViewById(R.id.previewImageSizeModifierSeekBar);
		seek.setMax(100);
		// Initial scale: the design size that the hoop allows for this image
		int last = (int) CEOSDoc.CalcSizeDesignFromHoop((int) (this.width * 1000 / 378.), (int) (this.height * 1000 / 378.)).m_cx;
		// Turns the hoop width back into a percent of the image width. If the hoop returns its
		// input unchanged, width 378 goes in as 1000 and comes back as 1000 * 378 / 10 / 378 =
		// 100.
		last = (int) (last * 378. / 10 / this.width);
		seek.setProgress(last);
		// The listener is attached only after setProgress, so this call sets the labels for the
		// starting scale.
		OnChangeSize();

		seek.setOnSeekBarChangeListener(new OnProgressChange());

		this.setView(v);
		this.SetDimensions((int) (metrics.widthPixels * 0.9), metrics.heightPixels);

		AddButton(DialogInterface.BUTTON_NEGATIVE, 2);
		String[] buttonTxt = AGlobals.ReadDialogStrings("IDW_PHOTOSTITCH_IMAGE_SELECTION",
				new String[]
				{ "IDC_WIZ_PHOTOSTITCH_SELECT_BTN" });

		AddButton(DialogInterface.BUTTON_POSITIVE,
				buttonTxt != null ? buttonTxt[0] : (getContext().getString(R.string.select)), 1);
	}

	/**
	 * Divides a pixel count by 3.78. Metric mode gives one decimal plus the mm string, so 378
	 * shows 100.0. Otherwise ten times the value goes through CEOSDoc.TenMM_inches and is shown
	 * with two decimals plus the inch string.
	 */
	String GetValue(float width)
	{
		String result = null;
		width = (float) (width * 1000.0 / 3780.0);
		if (m_bMetric)
		{
			result = String.format("%.1f", width);
		} else
		{ // inch
			result = String.format("%.2f", CEOSDoc.TenMM_inches(10 * width));
		}

		// A locale that formats with a decimal comma is normalised to a point here.
		int n = result.lastIndexOf(",");
		if (n != -1)
			result = result.replace(',', '.');

		result += m_bMetric ? getContext().getString(R.string.mm) : getContext().getString(R.string.inch);
		return result;
	}

	/**
	 * The height follows the scaled width so the aspect ratio holds. Both sides are truncated, not
	 * rounded, so 801 x 601 at 50 percent becomes 400 x 300. The entry is changed in place, so
	 * every holder of this DirEntry sees the new size.
	 */
	@Override
	public void OnOk()
	{
		float fScale = seek.getProgress();
		float _height = height, _width = width;
		_width = _width * fScale / 100;
		_height = _height / width * _width;
		data.img.width = (int) _width;
		data.img.height = (int) _height;
	}

	void OnChangeSize()
	{
		float ww, hh;
		float fScale = seek.getProgress();

		ww = width * fScale / 100;
		hh = fScale * height / 100;

		String str = GetValue(ww);
		textWidth.setText(str);
		str = GetValue(hh);
		textHeight.setText(str);
	}

	/**
	 * Start, stop and progress events all relabel the size through OnChangeSize.
	 */
	class OnProgressChange implements SeekBar.OnSeekBarChangeListener
	{

		public OnProgressChange()
		{
		}

		@Override
		public void onProgressChanged(SeekBar arg0, int progress, boolean arg2)
		{
			OnChangeSize();
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0)
		{
			OnChangeSize();
		}

		@Override
		public void onStopTrackingTouch(SeekBar arg0)
		{
			OnChangeSize();
		}
	}
}
