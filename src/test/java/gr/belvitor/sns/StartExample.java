package gr.belvitor.sns;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import gr.belvitor.sns.stubs.server.WebServer;

/**
 * The start example: the web services stand-in started, then the app started as Android starts it and
 * run until its screen settles (the main menu). The host does its part and no more; a PNG of each
 * screen it reaches goes to target/screens.
 * Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void start() {
		WebServer.Start();
		AppHost host = new AppHost(new File("target/screens"));
		host.install();
		host.launch();
		System.out.println("screen reached: " + host.top().getClass().getSimpleName());
	}
}
