/*
 * A Cordova plugin that lets the web page measure, open, close and block the Android soft
 * keyboard. execute maps each action name to one public method. The window-flag methods post their
 * work to the UI thread, while the measuring and input-method calls run on the calling thread.
 * Because openKeyboard toggles, execute first asks isKeyBoardShowing, which compares the decor
 * view height with getOpenedAreaHeight.
 */
package cytatro.softkeyboard;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class EggSoftKeyBoard extends CordovaPlugin {
	public static String TAG = "LB";
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Only this action sends a result back, the height in pixels as an int; an unknown action
        // returns false, which Cordova reports as an invalid action.
        if (action.equals("getOpenedAreaHeight")) {
            callbackContext.success(this.getOpenedAreaHeight());
            return true;
        } else if (action.equals("disableSoftKeyBoard")) {
        	this.disableSoftKeyBoard();
            return true;
        } else if (action.equals("enableSoftKeyBoard")) {
        	this.enableSoftKeyBoard();
        	return true;
        } else if (action.equals("openKeyboard")) {
        	/**
        	 * ha nyitva van akkor nem csinál semmit
            */
        	if(!this.isKeyBoardShowing()){
        		this.openKeyboard();
        	}
            return true;
        } else if (action.equals("hideKeyboard")) {
        	this.hideKeyBoard();
            return true;
        }
        return false;
    }
    
    /**
     * Height of the part of the window that the keyboard leaves visible.
     */
    public int getOpenedAreaHeight(){
    	Rect visibleFrame = new Rect();
    	// The visible display frame leaves out areas covered by system windows such as an open
    	// keyboard, so its height shrinks when the keyboard appears.
    	this.cordova.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
    	return visibleFrame.height();
    }
    public void disableSoftKeyBoard(){
    	this.cordova.getActivity().runOnUiThread(new Runnable() {
    		public void run() {
    			// FLAG_ALT_FOCUSABLE_IM on a focusable window stops it from working with the input
    			// method, which keeps the soft keyboard away; enableSoftKeyBoard clears the same
    			// flag.
    			cordova.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    		}
    	});
    }
    public void enableSoftKeyBoard(){
    	this.cordova.getActivity().runOnUiThread(new Runnable() {
    		public void run() {
    			cordova.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    		}
    	});
    }
    public void openKeyboard(){
    	Log.d(TAG,"openKeyboard");
    	InputMethodManager inputManager = (InputMethodManager) this.cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	// This toggles rather than shows, so calling it while the keyboard is open would close it.
    	inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    public boolean isKeyBoardShowing(){
    	Log.d(TAG,"isKeyboardShowing");
    	// Example: decor height 800 and visible height 450 leave 350 hidden, above 200, so true; a
    	// visible height of 780 leaves 20 hidden and gives false.
    	View decorView = this.cordova.getActivity().getWindow().getDecorView();
    	// The window is resized above the keyboard, so an open keyboard hides more than a quarter of it.
    	return decorView.getHeight() - getOpenedAreaHeight() > decorView.getHeight() / 4;
    }
    public void hideKeyBoard(){
    	Log.d(TAG,"hideKeyboard");
    	InputMethodManager inputManager = (InputMethodManager) this.cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	inputManager.hideSoftInputFromWindow(this.cordova.getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }
    
}
