/*
 * Converts the intent's data URI into a "link" extra for MainActivity, and finishes itself on
 * every path.
 */
package zenbetix.mixtrade;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** Splash screen that forwards the opened link, if any, to the main activity. */
public class SplashActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Zero animation resources turn off the transition animation.
		overridePendingTransition(0, 0);
		Uri data = getIntent().getData();

		if (data != null) {
			System.out.println("path: " + data.getPath());

			// The test runs on the whole URI string, and the "url" query parameter is passed as it
			// is.
			if (data.toString().contains("?url=")) {
				Intent intent = new Intent(this, MainActivity.class);
				String url = data.getQueryParameter("url");
				intent.putExtra("link", url);

				startActivity(intent);
			} else if (data.getPath() == null || data.getPath().equals("") || data.getPath().equals("/")) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("link", "");

				startActivity(intent);
			} else {
				String path = data.getEncodedQuery() == null ? data.getPath() : data.getPath() + "?" + data.getEncodedQuery();

				// Example: path "/shop/item" with no query becomes base + "/shop/item/?app=1",
				// while "/p?x=1" becomes base + "/p?x=1&app=1".
				String newUrl = (!path.contains("?")) ? WebHelper.getBaseUrl() + path + "/?app=1" : WebHelper.getBaseUrl() + path + "&app=1";

				// This collapses doubled slashes that do not follow a colon, so the scheme's "://"
				// is kept.
				newUrl = newUrl.replaceAll("(?<!:)//", "/");

				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("link", newUrl);

				startActivity(intent);
			}

		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("link", "");

			startActivity(intent);
		}

		finish();
	}
}
