/*
 * Callbacks for a network becoming available, about to be lost, or lost.
 */
package gr.belvitor.sns.wifi;

import android.net.Network;

public interface INetwork
{
	void onAvailable(String last, Network network);
	void onLost(Network network);
	void onLosing(Network network);
}
