/*
 * Draws a string as white anti-aliased text into an alpha-only bitmap cropped to the text's
 * measured bounds, then hands the bitmap and the bound size to native code.
 */
package com.norlania.textutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class TextUtils {
	public static final String TAG = "TextUtils";
	private static native void OnRederFinished(Bitmap bmp, int width, int height);
	
    public static void RenderText(String text, String typeFace, int txtSize) {
    	Paint p = new Paint();        
    	p.setAntiAlias(true);
    	p.setColor(Color.WHITE);
    	p.setTextSize(txtSize);
    	p.setTypeface(Typeface.create(typeFace, Typeface.NORMAL));
    	Rect bounds = new Rect();    	
    	p.getTextBounds(text, 0, text.length(), bounds);
    	// Each side is at least 2 pixels, so empty text still yields a valid bitmap; the width and
    	// height passed on can then be smaller than the bitmap itself.
    	Bitmap textBitmap = Bitmap.createBitmap(Math.max(bounds.width(), 2),
    			Math.max(bounds.height(), 2), Bitmap.Config.ALPHA_8);
    	Canvas drawCanvas =  new Canvas(textBitmap);
    	// Offsetting by the negated bound origin moves the glyphs' top-left corner to the bitmap
    	// corner; for example a bound top of -30 puts the baseline at y 30.
    	drawCanvas.drawText(text, -bounds.left, -bounds.top, p);
    	
    	OnRederFinished(textBitmap, bounds.width(), bounds.height());
    }
}
