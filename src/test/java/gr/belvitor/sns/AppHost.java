package gr.belvitor.sns;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import gr.belvitor.sns.eos.CEOSDoc;

/**
 * Does the part of Android that the app leaves to its host, under Robolectric: starts MainActivity as the
 * launcher does, starts each activity the app starts, hands a finished activity's result back to the one
 * that started it, runs the services it starts until it stops them, and runs the main looper (and lets the
 * app's worker threads run) until the screen settles. With a folder given, it saves a PNG of each screen it reaches.
 */
public class AppHost {
	/** One running activity: its controller, who started it and with which request. */
	static class Entry {
		ActivityController<? extends Activity> controller;
		Activity caller;
		Intent intent;
		int requestCode;
		boolean paused;
	}

	final List<Entry> stack = new ArrayList<>();
	final Application app = RuntimeEnvironment.getApplication();
	final File shots;
	final Set<Activity> shot = new HashSet<>();
	int shotCount = 0;
	/** What the camera sees: a capture request gets it as a JPEG (none: the user backs out of the camera). */
	public Bitmap cameraScene;
	/** Screens a test stops before: the app's requests to start them are kept in held, not run. */
	final Set<String> holds = new HashSet<>();
	public final List<Intent> held = new ArrayList<>();
	/** The app's running services. */
	final List<ServiceController<? extends Service>> serviceRun = new ArrayList<>();

	public AppHost(File shots) {
		this.shots = shots;
		if (shots != null)
			shots.mkdirs();
	}

	/** What Android gives the app at install: a device id and the normal permissions the manifest asks for. */
	public void install() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		// a new process: Robolectric keeps the app's static state, and FileProvider's folders, from the test before
		MainActivity.mainActivity = null;
		MainActivity.startedByShare = false;
		CEOSDoc.cuurentView = null;
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
	}

	/** Starts the app as the launcher does and runs it until the screen settles. */
	public void launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		start(intent, null, -1);
		settle();
	}

	/** The activity on top, or null when none runs. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	public boolean running(Class<? extends Activity> cls) {
		for (Entry e : stack)
			if (cls.isInstance(e.controller.get()))
				return true;
		return false;
	}

	/** From now on a start of cls is not run but kept in held (for a test that ends where that screen would begin). */
	public void hold(Class<? extends Activity> cls) {
		holds.add(cls.getName());
	}

	/** Runs the app as settle does until cond holds; fails after 20 s. */
	public void settleUntil(BooleanSupplier cond, String what) {
		long end = System.currentTimeMillis() + 20000;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			main.idleFor(Duration.ofMillis(20));
			if (!(startPending() | endFinished() | services()))
				sleep(20);
		}
	}

	/** Presses Back on the top activity, then lets the app run. */
	public void back() {
		top().onBackPressed();
		settle();
	}

	/**
	 * Runs the main looper with its clock moving as time passes on a device, lets the app's worker threads
	 * run, starts what the app started and ends what it finished, until nothing has changed and nothing is
	 * due within a second for a while (at most 20 s).
	 */
	public void settle() {
		long end = System.currentTimeMillis() + 20000, quiet = 0;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (System.currentTimeMillis() < end && quiet < 15) {
			main.idleFor(Duration.ofMillis(20));
			boolean changed = startPending() | endFinished() | services();
			boolean due = main.getNextScheduledTaskTime().toMillis() > 0
					&& main.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis() < 1000;
			quiet = changed || due ? 0 : quiet + 1;
			if (!changed)
				sleep(20);
		}
		main.idle();
		screenshot();
	}

	boolean startPending() {
		IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
		if (next == null)
			return false;
		if (next.intent.getComponent() != null && holds.contains(next.intent.getComponent().getClassName())) {
			held.add(next.intent);
			return true;
		}
		Activity caller = null; // the app's top screen that is not closing started it
		for (Entry e : stack)
			if (!e.controller.get().isFinishing())
				caller = e.controller.get();
		start(next.intent, caller, next.requestCode);
		return true;
	}

	void start(Intent intent, Activity caller, int requestCode) {
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (Exception e) {
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && caller != null)
				capture(intent, caller);
			return; // not one of the app's screens (a chooser, another app): nothing else here answers it
		}
		Activity below = top();
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
			for (Entry e : stack)
				if (e.controller.get().getClass() == cls && !e.controller.get().isFinishing()) {
					stack.remove(e);
					stack.add(e);
					if (below != null && below != e.controller.get())
						pause(entryOf(below));
					e.controller.newIntent(intent);
					resume(e);
					return;
				}
		}
		Entry e = new Entry();
		e.intent = intent;
		e.caller = caller;
		e.requestCode = requestCode;
		e.controller = Robolectric.buildActivity(cls, intent);
		if (below != null && !below.isFinishing())
			pause(entryOf(below));
		stack.add(e);
		e.controller.setup();
		screenshot();
	}

	/** Answers a capture request as the camera app does: the scene written to the given URI, then RESULT_OK. */
	void capture(Intent intent, Activity caller) {
		int result = Activity.RESULT_CANCELED;
		if (cameraScene != null) {
			try (OutputStream out = app.getContentResolver().openOutputStream(intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
				cameraScene.compress(Bitmap.CompressFormat.JPEG, 95, out);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			result = Activity.RESULT_OK;
		}
		shadowOf(caller).receiveResult(intent, result, new Intent());
	}

	boolean endFinished() {
		boolean changed = false;
		for (Entry e : new ArrayList<>(stack)) {
			Activity a = e.controller.get();
			if (!a.isFinishing())
				continue;
			boolean wasTop = a == top();
			stack.remove(e);
			pause(e);
			if (e.caller != null && e.requestCode >= 0 && stack.stream().anyMatch(s -> s.controller.get() == e.caller))
				shadowOf(e.caller).receiveResult(e.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			if (wasTop && top() != null && !top().isFinishing())
				resume(entryOf(top()));
			e.controller.stop().destroy();
			changed = true;
		}
		return changed;
	}

	/** Creates and starts each service the app started; destroys each one it stopped. */
	boolean services() {
		boolean changed = false;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; changed = true)
			try {
				Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
				serviceRun.add(Robolectric.buildService(cls, i).create().startCommand(0, serviceRun.size() + 1));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; changed = true)
			for (ServiceController<? extends Service> c : new ArrayList<>(serviceRun))
				if (c.get().getClass().getName().equals(i.getComponent().getClassName())) {
					serviceRun.remove(c);
					c.destroy();
				}
		return changed;
	}

	Entry entryOf(Activity a) {
		for (Entry e : stack)
			if (e.controller.get() == a)
				return e;
		throw new IllegalStateException("not running: " + a);
	}

	void pause(Entry e) {
		if (!e.paused)
			e.controller.pause();
		e.paused = true;
	}

	void resume(Entry e) {
		if (e.paused)
			e.controller.resume();
		e.paused = false;
	}

	/** Saves the top screen once per activity, as it first shows, as NN-Name.png in the folder given. */
	void screenshot() {
		Activity a = top();
		if (shots == null || a == null || !shot.add(a))
			return;
		View root = a.getWindow().getDecorView();
		int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File f = new File(shots, String.format("%02d-%s.png", ++shotCount, a.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Answers the next modal dialog as the user would: while the app waits in the dialog, presses the
	 * button with that id once the dialog shows it (from a helper thread, as the waiting dialog holds
	 * the main thread; the press itself runs on the main looper).
	 */
	public void answerDialog(int buttonId) {
		answerDialog(d -> {}, buttonId);
	}

	/** As answerDialog(buttonId), doing first what the user does in the dialog (e.g. a touch). */
	public void answerDialog(java.util.function.Consumer<android.app.Dialog> before, int buttonId) {
		java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		android.os.Handler main = new android.os.Handler(Looper.getMainLooper());
		Runnable press = () -> {
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			View b = d != null && d.isShowing() ? d.findViewById(buttonId) : null;
			if (b != null && !done.get()) {
				done.set(true);
				before.accept(d);
				b.performClick();
			}
		};
		Thread t = new Thread(() -> {
			long end = System.currentTimeMillis() + 20000;
			while (!done.get() && System.currentTimeMillis() < end) {
				main.post(press);
				sleep(50);
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
