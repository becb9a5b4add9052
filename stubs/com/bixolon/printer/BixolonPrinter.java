/*
 * Stand-in for the Bixolon Bluetooth receipt printer SDK (a device that is not here). It answers
 * through the Handler with the message codes that LBBixolonPrinter reads, and appends what it is
 * asked to print to <files dir>/bixolon_printer.txt, so that a print can be checked.
 */
package com.bixolon.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Set;

public class BixolonPrinter {

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_BLUETOOTH_DEVICE_SET = 7;
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final String OUTPUT_FILE = "bixolon_printer.txt";

	public static boolean D = false;

	private final Context context;
	private final Handler handler;
	private int singleByteFont;

	public BixolonPrinter(Context context, Handler handler, Looper looper) {
		this.context = context;
		this.handler = handler;
	}

	/** Answers MESSAGE_BLUETOOTH_DEVICE_SET with the bonded devices, or null when there is none. */
	public void findBluetoothPrinters() {
		Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		handler.obtainMessage(MESSAGE_BLUETOOTH_DEVICE_SET, bondedDevices.isEmpty() ? null : bondedDevices).sendToTarget();
	}

	/** Connects to the bonded device with this address; any other address ends in STATE_NONE. */
	public void connect(String address) {
		handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTING, -1).sendToTarget();
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			if (device.getAddress().equals(address)) {
				Message nameMessage = handler.obtainMessage(MESSAGE_DEVICE_NAME);
				Bundle data = new Bundle();
				data.putString("device_name", device.getName());
				nameMessage.setData(data);
				nameMessage.sendToTarget();
				handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTED, -1).sendToTarget();
				return;
			}
		}
		handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_NONE, -1).sendToTarget();
	}

	public void disconnect() {
	}

	public void setSingleByteFont(int font) {
		singleByteFont = font;
	}

	public void printText(String text, int alignment, int attribute, int size, boolean getResponse) {
		append("TEXT font=" + singleByteFont + "\n" + text + "\n");
	}

	public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean dither, boolean compress, boolean getResponse) {
		append("BITMAP " + bitmap.getWidth() + "x" + bitmap.getHeight() + "\n");
	}

	private void append(String line) {
		try {
			FileWriter writer = new FileWriter(new File(context.getFilesDir(), OUTPUT_FILE), true);
			writer.write(line);
			writer.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
