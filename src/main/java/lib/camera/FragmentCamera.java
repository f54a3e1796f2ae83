package lib.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import gr.belvitor.sns.R;
import gr.belvitor.sns.explorer.common.AdapterForTabRecycleView;
import gr.belvitor.sns.explorer.common.TabRecycleView;

import java.io.File;

import lib.common.ActionCallback;
import lib.utils.FileUtils;

/**
 * The "Camera" tab of the image chooser. It has the device's camera app take a photo (saved as
 * a .jpg in the app's cache) and hands it to the hosting activity's
 * OnOk(String dir, String name, String ext, float width, float height). The camera opens when
 * the tab is first shown; its button takes another photo.
 */
public class FragmentCamera extends TabRecycleView {

	static final int REQUEST_PHOTO = 101;
	static final String AUTHORITY = "gr.belvitor.sns.fprovider";

	File photo = null;
	boolean fStarted = false;

	public FragmentCamera() {
		super(AdapterForTabRecycleView.DATA_CAMERA);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		Button take = new Button(getActivity());
		take.setText(R.string.lib_camera_take);
		take.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TakePhoto();
			}
		});
		root.addView(take, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!fStarted) {
			fStarted = true;
			TakePhoto();
		}
	}

	/** Starts the camera app, which writes the photo to a new cache file. */
	public void TakePhoto() {
		try {
			File dir = new File(getActivity().getCacheDir(), "camera");
			dir.mkdirs();
			photo = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
			Uri uri = FileProvider.getUriForFile(getActivity(), AUTHORITY, photo);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(intent, REQUEST_PHOTO);
		} catch (ActivityNotFoundException e) {
			FileUtils.AddToLog(e);
		} catch (Exception e) {
			FileUtils.AddToLog(e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PHOTO) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if (resultCode != Activity.RESULT_OK || photo == null || !photo.exists() || photo.length() == 0)
			return;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo.getAbsolutePath(), o);
		if (o.outWidth <= 0 || o.outHeight <= 0)
			return;
		String name = photo.getName();
		name = name.substring(0, name.length() - ".jpg".length());
		new ActionCallback(getActivity(), "OnOk", String.class, String.class, String.class, float.class, float.class)
				.run(photo.getParent(), name, ".jpg", (float) o.outWidth, (float) o.outHeight);
	}
}
