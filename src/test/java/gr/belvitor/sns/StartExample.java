package gr.belvitor.sns;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import gr.belvitor.sns.stubs.server.WebServer;
import gr.belvitor.sns.stubs.sync.SyncHost;

/**
 * The start example: the web services and desktop sync host stand-ins started (the host "DESKTOP" keeps its designs in
 * target/sync-host), then the app started as Android starts it and
 * run until its screen settles (the main menu). The host does its part and no more; a PNG of each
 * screen it reaches goes to target/screens.
 * Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void start() throws Exception {
		WebServer.Start();
		SyncHost.Start("DESKTOP", new File("target/sync-host"));
		AppHost host = new AppHost(new File("target/screens"));
		host.install();
		host.launch();
		System.out.println("screen reached: " + host.top().getClass().getSimpleName());
	}
}
