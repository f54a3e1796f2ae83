/*
 * Fetches images over HTTP for list entries. Start opens a connection, follows redirects and keeps
 * the stream and connection in fields, and Stop releases them, so one instance handles one
 * transfer at a time. execute decodes a thumbnail directly into a bitmap. execute2 reads a full
 * image into memory, resizes it and saves it as a PNG in the cache folder. Both report through the
 * listener's OnStart, OnEnd and OnCancel.
 */
package gr.belvitor.sns.explorer.image.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import gr.belvitor.sns.explorer.common.DirEntry;
import gr.belvitor.sns.explorer.common.ILoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import lib.utils.AGlobals;
import lib.utils.BitmapUtils;
import lib.utils.FileUtils;

public class FileDowload
{
	protected static final int READ_TIMEOUT = 20000;
	protected static final int CONNECT_TIMEOUT = 5000;
	protected static final int REDIRECT_COUNT = 3;
	protected static final String URI_CHARS = "@#&=*+-_.,:!?()/~'%";

	protected InputStream pStream = null;
	protected HttpURLConnection pHttp = null;
	protected int iSizeStream = 0;

	/**
	 * Percent-encodes the address while keeping URI_CHARS and Uri.encode's unreserved set literal,
	 * so an already formed URL keeps its structure. Both timeouts are set here, so each redirect
	 * hop gets them too.
	 */
	protected HttpURLConnection Connection(final String urlStr) throws IOException
	{
		String safeUrl = Uri.encode(urlStr, URI_CHARS);
		URL url = new URL(safeUrl);

		HttpURLConnection http = (HttpURLConnection) url.openConnection();
		http.setConnectTimeout(CONNECT_TIMEOUT);
		http.setReadTimeout(READ_TIMEOUT);
		return http;
	}

	/**
	 * Follows up to REDIRECT_COUNT 3xx hops through the Location header, disconnecting each old
	 * connection, and returns false if the thread is interrupted between hops. Only a final 200
	 * keeps the stream and connection for the caller, who must later call Stop. A response that
	 * opens a stream but is not 200 is closed at once and gives false.
	 */
	protected boolean Start(final String stringURL) throws IOException
	{
		HttpURLConnection httpConnection = Connection(stringURL);
		for (int redirect = 0; (httpConnection.getResponseCode() / 100) == 3 && redirect < REDIRECT_COUNT; ++redirect)
		{
			if (Thread.interrupted())
				return false;
			HttpURLConnection redirected = Connection(httpConnection.getHeaderField("Location"));
			httpConnection.disconnect();
			httpConnection = redirected;
		}
		InputStream is = httpConnection.getInputStream();
		if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
		{
			is.close();
			httpConnection.disconnect();
			return false;
		}
		{
			this.pHttp = httpConnection;
			this.pStream = is;
			// getContentLength gives -1 when the server sends no length, and execute2 relies on
			// that negative value.
			this.iSizeStream = httpConnection.getContentLength();
			return true;
		}
	}

	/**
	 * Clears the fields after closing, so a second call does nothing and still returns true.
	 */
	protected boolean Stop() throws IOException
	{
		if (pStream != null)
			pStream.close();
		if (pHttp != null)
			pHttp.disconnect();
		pStream = null;
		pHttp = null;
		return true;
	}

	/**
	 * Fetches the entry's thumbnail and decodes it straight from the stream as ARGB_8888. A failed
	 * start, a null decode or an IOException ends in OnCancel. The entry's self value is returned
	 * once it has been read.
	 */
	public Integer execute(ILoadingListener callback) throws IOException
	{
		Integer id = -1;
		try
		{
			DirEntry.Entry item = callback.obj.GetThumb();
			id = callback.obj.self;
			if (Start(item.url))
			{
				callback.OnStart();

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;

				// scale number
				float heightRatio = (float) item.height / callback.height + 0.8f;
				float widthRatio = ((float) item.width / callback.width) + 0.8f;
				double scale = Math.max(heightRatio, widthRatio);
				int scaleSign = scale < 1.0 ? -1 : scale == 1.0 ? 0 : 1;

				Bitmap bmp = BitmapFactory.decodeStream(this.pStream, null, options);
				Stop();
				if (bmp != null)
					callback.OnEnd(bmp);
				else
					callback.OnCancel();
			} else
				callback.OnCancel();
		} catch (IOException e)
		{
			Stop();
			FileUtils.AddToLog(e);
			callback.OnCancel();
		}
		return id;
	}

	public Integer execute2(ILoadingListener callback)
	{
		try
		{
			if (Start(callback.obj.img.url))
			{
				callback.OnStart();
				// without a content length (chunked answer) the buffer grows as it fills
				int iSize = iSizeStream < 0 ? 64 * 1024 : iSizeStream;
				byte[] data = new byte[iSize];
				// Reads at most 64 KiB per call. With a known length the buffer is exact, so once
				// it is full the wanted count becomes 0, read returns 0 and the loop ends. With no
				// length, a 100000-byte body fills 65536 bytes, the buffer doubles to 131072, the
				// remaining 34464 bytes are read, and the loop stops at end of stream.
				int iPart = 0, iWant = iSize > 64 * 1024 ? 64 * 1024 : iSize, iCurrent = 0;
				while ((iPart = pStream.read(data, iCurrent, iWant)) > 0)
				{
					iCurrent += iPart;
					if (iSizeStream < 0 && iCurrent == iSize)
						data = Arrays.copyOf(data, iSize *= 2);
					iWant = iSize - iCurrent > 64 * 1024 ? 64 * 1024 : iSize - iCurrent;
					callback.OnProgress(iCurrent, iSizeStream);
				}
				Stop();
				// Trims the grown buffer to the bytes read and records that count as the length,
				// so the check below passes for a body of unknown length.
				if (iSizeStream < 0)
					data = Arrays.copyOf(data, iSizeStream = iCurrent);
				// With a known length, a body shorter than announced fails here and ends in
				// OnCancel with 0.
				if (iCurrent == iSizeStream)
				{
					try
					{
						Bitmap bmp = BitmapUtils.Load(data, 1);
						// a separator in the title would place the file outside the cache folder
						String fullPath = AGlobals.cachePath + File.separator + callback.obj.title.replace(File.separatorChar, '_');
						fullPath += ".png";
						// Only a successful save of the resized PNG reaches OnEnd with its path
						// and returns 1. A failed save, a failed check or a caught exception falls
						// through to OnCancel and 0.
						Bitmap bmpResized = BitmapUtils.ResizeBitmap(bmp, callback.width, callback.height);
						if (BitmapUtils.Save(fullPath, bmpResized))
						{
							bmpResized.recycle();
							bmp.recycle();
							callback.OnEnd(fullPath);
							return 1;
						}
						bmpResized.recycle();
						bmp.recycle();
					} catch (Exception e)
					{
						FileUtils.AddToLog(e);
					}
				}
			}
		} catch (IOException e)
		{
			FileUtils.AddToLog(e);
			try
			{
				Stop();
			} catch (IOException e1)
			{
				FileUtils.AddToLog(e1);
			}
		}
		callback.OnCancel();
		return 0;
	}
}
