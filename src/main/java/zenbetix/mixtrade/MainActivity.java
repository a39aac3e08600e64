/*
 * Hosts the app's main web view under a bottom navigation bar whose five items each load a URL
 * from WebHelper. On creation it initialises WebHelper, sets up the web view, loads the base URL,
 * and then hands any "link" extra to WebHelper.openLink. Results from browser activities return
 * through onActivityResult: a "logged" extra reloads the page, and a "cart" extra selects the cart
 * tab, which through the navigation listener loads the cart URL. Leaving requires two back presses
 * within two seconds.
 */
package zenbetix.mixtrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import java.lang.reflect.Field;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/** The main activity for the app. */
public class MainActivity extends AppCompatActivity {
	/**
	 * Static, and overwritten with WebHelper.getBaseUrl() in every onCreate.
	 */
	private static String startUrl;
	/**
	 * True for 2000 ms after a first back press.
	 */
	private boolean exitPending = false;
	public WebView webView;
	private Activity activity;
	private BottomNavigationView bottomNavigation;
	/**
	 * Returning true marks the tapped item as selected. An unknown item id returns false, so the
	 * selection stays unchanged.
	 */
	private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

		@Override
		public boolean onNavigationItemSelected(MenuItem item) {
			switch (item.getItemId()) {
				case R.id.navigation_home:
					webView.loadUrl(WebHelper.getHomeUrl());
					return true;
				case R.id.navigation_search:
					webView.loadUrl(WebHelper.getSearchUrl());
					return true;
				case R.id.navigation_cart:
					webView.loadUrl(WebHelper.getCartUrl());
					return true;
				case R.id.navigation_subscriptions:
					webView.loadUrl(WebHelper.getSubscriptionsUrl());
					 return true;
				case R.id.navigation_more:
					webView.loadUrl(WebHelper.getMoreUrl());
					 return true;
			}
			return false;
		}
	};

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to WebHelper first. Unlike BrowserActivity, nothing here stops
		// processing when WebHelper handles it.
		WebHelper.handleActivityResult(requestCode, resultCode, data, activity);

		if(requestCode == WebHelper.getBrowserRequestCode() && data != null) {
			if(data.getStringExtra("logged")!=null){
				webView.reload();
			}
			// Both checks are independent, so one result carrying both extras reloads the page and
			// also switches to the cart tab.
			if(data.getStringExtra("cart")!=null){
				bottomNavigation.setSelectedItemId(R.id.navigation_cart);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Example: the first press sets the flag and shows a toast. A second press within 2000 ms
		// reaches super.onBackPressed and exits. After 2000 ms the posted runnable clears the
		// flag, and the next press starts over.
		if(exitPending) {
			super.onBackPressed();
		} else {
			exitPending = true;
			Toast.makeText(this, "לחץ פעם נוספת על חזור ליציאה", Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					exitPending = false;
				}
			}, 2000);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// restore saved state if present:
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.activity_main);

		// This must run before loadUrl below, which uses startUrl.
		startUrl = WebHelper.getBaseUrl();
		
		activity = this;

		// init custom font:
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
			.setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
			.setFontAttrId(R.attr.fontPath)
			.build());

		// disabling animation of bottom navigation view:

		bottomNavigation = findViewById(R.id.navigation);
		bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
		// Runs after the listener is set. The helper changes only how the items are drawn.
		ShiftModeHelper.disableShiftMode(bottomNavigation);
				
		// WebHelper gets this activity before the web view is set up and before openLink can use
		// it.
		WebHelper.init(activity);
				
		// init webview:
		Intent intent = activity.getIntent();

		webView = findViewById(R.id.webView);
		WebHelper.setupWebView(webView, activity, false);
		// The base page always loads first, and a deep link is opened after it.
		webView.loadUrl(startUrl);

		String link = intent.getStringExtra("link");
		// SplashActivity passes "" when there is no deep link, so both null and empty skip
		// openLink.
		if(link!=null && !link.equals("")) {
			WebHelper.openLink(activity, link);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Same camera permission handling as BrowserActivity: open the camera on grant,
			// otherwise show a short toast.
			case 224: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					WebHelper.openCamera(activity);
				} else {
					Toast.makeText(activity, "לא ניתן להשתמש במצלמה", Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	}

	/**
	 * Forces bottom navigation labels to always show and switches off the shifting layout.
	 */
	public static class ShiftModeHelper {

		@SuppressLint("RestrictedApi")
		public static void disableShiftMode(BottomNavigationView view) {
			// This assumes the navigation view's first child is its menu view; the cast fails
			// otherwise.
			BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
			menuView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
			try {
				// The private mShiftingMode field is changed through reflection. If it is missing
				// or inaccessible, the error is logged and the label mode set above still applies.
				Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
				shiftingMode.setAccessible(true);
				shiftingMode.setBoolean(menuView, false);
				shiftingMode.setAccessible(false);
				for (int i = 0; i < menuView.getChildCount(); i++) {
					BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
					// set once again checked value, so view will be updated

					//noinspection RestrictedApi
					item.setChecked(item.getItemData().isChecked());
				}
			} catch (NoSuchFieldException e) {
				Log.e("BottomNav", "Unable to get shift mode field", e);
			} catch (IllegalAccessException e) {
				Log.e("BottomNav", "Unable to change value of shift mode", e);
			}
		}
	}
}
