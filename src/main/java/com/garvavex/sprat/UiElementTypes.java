/*
 * Integer codes, one per kind of UI element, from ciAction at 0 up to ciSliderDrawer at 58, plus
 * one negative code. They are static final int constants initialised with literals, so Java
 * inlines their values into any class that reads them; changing a value takes effect only where
 * the using code is recompiled.
 */
package com.garvavex.sprat;

public class UiElementTypes 
{
	public static final int ciAction = 0;
	public static final int ciAnimation = 1;
	public static final int ciApplication = 2;
	public static final int ciButton = 3;
	public static final int ciCombo = 4;
	public static final int ciDataSet = 5;
	public static final int ciDataSource = 6;
	public static final int ciEdit = 7;
	public static final int ciEvent = 8;
	public static final int ciHttp = 9;
	public static final int ciLabel = 10;
	public static final int ciPage = 11;
	public static final int ciPicture = 12;
	public static final int ciRepeatBox = 13;
	public static final int ciRss = 14;
	public static final int ciTable = 15;
	public static final int ciTicker = 16;
	public static final int ciTimer = 17;
	public static final int ciUpdateStatus = 18;
	public static final int ciVideo = 19;
	public static final int ciWebService = 20;
	public static final int ciMenu = 21;
	public static final int ciMenuItem = 22;
	public static final int ciVideoGalleryTable = 23;
	public static final int ciImageGalleryTable = 24;
	public static final int ciSoundGalleryTable = 25;
	public static final int ciContactTable = 26;
	public static final int ciRectangleComponent = 27;
	public static final int ciLineComponent = 28;
	public static final int ciCBMTable = 29;
	public static final int ciAppsTable = 30;
	public static final int ciKamera = 31;
	public static final int ciGPRSStatus = 32;
	public static final int ciBatteryStatus = 33;
	public static final int ciCoverageStatus = 34;
	public static final int ciDeviceInfoTable = 35;
	public static final int ciWebView = 36;
	public static final int ciQrReader = 37;
	public static final int ciContainer = 38;
	public static final int ciScrollView = 39;
	public static final int ciSwitchButton = 40;
	public static final int ciTabBar = 41;
	public static final int ciNavigationBar = 42;
	public static final int ciDatePicker = 43;
	public static final int ciTimePicker = 44;
	public static final int ciMapView = 45;
	/**
	 * Values 46, 49, 51 and 53 are not assigned in this class, so the codes are not contiguous.
	 */
	public static final int ciActivityIndicator = 47;
	public static final int ciAdMob = 48;
	public static final int ciSlider = 50;
	public static final int ciSegmentedControl = 52;
	public static final int ciLineChart = 54;
	public static final int ciGesture = 55;
	public static final int ciCanvas = 56;
	public static final int ciSearchBar = 57;
	public static final int ciSliderDrawer = 58;
	
	/**
	 * The only negative code, outside the 0 to 58 range used by the rest.
	 */
	public static final int ciImageButton = -2;
}
