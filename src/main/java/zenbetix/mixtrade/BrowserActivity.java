/*
 * Shows one page, named by the launching intent's "url" extra, in a web view set up by WebHelper,
 * and reports back to its caller through an activity result. The toolbar back button and the back
 * key just finish, while the cart button finishes with a "cart" extra. Incoming results go to
 * WebHelper first. A nested browser's "logged" or "cart" signal is passed up to the caller, and a
 * request code 1 result completes the pending web file chooser callback kept in WebHelper's static
 * fields. A null or empty page title also closes the activity.
 */
package zenbetix.mixtrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/** Activity that shows a single page in a web view with a back and a cart button. */
public class BrowserActivity extends AppCompatActivity {
	public WebView webView;
	/**
	 * Set to this in onCreate; the button handlers and result code use it, so they must not run
	 * before onCreate.
	 */
	private Activity activity;
	private Toolbar toolbar;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets Calligraphy apply its configured default font to views
		// inflated from this context.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/** When the user presses the back button, then we finish the activity */
	public void finishActivity() {
		finish();
	}

	/** When the user presses the cart button, we return to the caller and ask it to show the cart page */
	public void returnCartResult(){
		Intent returnIntent = new Intent();
		returnIntent.putExtra("cart", "true");
		// The "cart" extra is what MainActivity reacts to by selecting its cart tab. A parent
		// BrowserActivity forwards it unchanged.
		activity.setResult(Activity.RESULT_OK,returnIntent);
		activity.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		WebHelper.handleActivityResult(requestCode, resultCode, data, activity);
		// If WebHelper's result handler reports the result as handled, stop here.
		if (WebHelper.getResultHandler().handle(requestCode, resultCode, data)) {
			return;
		}

		// A nested BrowserActivity reports a login or a cart request. Both are re-sent with
		// RESULT_OK and this activity finishes, so the signal moves back one level at a time to
		// the first caller.
		if(requestCode == WebHelper.getBrowserRequestCode() && data != null) {
			if(data.getStringExtra("logged")!=null){
				Intent returnIntent = new Intent();
				returnIntent.putExtra("logged", "true");
				setResult(Activity.RESULT_OK,returnIntent);
				activity.finish();
			}
			if(data.getStringExtra("cart")!=null){
				Intent returnIntent = new Intent();
				returnIntent.putExtra("cart", "true");
				setResult(Activity.RESULT_OK,returnIntent);
				activity.finish();
			}
		} else {
			// Lollipop and later complete filePathCallback with an array of URIs, while older
			// versions complete uploadMessage with a single URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Uri[] results = null;
				//Check if response is positive
				if (resultCode == Activity.RESULT_OK) {
					if (requestCode == 1) {
						if (null == WebHelper.filePathCallback) {
							return;
						}
						// With no returned data the camera path saved in WebHelper is sent.
						// Otherwise the picked item's data string is sent.
						if (data == null) {
							//Capture Photo if no image available
							if (WebHelper.cameraPhotoPath != null) {
								results = new Uri[]{Uri.parse(WebHelper.cameraPhotoPath)};
							}
						} else {
							String dataString = data.getDataString();
							if (dataString != null) {
								results = new Uri[]{Uri.parse(dataString)};
							}
						}
					}
				}
				if (results != null) {
					WebHelper.filePathCallback.onReceiveValue(results);
				}
				// The shared callback is cleared after every result on this branch, so it receives
				// at most one value.
				WebHelper.filePathCallback = null;
			} else {
				if (requestCode == 1) {
					if (null == WebHelper.uploadMessage) return;
					// Null is passed when the user cancelled or no data came back.
					Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
					WebHelper.uploadMessage.onReceiveValue(result);
					WebHelper.uploadMessage = null;
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		finishActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// restore saved state if present:
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_browser);

		activity = this;

		// init custom font:
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build());

		// The top_bar1 layout is added to the toolbar first, so the back and cart buttons can then
		// be found inside it.
		toolbar = findViewById(R.id.toolbar);

		View view = getLayoutInflater().inflate(R.layout.top_bar1, null);

		toolbar.addView(view);

		toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		toolbar.findViewById(R.id.cart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnCartResult();
			}
		});

		//Here we get value from the intent
		Intent intent = getIntent();
		String link = intent.getStringExtra("url");


		// init webview:
		webView = findViewById(R.id.webView);
		WebHelper.setupWebView(webView, activity, true);
		webView.loadUrl(link);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// 224 is the permission request that comes before opening the camera. Any other
			// request code is ignored.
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

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);

		// The title is still applied, and then a null or empty title closes the activity.
		if(title == null || title.equals("")) {
			finish();
		}
	}
}
