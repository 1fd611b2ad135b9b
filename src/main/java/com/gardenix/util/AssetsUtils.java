/*
 * Reads text and drawables from the app's assets. Drawables are sized by the ratio of the device
 * density to a design density, which defaults to xhdpi. drawableToBitmap turns a drawable with
 * bounds into a bitmap.
 */
package com.gardenix.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtils {
	/**
	 * Density values in dots per inch, passed as the design density that the device density is
	 * divided by.
	 */
	public static final float mdpi = 160;
	public static final float hdpi = 240;
	public static final float xhdpi = 320;
	public static final float xxhdpi = 480;
	
	public static String readStringFromAssets(Context context, String fileName) {
		String s = "";
		AssetManager am = context.getAssets();
		InputStream is;
		try {
			is = am.open(fileName);
			if (is != null) {
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String line = br.readLine();
				StringBuffer sb = new StringBuffer();
				while (null != line) {
					// Every line, including the last, gets "\r\n" appended, so any original line
					// endings become CRLF.
					sb.append(line).append("\r\n");
					line = br.readLine();
				}
				br.close();
				s = sb.toString();
				s = new String(s.getBytes(), "utf-8");
				// strip a leading byte order mark
				if(s.startsWith(Character.toString((char)65279))) 
			        s = s.substring(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns "" when the asset cannot be opened or read.
		return s;
	}
	
	public static Drawable readDrawableFromAssets(Context context, String fileName){
		return readDrawableFromAssets(context, fileName, xhdpi);
	}
	
	public static Drawable readDrawableFromAssets(Context context, String fileName, float appDpi){
		DeviceUtils du = new DeviceUtils(context);
		int localDevice = du.getScreenDensityDpi();
		// localDevice is an int divided by a float, so the ratio keeps fractions: a 480 dpi device
		// with appDpi 320 gives s = 1.5.
		float s = localDevice / appDpi;
		Drawable drable = null;
		AssetManager am = context.getAssets();
		InputStream is;
		try {
			is = am.open(fileName);
			drable = Drawable.createFromStream(is, null);
			// Each bound is the intrinsic size passed through dp2xp, multiplied by s and truncated
			// to int.
			drable.setBounds(0, 0,
					(int) (du.dp2xp(drable.getIntrinsicWidth()) * s),
					(int) (du.dp2xp(drable.getIntrinsicHeight()) * s));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drable;
	}
	
	/** 
     * 将drawable按其bounds绘制为bitmap 
     * 
     * @param drawable 
     * @return 
     */  
    public static Bitmap drawableToBitmap(Drawable drawable){  
        //创建对应的bitmap  
        Bitmap bitmap;  
        // The bitmap size comes from bounds.right and bounds.bottom, so the drawable must already
        // have bounds, as readDrawableFromAssets sets them. Zero width or height makes
        // createBitmap throw. Opaque drawables use the smaller RGB_565 format.
        bitmap = Bitmap.createBitmap(drawable.getBounds().right,  
                drawable.getBounds().bottom, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);  
        //把drawable内容画到画布中  
        Canvas canvas = new Canvas(bitmap);  
        drawable.draw(canvas);  
        return bitmap;  
    }  
}
