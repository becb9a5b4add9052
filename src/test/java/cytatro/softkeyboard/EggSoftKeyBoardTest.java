/*
 * Drives the EggSoftKeyBoard plugin through the running activity's plugin manager and checks its
 * effects on the shadowed input method manager, the window flags and the visible display frame.
 */
package cytatro.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import hu.dalteno.eggproject.tablet.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EggSoftKeyBoardTest extends AppTestSupport {

	static final String PLUGIN = "EggSoftKeyBoard";

	/**
	 * Masks out every other window flag so the comparisons below only see FLAG_ALT_FOCUSABLE_IM.
	 */
	private int windowFlags() {
		return activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
	}

	@Test
	public void keyboardActionsOpenHideBlockAndMeasure() throws Exception {
		startApp();
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		assertTrue(exec(PLUGIN, "openKeyboard").returned);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		exec(PLUGIN, "hideKeyboard");
		assertFalse(shadowOf(keyboard).isSoftInputVisible());

		exec(PLUGIN, "disableSoftKeyBoard");
		// Runs the queued main-looper work so the plugin's flag change is applied before the flags
		// are read.
		ShadowLooper.idleMainLooper();
		assertEquals(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, windowFlags());
		exec(PLUGIN, "enableSoftKeyBoard");
		ShadowLooper.idleMainLooper();
		assertEquals(0, windowFlags());

		Rect visible = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
		// The plugin must answer the decor view's visible frame height as a string; the next check
		// keeps a zero height from passing trivially.
		assertEquals(String.valueOf(visible.height()), exec(PLUGIN, "getOpenedAreaHeight").text());
		assertTrue(visible.height() > 0);
	}

	@Test
	public void anUnknownActionIsRefused() throws Exception {
		startApp();

		// An action the plugin does not know makes execute return false.
		assertFalse(exec(PLUGIN, "closeKeyboard").returned);
	}
}
