/*
 * Pager adapter with one page per fabric Entry. Each page shows the entry's Name() as a banner
 * above a preview image. The preview is decoded lazily from an asset beside the .ini file and
 * scaled to the image view's measured width. It is cached in Entry.image while the page exists and
 * recycled in destroyItem, so only pages the pager keeps alive hold bitmaps.
 */
package gr.belvitor.sns.eos.DialogFabric;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import gr.belvitor.sns.R;

import java.io.InputStream;
import java.util.ArrayList;

import lib.utils.AGlobals;

public class SlideAdapter extends PagerAdapter {
	ArrayList<FabricTree.Entry> data = null;
	int DefaultTextColor;

	public SlideAdapter(ArrayList<FabricTree.Entry> c, int defTextColor) {
		super();
		data = c;
		DefaultTextColor = defTextColor;
	}

	@Override
	public int getCount() {
		return ((data == null) ? 0 : data.size());
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page's root view is the key object returned by instantiateItem.
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View v = LayoutInflater.from(container.getContext()).inflate(R.layout.fabric_image_list_items, container, false);
		ImageView image = (ImageView) v.findViewById(R.id.imageView);

		TextView banner = (TextView) v.findViewById(R.id.textView);
		if (DefaultTextColor != 0)
			banner.setTextColor(DefaultTextColor);

		FabricTree.Entry e = data.get(position);
		if (e == null)
			return v;
		banner.setText(data.get(position).Name());
		String p = e.name;
		if (e.image == null) {
			try {
				// Replaces the trailing "ini" with "1.jpg", so "Fabric/A/B/linen.ini" becomes
				// "Fabric/A/B/linen.1.jpg".
				String b = p.substring(0, p.length() - 3) + "1.jpg";

				InputStream is = AGlobals.contextApp.getAssets().open(b);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// This first decode reads only the dimensions into options. It consumes the
				// stream, so the asset is opened again for the full decode.
				options.inJustDecodeBounds = true;
				Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
				is.close();
				is = AGlobals.contextApp.getAssets().open(b);
				e.image = BitmapFactory.decodeStream(is);
				is.close();
				// Measures with unspecified specs to get the image view's natural width. The
				// height keeps the source aspect: a 400x300 source at width 200 gives height 150.
				v.measure(0, 0);
				float dest_h = image.getMeasuredHeight();
				float dest_w = image.getMeasuredWidth();
				dest_h = ((float) options.outHeight / options.outWidth) * dest_w;
				Bitmap scaled = Bitmap.createScaledBitmap(e.image, (int) (dest_w + 0.5f), (int) (dest_h + 0.5f),
						false);
				// The full-size bitmap is recycled once the scaled copy exists, and only the copy
				// is kept on the entry.
				e.image.recycle();
				e.image = scaled;

			} catch (Exception e1) {

			}
		}
		image.setImageBitmap(e.image);

		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Frees the cached preview, so the next instantiateItem for this position decodes it
		// again; the cast requires the layout's root to be a LinearLayout.
		FabricTree.Entry e = data.get(position);
		if (e.image != null) {
			e.image.recycle();
			e.image = null;
		}

		container.removeView((LinearLayout) object);
	}

}
