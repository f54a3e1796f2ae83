/*
 * Builds a three-level catalogue of fabric files from the app's assets. Each directory under
 * "Fabric" becomes a RootTree, each of its subdirectories a SubEntry, and each ".ini" file in
 * those an Entry holding its asset path. A RootTree is added only once one of its subdirectories
 * holds an .ini file, and empty subdirectories are skipped, so every group has a child and every
 * child a slide. GetPathID maps a "dir/subdir/slide" string back to indexes into this tree.
 */
package gr.belvitor.sns.eos.DialogFabric;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;

import lib.utils.AGlobals;
import lib.utils.FileUtils;

public class FabricTree extends ArrayList<FabricTree.RootTree> {
	public class PathID {
		public int dir, subdir, slide;
	}

	public class Entry {
		public Bitmap image;
		public String name;

		public Entry(String _name, Bitmap img) {
			name = _name;
			image = img;
		}

		public String Name() {
			// For example, "Fabric/Wool/Heavy/linen.ini" gives "linen"; a name with no '/' or no
			// '.' gives null.
			int posn = name.lastIndexOf("/");
			int pos = name.lastIndexOf(".");

			if (pos != -1 && posn != -1) {
				return name.substring(posn + 1, pos); // file name without directory and extension
			}
			return null;
		}
	}

	public class SubEntry {
		public ArrayList<Entry> childs = null;
		public int last_select = -1;
		public String name;

		public SubEntry(String n) {
			name = n;
		}
	}

	public class RootTree {
		public ArrayList<SubEntry> childs;
		public String name;

		public RootTree(String Name) {
			name = Name;
			childs = new ArrayList<SubEntry>();
		}

		SubEntry Add(String sub_Name) {
			SubEntry fb = new SubEntry(sub_Name);
			childs.add(fb);
			return fb;
		}
	}

	public FabricTree()
			// Make root Group
	{
		ArrayList<String> list = new ArrayList<String>();
		MakeDirListFabrics("Fabric", list);
		// Removing an entry shifts the rest down, so the loop steps its index back to avoid
		// skipping the next name; the same applies to j below.
		for (int i = 0; i < list.size(); i++) {
			ArrayList<String> dirs = new ArrayList<String>();
			String base_dir = "Fabric/" + list.get(i);
			RootTree root = null;
			MakeDirListFabrics(base_dir, dirs);
			for (int j = 0; j < dirs.size(); j++) {
				String _dir = base_dir + "/" + dirs.get(j);
				ArrayList<Entry> fb = new ArrayList<Entry>();
				MakeListFabrics(_dir, fb);
				if (fb.size() == 0) {
					dirs.remove(j);
					--j;
					continue;
				}
				// The group is created lazily, on the first subdirectory that has files.
				if (root == null)
					root = Add(list.get(i));

				SubEntry sub = root.Add(dirs.get(j));
				sub.childs = fb;
			}

			if (dirs.size() == 0) {

				list.remove(i);
				--i;
			}
		}

	}

	/**
	 * Appends each name AssetManager.list finds under base_dir. On IOException the error is logged
	 * and the list is left unchanged. AGlobals.currentActivity must be set before the tree is
	 * built.
	 */
	boolean MakeDirListFabrics(String base_dir, ArrayList<String> list) {
		String dirs[] = null;
		try {
			dirs = AGlobals.currentActivity.getAssets().list(base_dir);
		} catch (IOException e) {
			FileUtils.AddToLog(e);
			return false;
		}
		if (dirs != null) {
			for (String d : dirs) {
				list.add(d);
			}
		}
		return false;
	}

	boolean MakeListFabrics(String base_dir, ArrayList<Entry> list) {
		String dirs[] = null;
		try {
			dirs = AGlobals.currentActivity.getAssets().list(base_dir);
		} catch (IOException e) {
			FileUtils.AddToLog(e);
			return false;
		}
		if (dirs != null) {
			for (String f : dirs) {
				// The last four characters are taken as the extension and compared ignoring case,
				// so "a.INI" is kept.
				String ext = f.substring(f.length() - 4, f.length());

				if (ext.equalsIgnoreCase(".ini")) {
					list.add(new Entry(base_dir + "/" + f, null));
				}

			}
		}
		return false;
	}

	public int GetCount() {
		return super.size();
	}

	public int GetChildCount(int n) {
		return get(n).childs.size();
	}

	public RootTree Add(String Name) {
		RootTree sub = new RootTree(Name);
		add(sub);
		return sub;
	}

	public PathID GetPathID(String path) {
		if (path == null)
			return null;
		// path is dir/subdir/slide
		String[] parts = new String[3];
		PathID PID = new PathID();

		int current = 0;
		// Each pass takes the text up to the next '/' or the end: "Wool/Heavy/linen" gives "Wool",
		// "Heavy" and "linen", and in "a/b/c/d" anything after the third '/' is ignored.
		for (int i = 0; i < 3; i++) {
			int index_dir = path.indexOf('/', current);
			if (index_dir == -1)
				index_dir = path.length();
			parts[i] = path.substring(current, index_dir);
			current = index_dir + 1;
		}

		int max = size();
		int i = 0;

		for (; i < max; i++) {

			// Names are matched ignoring case, and each level returns null as soon as no entry
			// matches.
			if (get(i).name.equalsIgnoreCase(parts[0]))
				break;
		}

		if (i == max)
			return null;

		PID.dir = i;

		ArrayList<SubEntry> list = get(i).childs;

		max = list.size();

		for (i = 0; i < max; i++) {
			if (list.get(i).name.equalsIgnoreCase(parts[1]))
				break;
		}

		if (i == max)
			return null;

		PID.subdir = i;

		ArrayList<Entry> slides = list.get(i).childs;

		max = slides.size();

		for (i = 0; i < max; i++) {
			// Slides are matched by Name(), which is the file name without directory or extension.
			if (slides.get(i).Name().equalsIgnoreCase(parts[2]))
				break;
		}

		if (i == max)
			return null;

		PID.slide = i;
		return PID;
	}
}
