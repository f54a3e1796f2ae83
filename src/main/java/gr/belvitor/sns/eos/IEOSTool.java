/*
 * Tool lifecycle: start, then end or cancel, each reporting success.
 */
package gr.belvitor.sns.eos;

import java.io.Closeable;

public interface IEOSTool extends Closeable {

	boolean Start ();				
	boolean End   ();				
	boolean Cancel();				
}
