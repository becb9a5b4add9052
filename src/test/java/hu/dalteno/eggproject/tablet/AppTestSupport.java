package hu.dalteno.eggproject.tablet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.fenvilia.LBBixolonPrinter;

import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.MobileCoreServer;

/**
 * Starts VevoiTablet the way Android does and calls its plugins the way Cordova's bridge does:
 * through the running activity's own plugin manager.
 */
public abstract class AppTestSupport {

	protected VevoiTablet activity;
	protected CordovaWebView webView;
	protected MobileCoreServer server;
	protected static final File DATA = new File("stubs/mobilecore");

	/** Starts the server stand-in on a free loopback port and points the app at it. */
	protected MobileCoreServer startServer() throws IOException {
		return startServer(new MobileCoreServer(0, DATA));
	}

	protected MobileCoreServer startServer(MobileCoreServer server) {
		this.server = server;
		server.start();
		VevoiTablet.APP_URL_DOMAIN = server.getDomain();
		VevoiTablet.APP_URL = server.getAppUrl();
		return server;
	}

	/** Starts the app with a server that holds each request of the given type until released. */
	protected void startHeldApp(final String heldRequestType, final CountDownLatch held, final CountDownLatch release) throws IOException {
		startServer(new MobileCoreServer(0, DATA) {
			@Override
			protected String answer(String requestType, Map<String, String> params) throws IOException {
				if (heldRequestType.equals(requestType)) {
					held.countDown();
					try {
						release.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
				}
				return super.answer(requestType, params);
			}
		});
		startApp();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the app with the server stand-in and signs in user 11 of company 1. */
	protected void startSignedIn() throws Exception {
		startServer();
		startApp();
		assertTrue(exec("GPSBackgroundServiceCordovaPlugin", "setCurrentUser", "11", "1").ok());
	}

	protected VevoiTablet startApp() {
		activity = Robolectric.buildActivity(VevoiTablet.class).setup().get();
		webView = ((SystemWebView) activity.findViewById(100)).getCordovaWebView();
		// The launch page "loads", so Cordova's load timeout does not report an error later.
		WebView view = (WebView) webView.getView();
		shadowOf(view).getWebViewClient().onPageStarted(view, webView.getUrl(), null);
		shadowOf(view).getWebViewClient().onPageFinished(view, webView.getUrl());
		return activity;
	}

	protected void setPreference(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(key, value).commit();
	}

	protected String getPreference(String key) {
		return PreferenceManager.getDefaultSharedPreferences(activity).getString(key, "");
	}

	/** Waits, running the main looper, until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", condition.call());
	}

	/** Pairs a Bluetooth printer with the adapter, which is on, and forgets the printer singleton. */
	protected static void pairPrinter() throws Exception {
		Field instance = LBBixolonPrinter.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = adapter.getRemoteDevice("00:19:01:2A:3B:4C");
		shadowOf(printer).setName("SPP-R200");
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
	}

	/** Presses a button of the dialog on screen and lets its handler run. */
	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static AlertDialog latestDialog() {
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Runs one plugin action and returns its callback, answered or not. */
	protected Call exec(String plugin, String action, Object... args) throws JSONException {
		Call call = new Call(webView);
		call.returned = webView.getPluginManager().getPlugin(plugin).execute(action, new JSONArray(args), call);
		return call;
	}

	public static class Call extends CallbackContext {
		public boolean returned;
		private volatile PluginResult result;

		Call(CordovaWebView webView) {
			super("test", webView);
		}

		@Override
		public void sendPluginResult(PluginResult pluginResult) {
			result = pluginResult;
		}

		/** Waits for the answer of an action that answers from another thread. */
		public Call await() throws Exception {
			waitUntil(this::isAnswered);
			return this;
		}

		public boolean isAnswered() {
			return result != null;
		}

		public boolean ok() {
			return result.getStatus() == PluginResult.Status.OK.ordinal();
		}

		public String text() {
			return result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
		}

		public JSONObject json() throws JSONException {
			return new JSONObject(result.getMessage());
		}

		public JSONArray array() throws JSONException {
			return new JSONArray(result.getMessage());
		}
	}
}
