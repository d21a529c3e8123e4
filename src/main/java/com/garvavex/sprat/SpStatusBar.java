/*
 * Static helpers for the system status bar. They hold a visibility flag that the slider drawer
 * reads when placing its top, post colour and translucency changes to the UI thread on Lollipop
 * and later, and measure the bar's height with a density-based fallback.
 */
package com.garvavex.sprat;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SpStatusBar {

    public static boolean statusBarVisible = false;
    
    public static void setVisible__N(final boolean visible)
    {
        // Only stores the flag; the window itself is not changed here.
        statusBarVisible = visible;
    }
    
    public static void setBackGroundColor__N(final int color)
    {
    	// On versions before Lollipop the call does nothing.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
    		// Swap the red and blue channels and force full alpha.
        	int AARRGGBB = (0xff << 24) | ((0xff0000 & color) >> 16)  | ((0xff & color) << 16) | (0xff00 & color);
	        // For example, 0x00112233 becomes 0xFF332211.
	        final int colorWitChannels = AARRGGBB;
			SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					SpratAndroidActivity.getInstance().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					SpratAndroidActivity.getInstance().getWindow().setStatusBarColor(colorWitChannels);
				}
			});
        }
    }
    
    public static void setTransparent__N(final boolean isTranparent){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        	SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {	
    			@Override
    			public void run() {
    				Window window = SpratAndroidActivity.getInstance().getWindow();
    				if (isTranparent) {
    					window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    					// The page records 1 for translucent and 2 for opaque.
    					SpratAndroidActivity.getInstance().currentPage.transparentStatusBar = 1;
    				} else {
    			        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    			        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    					SpratAndroidActivity.getInstance().currentPage.transparentStatusBar = 2;
    				}
    			}
    		});
        }
    }
    public static int getStatusBarHeight__N()
    {
    	Rect rectgle = new Rect();
        Window window = SpratAndroidActivity.getInstance().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        
        int statusBarHeight = 0;
        // The top of the visible frame equals the status bar height while the bar is shown.
        if (rectgle.top > 0) {
        	statusBarHeight = rectgle.top;
        }
        
        // Size of status bar may be 0 when it's hidden. If so return height of the default one in relative to devices pixel density
        if (statusBarHeight == 0) {
        	DisplayMetrics metrics = SpratAndroidActivity.getInstance().getResources().getDisplayMetrics();
    		// For example, with densityDpi 480 and xdpi 403 the scale is 3.0, giving round(25 ×
    		// 3.0) = 75 pixels.
    		float densityDpi = Math.max(metrics.xdpi, metrics.densityDpi) / 160.0F;
        	statusBarHeight = Math.round(25.0F * densityDpi);
        }
        
        return statusBarHeight;
    }
}
