package lib.print;

import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;

import java.io.FileOutputStream;

import lib.common.ActionCallback;
import lib.utils.FileUtils;

/**
 * A one-page print job through Android's print dialog. Each layout (page size chosen in the
 * dialog) calls onLayout(PrintAttributes); writing the page calls onDraw(Canvas) with the PDF
 * page's canvas (72 points per inch); the end of the job calls onLayout(null); a failure calls
 * onError(message).
 */
public class PrintAndPreview extends PrintDocumentAdapter {

	String jobName;
	Context context;
	ActionCallback onLayout;
	ActionCallback onDraw;
	ActionCallback onError;
	PrintAttributes attributes = null;

	PrintAndPreview(String jobName, Context context, ActionCallback onLayout, ActionCallback onDraw, ActionCallback onError) {
		this.jobName = jobName;
		this.context = context;
		this.onLayout = onLayout;
		this.onDraw = onDraw;
		this.onError = onError;
	}

	/**
	 * Starts the print job (context must be an Activity) with `size` as the proposed page size.
	 * Returns the job's PrintAndPreview, or null when printing cannot start.
	 */
	public static Object InitInstance(String jobName, Context context, PrintAttributes.MediaSize size,
			ActionCallback onLayout, ActionCallback onDraw, ActionCallback onError) {
		try {
			PrintManager manager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
			if (manager == null)
				return null;
			PrintAndPreview adapter = new PrintAndPreview(jobName, context, onLayout, onDraw, onError);
			PrintAttributes attr = new PrintAttributes.Builder().setMediaSize(size).build();
			manager.print(jobName, adapter, attr);
			return adapter;
		} catch (Exception e) {
			FileUtils.AddToLog(e);
			return null;
		}
	}

	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel,
			LayoutResultCallback callback, Bundle extras) {
		if (cancel.isCanceled()) {
			callback.onLayoutCancelled();
			return;
		}
		attributes = newAttributes;
		onLayout.run(newAttributes);
		PrintDocumentInfo info = new PrintDocumentInfo.Builder(jobName + ".pdf")
				.setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
				.setPageCount(1)
				.build();
		callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
	}

	@Override
	public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel,
			WriteResultCallback callback) {
		PrintedPdfDocument document = new PrintedPdfDocument(context, attributes);
		try {
			PdfDocument.Page page = document.startPage(0);
			onDraw.run(page.getCanvas());
			document.finishPage(page);
			if (cancel.isCanceled()) {
				callback.onWriteCancelled();
				return;
			}
			FileOutputStream out = new FileOutputStream(destination.getFileDescriptor());
			document.writeTo(out);
			out.flush();
			callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
		} catch (Exception e) {
			FileUtils.AddToLog(e);
			onError.run(String.valueOf(e.getMessage()));
			callback.onWriteFailed(e.getMessage());
		} finally {
			document.close();
		}
	}

	@Override
	public void onFinish() {
		onLayout.run((Object) null);
	}
}
