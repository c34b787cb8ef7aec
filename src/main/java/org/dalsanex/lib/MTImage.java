/*
 * Rebuilds embedded images from two static data arrays each, one pair for portrait and one for
 * landscape. Each getter copies part 1 and then part 2 into a new byte array and decodes the whole
 * buffer with BitmapFactory. The Drawable getters wrap the decoded Bitmap in a BitmapDrawable.
 * Nothing is cached, so every call repeats the copy and the decode.
 */
package org.dalsanex.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class MTImage {

	public static Bitmap getPortraitImage()
	{
		// Part 2 is copied starting at part 1's length; for example, parts of 3 and 2 elements
		// fill indices 0-2 and then 3-4.
		byte[] text = new byte[MTImagePortraitData1.data.length + MTImagePortraitData2.data.length];
		// The (byte) cast keeps only the low 8 bits; if an element is an int such as 200, it
		// becomes -56, which is the same bit pattern.
		for (int i=0; i<MTImagePortraitData1.data.length; i++) text[i] = (byte) MTImagePortraitData1.data[i];
		for (int i=0; i<MTImagePortraitData2.data.length; i++) text[MTImagePortraitData1.data.length + i] = (byte) MTImagePortraitData2.data[i];
		// decodeByteArray returns null when the bytes are not a decodable image, so callers must
		// allow for a null Bitmap.
		return BitmapFactory.decodeByteArray(text, 0, text.length);
	}
	
	public static Bitmap getLandscapeImage()
	{
		byte[] text = new byte[MTImageLandscapeData1.data.length + MTImageLandscapeData2.data.length];
		for (int i=0; i<MTImageLandscapeData1.data.length; i++) text[i] = (byte) MTImageLandscapeData1.data[i];
		for (int i=0; i<MTImageLandscapeData2.data.length; i++) text[MTImageLandscapeData1.data.length + i] = (byte) MTImageLandscapeData2.data[i];
		return BitmapFactory.decodeByteArray(text, 0, text.length);
	}
	
	public static Drawable getPortraitDrawable()
	{
		byte[] text = new byte[MTImagePortraitData1.data.length + MTImagePortraitData2.data.length];
		for (int i=0; i<MTImagePortraitData1.data.length; i++) text[i] = (byte) MTImagePortraitData1.data[i];
		for (int i=0; i<MTImagePortraitData2.data.length; i++) text[MTImagePortraitData1.data.length + i] = (byte) MTImagePortraitData2.data[i];
		Bitmap img = BitmapFactory.decodeByteArray(text, 0, text.length);
		// Uses the BitmapDrawable constructor that takes no Resources, so no density scaling from
		// resources is applied.
		return new BitmapDrawable(img);
	}
	
	public static Drawable getLandscapeDrawable()
	{
		byte[] text = new byte[MTImageLandscapeData1.data.length + MTImageLandscapeData2.data.length];
		for (int i=0; i<MTImageLandscapeData1.data.length; i++) text[i] = (byte) MTImageLandscapeData1.data[i];
		for (int i=0; i<MTImageLandscapeData2.data.length; i++) text[MTImageLandscapeData1.data.length + i] = (byte) MTImageLandscapeData2.data[i];
		Bitmap img = BitmapFactory.decodeByteArray(text, 0, text.length);
		return new BitmapDrawable(img);
	}
}
