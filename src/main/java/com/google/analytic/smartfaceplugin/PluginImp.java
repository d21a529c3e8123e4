package com.google.analytic.smartfaceplugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import com.garvavex.sprat.SpPluginInterface;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Wraps Google Analytics. Each public method first ensures a GoogleAnalytics instance exists, so
 * any of them can be called first.
 */
public class PluginImp implements SpPluginInterface {

	private Context context;
	
	private GoogleAnalytics googleAnalytics;
	private Tracker gaTracker;
	private String sessionControl;
	
	public PluginImp(Context context) {
		this.context = context;
		// The library is loaded here so that initNative is bound before initPlugins can call it.
		System.loadLibrary("ga-plugin");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void initPlugins(long jsContext, long envMap) {
		initNative(jsContext, envMap);
	}
	
	
	private void initGoogleAnalytics() {
		// Only the first call fetches the instance; every later call reuses it.
		if (googleAnalytics == null) {
		    googleAnalytics = GoogleAnalytics.getInstance(context);
		}
	}
	
	// Sends a hit; a pending session control value is added to this hit only.
	private void sendHit(Map<String, String> hit) {
		if (sessionControl != null) {
			hit = new HashMap<String, String>(hit);
			hit.put("&sc", sessionControl);
			sessionControl = null;
		}
		gaTracker.send(hit);
	}
	
	public void gaInitTracker__N(String googleAnalyticsTrackingId,
							int dispatchInterval, int logLevel, boolean reportUncaughtExceptions) {
		initGoogleAnalytics();
		int loggingLevel;
		// Clamps logLevel into 0..3: a negative value such as -5 becomes 0, and anything above 2
		// (for example 7) becomes 3.
		if (logLevel <=0) {
			loggingLevel = 0;
		} else if (logLevel == 1) {
			loggingLevel = 1;
		} else if (logLevel == 2) {
			loggingLevel = 2;
		} else {
			loggingLevel = 3;
		}
	    googleAnalytics.getLogger().setLogLevel(loggingLevel);
	    googleAnalytics.setLocalDispatchPeriod(dispatchInterval);
		
	    // Each call creates a new tracker and replaces the previous one. Later hits go to the
	    // newest tracking id.
	    gaTracker = googleAnalytics.newTracker(googleAnalyticsTrackingId);
		
		if (reportUncaughtExceptions) {
			// The reporter wraps whatever default handler is current. A second call with
			// reportUncaughtExceptions true therefore wraps the previous reporter again.
			final Thread.UncaughtExceptionHandler myHandler =
				    new ExceptionReporter(
				        gaTracker, 
				        Thread.getDefaultUncaughtExceptionHandler(), 
				        context);
				Thread.setDefaultUncaughtExceptionHandler(myHandler);
		}
	}
	
	// Screen
	public void gaSendScreen__N(final String name) {
		initGoogleAnalytics();
		// Hits are silently dropped until gaInitTracker__N has created a tracker.
		if (gaTracker != null) {
			gaTracker.setScreenName(name);
			sendHit(new HitBuilders.AppViewBuilder().build());
		}
	}

	// Event. Event Category | Action | Event Label
	public void gaSendEvent__N(final String eventCategory,
				final String action, final String label, final long value) {
		initGoogleAnalytics();
		if (gaTracker != null)
			sendHit(new HitBuilders.EventBuilder()
				            .setCategory(eventCategory)
				            .setAction(action)
				            .setLabel(label)
				            .setValue(value)
				            .build());
	}
	
	// Social
	public void gaSendSocial__N(final String socialNetwork, final String action, final String target) {
		initGoogleAnalytics();
		if (gaTracker != null)
			sendHit(new HitBuilders.SocialBuilder()
				            .setNetwork(socialNetwork)
				            .setAction(action)
				            .setTarget(target)
				            .build());
	}

	// Timing        
	public void gaSendTiming__N(final String category, final long value, final String name, final String label) {
		initGoogleAnalytics();
		if (gaTracker != null)
			sendHit(new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setValue(value)
                .setVariable(name)
                .setLabel(label)
                .build());
	}
	
	// InApp Transaction
	// id, storeName, revenue, tax, shipping, currencyCode
	public void gaSendInAppTransaction__N(final String ID, final String storeName, final double revenue,
					final double tax, final double shipping, final String currencyCode) {
		initGoogleAnalytics();
		if (gaTracker != null) {
			sendHit(new HitBuilders.TransactionBuilder()
	                .setTransactionId(ID)
	                .setAffiliation(storeName)
	                .setRevenue(revenue)
	                .setTax(tax)
	                .setShipping(shipping)
	                .setCurrencyCode(currencyCode)
	                .build()
			);
		}
	}
	
	// InApp Item
	// fields: id, name, sku, category, price, quantity, currencyCode
	public void gaSendInAppItem__N(final String ID, final String name, final String sku, final String category,
					final double price, final long quantity, final String currencyCode) {
		
		initGoogleAnalytics();
		if (gaTracker != null) {
			sendHit(new HitBuilders.ItemBuilder()
	                .setTransactionId(ID)
	                .setName(name)
	                .setSku(sku)
	                .setCategory(category)
	                .setPrice(price)
	                .setQuantity(quantity)
	                .setCurrencyCode(currencyCode)
	                .build()
			);
		}
	}
	
	// Campaign
	// campaign name | source | medium | keywords | content
	public void gaSendCampaign__N(final String campaignName, final String source,
					final String medium, final String keyword, final String content) {
		
		initGoogleAnalytics();
		if (gaTracker != null) {
			// Only the query string matters here, because setCampaignParamsFromUrl reads the utm_
			// parameters from it. The values are URL-encoded before they are inserted.
			final String TEST_URL =
				    "http://my.site.com/index.html?utm_campaign="+ Uri.encode(campaignName)
				    +"&utm_source=" + Uri.encode(source)
				    +"&utm_medium=" + Uri.encode(medium)
				    +"&utm_term=" + Uri.encode(keyword)
				    +"&utm_content=" + Uri.encode(content);
			sendHit(new HitBuilders.AppViewBuilder()
			.setCampaignParamsFromUrl(TEST_URL)
            .build());	
		}
	}
	
	// Dispatch
	public void gaDispatch__N() {
		initGoogleAnalytics();
		if (googleAnalytics != null)
			googleAnalytics.dispatchLocalHits();
	}
	
	// ----------- Advanced ------------
	
	// Session Control
	public void gaSetSessionControl__N(final String controlType) {
		initGoogleAnalytics();
		if (gaTracker != null) {
			// "&sc" is the session control parameter. The given value, such as "start" or "end",
			// is sent with the next hit from this tracker.
			sessionControl = controlType;
		}
	}
	
	// Turn On / Off OptOut
	public void gaSetOptOut__N(boolean isOptOut) {
		initGoogleAnalytics();
		// Opt-out and dry run act on the GoogleAnalytics instance, so they work before any tracker
		// exists.
		googleAnalytics.setAppOptOut(isOptOut);
	}
	
	// dry run control
	public void gaSetDryRun__N(boolean enable) {
		initGoogleAnalytics();
		googleAnalytics.setDryRun(enable);
	}
		
	// Get OptOut Status
	public boolean gaGetOptOut__N() {
		initGoogleAnalytics();
		return googleAnalytics.getAppOptOut();
	}
	
	//-----------------------------------------------------------------
	//  Native Methods
	//-----------------------------------------------------------------
	public native void initNative(long jsContext, long envMap);
}
