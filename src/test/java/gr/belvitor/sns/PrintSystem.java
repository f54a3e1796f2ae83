package gr.belvitor.sns;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The part of Android's print system that takes the app's print jobs, which Robolectric lacks:
 * PrintManager.print keeps the job, and print(job, file) runs its adapter as the print dialog does for
 * one A4 page (start, layout, write, finish). Robolectric's PdfDocument has no native document: here a
 * page is a white bitmap of the page's size (one pixel a point), kept in pages and written out as PNG.
 */
public class PrintSystem {
	public static final List<PrintDocumentAdapter> jobs = new ArrayList<>();
	public static final List<Bitmap> pages = new ArrayList<>();

	@Implements(PrintManager.class)
	public static class Manager {
		@Implementation
		protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
			jobs.add(adapter);
			return null;
		}
	}

	@Implements(PdfDocument.class)
	public static class Pdf {
		final List<Bitmap> document = new ArrayList<>();

		@Implementation
		protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
			Bitmap page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
			page.eraseColor(Color.WHITE);
			document.add(page);
			return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
					ClassParameter.from(Canvas.class, new Canvas(page)), ClassParameter.from(PdfDocument.PageInfo.class, info));
		}

		@Implementation
		protected void finishPage(PdfDocument.Page page) {
		}

		@Implementation
		protected void writeTo(OutputStream out) {
			for (Bitmap page : document) {
				pages.add(page);
				page.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}

		@Implementation
		protected void close() {
		}
	}

	/** Prints the job on A4 into file; false when the app reports that writing failed. */
	public static boolean print(PrintDocumentAdapter job, File file) throws IOException {
		PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
				.setResolution(new PrintAttributes.Resolution("300", "300 dpi", 300, 300))
				.setMinMargins(PrintAttributes.Margins.NO_MARGINS).setColorMode(PrintAttributes.COLOR_MODE_COLOR).build();
		boolean[] written = {false};
		job.onStart();
		job.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
		}, null);
		try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file,
				ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_TRUNCATE)) {
			job.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
				@Override
				public void onWriteFinished(PageRange[] pages) {
					written[0] = true;
				}
			});
		}
		job.onFinish();
		return written[0];
	}
}
