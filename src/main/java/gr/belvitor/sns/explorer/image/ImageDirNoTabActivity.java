/*
 * Lets the user pick an image from the Device, Web or (for photo stitch only) Camera tabs, each a
 * fragment swapped into R.id.viewTab. onCreate takes the exit, cancel and open menu entries from
 * the parent activity or from MainActivity and uses the exit entry's funcName to set the title and
 * tab set. positionSp holds the current tab index, and the tab switchers use it to pick an
 * animated replace or a plain add. A chosen image is scaled with CEOSDoc.CalcSizeDesignFromHoop,
 * and its path is returned under "result" with RESULT_OK before the activity finishes.
 */
package gr.belvitor.sns.explorer.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import gr.belvitor.sns.MainActivity;
import gr.belvitor.sns.ParentFromMainAndViewActivity;
import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSDoc;
import gr.belvitor.sns.explorer.ParentExplorerActivity;
import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.image.ImagePreview.ImagePreviewDialog2;
import gr.belvitor.sns.explorer.image.download.TabDowloadRecycle;
import gr.belvitor.sns.explorer.image.local.TabFilesRecycle;

import java.io.File;

import lib.camera.FragmentCamera;
import lib.common.ActionCallback;
import lib.utils.AGlobals;
import lib.utils.BitmapUtils;
import lib.utils.FileUtils;

public class ImageDirNoTabActivity extends ParentExplorerActivity {
	/**
	 * The tab container whose background each tab switcher sets.
	 */
	View viewTab;
	TabDowloadRecycle download = new TabDowloadRecycle();
	TabFilesRecycle local = new TabFilesRecycle();
	FragmentCamera camera = new FragmentCamera();
	FragmentCamera cameraFront = new FragmentCamera();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		download.OnDestroy();
		local.OnDestroy();

	}


	@Override
	public void OnClickSelectButton(String filename) {

		// A null filename means the path is taken from the current fragment's selection. A
		// non-null path, such as one from onActivityResult, is returned unchanged.
		if (filename == null) {
			if (fragment.CheckSelect()) {
				DirEntry e = fragment.GetSelectedElement();
				if (e != null) {
					// scale the image so the design fits the hoop
					int w1 = (int) (e.img.width * 1000. / 378.);
					int h1 = (int) (e.img.height * 1000. / 378.);
					// With that width, an m_cx of 1000 gives 1000 * 378 / 10 / 756 = 50, so the
					// image is scaled to 50 percent: w2 = 378, and h2 keeps the aspect ratio.
					int percent = (int) (((double) CEOSDoc.CalcSizeDesignFromHoop(w1, h1).m_cx * 378.) / 10.
							/ e.img.width);
					if (percent < 99) { // no resize needed for percent =
										// 100%
						float ratio = (float) e.img.height / e.img.width;
						float w2 = (float) e.img.width * percent / 100.f;
						float h2 = ratio * w2;

						try {
							Bitmap bmp = BitmapUtils.Load(e.img.url, 1);
							// The copy goes into the cache directory named after the entry's
							// title, so a second pick with the same title overwrites it.
							String ofn = AGlobals.cachePath + File.separator + e.title;
							ofn +=  ".png";
							Bitmap bitmap = BitmapUtils.ResizeBitmap(bmp,
									(int) w2, (int) h2);
							BitmapUtils.Save(ofn, bitmap);
							bmp.recycle();
							bitmap.recycle();

							filename = ofn;

						} catch (Exception ee) {
							// If any step of loading, resizing or saving fails, the original url
							// is returned instead.
							FileUtils.AddToLog(ee);
							filename = e.img.url;
						}
					} else
						filename = e.img.url;

				}
			}
		}
		// With no selection, nothing is returned and the activity stays open.
		if (filename != null) {
			returnIntent = new Intent();
			returnIntent.putExtra("result", filename);
			setResult(RESULT_OK, returnIntent);
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity pa = getParent();
		try {
			// Inside a ParentFromMainAndViewActivity, that parent's menu map is used; otherwise
			// the static MainActivity instance's map is.
			if (pa instanceof ParentFromMainAndViewActivity) {
				onexit = ((ParentFromMainAndViewActivity) pa).menuImageDir
						.get("exit");
				oncancel = ((ParentFromMainAndViewActivity) pa).menuImageDir
						.get("cancel");
				open = ((ParentFromMainAndViewActivity) pa).menuImageDir
						.get("open");
			} else {
				onexit = MainActivity.mainActivity.menuImageDir.get("exit");
				oncancel = MainActivity.mainActivity.menuImageDir
						.get("cancel");
				open = MainActivity.mainActivity.menuImageDir
						.get("open");
			}
		} catch (Exception e) {
			FileUtils.AddToLog(e);
		}
		TextView title = (TextView) findViewById(R.id.textTitle);
		String txt = null;
		// onexit is read without a null check from here on, so the lookup above must have set it.
		if (onexit.funcName.contains("OpenAutopanch")) {
			txt = AGlobals.ReadMenuString("IDR_EOSTYPE", "ID_WIZARD_AUTOPUNCH");
		} else if (onexit.funcName.contains("OpenPhotoStitch")) {
			txt = AGlobals
					.ReadMenuString("IDR_EOSTYPE", "ID_WIZARD_PHOTOSTITCH");
		} else if (onexit.funcName.contains("OpenCrossStitch")) {
			txt = AGlobals.ReadMenuString("IDR_EOSTYPE",
					"ID_WIZARD_CROSS_STITCH");
		}
		if (txt != null)
			title.setText(txt);
		else
			title.setText(AGlobals.GetString("home_view_image_to_embroidery"));
		viewTab = findViewById(R.id.idExploreAP);
		// Setting 0 makes ShowLocalDirectory take its animated replace branch.
		positionSp = 0;
		if (onexit.funcName.contains("OpenPhotoStitch")) {
			// The Camera tab, index 2, exists only when the exit function mentions
			// OpenPhotoStitch.
			menuTabView.Init(new String[]{"Device", "Web", "Camera"}, 0,
					new ActionCallback(this,"OnMenu",int.class));
		} else {
			menuTabView.Init(new String[]{"Device", "Web"}, 0,
					new ActionCallback(this, "OnMenu", int.class));
		}
		ShowLocalDirectory();
	}

	void ShowWeb() {
		viewTab.setBackground(new ColorDrawable(ContextCompat.getColor(this, R.color.theme_dlg_background)));
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_left,
				R.anim.slide_in_right);
		fragment = download;
		transaction.replace(R.id.viewTab, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	void ShowLocalDirectory() {
		viewTab.setBackground(new ColorDrawable(ContextCompat.getColor(this, R.color.theme_dlg_background)));
		fragment = local;
		transaction = getSupportFragmentManager().beginTransaction();
		// A value of -1 means a plain add with no animation, and positionSp is reset to 0.
		if (positionSp != -1) {
			transaction.setCustomAnimations(R.anim.slide_in_left,
					R.anim.slide_in_right);
			transaction.replace(R.id.viewTab, fragment);
		} else {
			positionSp = 0;
			transaction.add(R.id.viewTab, fragment);
		}
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Called by reflection through ActionCallback by the name "OnMenu" with one int parameter, so
	 * renaming it or changing its signature breaks the tab menu.
	 */
	public void OnMenu(int idx){
		findViewById(R.id.AppBar);
		int hh = menuTabView.getBottom();
		// Drops the menu list just below the tab view's bottom edge.
		menuTabView.setDropDownVerticalOffset(hh);
		if (positionSp == idx)
			return;
		if (positionSp != idx) {
			if (idx == 0)
				ShowLocalDirectory();
			else if (idx == 1) {
				ShowWeb();
			} else if (onexit.funcName.contains("OpenPhotoStitch")) {
				OnCamera();
			}
			// positionSp changes only after the switch, so ShowLocalDirectory still sees the
			// previous index here.
			positionSp = idx;
		}
	}

	@Override
	protected void ActionMenuId(int idx) {
		findViewById(R.id.AppBar);
		int hh = menuTabView.getBottom();
		menuTabView.setDropDownVerticalOffset(hh);
		if (positionSp == idx)
			return;
		if (positionSp != idx) {
			// Unlike OnMenu, the index is stored before the switch, and super.ActionMenuId runs
			// only when the tab actually changes.
			positionSp = idx;
			if (idx == 0)
				ShowLocalDirectory();
			else if (idx == 1) {
				ShowWeb();
			} else if (onexit.funcName.contains("OpenPhotoStitch")) {
				OnCamera();

			}
		}
		super.ActionMenuId(idx);
	}


	public void OnCamera() {
		// A transparent background, unlike the dialog background the other tabs set.
		viewTab.setBackground(new ColorDrawable(Color.TRANSPARENT));
		transaction = getSupportFragmentManager().beginTransaction();

		transaction.setCustomAnimations(R.anim.slide_in_left,
				R.anim.slide_in_right);
		fragment = camera;
		transaction.replace(R.id.viewTab, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked URI is passed on as a string, which OnClickSelectButton returns unchanged.
        // The early return skips super; if the call throws, the trace is printed and the result
        // goes to super.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedUri = data.getData();
                String selectedPath = selectedUri.toString();
                try {
                    OnClickSelectButton(selectedPath);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
        super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Builds an entry for the saved image at localDir/name+ext and shows ImagePreviewDialog2
     * modally. A result of 1 accepts and returns the scaled file; any other result goes back.
     */
    public void OnOk(String localDir, String name, String ext, float newWidthOut, float newHeightOut) {
        DirEntry e = new DirEntry();
        e.title = name;
        e.img.url = localDir + "/" + name + ext;
        e.img.width = (int) newWidthOut;
        e.img.height = (int) newHeightOut;

        ImagePreviewDialog2 dlg = new ImagePreviewDialog2(this, e);
        int r = dlg.DoModal();
        if (r == 1) {
            int w1 = (int) (e.img.width * 1000. / 378.);
            int h1 = (int) (e.img.height * 1000. / 378.);
            int percent = (int) (((double) CEOSDoc.CalcSizeDesignFromHoop(w1, h1).m_cx * 378.) / 10. / e.img.width);
            float w2, h2;
            // When no shrinking is needed the original size is kept, but the image is still
            // re-saved below.
            if (percent < 99) { // no resize needed for percent = 100%
                float ratio = (float) e.img.height / e.img.width;
                w2 = (float) e.img.width * percent / 100.f;
                h2 = ratio * w2;
            } else {
                w2 = e.img.width;
                h2 = e.img.height;
            }
            String filename;
            try {
                Bitmap bmp = BitmapUtils.Load(e.img.url, 1);
                filename = e.img.url;
                Bitmap bitmap = BitmapUtils.ResizeBitmap(bmp, (int) w2, (int) h2);
                // Only a ".jpg" suffix becomes ".png"; any other path is saved over the source
                // file itself.
                filename = filename.replace(".jpg", ".png");
                BitmapUtils.Save(filename, bitmap);
                bmp.recycle();
                bitmap.recycle();
            } catch (Exception ee) {
                FileUtils.AddToLog(ee);
                filename = e.img.url;
            }
            returnIntent = new Intent();
            returnIntent.putExtra("result", filename);
            setResult(RESULT_OK, returnIntent);
            finish();

        } else
            onBackPressed();

    }

}
