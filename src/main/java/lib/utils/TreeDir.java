package lib.utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * A directory tree: read from disk (the files matching the masks, and every folder) or from XML.
 * Paths of nodes are relative to the root and start with "/" ("/sub/a.pes"). The XML form, used
 * to exchange trees with the desktop host, is
 * &lt;dir name="root"&gt;&lt;dir name="sub"&gt;&lt;file name="a.pes" size="123"/&gt;&lt;/dir&gt;&lt;/dir&gt;.
 */
public class TreeDir
{
	public static class FileNode
	{
		public String	name;
		public DirNode	parent = null;
		public long		size = 0;

		public boolean IsDir()
		{
			return false;
		}

		/** The path below the root, "/a/b.ext"; "" for the root. */
		public String GetPath()
		{
			return (parent == null) ? "" : parent.GetPath() + "/" + name;
		}
	}

	public static class DirNode extends FileNode
	{
		public final ArrayList<FileNode>	childs = new ArrayList<>();
		public DirNodeVisible				ref = null;

		@Override
		public boolean IsDir()
		{
			return true;
		}

		int Level()
		{
			return (parent == null) ? 0 : parent.Level() + 1;
		}

		boolean HasDirs()
		{
			for (FileNode n : childs)
				if (n.IsDir())
					return true;
			return false;
		}

		/** Adds this folder and all folders below it (parents first). */
		public void GetDirList(ArrayList<DirNode> list)
		{
			list.add(this);
			for (FileNode n : childs)
				if (n.IsDir())
					((DirNode) n).GetDirList(list);
		}

		/**
		 * Fills rows[pos[0]++] with this folder's row. The root starts expanded; a folder is
		 * visible (when fVisible is asked) while its parent row is visible and expanded.
		 */
		public void GetDirList(int[] pos, DirNodeVisible[] rows, boolean fVisible)
		{
			DirNodeVisible row = rows[pos[0]++];
			row.dir = this;
			row.level = Level();
			row.fBox = HasDirs();
			row.fExpanded = (parent == null);
			row.fVisible = fVisible && (parent == null
					|| (parent.ref != null && parent.ref.fVisible && parent.ref.fExpanded));
			ref = row;
		}

		/** Shows or hides the rows of the sub-folders (deeper ones only below expanded rows). */
		public void SetChildsVisible(boolean fVisible)
		{
			for (FileNode n : childs)
			{
				if (!n.IsDir())
					continue;
				DirNode d = (DirNode) n;
				if (d.ref != null)
					d.ref.fVisible = fVisible;
				d.SetChildsVisible(fVisible && d.ref != null && d.ref.fExpanded);
			}
		}

		FileNode Child(String name)
		{
			for (FileNode n : childs)
				if (n.name.equals(name))
					return n;
			return null;
		}
	}

	/** The display state of one folder row. */
	public static class DirNodeVisible
	{
		public boolean	fBox = false;
		public boolean	fExpanded = false;
		public boolean	fVisible = false;
		public int		level = 0;
		public DirNode	dir = null;

		public DirNodeVisible()
		{
		}
	}

	private DirNode		root = null;
	private String		rootPath = null;

	public TreeDir()
	{
	}

	/** Reads the tree under rootDir: all folders, and the files matching masks. */
	public TreeDir(String rootDir, String[] masks)
	{
		File dir = new File(rootDir);
		rootPath = dir.getAbsolutePath();
		if (!dir.isDirectory())
			return;
		root = new DirNode();
		root.name = dir.getName();
		Scan(root, dir, masks);
	}

	private static void Scan(DirNode node, File dir, String[] masks)
	{
		File[] list = dir.listFiles();
		if (list == null)
			return;
		java.util.Arrays.sort(list);
		for (File f : list)
		{
			if (f.isDirectory())
			{
				DirNode d = new DirNode();
				d.name = f.getName();
				d.parent = node;
				node.childs.add(d);
				Scan(d, f, masks);
			}
			else if (FileUtils.Match(f.getName(), masks))
			{
				FileNode n = new FileNode();
				n.name = f.getName();
				n.size = f.length();
				n.parent = node;
				node.childs.add(n);
			}
		}
	}

	public DirNode Root()
	{
		return root;
	}

	/** All file nodes of the tree. */
	public ArrayList<FileNode> GetFileNodeList()
	{
		ArrayList<FileNode> out = new ArrayList<>();
		if (root != null)
			AddFiles(root, out);
		return out;
	}

	private static void AddFiles(DirNode d, ArrayList<FileNode> out)
	{
		for (FileNode n : d.childs)
		{
			if (n.IsDir())
				AddFiles((DirNode) n, out);
			else
				out.add(n);
		}
	}

	/** The node of a path below the root ("/a/b"), or of an absolute path inside the root folder. */
	public FileNode GetFromPath(String path)
	{
		if (root == null || path == null)
			return null;
		if (rootPath != null && path.startsWith(rootPath))
			path = path.substring(rootPath.length());
		FileNode n = root;
		for (String part : path.split("/"))
		{
			if (part.isEmpty())
				continue;
			if (!n.IsDir())
				return null;
			n = ((DirNode) n).Child(part);
			if (n == null)
				return null;
		}
		return n;
	}

	//--------------------------------------------------------------------------------
	// XML
	//--------------------------------------------------------------------------------
	/** The tree as XML, or null when there is no tree. */
	public String MakeXml()
	{
		if (root == null)
			return null;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		Write(sb, root);
		return sb.toString();
	}

	private static void Write(StringBuilder sb, FileNode n)
	{
		if (n.IsDir())
		{
			sb.append("<dir name=\"").append(Escape(n.name)).append("\">\n");
			for (FileNode c : ((DirNode) n).childs)
				Write(sb, c);
			sb.append("</dir>\n");
		}
		else
			sb.append("<file name=\"").append(Escape(n.name)).append("\" size=\"").append(n.size).append("\"/>\n");
	}

	private static String Escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Makes this tree from the XML and returns the paths of its files ("/sub/a.pes"). */
	public ArrayList<String> ReadXml(String xml) throws Exception
	{
		root = null;
		XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
		p.setInput(new StringReader(xml));
		DirNode cur = null;
		for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next())
		{
			if (ev == XmlPullParser.START_TAG)
			{
				String name = p.getAttributeValue(null, "name");
				if ("dir".equals(p.getName()))
				{
					DirNode d = new DirNode();
					d.name = (name == null) ? "" : name;
					d.parent = cur;
					if (cur == null)
						root = d;
					else
						cur.childs.add(d);
					cur = d;
				}
				else if ("file".equals(p.getName()) && cur != null && name != null)
				{
					FileNode f = new FileNode();
					f.name = name;
					String size = p.getAttributeValue(null, "size");
					f.size = (size == null) ? 0 : Long.parseLong(size);
					f.parent = cur;
					cur.childs.add(f);
				}
			}
			else if (ev == XmlPullParser.END_TAG && "dir".equals(p.getName()) && cur != null)
				cur = cur.parent;
		}
		ArrayList<String> out = new ArrayList<>();
		for (FileNode f : GetFileNodeList())
			out.add(f.GetPath());
		return out;
	}

	/** Creates the tree's folders under rootDir. */
	public void CreateDirFromDisk(String rootDir)
	{
		if (root == null)
			return;
		ArrayList<DirNode> dirs = new ArrayList<>();
		root.GetDirList(dirs);
		for (DirNode d : dirs)
			new File(rootDir + d.GetPath()).mkdirs();
	}
}
