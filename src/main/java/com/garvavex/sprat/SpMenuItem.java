/*
 * Wraps one menu entry built from a name, an optional picture and a native reference. initItem__N
 * must run before update, because update reads these fields. update adds the entry to an Android
 * Menu, sets its icon, records its index and registers this object as the click listener. A click
 * sends an ON_PRESS event carrying that index to the native side through the activity.
 */
package com.garvavex.sprat;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class SpMenuItem extends View implements MenuItem.OnMenuItemClickListener, AndroidUI.WithEvents {

	private String name;
	private String picture;
	private SpratAndroidActivity spratAndroid;
	private long jni;
	/**
	 * Holds the index found by update and is returned by getId; it stays 0 until update runs.
	 */
	int id = 0;
	SpMenuItem(SpratAndroidActivity android) {
		super(android);
		this.spratAndroid = android;
	}

	public void initItem__N(String name, String picture, long jni) {
		this.name = name;
		this.picture = picture;
		this.jni = jni;
	}


	public String getTitle() {
		return this.name;
	}


	public long getEventJniRef() {
		return this.jni;
	}


	public String getPicture() {
		return picture;
	}

	public void addItem__N(Object item) {

	}

	@Override
	public void enableEvent__N(long jni, int event) {

	}

	@Override
	public void enableTouch__N(boolean touchEnable, boolean parentTouchEnable) {

	}


	@Override
	public int getId() {
		return id;
	}

	/**
	 * Adds a new entry titled with name; an icon is set only when picture is non-null and the
	 * activity returns a bitmap for it.
	 */
	void update(Menu menu) {
		MenuItem item = menu.add(name);

		if (this.picture!=null) {
			Bitmap bitmap = this.spratAndroid.getBitmap(picture);
			if (bitmap!=null) {
				BitmapDrawable bitmapDrawable = AndroidUI.createDrawable(getResources(), 1, 0, 0, bitmap);
				item.setIcon(bitmapDrawable);
			}
		}

		// Compares by reference to find where the new item landed; if the menu held two items and
		// the new one was appended last, id becomes 2.
		for (int i = 0; i < menu.size(); i++) {
			if (item == menu.getItem(i)) {
				this.id = i;
			}
		}
		item.setOnMenuItemClickListener(this);

	}

	/**
	 * Uses the same bitmap lookup as update but returns the drawable, or null when there is no
	 * picture or no bitmap.
	 */
	public Drawable createDrawable() {
		if (this.picture!=null) {
			Bitmap bitmap = this.spratAndroid.getBitmap(picture);
			if (bitmap!=null) {
				return AndroidUI.createDrawable(this.getResources(), 1, 0, 0, bitmap);
			}
		}

		return null;
	}


	@Override
	public boolean onMenuItemClick(MenuItem item) {		
		JSONObject jsobj = new JSONObject();

		try {
			// rowIndex carries the index recorded by update.
			jsobj.put("rowIndex", this.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.spratAndroid.fireNativeEvent(EventID.ON_PRESS, jsobj.toString(), jni);
		// Returning true reports the click as handled.
		return true;
	}

}
