package zenbetix.mixtrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
	private static BrowserActivity browser() {
		return Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra("url", "https://www.example.com/item/5")).setup().get();
	}

	@Test
	public void loadsItsUrlInItsFontAndBackButtonsCloseIt() {
		BrowserActivity browser = browser();
		assertEquals("https://www.example.com/item/5", shadowOf(browser.webView).getLastLoadedUrl());
		TextView back = browser.findViewById(R.id.back);
		assertNotEquals(Typeface.DEFAULT, back.getTypeface());
		back.performClick();
		assertTrue(browser.isFinishing());
		browser = browser();
		browser.onBackPressed();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void emptyTitleClosesIt() {
		BrowserActivity browser = browser();
		shadowOf(browser.webView).getWebChromeClient().onReceivedTitle(browser.webView, "Item");
		assertFalse(browser.isFinishing());
		shadowOf(browser.webView).getWebChromeClient().onReceivedTitle(browser.webView, "");
		assertTrue(browser.isFinishing());
	}

	@Test
	public void followedLinkOpensBrowserWhoseResultsPassThrough() {
		for (String extra : new String[]{"logged", "cart"}) {
			BrowserActivity browser = browser();
			assertTrue(shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView, "https://www.example.com/item/7"));
			ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
			assertEquals("https://www.example.com/item/7", started.intent.getStringExtra("url"));
			assertEquals(WebHelper.getBrowserRequestCode(), started.requestCode);
			shadowOf(browser).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(extra, "true"));
			assertTrue(browser.isFinishing());
			assertEquals("true", shadowOf(browser).getResultIntent().getStringExtra(extra));
		}
	}

	@Test
	public void homePageReturnsLogged() {
		BrowserActivity browser = browser();
		shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView, WebHelper.getHomeUrl());
		assertNull(shadowOf(browser).getNextStartedActivity());
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		assertEquals("true", shadowOf(browser).getResultIntent().getStringExtra("logged"));
		assertTrue(browser.isFinishing());
	}
}
