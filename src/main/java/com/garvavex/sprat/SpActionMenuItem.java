/*
 * Wraps one Android MenuItem of the action menu and pairs it with a native object: the constructor
 * registers the wrapper with native code and forwards clicks to it. The __N setters keep a copy of
 * each value, so SpActionBar can rebuild an item from the getters, and then post the change to the
 * MenuItem on the UI thread. While menuItem is null, the setters that touch it do nothing.
 */
package com.garvavex.sprat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;

public class SpActionMenuItem {

    /**
     * Native handle used for click events and copied to the new wrapper when SpActionBar rebuilds
     * items.
     */
    public long nativeObjectRef;
    public MenuItem menuItem;
    private String id;
    private String title;
    private boolean visible;
    private String icon;
    private int showAsAction;

    /**
     * setJniObjectRef runs inside the constructor, so native code can call the __N setters as soon
     * as the wrapper exists. The listener returns false and does not consume the click, so the
     * activity's normal menu handling still runs.
     */
    public SpActionMenuItem(MenuItem item, long nativeRef) {
        menuItem = item;
        nativeObjectRef = nativeRef;
        setJniObjectRef(this, nativeRef);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                fireOnSelectedEvent(nativeObjectRef);
                return false;
            }
        });
    }

    private native void setJniObjectRef(Object item, long nativeObjectRef);

    private native void fireOnSelectedEvent(long nativeObjectRef);

    public void setId__N(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * The stored title changes at once, while the MenuItem changes only when the posted task runs.
     */
    public void setTitle__N(final String title) {
        if (menuItem != null) {
            this.title = title;
            SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SpActionMenuItem.this.menuItem.setTitle(title);
                }
            });
        }
    }

    public String getTitle() {
        return title;
    }

    public void setVisible__N(final boolean visible) {
        if (menuItem != null) {
            this.visible = visible;
            SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SpActionMenuItem.this.menuItem.setVisible(visible);
                }
            });
        }
    }

    public boolean getVisible() {
        return visible;
    }

    /**
     * A null icon is ignored and keeps the previous value. Names starting with temp_adwnMx_, or
     * any name when the emulator flag is set, load a bitmap. Otherwise the name is cut at the
     * first dot, lowercased and looked up as a drawable resource, and an unknown name changes
     * nothing.
     */
    public void setIcon__N(final String icon) {
        if (menuItem != null && icon != null) {
            this.icon = icon;
            boolean garvavexImage = false;
            if (icon.startsWith("temp_adwnMx_")) {
                garvavexImage = true;
            }
            if (!garvavexImage && !SpratAndroidActivity.getInstance().isemulator) {
                if (icon.length() > 0) {
                    String imageName = icon;
                    if (imageName.contains(".")) {
                        int dot = imageName.indexOf('.');
                        imageName = imageName.substring(0, dot);
                    }

                    imageName = imageName.toLowerCase();
                    Context c = SpratAndroidActivity.getInstance();
                    final int id = c.getResources().getIdentifier(imageName, "drawable", c.getPackageName());
                    if (id != 0) {
                        SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SpActionMenuItem.this.menuItem.setIcon(id);
                            }
                        });
                    }

                }
            }
            else {
                Bitmap imageBitmap = SpratAndroidActivity.getInstance().getBitmap(icon);
                if(imageBitmap!=null){
                    final BitmapDrawable iconDrawable = new BitmapDrawable(imageBitmap);
                    SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SpActionMenuItem.this.menuItem.setIcon(iconDrawable);
                        }
                    });
                }
            }
        }
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Unlike the other setters, the value is stored inside the posted task, so getShowAsAction
     * returns the old value until the UI thread runs it.
     */
    public void setShowAsAction__N(final int showAsAction) {
        if (menuItem != null) {
            SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SpActionMenuItem.this.showAsAction = showAsAction;
                    SpActionMenuItem.this.menuItem.setShowAsAction(showAsAction);
                }
            });
        }
    }

    public int getShowAsAction() {
        return showAsAction;
    }

    /**
     * Applies all five values through the public setters in this order; SpActionBar uses it to
     * copy one wrapper's state onto a new MenuItem.
     */
    public void setItemProperties(String _id, String _title, boolean _visible, String _icon, int _showAsAction)
    {
        setId__N(_id);
        setTitle__N(_title);
        setVisible__N(_visible);
        setIcon__N(_icon);
        setShowAsAction__N(_showAsAction);
    }

}
