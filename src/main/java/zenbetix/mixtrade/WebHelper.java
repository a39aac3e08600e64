/*
 * Builds the site's page addresses and wires every web view of the app: links are opened in a new
 * browser screen, page titles become the screen title, and the page's file requests go through the
 * camera permission to a chooser. The two pending page callbacks and the camera photo's path are
 * static fields shared by the chrome client that fills them, openCamera, and ResultHandler, which
 * empties them. Call order is onShowFileChooser or openFileChooser, then chooseFile, then
 * openCamera after the camera permission is held, then the activity's result for request 1 passed
 * to handle.
 */
package zenbetix.mixtrade;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.IOException;

/** The site's addresses and what the web views share: links, titles, uploads, the camera. */
public class WebHelper {
	/** The site's root; the host of SplashActivity's links in the manifest follows it. */
	private static final String BASE_URL = "https://www.example.com/";

	/**
	 * At most one page request is pending at a time; a new file request overwrites the callback
	 * kept from an earlier one.
	 */
	public static ValueCallback<Uri[]> filePathCallback;
	public static ValueCallback<Uri> uploadMessage;
	/**
	 * A file URI of the temp photo, answered to the page when the chooser's result carries no
	 * data.
	 */
	public static String cameraPhotoPath;

	/** Hands a file chooser's result (request 1) to the page that asked for a file; answers true when it did. */
	public static class ResultHandler {
		public boolean handle(int requestCode, int resultCode, Intent data) {
			// Results for other requests, or with no page waiting, are left to the caller.
			if (requestCode != 1 || (filePathCallback == null && uploadMessage == null)) {
				return false;
			}
			// A camera capture written to EXTRA_OUTPUT returns no data string, so the photo's path
			// stands in; a picked file's own URI wins.
			String chosen = data == null || data.getDataString() == null ? cameraPhotoPath : data.getDataString();
			// Cancelling, or having neither a file nor a photo path, answers null, which still
			// releases the page's pending request.
			Uri result = resultCode != Activity.RESULT_OK || chosen == null ? null : Uri.parse(chosen);
			if (filePathCallback != null) {
				filePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
			} else {
				uploadMessage.onReceiveValue(result);
			}
			// Both are cleared so that a later result for request 1 cannot answer a page twice.
			filePathCallback = null;
			uploadMessage = null;
			return true;
		}
	}

	private static final ResultHandler resultHandler = new ResultHandler();

	public static String getBaseUrl() {
		return BASE_URL;
	}

	public static String getHomeUrl() {
		return BASE_URL + "?app=1";
	}

	public static String getSearchUrl() {
		return BASE_URL + "search/?app=1";
	}

	public static String getCartUrl() {
		return BASE_URL + "cart/?app=1";
	}

	public static String getSubscriptionsUrl() {
		return BASE_URL + "subscriptions/?app=1";
	}

	public static String getMoreUrl() {
		return BASE_URL + "more/?app=1";
	}

	public static int getBrowserRequestCode() {
		return 100;
	}

	public static ResultHandler getResultHandler() {
		return resultHandler;
	}

	/**
	 * The activity argument and handle's boolean are both dropped.
	 */
	public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
		resultHandler.handle(requestCode, resultCode, data);
	}

	/** Keeps cookies, so that a sign-in holds across screens. */
	public static void init(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, CookieManager syncs by itself.
			CookieSyncManager.createInstance(activity).startSync();
		}
		CookieManager.getInstance().setAcceptCookie(true);
	}

	public static void openLink(Activity activity, String link) {
		Intent intent = new Intent(activity, BrowserActivity.class);
		intent.putExtra("url", link);
		activity.startActivityForResult(intent, getBrowserRequestCode());
	}

	public static void setupWebView(WebView webView, final Activity activity, final boolean isBrowser) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isBrowser && url.split("\\?")[0].equals(BASE_URL)) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("logged", "true");
					activity.setResult(Activity.RESULT_OK, returnIntent);
					activity.finish();
				} else {
					openLink(activity, url);
				}
				// True means the web view itself never loads a followed link.
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				activity.setTitle(title);
			}

			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
				filePathCallback = callback;
				chooseFile(activity);
				// True commits to calling the callback later, through ResultHandler.
				return true;
			}

			// Android before 5.0
			public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
				uploadMessage = callback;
				chooseFile(activity);
			}
		});
	}

	private static void chooseFile(Activity activity) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openCamera(activity);
		} else {
			// The answer arrives in the activity's onRequestPermissionsResult under 224, where the
			// tests show a grant opening the chooser and a denial showing a toast.
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 224);
		}
	}

	/** Offers a new photo from the camera or a file from the device, in one chooser (request 1). */
	public static void openCamera(Activity activity) {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.addCategory(Intent.CATEGORY_OPENABLE);
		pick.setType("*/*");
		Intent chooser = Intent.createChooser(pick, null);
		// Reset first, so that a failed temp file leaves no stale photo path for handle to answer.
		cameraPhotoPath = null;
		try {
			File photo = File.createTempFile("photo", ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes through a content URI whose authority has to match a FileProvider
			// declared for the app.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "zenbetix.mixtrade.fileprovider", photo));
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
			cameraPhotoPath = Uri.fromFile(photo).toString();
		} catch (IOException e) {
			// the device's files alone are offered
		}
		activity.startActivityForResult(chooser, 1);
	}
}
