package gr.belvitor.sns.explorer.common;

import java.util.Comparator;

/**
 * @Class	DirEntry
 * @Function	one item of an explorer list (design, image or font): its title, the full file and its
 *		thumbnail source, where the loaded thumbnail lives, and its index in the tab's cache.
 */
public class DirEntry
{
	/** A file or url with its size in pixels. */
	public static class Entry
	{
		public String	url;
		public int		width;
		public int		height;
	}

	public String	title;
	public Entry	img   = new Entry();	// full image, design or font file
	public Entry	thumb = new Entry();	// thumbnail source
	public String	thumb_img;			// ".png" path, or the cache name of the loaded thumbnail; null = not loaded
	public int		self;				// index in the cache's result list
	public Object	any;				// Bitmap, preview text or FontProperty, per explorer
	public String	info;

	/** Lists are sorted by title, ignoring case. */
	public static Comparator<DirEntry> cmp = new Comparator<DirEntry>()
	{
		@Override
		public int compare(DirEntry a, DirEntry b)
		{
			return a.title.compareToIgnoreCase(b.title);
		}
	};

	public DirEntry()
	{
	}

	/**
	 * The name the thumbnail is kept under in the image cache: made from the file and the title, so
	 * it is the same on every call, and never holds ".png" (that would read as a disk path).
	 */
	public String MakeTrumbName()
	{
		String key = (img.url != null ? img.url : "") + "|" + title;
		return "thumb_" + Integer.toHexString(key.hashCode());
	}

	/** The thumbnail entry. */
	public Entry GetThumb()
	{
		return thumb;
	}

	/** The full-image entry. */
	public Entry GetImage()
	{
		return img;
	}
}
