/*
 * Stand-in for the PDF renderer library's PDFPage: it knows the page size, and getImage (used
 * below API 21 only) gives a blank white bitmap of the asked size.
 */
package com.sun.pdfview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

public class PDFPage {

	private final float width;
	private final float height;

	PDFPage(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public Bitmap getImage(int width, int height, RectF clip, boolean drawbg, boolean wait) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		return bitmap;
	}
}
