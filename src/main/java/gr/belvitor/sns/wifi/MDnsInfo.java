package gr.belvitor.sns.wifi;

import java.net.InetSocketAddress;

/**
 * A sync host found over mDNS: its service name, its address and port, and num, the free
 * connection slots it announces in its TXT record "num" (1 when it announces none; 0 = busy).
 */
public class MDnsInfo
{
	public String				name;
	public InetSocketAddress	ip;
	public int					num;

	public MDnsInfo(String name, InetSocketAddress ip, int num)
	{
		this.name = name;
		this.ip = ip;
		this.num = num;
	}
}
