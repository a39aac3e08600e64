package zenbetix.mixtrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.webkit.ValueCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static MainActivity main(String link) {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("link", link)).setup().get();
	}

	static String loaded(MainActivity main) {
		return shadowOf(main.webView).getLastLoadedUrl();
	}

	@Test
	public void eachTabLoadsItsPage() {
		MainActivity main = main("");
		assertEquals(WebHelper.getBaseUrl(), loaded(main));
		BottomNavigationView navigation = main.findViewById(R.id.navigation);
		int[] tabs = {R.id.navigation_search, R.id.navigation_cart, R.id.navigation_subscriptions, R.id.navigation_more, R.id.navigation_home};
		String[] pages = {WebHelper.getSearchUrl(), WebHelper.getCartUrl(), WebHelper.getSubscriptionsUrl(), WebHelper.getMoreUrl(), WebHelper.getHomeUrl()};
		for (int tab = 0; tab < tabs.length; tab++) {
			navigation.setSelectedItemId(tabs[tab]);
			assertEquals(pages[tab], loaded(main));
		}
	}

	@Test
	public void forwardedLinkOpensBrowserWhoseResultsReachMain() {
		MainActivity main = main("https://www.example.com/item/5");
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BrowserActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("https://www.example.com/item/5", started.intent.getStringExtra("url"));
		assertEquals(WebHelper.getBrowserRequestCode(), started.requestCode);

		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started.intent).setup().get();
		browser.findViewById(R.id.cart).performClick();
		assertTrue(browser.isFinishing());
		shadowOf(main).receiveResult(started.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		assertEquals(R.id.navigation_cart, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
		assertEquals(WebHelper.getCartUrl(), loaded(main));

		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("logged", "true"));
		assertEquals(1, shadowOf(main.webView).getReloadInvocations());
	}

	@Test
	public void fileRequestAsksForCameraThenHandsChosenFileToPage() {
		MainActivity main = main("");
		Uri[][] received = new Uri[1][];
		ValueCallback<Uri[]> callback = value -> received[0] = value;
		shadowOf(main.webView).getWebChromeClient().onShowFileChooser(main.webView, callback, null);
		assertEquals(224, shadowOf(main).getLastRequestedPermission().requestCode);
		main.onRequestPermissionsResult(224, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("לא ניתן להשתמש במצלמה", ShadowToast.getTextOfLatestToast());

		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		main.onRequestPermissionsResult(224, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
		ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		while (!Intent.ACTION_CHOOSER.equals(chooser.intent.getAction())) {
			chooser = shadowOf(main).getNextStartedActivityForResult();
		}
		assertEquals(1, chooser.requestCode);
		Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals("content", ((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getScheme());
		Uri file = Uri.parse("content://files/1");
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[]{file}, received[0]);

		shadowOf(main.webView).getWebChromeClient().onShowFileChooser(main.webView, callback, null);
		chooser = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertArrayEquals(new Uri[]{Uri.parse(WebHelper.cameraPhotoPath)}, received[0]);
		assertEquals("file", received[0][0].getScheme());
	}

	@Test
	public void firstBackWarnsSecondExits() {
		MainActivity main = main("");
		main.onBackPressed();
		assertEquals("לחץ פעם נוספת על חזור ליציאה", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
