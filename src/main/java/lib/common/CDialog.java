package lib.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Dialog base in the manner of an MFC CDialog, built on android.app.AlertDialog. Buttons are added
 * with a command id (AddButton); pressing one calls OnCommand(id), which runs OnOk for id 1 and then
 * ends the dialog with that id (EndDialog). Back or a touch outside runs OnCancel, which ends it with
 * 2. OnInitDialog runs once, when the dialog has been created and its buttons exist.
 *
 * Modality: DoModal shows the dialog and returns the id it ended with. Every caller runs on the UI
 * thread (a Dialog can only be built on a thread with a Looper, and all callers are click handlers,
 * back presses or posted runnables), so DoModal cannot wait on a latch there: it runs a nested
 * message loop on the current Looper until the dialog is dismissed, taking each message with
 * MessageQueue.next() (reached by reflection; it is an @UnsupportedAppUsage member, allowed to apps)
 * and dispatching it to its Handler. Looper.loop() left by an exception is not used: under
 * Robolectric that marks the main looper as crashed. Under Robolectric's PAUSED looper the nested
 * loop runs every message that is due and then waits until another message is posted (for example
 * a click on a dialog button posted from the test) or the clock is advanced from another thread.
 */
public class CDialog extends AlertDialog {
	/** The command id the dialog ended with; 2 (cancel) until a command ends it. */
	public int Result = 2;
	int cx = 0, cy = 0;
	boolean fDone = false;
	/** Button id (DialogInterface.BUTTON_*) to command id. */
	SparseIntArray commands = new SparseIntArray();

	public CDialog(Context context) {
		super(context);
		Init();
	}

	public CDialog(Context context, int theme) {
		super(context, theme);
		Init();
	}

	void Init() {
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				OnCancel();
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				fDone = true;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The AlertDialog's own button handler dismisses after every click; the buttons call
		// OnCommand instead, which decides whether the dialog ends.
		for (int i = 0; i < commands.size(); i++) {
			final int id = commands.valueAt(i);
			getButton(commands.keyAt(i)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnCommand(id);
				}
			});
		}
		if (cx > 0 || cy > 0) {
			Window w = getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			if (cx > 0) lp.width = cx;
			if (cy > 0) lp.height = cy;
			w.setAttributes(lp);
		}
		OnInitDialog();
	}

	/** A button with the default caption for its command: OK for 1, Cancel otherwise. */
	public void AddButton(int which, int id) {
		AddButton(which, getContext().getString(id == 1 ? android.R.string.ok : android.R.string.cancel), id);
	}

	/** which is DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL. */
	public void AddButton(int which, String label, int id) {
		setButton(which, label, (DialogInterface.OnClickListener) null);
		commands.put(which, id);
	}

	/** Window size in pixels; 0 leaves that dimension as the theme makes it. */
	public void SetDimensions(int w, int h) {
		cx = w;
		cy = h;
	}

	public void OnInitDialog() {
	}

	public void OnOk() {
	}

	public void OnCancel() {
		EndDialog(2);
	}

	protected void OnCommand(int id) {
		if (id == 1)
			OnOk();
		EndDialog(id);
	}

	public void EndDialog(int result) {
		Result = result;
		dismiss();
	}

	/** Shows the dialog and returns the id it ended with (see the class comment). */
	public int DoModal() {
		fDone = false;
		show();
		try {
			MessageQueue queue = Looper.myQueue();
			Method next = MessageQueue.class.getDeclaredMethod("next");
			next.setAccessible(true);
			while (!fDone) {
				Message msg = (Message) next.invoke(queue);
				// null only when the looper is quitting
				if (msg == null)
					break;
				msg.getTarget().dispatchMessage(msg);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return Result;
	}
}
