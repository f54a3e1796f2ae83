package gr.belvitor.sns.wifi;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import lib.common.ActionCallback;
import lib.common.CHandler;
import lib.utils.AGlobals;
import lib.utils.FileUtils;

/**
 * TCP client of the desktop sync host.
 * <p>
 * Framing: every message, both ways, is
 * <pre>
 *   4 bytes   command (ASCII), or in a reply "OKAY" / "FAIL"
 *   int32     length of the text, then the text (UTF-8)
 *   int32     length of the data, or -1 for no data, then the data
 * </pre>
 * (int32 big-endian, as java.io.DataOutputStream writes it). Commands, one reply each:
 * <ul>
 * <li>FSYS text = XML tree of the local designs (TreeDir) -> OKAY text = XML tree of the files the
 *     host wants; the client then uploads each one with FILE.</li>
 * <li>FGET text = the folder asked for -> OKAY text = XML tree of the host's files to download; the
 *     client then fetches each one with FILE.</li>
 * <li>FILE text = relative path, no data -> OKAY data = the file's bytes (download).</li>
 * <li>FILE text = relative path, data = the file's bytes -> OKAY (upload).</li>
 * </ul>
 * FAIL text = the reason. Paths use '/'. The chosen host (Profile) is kept in the app's
 * SharedPreferences "gr.belvitor.sns", key SYNC_HOST.
 */
public class SyncThread
{
	static final String PREFS = "gr.belvitor.sns";
	static final String KEY_HOST = "SYNC_HOST";

	/** The chosen sync host. */
	public static class Profile
	{
		public String HostName;

		public Profile(String hostName)
		{
			HostName = hostName;
		}

		public void Save()
		{
			Prefs().edit().putString(KEY_HOST, HostName).apply();
		}
	}

	Socket				socket = null;
	DataInputStream		in;
	DataOutputStream	out;
	ActionCallback		onDisconnect;
	volatile boolean	fRun = false;

	public static Profile ReadProfile()
	{
		String host = Prefs().getString(KEY_HOST, null);
		return host != null ? new Profile(host) : null;
	}

	static SharedPreferences Prefs()
	{
		return AGlobals.contextApp.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static SyncThread MakeInstance()
	{
		return new SyncThread();
	}

	/**
	 * Connects on a new thread, then calls onConnect(true) on it (onConnect(false) if the
	 * connection fails). onDisconnect(false) is posted to the UI thread when a transfer finds the
	 * connection lost.
	 */
	public void Run(final InetSocketAddress ip, final ActionCallback onConnect, ActionCallback onDisconnect)
	{
		this.onDisconnect = onDisconnect;
		new Thread("SyncThread")
		{
			public void run()
			{
				try
				{
					socket = new Socket();
					socket.connect(ip, 10000);
					in = new DataInputStream(socket.getInputStream());
					out = new DataOutputStream(socket.getOutputStream());
					fRun = true;
				}
				catch (IOException e)
				{
					FileUtils.AddToLog(e);
					onConnect.run(false);
					return;
				}
				onConnect.run(true);
			}
		}.start();
	}

	public boolean IsRun()
	{
		return fRun;
	}

	/** Sends cmd with text payload; returns the reply text, or null on failure. */
	public synchronized String Write(String cmd, String payload)
	{
		try
		{
			Send(cmd, payload, null);
			return Receive(null) ? text : null;
		}
		catch (IOException e)
		{
			Lost(e);
			return null;
		}
	}

	/** Downloads relPath into localRoot/relPath with command cmd ("FILE"); true when saved. */
	public synchronized boolean GetFile(String cmd, String localRoot, String relPath)
	{
		File file = new File(localRoot, relPath);
		try
		{
			Send(cmd, relPath, null);
			file.getParentFile().mkdirs();
			boolean ok;
			try (OutputStream os = new FileOutputStream(file))
			{
				ok = Receive(os);
			}
			if (!ok)
				file.delete();
			return ok;
		}
		catch (IOException e)
		{
			Lost(e);
			return false;
		}
	}

	/** Uploads localRoot/relPath as relPath; fMove deletes the local file once sent. True when sent. */
	public synchronized boolean SendFile(String localRoot, String relPath, boolean fMove)
	{
		File file = new File(localRoot, relPath);
		try
		{
			Send("FILE", relPath, file);
			boolean ok = Receive(null);
			if (ok && fMove)
				file.delete();
			return ok;
		}
		catch (IOException e)
		{
			Lost(e);
			return false;
		}
	}

	/** Closes the connection; no callback. */
	public void Stop()
	{
		fRun = false;
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException e)
		{
		}
	}

	String text;

	void Send(String cmd, String txt, File data) throws IOException
	{
		if (out == null)
			throw new IOException("not connected");
		byte[] t = txt != null ? txt.getBytes(StandardCharsets.UTF_8) : new byte[0];
		out.write(cmd.getBytes(StandardCharsets.US_ASCII), 0, 4);
		out.writeInt(t.length);
		out.write(t);
		if (data == null)
			out.writeInt(-1);
		else
		{
			out.writeInt((int) data.length());
			try (InputStream is = new FileInputStream(data))
			{
				Copy(is, out, data.length());
			}
		}
		out.flush();
	}

	/** Reads a reply: its text into this.text, its data into os (skipped when os is null). True for OKAY. */
	boolean Receive(OutputStream os) throws IOException
	{
		byte[] status = new byte[4];
		in.readFully(status);
		byte[] t = new byte[in.readInt()];
		in.readFully(t);
		text = new String(t, StandardCharsets.UTF_8);
		int n = in.readInt();
		if (n > 0)
			Copy(in, os, n);
		return new String(status, StandardCharsets.US_ASCII).equals("OKAY");
	}

	static void Copy(InputStream is, OutputStream os, long n) throws IOException
	{
		byte[] buf = new byte[65536];
		while (n > 0)
		{
			int r = is.read(buf, 0, (int) Math.min(buf.length, n));
			if (r < 0)
				throw new IOException("connection closed");
			if (os != null)
				os.write(buf, 0, r);
			n -= r;
		}
	}

	void Lost(IOException e)
	{
		FileUtils.AddToLog(e);
		if (!fRun)
			return;
		fRun = false;
		if (onDisconnect != null)
			new CHandler().Send(new Runnable()
			{
				public void run()
				{
					onDisconnect.run(false);
				}
			});
	}
}
