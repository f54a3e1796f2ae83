package gr.belvitor.sns.stubs.sync;

import android.net.nsd.NsdServiceInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import gr.belvitor.sns.wifi.WiFiUtils;
import lib.utils.TreeDir;

/**
 * Stands in for the desktop sync host: a TCP server on 127.0.0.1 (a free port) keeping designs in a folder of its
 * own, announced under its computer name through the NSD stand-in (ShadowNsdManager). It speaks the framing that
 * gr.belvitor.sns.wifi.SyncThread describes and answers FSYS (the files of the sent tree it lacks), FILE (an upload
 * when data comes with the path, else the file's bytes) and FGET (the tree of its own files).
 */
public class SyncHost {
	final File folder;
	final ServerSocket server;
	final NsdServiceInfo service = new NsdServiceInfo();

	/** Starts a host named name keeping its files in folder, and announces it. */
	public static SyncHost Start(String name, File folder) throws IOException {
		return new SyncHost(name, folder);
	}

	SyncHost(String name, File folder) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		server = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					Thread t = new Thread(() -> Serve(s), "sync-host");
					t.setDaemon(true);
					t.start();
				}
			} catch (IOException e) {
				// closed by Stop
			}
		}, "sync-host-accept");
		accept.setDaemon(true);
		accept.start();
		service.setServiceName(name);
		service.setServiceType(WiFiUtils.SERVICE_TYPE);
		service.setHost(server.getInetAddress());
		service.setPort(server.getLocalPort());
		ShadowNsdManager.Announce(service);
	}

	public void Stop() throws IOException {
		ShadowNsdManager.Withdraw(service);
		server.close();
	}

	/** One client: a command (4 bytes, text, data or -1) at a time, each answered OKAY or FAIL with text and data. */
	void Serve(Socket s) {
		try (Socket c = s; DataInputStream in = new DataInputStream(c.getInputStream());
				DataOutputStream out = new DataOutputStream(c.getOutputStream())) {
			while (true) {
				byte[] cmd = new byte[4], text;
				in.readFully(cmd);
				in.readFully(text = new byte[in.readInt()]);
				int n = in.readInt();
				byte[] data = n < 0 ? null : new byte[n];
				if (data != null)
					in.readFully(data);
				String command = new String(cmd, StandardCharsets.US_ASCII), arg = new String(text, StandardCharsets.UTF_8);
				String reply = "";
				byte[] file = null;
				boolean ok = true;
				try {
					if (command.equals("FSYS"))
						reply = Lacking(arg);
					else if (command.equals("FGET"))
						reply = new TreeDir(folder.getPath(), null).MakeXml();
					else if (command.equals("FILE") && data != null) {
						new File(folder, arg).getParentFile().mkdirs();
						Files.write(new File(folder, arg).toPath(), data);
					} else if (command.equals("FILE"))
						file = Files.readAllBytes(new File(folder, arg).toPath());
					else
						throw new IOException("unknown command " + command);
				} catch (Exception e) {
					ok = false;
					reply = String.valueOf(e);
				}
				byte[] r = reply.getBytes(StandardCharsets.UTF_8);
				out.write((ok ? "OKAY" : "FAIL").getBytes(StandardCharsets.US_ASCII));
				out.writeInt(r.length);
				out.write(r);
				out.writeInt(file == null ? -1 : file.length);
				if (file != null)
					out.write(file);
				out.flush();
			}
		} catch (IOException e) {
			// the client has gone
		}
	}

	/** The sent tree less the files this host has. */
	String Lacking(String xml) throws Exception {
		TreeDir tree = new TreeDir();
		for (String path : tree.ReadXml(xml))
			if (new File(folder, path).isFile()) {
				TreeDir.FileNode n = tree.GetFromPath(path);
				n.parent.childs.remove(n);
			}
		return tree.MakeXml();
	}
}
