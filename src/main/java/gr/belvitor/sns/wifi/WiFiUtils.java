package gr.belvitor.sns.wifi;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetSocketAddress;
import java.util.Map;

import lib.common.ActionCallback;
import lib.common.CHandler;
import lib.utils.AGlobals;
import lib.utils.FileUtils;

/**
 * mDNS discovery of the desktop sync host (android.net.nsd). The host announces the service type
 * SERVICE_TYPE under its computer name, optionally with a TXT attribute "num" (free connection
 * slots). One discovery runs at a time: StartMDNS starts it, MDNSPause stops looking but keeps it
 * "running" (MDNSIsRun), StopMDNS ends it.
 */
public class WiFiUtils
{
	public static final String	SERVICE_TYPE = "_snsync._tcp.";

	static NsdManager					nsd = null;
	static NsdManager.DiscoveryListener	discovery = null;
	static boolean						fRun = false;

	/**
	 * Looks for hosts named hostName (any host when null) and calls onFound(MDnsInfo) on handler
	 * for each one resolved, up to count hosts (-1 = no limit).
	 */
	public static void StartMDNS(final int count, final CHandler handler, final ActionCallback onFound, final String hostName)
	{
		StopMDNS();
		nsd = (NsdManager) AGlobals.contextApp.getSystemService(Context.NSD_SERVICE);
		if (nsd == null)
			return;
		fRun = true;
		discovery = new NsdManager.DiscoveryListener()
		{
			int found = 0;

			@Override
			public void onServiceFound(NsdServiceInfo info)
			{
				if (hostName != null && !hostName.equalsIgnoreCase(info.getServiceName()))
					return;
				if (count >= 0 && found >= count)
					return;
				found++;
				nsd.resolveService(info, new NsdManager.ResolveListener()
				{
					@Override
					public void onServiceResolved(NsdServiceInfo info)
					{
						final MDnsInfo data = new MDnsInfo(info.getServiceName(), new InetSocketAddress(info.getHost(), info.getPort()), Slots(info));
						handler.Send(new Runnable()
						{
							public void run()
							{
								if (fRun)
									onFound.run(data);
							}
						});
					}

					@Override
					public void onResolveFailed(NsdServiceInfo info, int errorCode)
					{
						FileUtils.AddToLog("mDNS resolve " + info.getServiceName() + " failed: " + errorCode);
					}
				});
			}

			@Override
			public void onServiceLost(NsdServiceInfo info)
			{
			}

			@Override
			public void onDiscoveryStarted(String serviceType)
			{
			}

			@Override
			public void onDiscoveryStopped(String serviceType)
			{
			}

			@Override
			public void onStartDiscoveryFailed(String serviceType, int errorCode)
			{
				FileUtils.AddToLog("mDNS discovery failed: " + errorCode);
			}

			@Override
			public void onStopDiscoveryFailed(String serviceType, int errorCode)
			{
			}
		};
		nsd.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discovery);
	}

	/** Stops looking for hosts; MDNSIsRun stays true until StopMDNS. */
	public static void MDNSPause()
	{
		if (discovery != null)
		{
			try
			{
				nsd.stopServiceDiscovery(discovery);
			}
			catch (IllegalArgumentException e)
			{
				// already stopped
			}
			discovery = null;
		}
	}

	public static void StopMDNS()
	{
		MDNSPause();
		fRun = false;
	}

	public static boolean MDNSIsRun()
	{
		return fRun;
	}

	static int Slots(NsdServiceInfo info)
	{
		Map<String, byte[]> attr = info.getAttributes();
		byte[] num = attr != null ? attr.get("num") : null;
		if (num == null)
			return 1;
		try
		{
			return Integer.parseInt(new String(num, "UTF-8").trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
