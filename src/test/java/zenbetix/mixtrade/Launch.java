/*
 * Drives the app's first screens the way a launch would: a link given as the link system property
 * becomes a VIEW intent, otherwise a MAIN intent is used. SplashActivity's next started intent
 * builds MainActivity, and MainActivity's next started intent, if there is one, builds
 * BrowserActivity. The URLs their web views last loaded are printed.
 */
package zenbetix.mixtrade;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as its launcher would, with -Dlink as the opened link, and prints what its screens load. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		String link = System.getProperty("link", "");
		Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		System.out.println("main screen: " + shadowOf(main.webView).getLastLoadedUrl());
		// Null unless the main screen opened a link in the browser screen, as it does for a
		// forwarded item link.
		Intent browser = shadowOf(main).getNextStartedActivity();
		if (browser != null) {
			WebView page = Robolectric.buildActivity(BrowserActivity.class, browser).setup().get().webView;
			System.out.println("browser screen: " + shadowOf(page).getLastLoadedUrl());
		}
	}
}
