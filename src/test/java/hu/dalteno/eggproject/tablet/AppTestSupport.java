package hu.dalteno.eggproject.tablet;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import hu.dalteno.eggproject.tablet.vevoi.VevoiTablet;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts VevoiTablet the way Android does and calls its plugins the way Cordova's bridge does:
 * through the running activity's own plugin manager.
 */
public abstract class AppTestSupport {

	protected VevoiTablet activity;
	protected CordovaWebView webView;

	protected VevoiTablet startApp() {
		activity = Robolectric.buildActivity(VevoiTablet.class).setup().get();
		webView = ((SystemWebView) activity.findViewById(100)).getCordovaWebView();
		return activity;
	}

	protected void setPreference(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(key, value).commit();
	}

	protected String getPreference(String key) {
		return PreferenceManager.getDefaultSharedPreferences(activity).getString(key, "");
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
		private final CountDownLatch answered = new CountDownLatch(1);

		Call(CordovaWebView webView) {
			super("test", webView);
		}

		@Override
		public void sendPluginResult(PluginResult pluginResult) {
			result = pluginResult;
			answered.countDown();
		}

		/** Waits for the answer of an action that answers from another thread. */
		public Call await() throws InterruptedException {
			for (int i = 0; i < 200 && !answered.await(100, TimeUnit.MILLISECONDS); i++) {
				ShadowLooper.idleMainLooper();
			}
			assertTrue("no answer", isAnswered());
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
