/*
 * Shows a friend picker and reports the result to the plugin as one of three events, whose handles
 * arrive as long extras in the starting intent. A Done click turns the current selection into a
 * JSON array and fires the select event. Fragment errors, and failures while loading in onStart,
 * fire the error event with a JSON message. Leaving the window without either fires cancel, and
 * the shared eventFired flag is what lets the cancel path see that select or error already ran.
 * onCreate must set up the fragment before onStart uses it.
 */
package com.facebook.android.smartfaceplugin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.facebook.FacebookException;
import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;

import io.smartface.haberbesiktas.R;

import java.util.List;
import java.util.Vector;

public class PickFriendsActivity extends FragmentActivity {
	FriendPickerFragment friendPickerFragment;
	/**
	 * The three event handles read in onCreate; each is 0 when its extra is missing.
	 */
	private long onSelect;
	private long onError;
	private long onCancel;
	/**
	 * Set by the select and error paths; only the cancel path reads it.
	 */
	private boolean eventFired = false;

	/**
	 * onCreate passes the intent's extras unchanged to the fragment constructor, so these keys
	 * reach the picker as its options.
	 */
	public static void populateParameters(Intent intent, String userId, boolean multiSelect,
            boolean showTitleBar) {
        intent.putExtra("com.facebook.widget.FriendPickerFragment.UserId", userId);
        intent.putExtra("com.facebook.widget.FriendPickerFragment.MultiSelect", multiSelect);
        intent.putExtra("com.facebook.widget.PickerFragment.ShowTitleBar", showTitleBar);
    }

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Cancel is reported only when neither select nor error already fired, and not when the
		// activity is only recreated for a configuration change such as a rotation.
		if (!eventFired && !isChangingConfigurations()) {
			eventFired = true;
			// Cancel sends a null payload; every event also passes all three handles.
			PluginImp.instance.fireEvent(onCancel, null, new long[] { onSelect, onError, onCancel });
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventFired = false;
		setContentView(R.layout.pick_friends_activity);

		FragmentManager fm = getSupportFragmentManager();

		if (getIntent() != null) {
			onSelect = getIntent().getLongExtra("ONSELECTEVENT", 0);
			onCancel = getIntent().getLongExtra("ONCANCELEVENT", 0);
			onError = getIntent().getLongExtra("ONERROREVENT", 0);
		}
		if (savedInstanceState == null) {
			// First time, so create the fragment
			Bundle args = getIntent().getExtras();
			friendPickerFragment = new FriendPickerFragment(args);

			fm.beginTransaction()
					.add(R.id.friend_picker_fragment, friendPickerFragment).commit();
		} else {
			// Subsequent time, so find the fragment
			friendPickerFragment = (FriendPickerFragment) fm
					.findFragmentById(R.id.friend_picker_fragment);
		}
		
		// Listeners are attached on every onCreate, including when the fragment is found after
		// recreation, because each anonymous listener refers to this activity instance.
		friendPickerFragment.setOnErrorListener(new PickerFragment.OnErrorListener() {
			@Override
			public void onError(PickerFragment<?> fragment, FacebookException error) {
				PickFriendsActivity.this.onError(error);
			}
		});

		friendPickerFragment.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
					@Override
					public void onDoneButtonClicked(PickerFragment<?> fragment) {
						if (PluginImp.instance != null) {
							List<GraphUser> users = friendPickerFragment
									.getSelection();
							// Two selected users give "[{ ... },{ ... }]"; an empty selection
							// gives "[]".
							String arr = "[";
							for (int i = 0; i < users.size(); i++) {
								GraphUser user = users.get(i);
								// A comma goes before every entry except the first.
								if (i != 0)
									arr += ",";
								arr += "{ ";

								arr += ("\"id\":\""
										+ PluginImp
												.escapeJsonString(user.getId()) + "\",");
								arr += ("\"name\":\""
										+ PluginImp.escapeJsonString(user.getName()) + "\",");
								arr += ("\"firstName\":\""
										+ PluginImp
												.escapeJsonString(user.getFirstName()) + "\",");
								arr += ("\"middleName\":\""
										+ PluginImp.escapeJsonString(user.getMiddleName())
										+ "\",");
								arr += ("\"lastName\":\""
										+ PluginImp.escapeJsonString(user.getLastName()) + "\",");
								// Birthday is the last key, so it has no trailing comma.
								arr += ("\"birthday\":\""
										+ PluginImp.escapeJsonString(user.getBirthday()) + "\"");

								arr += "}";
							}
							arr += "]";

							eventFired = true;
							PluginImp.instance.fireEvent(onSelect, arr, new long[] { onSelect, onError,
									onCancel });
						}

						// The activity finishes even when PluginImp.instance is null, and then no
						// select event is fired.
						setResult(RESULT_OK, null);
						finish();

					}
				});
	}

	private void onError(Exception error) {
		if (PluginImp.instance != null) {
			eventFired = true;
			// The exception message is escaped and wrapped as { "message":"..." }.
			String json = "{ \"message\":\"" + PluginImp.escapeJsonString(error.getMessage()) + "\" }";
			PluginImp.instance.fireEvent(onError, json, new long[] { onSelect, onError, onCancel });
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		try {
			Vector<String> extraFields = new Vector<String>();
			extraFields.add("first_name");
			extraFields.add("middle_name");
			extraFields.add("last_name");
			extraFields.add("birthday");

			friendPickerFragment.setExtraFields(extraFields);
			friendPickerFragment.loadData(false);
		} catch (Exception ex) {
			// Exceptions from setting the fields or loading data go to the same error event that
			// fragment errors use.
			onError(ex);
		}
	}
}
