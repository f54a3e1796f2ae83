/*
 * Checks the main menu's own screens, each opened from the launched app through open. @Before
 * starts WebServer for the app's web calls and registers ViewActivity and SignInHubActivity with
 * host.hold. account then waits for a held sign-in request and answers it with a built Google
 * account. The billing tests set BillingClient's static testPaid and owned fields by reflection,
 * and @After resets both so that one test's purchase does not carry into the next. Most waits use
 * settleUntil with a condition, because these screens fill from server replies.
 */
package gr.belvitor.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gr.belvitor.sns.eos.ViewActivity;
import gr.belvitor.sns.stubs.server.WebServer;

/**
 * The main menu's own screens, each from the launcher with the web services stand-in (stubs/server) and the
 * billing stand-in (stubs/billing) answering: the news list, register, the shop (unpaid, and paid as only a test
 * may set it) and the tutorials page.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
	AppHost host = new AppHost(null);
	/**
	 * prefs is the same store that holds LEVEL, and data is the folder where bought packs land
	 * under Library and Fonts.
	 */
	android.app.Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("gr.belvitor.sns", 0);
	File data = new File(app.getApplicationInfo().dataDir);

	@Before
	public void install() {
		// The server starts before install and launch, so the app's first requests find it.
		WebServer.Start();
		host.install();
		host.hold(ViewActivity.class);
		host.hold(SignInHubActivity.class);
	}

	@After
	public void unpaid() throws Exception {
		// Both fields are static, hence the null target.
		billing("testPaid").setBoolean(null, false);
		((List<?>) billing("owned").get(null)).clear();
	}

	@Test
	public void newsListMarksReadOpensLinkClearsAndMenuShowsUnread() throws Exception {
		host.launch();
		File stored = new File(app.getFilesDir(), "news.json");
		// news.json appears once the start-up fetch has stored the list.
		host.settleUntil(stored::exists, "the news at start");
		assertEquals(2, MainActivity.unreadmsg);
		Activity news = open(R.id.idMenuNews);
		// icon is also false for rows not yet laid out, so the wait covers both the rows and their
		// images.
		host.settleUntil(() -> icon(news, 0) && icon(news, 1), "the icons from the server");
		assertEquals("Welcome", text(row(news, 0), R.id.appTitletxt));
		// The title colour tells unread rows (colorMainIcons) from read ones (colorDisabled).
		assertEquals("unread", app.getColor(R.color.colorMainIcons), ((TextView) row(news, 1).findViewById(R.id.appTitletxt)).getCurrentTextColor());

		// A row click starts an ACTION_VIEW intent for the item's link and marks the item read.
		row(news, 0).findViewById(R.id.mainlayout).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://api.example/welcome", view.getDataString());
		assertEquals(app.getColor(R.color.colorDisabled), ((TextView) row(news, 0).findViewById(R.id.appTitletxt)).getCurrentTextColor());
		news.findViewById(R.id.okbtn).performClick();
		host.settle();
		assertTrue(host.top() instanceof MenuActivity);
		assertEquals(1, MainActivity.unreadmsg);
		assertEquals("1 unread news", text(host.top().getWindow().getDecorView(), R.id.idUnread));
		// The read flag is saved into the stored file as isread on that entry.
		assertTrue("Welcome read", new JSONArray(new String(Files.readAllBytes(stored.toPath()), "UTF-8")).getJSONObject(0).getBoolean("isread"));

		Activity again = open(R.id.idMenuNews);
		// Clear empties both the list and the stored file, and back to the menu hides the unread
		// counter.
		again.findViewById(R.id.clearbtn).performClick();
		host.settle();
		assertEquals(0, ((ListView) again.findViewById(R.id.skulist)).getCount());
		host.back();
		assertEquals(View.GONE, host.top().findViewById(R.id.idUnread).getVisibility());
		assertEquals("[]", new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
	}

	@Test
	public void newsListKeepsStoredNewsItCannotRead() throws Exception {
		// The server is stopped and firstrun is written before launch, so only the stored file
		// feeds the list.
		WebServer.Stop(); // no news at start: the list shows the stored file alone
		prefs.edit().putBoolean("firstrun", false).commit();
		File stored = new File(app.getFilesDir(), "news.json");
		String news = "[{\"id\":1,\"title\":\"Welcome\"}]";
		Files.write(stored.toPath(), news.getBytes("UTF-8"));
		host.launch();
		open(R.id.idMenuNews).findViewById(R.id.okbtn).performClick();
		host.settle();
		assertTrue(host.top() instanceof MenuActivity);
		// The stored entry holds only an id and a title, and closing the list must write it back
		// byte for byte.
		assertEquals(news, new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
	}

	@Test
	public void registerKnownUserGetsLoginFormAndTheServersRefusal() throws Exception {
		host.launch();
		Activity reg = open(R.id.idMenuRegister);
		signIn(reg, "anna@example.org");
		// A known account shows the password field and the LOGIN title.
		assertEquals("the user check found the account", View.VISIBLE, reg.findViewById(R.id.passctnr).getVisibility());
		assertEquals("LOGIN", reg.getTitle().toString());
		Button ok = reg.findViewById(R.id.okbtn);
		assertEquals("Login", ok.getText().toString());
		reg.findViewById(R.id.acceptchk).performClick();
		// With the terms accepted but the password empty, OK stays disabled.
		assertFalse("an empty password is held back", ok.isEnabled());
		((EditText) reg.findViewById(R.id.passtxt)).setText("secret12");
		assertTrue(ok.isEnabled());

		ok.performClick();
		TextInputLayout pass = reg.findViewById(R.id.passctnr);
		// The refusal comes back as the password field's error; the password is cleared and LEVEL
		// is not written.
		host.settleUntil(() -> pass.getError() != null, "the server's answer");
		assertEquals("Wrong e-mail or password", pass.getError().toString());
		assertEquals("", text(reg.getWindow().getDecorView(), R.id.passtxt));
		assertSame("the licence stays refused: the form stays", reg, host.top());
		assertFalse(prefs.contains("LEVEL"));
	}

	@Test
	public void registerHoldsBackMalformedEmailShowsNewUserFormAndSkipStoresOfflineEntries() throws Exception {
		host.launch();
		Activity reg = open(R.id.idMenuRegister);
		// An address without "@" sets the e-mail error, and OK stays disabled even after the terms
		// are accepted.
		signIn(reg, "anna.example.org");
		assertEquals("Please enter a valid e-mail address", ((TextInputLayout) reg.findViewById(R.id.emailctnr)).getError().toString());
		reg.findViewById(R.id.acceptchk).performClick();
		assertFalse(reg.findViewById(R.id.okbtn).isEnabled());

		signIn(reg, "nick@example.org");
		assertEquals("a new user: the register form", View.VISIBLE, reg.findViewById(R.id.namectnr).getVisibility());
		// The name field is filled from the account's givenName.
		assertEquals("Nick", text(reg.getWindow().getDecorView(), R.id.nametxt));
		assertEquals("Register", ((Button) reg.findViewById(R.id.okbtn)).getText().toString());
		assertTrue(reg.findViewById(R.id.okbtn).isEnabled());

		// Cancel skips registration: the result says PENDING, and offline values are stored
		// instead of a level.
		reg.findViewById(R.id.cancelbtn).performClick();
		host.settleUntil(() -> host.top() instanceof MenuActivity, "skip back to the menu");
		assertEquals("PENDING", shadowOf(reg).getResultIntent().getStringExtra("REGISTRATION"));
		assertEquals("20", prefs.getString("OFFLINE_ENTRIES", null));
		assertEquals("", prefs.getString("ACTIVATION_CODE", null));
		assertFalse(prefs.contains("LEVEL"));
	}

	@Test
	public void registerUserCheckThatFailsLeavesItsDialogToClose() throws Exception {
		host.launch();
		Activity reg = open(R.id.idMenuRegister);
		// The server is stopped after the screen opens, so only the user check fails.
		WebServer.Stop();
		account(reg, "anna@example.org");
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Each poll presses back on that dialog until it is no longer showing.
		host.settleUntil(() -> { d.onBackPressed(); return !d.isShowing(); }, "Back closing the dialog once the check failed");
		assertFalse("still unchecked", reg.findViewById(R.id.okbtn).isEnabled());
	}

	@Test
	public void shopListsOffersWithStorePricesAndUnpaidBuyChangesNothing() {
		host.launch();
		Activity shop = open(R.id.idMenuShop);
		// rows counts the laid-out child views, not the adapter's items.
		host.settleUntil(() -> rows(shop) == 1, "the subscriptions");
		assertEquals("Lettering for a year", text(row(shop, 0), R.id.appTitletxt));
		// The button shows its label, a line break and the billing price.
		assertEquals("Subscribe\n€19.99", text(row(shop, 0), R.id.shopBtn));

		shop.findViewById(R.id.inappbtn).performClick();
		host.settleUntil(() -> rows(shop) == 2, "the packages");
		assertEquals("Flower designs", text(row(shop, 0), R.id.appTitletxt));
		assertEquals("Buy\n€1.99", text(row(shop, 1), R.id.shopBtn));
		// An unpaid buy leaves the shop on top, downloads no file and sets no level.
		row(shop, 0).findViewById(R.id.shopBtn).performClick();
		host.settle();
		assertSame(shop, host.top());
		assertFalse("nothing downloaded", new File(data, "Library/Flowers/Lily.bmc").exists());
		assertFalse(prefs.contains("LEVEL"));
		assertEquals(0, MainActivity.currentLevel);
	}

	@Test
	public void paidPacksDownloadAndInstallDesignsAndFonts() throws Exception {
		// Set before launch, so the shop sees the purchase as paid from the start.
		billing("testPaid").setBoolean(null, true);
		host.launch();
		Activity shop = open(R.id.idMenuShop);
		shop.findViewById(R.id.inappbtn).performClick();
		host.settleUntil(() -> rows(shop) == 2, "the packages");
		row(shop, 0).findViewById(R.id.shopBtn).performClick();
		// The pack's icon file on disk shows that the download finished.
		host.settleUntil(() -> new File(data, "Library/Flowers/Lily.png").exists(), "the designs pack and its icons");
		row(shop, 1).findViewById(R.id.shopBtn).performClick();
		host.settleUntil(() -> new File(data, "Fonts/DejaVu Serif.png").exists(), "the fonts pack, reloaded");
		host.back();
		assertFalse("a purchase writes no level", prefs.contains("LEVEL"));

		open(R.id.idMenuDesign);
		// The bought designs and fonts must show up in the app's own choosers.
		assertNotNull("the Library tab's Flowers page", ExplorerTest.find(host.top().getWindow().getDecorView(), "Lily"));
		host.back();
		open(R.id.idMenuText);
		assertNotNull("the lettering fonts", ExplorerTest.find(host.top().getWindow().getDecorView(), "DejaVu Serif"));
	}

	@Test
	public void tutorialsShowTheSitesPageFollowALinkInsideAndBackToMenu() throws Exception {
		host.launch();
		Activity tutorials = open(R.id.idMenuTutorials);
		WebView web = tutorials.findViewById(R.id.idWeb);
		String url = shadowOf(web).getLastLoadedUrl();
		String page = fetch(url);
		assertTrue(page.contains("<h1>Tutorials</h1>"));
		// The greedy leading .* makes the regex capture the last href on the page, which is then
		// resolved against the page's address.
		String link = URI.create(url).resolve(page.replaceAll("(?s).*<a href=\"([^\"]+)\".*", "$1")).toString();
		// A true result means the client kept the link, and the WebView loaded it itself, as
		// getLastLoadedUrl then shows.
		assertTrue("kept inside the WebView", shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals("https://vendor.example/tutorials/lettering.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(fetch(link).contains("<h1>Adding text to a design</h1>"));

		host.back();
		assertTrue(host.top() instanceof MenuActivity);
	}

	// ---------------------------------------------------------------------------------------------

	/** Presses a main menu button; returns the screen it opens. */
	Activity open(int button) {
		host.top().findViewById(button).performClick();
		host.settle();
		return host.top();
	}

	/**
	 * Presses Google's sign-in button, hands back the account as Google's sign-in screen does, and runs the app until
	 * the form took the e-mail (its error, or the user check's helper text).
	 */
	void signIn(Activity reg, String email) throws Exception {
		account(reg, email);
		TextInputLayout field = reg.findViewById(R.id.emailctnr);
		host.settleUntil(() -> field.getError() != null || field.getHelperText() != null, "the e-mail taken");
	}

	/** Presses Google's sign-in button and hands back the account as Google's sign-in screen does. */
	void account(Activity reg, String email) throws Exception {
		((ViewGroup) reg.findViewById(R.id.sign_in_button)).getChildAt(0).performClick(); // the button it shows
		// Waits until the sign-in request has been held instead of being run.
		host.settleUntil(() -> !host.held.isEmpty(), "the sign-in screen");
		JSONObject account = new JSONObject().put("id", "4711").put("email", email).put("givenName", "Nick").put("familyName", "New")
				.put("expirationTime", "9999999999999").put("grantedScopes", new JSONArray()).put("obfuscatedIdentifier", "4711");
		// Hands the held request back with RESULT_OK and the account, as the sign-in screen's own
		// result would.
		shadowOf(reg).receiveResult(host.held.remove(0), Activity.RESULT_OK,
				new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString())));
	}

	/** What the WebView shows for the address: the page the server sends. */
	static String fetch(String url) throws Exception {
		// Reads the address directly from the server with a plain URL stream.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** A field of the billing stand-in, which only a test may set. */
	static Field billing(String name) throws Exception {
		Field f = BillingClient.class.getDeclaredField(name);
		// setAccessible lets the test read and write a field that is not public.
		f.setAccessible(true);
		return f;
	}

	static int rows(Activity a) {
		// getChildCount counts only the rows laid out so far.
		return ((ListView) a.findViewById(R.id.skulist)).getChildCount();
	}

	static View row(Activity a, int i) {
		// getChildAt returns null beyond the laid-out rows; icon relies on that.
		return ((ListView) a.findViewById(R.id.skulist)).getChildAt(i);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Whether the news row shows a fetched icon. */
	static boolean icon(Activity a, int i) {
		View row = row(a, i);
		// Only a BitmapDrawable counts as a fetched icon, so a missing row or any other drawable
		// gives false.
		return row != null && ((ImageView) row.findViewById(R.id.notificationImg)).getDrawable() instanceof BitmapDrawable;
	}
}
