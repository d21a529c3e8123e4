/*
 * Shows a ScrollableTabbedContainer on an opaque white SpPage, adds tabs whose two icons are
 * loaded by name through the activity, and reports the tab strip's height.
 */
package com.garvavex.sprat;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.mobyfactory.uiwidgets.ScrollableTabbedContainer;

public class SpTabBar extends SpPage {

	private ScrollableTabbedContainer tab;
	private SpratAndroidActivity spratActivity;

	public SpTabBar( SpratAndroidActivity activity ) {
		super( activity );
		tab = new ScrollableTabbedContainer( activity );
		// opaque white background
		this.setBackgroundColor( Color.WHITE );
		this.addView( tab );
		spratActivity = activity;
	}
	
	public void addTabView__N( View view, long ref, String tabText, String imageNormal, String imageActive, int color ) {
		Bitmap scaledIconNormal   = spratActivity.getBitmap( imageNormal );
		Bitmap scaledIconSelected = spratActivity.getBitmap( imageActive );
		tab.addTab( ref, tabText, scaledIconNormal, scaledIconSelected, view, color );
	}

	public int getTabBarHeight__N() {
		int h = tab.getHeight();
		// Before layout the height is 0, so the bar is measured with both specs 0, which is
		// UNSPECIFIED, to get the container's natural height; default layout params are set first
		// if none exist.
		if( h <= 0 ) {
			if( getLayoutParams() == null ) {
				setLayoutParams( generateDefaultLayoutParams() );
			}
			measure( 0, 0 );
			h = tab.getMeasuredHeight();
		}
		return h;
	}

	
	public void setCurrentTab( int tabIndex ) {
		tab.setCurrentTab( tabIndex );
	}
	
}
