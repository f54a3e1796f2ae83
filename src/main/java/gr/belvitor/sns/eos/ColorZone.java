/*
 * A color paired with its starting index.
 */
package gr.belvitor.sns.eos;

public class ColorZone
{
	public int nStartIndex;
	public int color;
}
