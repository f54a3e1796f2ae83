/*
 * Starts the app as the launcher would and checks what each start path leaves behind. The paths
 * are the splash and its init work, the main menu's buttons, the two ways out, first-run cache
 * clearing and the crash logger. Before each test the app is installed through AppHost; each test
 * then uses launch, or the lower-level start calls, to bring it up. The checks read the top
 * screen, files under the app's data, cache and files dirs, and the shared preferences named
 * gr.belvitor.sns.
 */
package gr.belvitor.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import gr.belvitor.sns.eos.DialogFabric.FabricDlgFragment;
import gr.belvitor.sns.explorer.design.DesignDirNoTabActivity;
import gr.belvitor.sns.explorer.font.FontDirNoTabActivity;
import gr.belvitor.sns.explorer.image.ImageDirNoTabActivity;
import gr.belvitor.sns.splash.SpashActivity;
import gr.belvitor.sns.splash.SplashProgress;
import gr.belvitor.sns.system_parameter.SettingActivity;

/** The start, exit, first-run and crash-log jobs, each from the launcher as Android starts the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * One host per test: JUnit builds a fresh instance of this class for each test method.
	 */
	AppHost host = new AppHost(null);
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void install() {
		host.install();
	}

	@Test
	public void launcherShowsSplashProgressThenMenu() {
		host.launch();
		SpashActivity splash = SpashActivity.instance;
		assertTrue("the splash closes when init reports its last step", splash.isFinishing());
		SplashProgress bar = splash.findViewById(R.id.spashprogress);
		// 66 is two thirds of 100 with the fraction dropped, that is, init's second of three
		// reports.
		assertEquals("the bar stands at the last step before the end (2 of 3)", 66, bar.getProgress());
		assertTrue("hoops written", new File(app.getApplicationInfo().dataDir, "Hoops/metric/100x100.hop").exists());
		assertTrue("library icons made", new File(app.getApplicationInfo().dataDir, "Library/Shapes/Star.png").exists());
		assertEquals("fabric groups from assets/Fabric", 2, FabricDlgFragment.Fabric().size());

		assertTrue(host.top() instanceof MenuActivity);
		// Each of the seven main menu buttons must be visible.
		for (int id : new int[]{R.id.idMenuDesign, R.id.idMenuAutopanch, R.id.idMenuPhoto, R.id.idMenuCross,
				R.id.idMenuText, R.id.idMenuSetting, R.id.idMenuExit})
			assertEquals(View.VISIBLE, host.top().findViewById(id).getVisibility());
	}

	@Test
	public void splashPausedAndResumedDuringInitStaysUntilInitEnds() {
		// MessageQueue's methods lock on the queue itself, so while this block holds that lock a
		// post from another thread waits; the test thread owns the lock and can still start the
		// screens.
		synchronized (Looper.getMainLooper().getQueue()) { // init's reports wait while the screens start, as on a slow device
			host.start(new android.content.Intent(android.content.Intent.ACTION_MAIN).setClass(app, MainActivity.class)
					.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK), null, -1);
			host.startPending();
		}
		SpashActivity splash = SpashActivity.instance;
		// A pause and resume of the splash in the middle of init must not close it early.
		host.pause(host.entryOf(splash));
		host.resume(host.entryOf(splash));
		assertFalse("init's end not reported yet: the splash stays", splash.isFinishing());
		// Waits until the splash is finishing, then settles the rest so the menu can come up.
		host.settleUntil(splash::isFinishing, "init's last report");
		host.settle();
		assertTrue(host.top() instanceof MenuActivity);
	}

	@Test
	public void menuButtonsOpenTheirScreensAndBackReturnsToMenu() {
		host.launch();
		// Each row pairs a button id with the screen class it must open; three of the buttons lead
		// to ImageDirNoTabActivity.
		Object[][] buttons = {{R.id.idMenuDesign, DesignDirNoTabActivity.class}, {R.id.idMenuAutopanch, ImageDirNoTabActivity.class},
				{R.id.idMenuPhoto, ImageDirNoTabActivity.class}, {R.id.idMenuCross, ImageDirNoTabActivity.class},
				{R.id.idMenuText, FontDirNoTabActivity.class}, {R.id.idMenuSetting, SettingActivity.class}};
		for (Object[] b : buttons) {
			host.top().findViewById((Integer) b[0]).performClick();
			host.settle();
			assertSame(b[1], host.top().getClass());
			assertFalse("the menu closes", host.running(MenuActivity.class));
			// Back returns to the menu on every round, so the next button is looked up on the
			// menu.
			host.back();
			assertTrue(host.top() instanceof MenuActivity);
		}
	}

	@Test
	public void exitButtonOnMenuEndsApp() {
		host.launch();
		host.top().findViewById(R.id.idMenuExit).performClick();
		host.settle();
		// top() gives null once every screen has ended.
		assertNull("no screen left", host.top());
		assertTrue("the process ends", ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void backOnMainActivityEndsApp() {
		host.launch();
		// Called on the activity directly, along the same path a back press takes.
		MainActivity.mainActivity.onBackPressed();
		host.settle();
		assertNull("no screen left", host.top());
		assertTrue("the process ends", ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void firstRunClearsCacheOnce() throws Exception {
		File stale = new File(app.getCacheDir(), "stale.tmp");
		Files.write(stale.toPath(), new byte[]{1});
		host.launch();
		assertFalse("first run clears the cache", stale.exists());
		// getBoolean's default of true makes a missing key fail this check; only a stored false
		// passes.
		assertFalse(app.getSharedPreferences("gr.belvitor.sns", 0).getBoolean("firstrun", true));
	}

	@Test
	public void laterStartLeavesCache() throws Exception {
		// commit writes synchronously, so the flag is stored before launch reads it.
		app.getSharedPreferences("gr.belvitor.sns", 0).edit().putBoolean("firstrun", false).commit();
		File kept = new File(app.getCacheDir(), "kept.tmp");
		Files.write(kept.toPath(), new byte[]{1});
		host.launch();
		assertTrue(host.top() instanceof MenuActivity);
		assertTrue(kept.exists());
	}

	@Test
	public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
		// getDeclaredField finds only fields declared on the handler's own class, so
		// originalUncaughtExceptionHandler must be declared there.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<>();
		java.lang.reflect.Field previous = handler.getClass().getDeclaredField("originalUncaughtExceptionHandler");
		previous.setAccessible(true);
		// A collecting lambda replaces the handler the crash is passed on to, so the throwable is
		// recorded instead of reaching the runner's handler.
		previous.set(handler, (Thread.UncaughtExceptionHandler) (t, e) -> handedOn.add(e));

		RuntimeException crash = new RuntimeException("crash for the log");
		// Called directly on the test thread; nothing is actually thrown.
		handler.uncaughtException(Thread.currentThread(), crash);

		// The log under filesDir must hold the message, and the very same Throwable object must
		// have been passed on.
		String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "log.txt").toPath()));
		assertTrue(log.contains("crash for the log"));
		assertSame(crash, handedOn.get(0));
	}
}
