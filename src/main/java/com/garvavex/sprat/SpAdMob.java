/*
 * Wraps a Google Mobile Ads banner AdView in an absolute layout so native code can configure, load
 * and position it. Callers set the size and the ad unit id once each, and add test devices and
 * targeting to a shared AdRequest.Builder. They then call load__N, which builds the request from
 * everything set so far. The AdListener turns each ad lifecycle callback into a numbered event
 * sent through the activity with jniEventRef, which enableEvent__N sets. Position, visibility,
 * elevation, animation and touch go through AndroidUI helpers, and setPosition__N swaps the
 * caller's size for the banner's DP size scaled to pixels.
 */
package com.garvavex.sprat;

import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Date;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class SpAdMob extends AbsoluteLayout implements  AndroidUI.WithAnimatable, AndroidUI.WithEffects,
        AndroidUI.WithEvents, AndroidUI.WithGeometry, AndroidUI.WithGesture {

    /**
     * Handle passed back with every ad event; it stays 0 until enableEvent__N stores one, and it
     * holds -1 if that is what was passed.
     */
    long jniEventRef;
    boolean positionIsNotSet;
    boolean testing;
    AdView adview;
    /**
     * Collects test devices, gender, birthday and location across calls; it is never reset, so
     * these settings carry into every later load__N.
     */
    AdRequest.Builder mAdRequestbuilder;
    SpratAndroidActivity sprat;
    int bannerSize;

    boolean touchEnable;
    boolean parentTouchEnable;

    private AndroidUI.EventNativeBridge jniEvents;

    // Width and Height are in DP
    int width;
    int height;

    /**
     * Each callback forwards its own event code with jniEventRef before running the default
     * handling; only a load failure carries data, a JSON object holding the error code.
     */
    AdListener mAdListener  = new AdListener() {
        @Override
        public void onAdOpened() {
            sprat.fireEvent(146, jniEventRef);
            super.onAdOpened();
        }

        @Override
        public void onAdClosed() {
            sprat.fireEvent(147, jniEventRef);
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            JSONObject js = new JSONObject();
            try {
                js.put("errorCode", errorCode);
            }catch(JSONException e){
                e.printStackTrace();
            }
            sprat.fireNativeEvent(145,js.toString(), jniEventRef);

            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLeftApplication() {
            sprat.fireEvent(148, jniEventRef);
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            sprat.fireEvent(144, jniEventRef);
            super.onAdLoaded();
        }
    };


    public SpAdMob(SpratAndroidActivity activity){
        super(activity);

        // The AdView fills this layout from its top-left corner, so the layout size given in
        // setPosition__N decides the banner's area.
        adview = new AdView(activity);

        sprat = activity;

        positionIsNotSet = true;

        adview.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 0, 0));
        addView(adview);

        adview.setAdListener(mAdListener);

        mAdRequestbuilder = new AdRequest.Builder();

        // Zero means no fixed banner size is known yet, and setPosition__N then keeps the caller's
        // width and height.
        width = 0;
        height = 0;

        // Clearing the state list animator means state changes such as presses run no built-in
        // animation on the ad view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.adview.setStateListAnimator(null);
        }
    }

    public void setBannerSize__N(int bannerSize){

        // The ad size can be chosen only once; once the AdView has a size, later calls are
        // ignored.
        if(adview.getAdSize() != null){
            return;
        }

        this.bannerSize = bannerSize;

        // Codes 0 to 4 pick a fixed ad size and record its DP dimensions. Code 5 picks a smart
        // banner and leaves width and height at 0. Any other code sets nothing, so the view still
        // has no ad size.
        if(this.bannerSize == 0){
            width = 320;
            height = 50;
            adview.setAdSize(AdSize.BANNER);
        } else if (this.bannerSize == 1){
            width = 320;
            height = 100;
            adview.setAdSize(AdSize.LARGE_BANNER);
        } else if(this.bannerSize == 2){
            width = 300;
            height = 250;
            adview.setAdSize(AdSize.MEDIUM_RECTANGLE);
        } else if(this.bannerSize == 3){
            width = 468;
            height = 60;
            adview.setAdSize(AdSize.FULL_BANNER);
        } else if(this.bannerSize == 4){
            width = 728;
            height = 90;
            adview.setAdSize(AdSize.LEADERBOARD);
        } else if(this.bannerSize == 5){
            adview.setAdSize(AdSize.SMART_BANNER);
        }
    }

    public void setAdUnitId__N(String adUnitId) {
        // Only the first ad unit id is applied; once the AdView has one, later ids are dropped.
        if (adview.getAdUnitId() != null) {
            return;
        }
        adview.setAdUnitId(adUnitId);
    }

    public void setTestDevices__N(Vector<String> testDevices){
        for (int i = 0; i < testDevices.size(); i++) {
                // The literal entry Emulator maps to the SDK's emulator device id; any other entry
                // is passed on unchanged as a device id.
                if (testDevices.get(i).equals("Emulator")) {
                    mAdRequestbuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                } else {
                    mAdRequestbuilder.addTestDevice(testDevices.get(i));
                }
        }
    }

    public void setAdRequestGender__N(int gender) {
        mAdRequestbuilder.setGender(gender);
    }

    public void setAdRequestBirthdate__N(String birthdateStr) {
        // The string is parsed by the Date(String) constructor, so it must be in a form that
        // constructor accepts.
        Date  birthDate = new Date(birthdateStr);
        mAdRequestbuilder.setBirthday(birthDate);
    }

    public void setAdRequestLocation__N(float lat, float lon) {
        Location location = new Location("Location");
        location.setLatitude(lat);
        location.setLongitude(lon);
        mAdRequestbuilder.setLocation(location);
    }

    public void load__N(){
        // Builds from every setting added so far, so targeting and test devices must be set before
        // this call to apply to it.
        AdRequest request = mAdRequestbuilder.build();
        adview.loadAd(request);
    }

    @Override
    public void setPosition__N(int x, int y, int w, int h, int pivotX, int pivotY) {
        final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Scale the banner's DP size to pixels
        if (height != 0 && width != 0) {
            // The scale is the larger of the horizontal DPI and the density DPI, divided by 160.
            // With densityDpi 480 and xdpi 440 the scale is 3.0, so a 320 by 50 banner becomes 960
            // by 150 pixels.
            h = Math.round(height * (Math.max(displayMetrics.xdpi, displayMetrics.densityDpi) / 160));
            w = Math.round(width * (Math.max(displayMetrics.xdpi, displayMetrics.densityDpi) / 160));
        }

        AndroidUI.setPosition(this, x, y, w, h, pivotX, pivotY);
    }

    @Override
    public void setVisible__N(boolean visible, boolean userInteractionEnabled, boolean fade){
        AndroidUI.setVisible(this, visible, userInteractionEnabled, fade);

    }

    @Override
    public void setElevation__N(float elevation) {
       AndroidUI.setElevation(this, elevation);
    }

    @Override
    public void animate__N(long uiObject, String property, String endValue, int ease, int duration, long eventJniRef) {
        AndroidUI.animate(this, uiObject, property, endValue, ease, duration, eventJniRef);
    }

    @Override
    public void revealAnimate__N(long uiObject, String property, int revealCenterX, int revealCenterY, int startRadius, int endRadius, long eventJniRef) {
        AndroidUI.revealAnimate(this, uiObject, property, revealCenterX, revealCenterY, startRadius, endRadius, eventJniRef);
    }


    @Override
    public void addGesture__N(String gestureId, String type, String direction, int numberOfFingers, int requiredTaps) {
    }

    @Override
    public void removeGesture__N(String gestureId) {
    }

    @Override
    public void enableEvent__N(long ref, int enable) {
        // The ref is stored even when it is -1, but a handler is created only for other values.
        jniEventRef = ref;
        if(ref != -1)
            jniEvents =  AndroidUI.createEventHandler(sprat,SpAdMob.this,jniEvents,ref, enable);
    }

    @Override
    public boolean isPinchEnabled() {
        return false;
    }

    @Override
    public void setPinchEnabled(boolean value) {

    }

    @Override
    public void enableTouch__N(boolean enable, boolean enableForSubviews) {
        parentTouchEnable = enableForSubviews;
        touchEnable = enable;
        // Touch reaches the event bridge only when both the view and its subviews are enabled.
        jniEvents = AndroidUI.enableTouch(this, jniEvents, enable && enableForSubviews);
    }

    @Override
    public void setRippleEffectColor__N(int color) {
        AndroidUI.setRippleEffectColor(color);
    }

    @Override
    public void setRippleEffectEnabled__N(boolean enabled) {
        AndroidUI.setRippleEffectEnabled(this, enabled);
    }

    @Override
    public void setRippleEffectMask__N(String maskIdentifier) {
        AndroidUI.setRippleEffectMask(maskIdentifier);
    }
}
