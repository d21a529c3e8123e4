package com.facebook.android.smartfaceplugin;

import android.app.Activity;
import android.content.Intent;

import com.garvavex.sprat.SpPluginInterface;

/**
 * Opens the friend picker for the engine. PickFriendsActivity reports the choice, a cancel or an
 * error through instance.fireEvent.
 */
public class PluginImp implements SpPluginInterface {

	public static PluginImp instance;

	private Activity activity;

	public PluginImp(Activity activity) {
		this.activity = activity;
		instance = this;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void initPlugins(long jsContext, long envMap) {
		initNative(jsContext, envMap);
	}

	/** Starts the picker; each event id is the engine's reference for one callback. */
	public void pickFriends__N(boolean multiSelect, long onSelectEvent, long onCancelEvent, long onErrorEvent) {
		Intent intent = new Intent(activity, PickFriendsActivity.class);
		PickFriendsActivity.populateParameters(intent, null, multiSelect, true);
		intent.putExtra("ONSELECTEVENT", onSelectEvent);
		intent.putExtra("ONCANCELEVENT", onCancelEvent);
		intent.putExtra("ONERROREVENT", onErrorEvent);
		activity.startActivity(intent);
	}

	/** The text between a JSON string's quotes; null gives "". */
	public static String escapeJsonString(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder escaped = new StringBuilder();
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') {
				escaped.append('\\').append(c);
			} else if (c < 0x20) {
				escaped.append(String.format("\\u%04x", (int) c));
			} else {
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	//-----------------------------------------------------------------
	//  Native Methods
	//-----------------------------------------------------------------
	public native void initNative(long jsContext, long envMap);

	/** Hands the event and its JSON (or null) to the engine, with all three of the picker's event ids. */
	public native void fireEvent(long eventRef, String json, long[] eventRefs);
}
