package zenbetix.mixtrade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private static String forwarded(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
		Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class, intent).setup().get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("link");
	}

	@Test
	public void forwardsEachKindOfLinkToMainActivity() {
		assertEquals("", forwarded(null));
		assertEquals("", forwarded("https://www.example.com/"));
		assertEquals("https:/www.example.com/item/5/?app=1", forwarded("https://www.example.com/item/5"));
		assertEquals("https://www.example.com/item/5", forwarded("https://www.example.com/?url=https://www.example.com/item/5"));
	}
}
