package lib.common;

/**
 * A panel fragment that hands its host the action to run once the panel has closed.
 */
public interface IResultFragmentDlg
{
	Runnable GetResult();
}
