package gr.belvitor.sns;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Host fix: Robolectric's AssetManager.list(dir) returns every path below dir ("one/a.txt"); Android
 * returns only dir's children ("one"), which is what the app's asset walks expect.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetList extends ShadowArscAssetManager14 {
	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
		if (all == null)
			return null;
		Set<String> children = new LinkedHashSet<>();
		for (String p : all)
			children.add(p.contains("/") ? p.substring(0, p.indexOf('/')) : p);
		return children.toArray(new String[0]);
	}
}
