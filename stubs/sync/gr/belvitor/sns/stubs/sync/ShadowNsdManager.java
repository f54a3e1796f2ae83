package gr.belvitor.sns.stubs.sync;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the system side of Android's network service discovery (NSD, mDNS) under Robolectric: the
 * services announced to it (by the desktop sync host stand-in, SyncHost) are found by each discovery of their type,
 * also when announced while it runs, and resolve to the host's address and port.
 */
@Implements(NsdManager.class)
public class ShadowNsdManager extends org.robolectric.shadows.ShadowNsdManager {
	static final List<NsdServiceInfo> announced = new ArrayList<>();
	static final Map<NsdManager.DiscoveryListener, String> discoveries = new HashMap<>();

	/** A service on the network: found by discoveries of its type from now on. */
	public static synchronized void Announce(NsdServiceInfo service) {
		announced.add(service);
		for (Map.Entry<NsdManager.DiscoveryListener, String> d : new HashMap<>(discoveries).entrySet())
			if (SameType(d.getValue(), service))
				d.getKey().onServiceFound(Found(service));
	}

	/** The service is gone: no longer found nor resolved. */
	public static synchronized void Withdraw(NsdServiceInfo service) {
		announced.remove(service);
	}

	@Implementation
	protected void discoverServices(String serviceType, int protocolType, NsdManager.DiscoveryListener listener) {
		synchronized (ShadowNsdManager.class) {
			discoveries.put(listener, serviceType);
			listener.onDiscoveryStarted(serviceType);
			for (NsdServiceInfo s : new ArrayList<>(announced))
				if (SameType(serviceType, s))
					listener.onServiceFound(Found(s));
		}
	}

	@Implementation
	protected void stopServiceDiscovery(NsdManager.DiscoveryListener listener) {
		synchronized (ShadowNsdManager.class) {
			if (discoveries.remove(listener) == null)
				throw new IllegalArgumentException("listener not registered");
		}
		listener.onDiscoveryStopped("");
	}

	@Implementation
	protected void resolveService(NsdServiceInfo service, NsdManager.ResolveListener listener) {
		NsdServiceInfo match = null;
		synchronized (ShadowNsdManager.class) {
			for (NsdServiceInfo s : announced)
				if (SameType(service.getServiceType(), s) && s.getServiceName().equals(service.getServiceName()))
					match = s;
		}
		if (match != null)
			listener.onServiceResolved(match);
		else
			listener.onResolveFailed(service, NsdManager.FAILURE_INTERNAL_ERROR);
	}

	/** What a discovery reports: the name and type, not yet the address. */
	static NsdServiceInfo Found(NsdServiceInfo s) {
		NsdServiceInfo f = new NsdServiceInfo();
		f.setServiceName(s.getServiceName());
		f.setServiceType(s.getServiceType());
		return f;
	}

	static boolean SameType(String type, NsdServiceInfo s) {
		return type.replaceAll("\\.$", "").equalsIgnoreCase(s.getServiceType().replaceAll("\\.$", ""));
	}

	@Resetter
	public static synchronized void reset() {
		org.robolectric.shadows.ShadowNsdManager.reset();
		announced.clear();
		discoveries.clear();
	}
}
