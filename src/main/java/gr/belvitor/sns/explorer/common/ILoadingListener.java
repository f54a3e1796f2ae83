package gr.belvitor.sns.explorer.common;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * @Class	ILoadingListener
 * @Function	receives the result of loading one entry (thumbnail, image, design icon or font) from
 *		the loader tasks, at the size the grid cell asks for.
 */
public abstract class ILoadingListener
{
	public DirEntry	obj;
	public int		width;
	public int		height;

	public ILoadingListener(DirEntry obj, int width, int height)
	{
		this.obj    = obj;
		this.width  = width;
		this.height = height;
	}

	public abstract boolean	OnStart();

	/** The saved result file. */
	public abstract void	OnEnd(String path);

	public abstract void	OnEnd(Bitmap bmp);

	public abstract void	OnEnd(String title, Bitmap bmp);

	/** Encoded image bytes; sample is the factor the image is to be decoded with. */
	public abstract void	OnEnd(byte[] data, int sample);

	public abstract void	OnCancel();

	public abstract void	OnProgress(int current, int total);

	public abstract boolean	IsVisiblePosition(int cacheIndex);

	/** A downloaded font; only the font loaders that ask for one handle it. */
	public void OnEnd(String title, Typeface typeface)
	{
	}
}
