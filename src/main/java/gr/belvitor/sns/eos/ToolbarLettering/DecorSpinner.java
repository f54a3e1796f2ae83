/*
 * A spinner whose items are square decoration bitmaps drawn white through a tint, and whose own
 * background becomes the chosen bitmap. Init(int, int) must run first: it sizes the view and bakes
 * its current background into a centred transparent bitmap that serves as the fallback background.
 * Init(Bitmap[]) then resizes the bitmaps to the measured view and installs an inner adapter. That
 * adapter supplies the item views and, as selection listener, swaps the background and records the
 * index in selected.
 */
package gr.belvitor.sns.eos.ToolbarLettering;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.graphics.drawable.DrawableCompat;

import gr.belvitor.sns.R;

import java.nio.ByteBuffer;
import java.util.Arrays;

import lib.utils.BitmapUtils;

public class DecorSpinner extends AppCompatSpinner {

	DecorAdapter adapter = null;
	/**
	 * Reference to this spinner, used by the inner adapter to reach the view.
	 */
	DecorSpinner spinner;
	/**
	 * Fallback background shown when no item, or the first item, is selected; Init(int, int)
	 * replaces it with a bitmap copy.
	 */
	Drawable     defaultBackground = null;
	Bitmap       defBitmap = null;
	/**
	 * Index of the last selected item, written by the adapter's selection callback; every
	 * constructor and both Init methods reset it to 0.
	 */
	public int selected = 0;

	public DecorSpinner(Context context) {
		super(context);
		spinner = this;
		selected = 0;
	}

	public DecorSpinner(Context context, int mode) {
		super(context, mode);
		spinner = this;
		selected = 0;
	}

	public DecorSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		spinner = this;
		selected = 0;
	}

	public DecorSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		spinner = this;
		selected = 0;
	}
	
	public DecorSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
		spinner = this;
		selected = 0;
	}

	public DecorSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, Resources.Theme popupTheme){
		super(context, attrs, defStyleAttr, defStyleRes, popupTheme);
		spinner = this;
		selected = 0;
	}
	
	public void Init(int cx, int cy){
	
		selected = 0;
		
		int size = 4;
		// Side of the square view is the smaller dimension less 4 pixels, e.g. cx 40 and cy 30
		// give 26.
		size = Math.min(cx, cy) - size;

		// Create default background
		defaultBackground = getBackground();
		int w = defaultBackground.getIntrinsicWidth();
		int h = defaultBackground.getIntrinsicHeight();
								
        int c = Color.TRANSPARENT; // transparent
		defBitmap = BitmapUtils.Create(size, size);
		// Fills every pixel byte with the low byte of Color.TRANSPARENT so the new bitmap starts
		// fully transparent before the old background is drawn on it.
		ByteBuffer buffer = ByteBuffer.allocate(defBitmap.getRowBytes() * defBitmap.getHeight());
		byte[] array = buffer.array();
		Arrays.fill(array, (byte)c);
		defBitmap.copyPixelsFromBuffer(buffer);
		
		// Centres the original background at its intrinsic size inside the square; a 20x20
		// drawable in a 26 square is drawn at offset (3, 3).
		int x = (size - w) / 2;
		int y = (size - h) / 2;
		Canvas canvas = new Canvas(defBitmap);		
		defaultBackground.setBounds(x, y, x + w, y + h);
		defaultBackground.draw(canvas);
		// The composed bitmap replaces the original drawable, so selecting item 0 later restores
		// this centred image.
		defaultBackground = new BitmapDrawable(getResources(), defBitmap);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		setLayoutParams(lp);
		setBackgroundDrawable(defaultBackground);
	}
	
	public void Init(Bitmap[] decor){
		
		selected = 0;
		
		if (decor!=null){
		
			int cx = getMeasuredWidth();
			int cy = getMeasuredHeight();
		
			int size = 4;
			// A size of 0 means the view is not measured yet; then the bitmaps pass through at
			// their own size.
			size = Math.min(cx, cy);

			// Resize the bitmaps only once the view has been measured
			if (size!=0){
				for (int i = 0; i<decor.length; i++){
					Bitmap bmp = decor[i];
					// Missing entries become transparent placeholders, so every position still has
					// a bitmap to draw.
					if (bmp==null) {
						
				        int c = Color.TRANSPARENT; // transparent
						bmp = BitmapUtils.Create(size - 4, size - 4);
						ByteBuffer buffer = ByteBuffer.allocate(bmp.getRowBytes() * bmp.getHeight());
						byte[] array = buffer.array();
						Arrays.fill(array, (byte)c);
						bmp.copyPixelsFromBuffer(buffer);
						decor[i] = bmp;
					}
					else {
						decor[i] = BitmapUtils.ResizeBitmap(bmp, size - 4, size - 4);
						// The caller's array is changed in place: each slot ends up with the
						// resized bitmap and the bitmap passed in is recycled.
						bmp.recycle();
					}
				}
			}
		
		
		    // The adapter is attached before it receives the array; its Init then calls
		    // notifyDataSetChanged to refresh the spinner.
		    adapter = new DecorAdapter();
		    setAdapter(adapter);
		    adapter.Init(decor);
		    setOnItemSelectedListener(adapter);
		}
		else setAdapter(null);
	}
	

	/**
	 * Custom adapter with decor icons.
	 * 
	 */
	class DecorAdapter extends BaseAdapter implements OnItemSelectedListener {
		Bitmap[] decor = null;
	
		public void Init(Bitmap[] decor){
			this.decor = decor;
			notifyDataSetChanged();
		}
		
		public int getCount() {
			// return the length of the decor array
			if (decor==null) return 0;
			return decor.length;
		}

		public Object getItem(int position) {
			if (decor==null || position>=decor.length) return null;
			return decor[position];
		}

		public long getItemId(int position) {
			// Ids are the position offset by 100, e.g. position 2 gives id 102.
			return position + 100;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null){
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.mnogram_decor, null);
			}
			
			ImageView img = convertView.findViewById(R.id.idView);
			img.setBackgroundColor(Color.TRANSPARENT);
			
			if (decor.length>position){
			
				// Both the selected-enabled state and the catch-all state map to white, and SRC_IN
				// keeps only the bitmap's alpha, so each icon shows as a white silhouette.
				ColorStateList colors = new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, new int[]{}}, new int[] { Color.WHITE, Color.WHITE} );
				Drawable d = new BitmapDrawable(getResources(), decor[position]);
				
				Drawable wrapped = DrawableCompat.wrap(d);
				DrawableCompat.setTintList(wrapped, colors);
				DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
				img.setImageDrawable(wrapped);
			}
			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// The dropdown list reuses the same icon view as the closed spinner.
			return getView(position, convertView, parent);
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			
			int[] location = new int[2];
			spinner.getLocationOnScreen(location);
			
			// Adjust DropDown		
			if (view!=null){
				ImageView img = view.findViewById(R.id.idView);
				// Shifts the dropdown up by the item count times one icon's height so the list
				// opens over the spinner; 3 icons of 26 px give an offset of -78.
				spinner.setDropDownVerticalOffset(-decor.length * img.getDrawable().getBounds().height());
			}

			// Position 0, an out-of-range position or a missing view fall back to the default
			// background; any other position shows the selected icon's tinted drawable as the
			// spinner background.
			if (view==null || position<=0 || position>=decor.length) spinner.setBackgroundDrawable(defaultBackground);
			else {
				// Adjust DropDown		
				ImageView img = view.findViewById(R.id.idView);
				spinner.setDropDownVerticalOffset(-decor.length * img.getDrawable().getBounds().height());
				// Adjust Spinner Background
				spinner.setBackgroundDrawable(img.getDrawable());
			}			

			spinner.invalidate();
			
			// Writes the outer spinner's selected field.
			selected = position;
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}		
	}
}
