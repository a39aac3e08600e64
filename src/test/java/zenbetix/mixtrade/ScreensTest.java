/*
 * Runs the app's screens under Robolectric: SplashActivity's forwarding of links, MainActivity's
 * tabs, back key and result handling, and BrowserActivity's links, back buttons and results.
 * Screens are started with crafted intents, and results are passed back by hand through
 * receiveResult. Web view clients are reached through shadows, so page events are called directly
 * rather than loaded.
 */
package zenbetix.mixtrade;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.webkit.ValueCallback;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private static final String ITEM = "https://www.example.com/item/5";
	private static final String[] CAMERA = {Manifest.permission.CAMERA};

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static MainActivity main(String link) {
		return start(MainActivity.class, new Intent().putExtra("link", link));
	}

	private static BrowserActivity browser() {
		return start(BrowserActivity.class, new Intent().putExtra("url", ITEM));
	}

	/**
	 * Asserts that the splash always starts MainActivity, and returns the link it forwarded there.
	 */
	private static String forwarded(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
		Intent next = shadowOf(start(SplashActivity.class, intent)).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("link");
	}

	@Test
	public void splashForwardsEachKindOfLink() {
		// A missing link and the site's root both forward an empty link.
		assertEquals("", forwarded(null));
		assertEquals("", forwarded("https://www.example.com/"));
		// A bare item link gains "/?app=1", one with a query gains "&app=1", and a link given in
		// the url parameter is forwarded as it is.
		assertEquals(ITEM + "/?app=1", forwarded(ITEM));
		assertEquals(ITEM + "?c=1&app=1", forwarded(ITEM + "?c=1"));
		assertEquals(ITEM, forwarded("https://www.example.com/?url=" + ITEM));
	}

	@Test
	public void eachTabLoadsItsPage() {
		MainActivity main = main("");
		// An empty link loads the bare root, not getHomeUrl.
		assertEquals(WebHelper.getBaseUrl(), shadowOf(main.webView).getLastLoadedUrl());
		BottomNavigationView navigation = main.findViewById(R.id.navigation);
		// Home comes last, so that its load follows a different page and can be seen.
		int[] tabs = {R.id.navigation_search, R.id.navigation_cart, R.id.navigation_subscriptions, R.id.navigation_more, R.id.navigation_home};
		String[] pages = {WebHelper.getSearchUrl(), WebHelper.getCartUrl(), WebHelper.getSubscriptionsUrl(), WebHelper.getMoreUrl(), WebHelper.getHomeUrl()};
		for (int tab = 0; tab < tabs.length; tab++) {
			navigation.setSelectedItemId(tabs[tab]);
			assertEquals(pages[tab], shadowOf(main.webView).getLastLoadedUrl());
		}
	}

	@Test
	public void forwardedLinkOpensBrowserWhoseResultsReachMain() {
		MainActivity main = main(ITEM);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BrowserActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(ITEM, started.intent.getStringExtra("url"));
		assertEquals(WebHelper.getBrowserRequestCode(), started.requestCode);
		BrowserActivity browser = start(BrowserActivity.class, started.intent);
		assertEquals(ITEM, shadowOf(browser.webView).getLastLoadedUrl());
		// The cart button closes the browser; its result, passed back to main, selects the cart
		// tab and loads the cart page.
		browser.findViewById(R.id.cart).performClick();
		assertTrue(browser.isFinishing());
		shadowOf(main).receiveResult(started.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		assertEquals(R.id.navigation_cart, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
		assertEquals(WebHelper.getCartUrl(), shadowOf(main.webView).getLastLoadedUrl());
		// A "logged" result reloads main's page exactly once.
		shadowOf(main).receiveResult(started.intent, RESULT_OK, new Intent().putExtra("logged", "true"));
		assertEquals(1, shadowOf(main.webView).getReloadInvocations());
	}

	@Test
	public void browserHasTheFontAndItsBackButtonsAndEmptyTitleCloseIt() {
		BrowserActivity browser = browser();
		TextView back = browser.findViewById(R.id.back);
		// Same object, because the font loader is expected to return one cached Typeface for the
		// asset.
		assertSame(TypefaceUtils.load(browser.getAssets(), "fonts/OpenSansHebrew-Regular.ttf"), back.getTypeface());
		back.performClick();
		assertTrue(browser.isFinishing());
		browser = browser();
		browser.onBackPressed();
		assertTrue(browser.isFinishing());
		browser = browser();
		shadowOf(browser.webView).getWebChromeClient().onReceivedTitle(browser.webView, "Item");
		assertFalse(browser.isFinishing());
		// An empty title closes the browser, while a real title leaves it open.
		shadowOf(browser.webView).getWebChromeClient().onReceivedTitle(browser.webView, "");
		assertTrue(browser.isFinishing());
	}

	@Test
	public void followedLinkOpensBrowserWhoseResultsPassThrough() {
		for (String extra : new String[]{"logged", "cart"}) {
			BrowserActivity browser = browser();
			// A followed link opens a new browser, and its result, whether "logged" or "cart", is
			// passed on as this browser finishes.
			assertTrue(shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView, ITEM));
			Intent started = shadowOf(browser).getNextStartedActivity();
			assertEquals(ITEM, started.getStringExtra("url"));
			shadowOf(browser).receiveResult(started, RESULT_OK, new Intent().putExtra(extra, "true"));
			assertTrue(browser.isFinishing());
			assertEquals("true", shadowOf(browser).getResultIntent().getStringExtra(extra));
		}
	}

	@Test
	public void homePageInBrowserReturnsLogged() {
		BrowserActivity browser = browser();
		// The home URL matches the root once its query is cut, so the browser finishes instead of
		// opening another screen.
		shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView, WebHelper.getHomeUrl());
		assertNull(shadowOf(browser).getNextStartedActivity());
		assertEquals("true", shadowOf(browser).getResultIntent().getStringExtra("logged"));
		assertTrue(browser.isFinishing());
	}

	@Test
	public void fileRequestAsksForCameraThenHandsChosenFileToPage() {
		MainActivity main = main("");
		// A one-slot array, because the lambda can only write into a captured final reference.
		Uri[][] received = new Uri[1][];
		ValueCallback<Uri[]> page = value -> received[0] = value;
		shadowOf(main.webView).getWebChromeClient().onShowFileChooser(main.webView, page, null);
		// Robolectric records the permission request as a started activity for result, under code
		// 224.
		assertEquals(224, shadowOf(main).getNextStartedActivityForResult().requestCode);
		// A result of -1 is a denial, so no chooser opens and a toast is shown.
		main.onRequestPermissionsResult(224, CAMERA, new int[]{-1});
		assertEquals("לא ניתן להשתמש במצלמה", ShadowToast.getTextOfLatestToast());

		shadowOf(main.getApplication()).grantPermissions(CAMERA);
		main.onRequestPermissionsResult(224, CAMERA, new int[]{0});
		IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, chooser.requestCode);
		Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		// The camera is offered a FileProvider content URI, not a file URI.
		assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
		Uri file = Uri.parse("content://files/1");
		shadowOf(main).receiveResult(chooser.intent, RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[]{file}, received[0]);

		shadowOf(main.webView).getWebChromeClient().onShowFileChooser(main.webView, page, null);
		// With no data, the page receives the photo's file URI.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), RESULT_OK, null);
		assertEquals(Uri.parse(WebHelper.cameraPhotoPath), received[0][0]);
		assertEquals("file", received[0][0].getScheme());
		shadowOf(main.webView).getWebChromeClient().onShowFileChooser(main.webView, page, null);
		// A cancelled chooser still answers the page, with null.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), RESULT_CANCELED, null);
		assertNull(received[0]);
	}

	@Test
	public void mainFirstBackWarnsSecondExits() {
		MainActivity main = main("");
		main.onBackPressed();
		assertEquals("לחץ פעם נוספת על חזור ליציאה", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
