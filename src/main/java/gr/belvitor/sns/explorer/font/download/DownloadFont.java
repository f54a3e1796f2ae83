/*
 * Downloads the selected file of a font into the cache directory as "<title>.ttf". Inherited Start
 * opens the source and pStream is copied in 64 KB chunks, with progress sent to the listener.
 * execute2 also reports start and end and returns 1 or 0, while Download returns the path or null.
 * An IOException closes the partial file and deletes it; both methods then call OnCancel.
 */
package gr.belvitor.sns.explorer.font.download;

import gr.belvitor.sns.explorer.common.ILoadingListener;
import gr.belvitor.sns.explorer.image.download.FileDowload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lib.utils.AGlobals;
import lib.utils.FileUtils;

public class DownloadFont extends FileDowload {

	@Override
	public Integer execute2(ILoadingListener lis) {
		String sPath = null;
		FileOutputStream file = null;
		try {
			FontProperty font = (FontProperty) lis.obj.any;
			// font.iSel picks which of the font's files is downloaded.
			if (Start(font.files.get(font.iSel))) {

				lis.OnStart();
				byte data[] = new byte[64 * 1024];
				String name = AGlobals.cachePath + File.separator + lis.obj.title + ".ttf";
				// A title that resolves outside the cache, such as one containing "../", throws an
				// IOException before sPath is set, so no file is deleted during cleanup.
				if (!isInCache(new File(name)))
					throw new IOException("Invalid font name: " + lis.obj.title);
				sPath = name;
				File f = new File(sPath);

				if (f.exists()) {
					f.createNewFile();
				}
				file = new FileOutputStream(f);
				int lenghtOfFile = 0;
				int count = 0;
				// read data
				while ((count = pStream.read(data, 0, data.length)) > 0) {
					file.write(data, 0, count);
					lenghtOfFile += count;
					// The total size is unknown, so once past one buffer the reported total is
					// twice the bytes read. For example, 100,000 bytes gives OnProgress(100000,
					// 200000).
					if (lenghtOfFile > data.length)
						lis.OnProgress(lenghtOfFile, lenghtOfFile*2);
					else
						lis.OnProgress(lenghtOfFile, data.length);
				}

				file.flush();
				file.close();
				Stop();
				lis.OnEnd(sPath);
				return 1;
			}
		} catch (IOException e) {
			FileUtils.AddToLog(e);
			try {
				if (file != null)
					file.close();
				Stop();
			} catch (IOException e1) {
				FileUtils.AddToLog(e1);
			}
			if (sPath != null) {
				try {
					FileUtils.DeleteDir(sPath);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		// Reached when Start fails or after an IOException; other exceptions, such as a failed
		// cast, are not caught and propagate.
		lis.OnCancel();
		return 0;
	}

	/**
	 * Uses the same streaming as execute2 but returns the saved path instead of calling OnStart
	 * and OnEnd.
	 */
	public String Download(ILoadingListener lis) {
		String sPath = null;
		FileOutputStream file = null;
		try {
			FontProperty font = (FontProperty) lis.obj.any;
			if (Start(font.files.get(font.iSel))) {
				byte data[] = new byte[64 * 1024];
				String name = AGlobals.cachePath + File.separator + lis.obj.title + ".ttf";
				if (!isInCache(new File(name)))
					throw new IOException("Invalid font name: " + lis.obj.title);
				sPath = name;

				File f = new File(sPath);
				if (f.exists()) {
					f.createNewFile();
				}
				file = new FileOutputStream(f);
				int lenghtOfFile = 0;
				int count = 0;
				// read data
				while ((count = pStream.read(data, 0, data.length)) > 0) {
					file.write(data, 0, count);
					lenghtOfFile += count;
					if (lenghtOfFile > data.length)
						lis.OnProgress(lenghtOfFile, lenghtOfFile*2);
					else
						lis.OnProgress(lenghtOfFile, data.length);
				}

				file.flush();
				file.close();
				return sPath;
			}
		} catch (IOException e) {
			FileUtils.AddToLog(e);
			try {
				if (file != null)
					file.close();
			} catch (IOException e1) {
				FileUtils.AddToLog(e1);
			}
			if (sPath != null) {
				try {
					FileUtils.DeleteDir(sPath);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		lis.OnCancel();
		return null;
	}

	private static boolean isInCache(File f) throws IOException {
		String base = new File(AGlobals.cachePath + File.separator).getCanonicalPath();
		// The trailing separator stops a sibling directory from matching the prefix; without it, a
		// cache at "/x/cache" would also accept "/x/cache2/f.ttf".
		if (!base.endsWith(File.separator))
			base += File.separator;
		return f.getCanonicalPath().startsWith(base);
	}


}
