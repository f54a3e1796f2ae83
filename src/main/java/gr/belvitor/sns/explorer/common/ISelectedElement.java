package gr.belvitor.sns.explorer.common;

/**
 * @Class	ISelectedElement 
 * @Function	interface use from adapters.
 *
 */
public interface ISelectedElement {
	/**
	 * In the adapters here, a negative selected position counts as no selection.
	 */
	public abstract boolean IsSelectedElement();

	public abstract DirEntry GetSelectedElement();

	public abstract void DeleteSelectedElement();
}
