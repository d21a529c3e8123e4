/*
 * Static bridge that lets native code drive the support-library action bar held in actionBar. The
 * __N setters take values from native callers and apply them only when actionBar is non-null,
 * while home-icon and menu clicks are sent back to native code through JNI. State lives in static
 * fields shared by every caller: the native reference used for home-icon events, the two
 * background drawables, the current color and alpha, and the menu wrapper list. A loaded
 * background image always takes priority over a color, and the color serves as the fallback when
 * an image cannot be loaded. Most menu and image changes are posted with runOnUiThread, and the
 * menu setters expect actionMenu to be assigned before their tasks run.
 */
package com.garvavex.sprat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Vector;

public class SpActionBar {

    /**
     * Must be assigned before the setters have any effect; every setter that touches the bar
     * checks it for null and otherwise silently does nothing.
     */
    public static ActionBar actionBar;
    /**
     * Native handle passed to fireHomeIconSelectedEvent; stays 0 until setActionBarRef__N is
     * called.
     */
    private static long currentActionBarRef = 0;
    /**
     * Built from the last successfully loaded background image; while it is non-null,
     * setBackGroundColor__N does not replace the background.
     */
    private static Drawable bitmapBackgroundDrawable = null;
    /**
     * Last color drawable built by setBackGroundColor__N, which setBackGroundImage__N reuses when
     * an image fails to load.
     */
    private static Drawable colorBackgroundDrawable = null;

    /**
     * Wrappers for the current menu entries, rebuilt by setMenuItems__N(long[]) and counted by
     * getItemCount.
     */
    public static Vector<SpActionMenuItem> menuItems = new Vector<>();
    /**
     * Both setMenuItems__N overloads call add and clear on this without a null check, so it must
     * be set before their posted tasks run.
     */
    public static Menu actionMenu;
    /**
     * Each search item is re-attached every time setMenuItems__N(long[]) rebuilds the menu.
     */
    public static ArrayList<SpSearchBar> searchItems = new ArrayList<>();
    /**
     * Last value requested through setVisible__N, which isVisible returns even if actionBar was
     * null at the time.
     */
    private static boolean isVisible = false;
    public static int actionbarIconId = 0;
    public static int actionbarLogoId = 0;
    //default values for actionbarColor and actionbarAlpha
    private static int actionbarColor = 0;
    /**
     * Scaled by 255 and truncated to form the alpha byte in setBackGroundColor__N.
     */
    private static float actionbarAlpha = 1.0f;
    private static TextView menuItemProperties;
    private static int initialMenuItemTextColor;
    private static float initialMenuItemTextSize;

    /**
     * Switching to another native bar discards both cached background drawables, so an earlier
     * image or color is not reused as a fallback.
     */
    public static void setActionBarRef__N(long actionBarRef) {
        currentActionBarRef = actionBarRef;
        bitmapBackgroundDrawable = null;
        colorBackgroundDrawable = null;
    }

    public static void setHideOnContentScroll__N(final boolean hideOnContentScroll) {

            // Hide-on-scroll is only applied on API 21 and above; on older versions the call is
            // ignored.
            if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setHideOnContentScrollEnabled(hideOnContentScroll);
            }
    }

    /**
     * Clearing bitmapBackgroundDrawable first means a failed load also lets later color changes
     * apply again. If getBitmap returns null, the last color drawable is shown if one exists;
     * otherwise the bar keeps whatever background it already had.
     */
    public static void setBackGroundImage__N(final String imagePath) {

        if (actionBar != null) {
            bitmapBackgroundDrawable = null;
            Bitmap bgBitmap = SpratAndroidActivity.getInstance().getBitmap(imagePath);
            if (bgBitmap != null) {
                bitmapBackgroundDrawable = new BitmapDrawable(SpratAndroidActivity.getInstance().getResources(), bgBitmap);
                actionBar.setBackgroundDrawable(bitmapBackgroundDrawable);
            } else if (colorBackgroundDrawable != null) {
                actionBar.setBackgroundDrawable(colorBackgroundDrawable);
            }
        }
    }

    /**
     * Stores the color even without an action bar, so a later setAlpha__N can reapply it. The
     * lowest and third bytes of color are swapped, and the middle byte stays in place as green.
     * The alpha byte comes from actionbarAlpha.
     */
    public static void setBackGroundColor__N(final int color) {
        actionbarColor = color;
        if (actionBar != null) {
        	int alphaValue = (int) (actionbarAlpha * 255);
        	alphaValue = alphaValue << 24;
            int redValue = (color & 0xFF0000) >> 16;
            int greenValue = (color & 0x0000FF) << 16;
            int blueValue = color & 0x00FF00;
            // Example: color 0x3366FF with alpha 0.5 gives 127 (0x7F) in the top byte, 0xFF as
            // red, 0x66 as green and 0x33 as blue, so the result is 0x7FFF6633.
            int calculatedColor = alphaValue | redValue | greenValue | blueValue;
            colorBackgroundDrawable = new ColorDrawable(calculatedColor);
            // The color is shown only while no background image is active; otherwise it is just
            // kept as the fallback for setBackGroundImage__N.
            if (bitmapBackgroundDrawable == null) {
                colorBackgroundDrawable.setAlpha(255);
                actionBar.setBackgroundDrawable(colorBackgroundDrawable);
            }
        }
    }

    /**
     * Reapplies the stored color so that the new opacity takes effect; an image background is left
     * untouched.
     */
    public static void setAlpha__N(float alpha) {
        actionbarAlpha = alpha;
        setBackGroundColor__N(actionbarColor);
    }

    public static void setOverlay__N(boolean overlay) {

            // Only records the flag on the activity, and only on API 21 and above; the action bar
            // itself is not changed here.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                SpratAndroidActivity.getInstance().overlayEnabled = overlay;
            }
    }

    /**
     * Names starting with temp_adwnMx_, and every name when the activity's isemulator flag is set,
     * are loaded as bitmaps through getBitmap. Other names are looked up as drawable resources of
     * the app package. The name is cut at the first dot and lowercased, so "Back.Arrow.png" looks
     * up drawable "back". In that branch, an empty path or an unknown name (id 0) leaves the
     * indicator unchanged, as does a null bitmap in the other branch.
     */
    public static void setHomeAsUpIndicator__N(final String imagePath) {

        if (actionBar != null) {
            boolean garvavexImage = false;
            if (imagePath.startsWith("temp_adwnMx_")) {
                garvavexImage = true;
            }
            if (!garvavexImage && !SpratAndroidActivity.getInstance().isemulator) {
                if (imagePath.length() > 0) {
                    String imageName = imagePath;
                    if (imageName.contains(".")) {
                        int dot = imageName.indexOf('.');
                        imageName = imageName.substring(0, dot);
                    }

                    imageName = imageName.toLowerCase();
                    Context c = SpratAndroidActivity.getInstance();
                    final int id = c.getResources().getIdentifier(imageName, "drawable", c.getPackageName());
                    if (id != 0) {
                        // Goes through runOnUiThread, which runs the task at once when the caller
                        // is already on the UI thread and queues it otherwise.
                        SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                actionBar.setHomeAsUpIndicator(id);
                            }
                        });
                    }
                }
            }
            else {
                Bitmap imageBitmap = SpratAndroidActivity.getInstance().getBitmap(imagePath);
                if(imageBitmap!=null){
                    final BitmapDrawable upDrawable = new BitmapDrawable(imageBitmap);
                    SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            actionBar.setHomeAsUpIndicator(upDrawable);
                        }
                    });
                }
            }
        }
    }

    /**
     * Resolves the image the same way as setHomeAsUpIndicator__N. actionbarIconId records only
     * resource ids: it is updated right after posting, before the icon is shown, and is left
     * unchanged when a bitmap is used.
     */
    public static void setIcon__N(final String imagePath) {
        if (actionBar != null) {
            boolean garvavexImage = false;
            if (imagePath.startsWith("temp_adwnMx_")) {
                garvavexImage = true;
            }
            if (!garvavexImage && !SpratAndroidActivity.getInstance().isemulator) {
                if (imagePath.length() > 0) {
                    String imageName = imagePath;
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

                                actionBar.setIcon(id);
                            }
                        });
                        actionbarIconId = id;
                    }
                }
            }
            else {

                Bitmap imageBitmap = SpratAndroidActivity.getInstance().getBitmap(imagePath);
                if(imageBitmap!=null){
                    final BitmapDrawable iconDrawable = new BitmapDrawable(imageBitmap);
                    SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            actionBar.setIcon(iconDrawable);
                        }
                    });
                }
            }
        }
    }

    /**
     * Uses the same lookup as setIcon__N and keeps the resource id in actionbarLogoId.
     */
    public static void setLogo__N(final String imagePath) {
        if (actionBar != null) {
            boolean garvavexImage = false;
            if (imagePath.startsWith("temp_adwnMx_")) {
                garvavexImage = true;
            }
            if (!garvavexImage && !SpratAndroidActivity.getInstance().isemulator) {
                if (imagePath.length() > 0) {
                    String imageName = imagePath;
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

                                actionBar.setLogo(id);
                            }
                        });
                        actionbarLogoId = id;
                    }
                }
            }
            else {
                Bitmap imageBitmap = SpratAndroidActivity.getInstance().getBitmap(imagePath);
                if(imageBitmap!=null){
                    BitmapDrawable logoDrawable = new BitmapDrawable(imageBitmap);
                    // Unlike the resource branch and the other image setters, the bitmap logo is
                    // applied on the calling thread instead of being posted.
                    actionBar.setLogo(logoDrawable);
                }
            }
        }
    }

    public static void setTitle__N(final String title) {

            if (actionBar != null) {
                actionBar.setTitle(title);
            }


    }

    public static void setSubtitle__N(final String title) {

            if (actionBar != null) {
                actionBar.setSubtitle(title);
            }

    }

    /**
     * Styles action menu item views as they are inflated rather than changing existing ones. It
     * installs a LayoutInflater factory on the activity's inflater, so the options affect only
     * menu views inflated afterwards. textSizeChanged and textColorChanged gate size and color, a
     * size of zero or less is ignored, and a null itemFontName keeps the default typeface.
     */
    public static void setItemProperties__N(final int color, final float size, final boolean textSizeChanged, final boolean textColorChanged, final String itemFontName, final String itemFontFamilyName, final boolean italic, final boolean bold) {
        if (actionBar != null) {
            {
                try {
                    final LayoutInflater inflater = SpratAndroidActivity.getInstance().getLayoutInflater();
                    // LayoutInflater allows setFactory only once and throws IllegalStateException
                    // on a second call, so resetting the private mFactorySet flag lets each call
                    // install a new factory. If the field cannot be reached, the exception is
                    // printed and no styling is installed.
                    Field mFactorySetField = LayoutInflater.class.getDeclaredField("mFactorySet");
                    mFactorySetField.setAccessible(true);
                    mFactorySetField.setBoolean(inflater, false);
                    LayoutInflater.Factory myFactory = new LayoutInflater.Factory() {
                        @Override
                        public View onCreateView(String name, Context context, AttributeSet attrs) {
                            // Only these two menu item view classes are intercepted; returning
                            // null for every other name lets the inflater create those views
                            // normally.
                            if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView") ||
                                    name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
                                try {
                                    final View view = LayoutInflater.from(context).createView(name, null, attrs);
                                    // Styling is posted to a Handler on the current thread's
                                    // Looper, so it runs after the inflater has returned this
                                    // view.
                                    new Handler().post(new Runnable() {
                                        public void run() {
                                            TextView menuItemProperties = (TextView) view;
                                            if (textSizeChanged) {
                                                if (size > 0) {
                                                    menuItemProperties.setTextSize(size);
                                                }
                                            }
                                            if (textColorChanged) {
                                                // Uses the same byte swap as setBackGroundColor__N
                                                // but is always fully opaque; for example, 0x0000FF
                                                // becomes 0xFFFF0000.
                                                int alphaValue = 255 << 24;
                                                int redValue = (color & 0xFF0000) >> 16;
                                                int greenValue = (color & 0x0000FF) << 16;
                                                int blueValue = color & 0x00FF00;
                                                int calculatedColor = alphaValue | redValue | greenValue | blueValue;
                                                menuItemProperties.setTextColor(calculatedColor);
                                            }
                                            if (itemFontName != null) {
                                                Typeface tf = SpratAndroidActivity.getInstance().getFont(itemFontName, itemFontFamilyName, italic, bold);
                                                menuItemProperties.setTypeface(tf);
                                            }
                                        }
                                    });
                                    return view;
                                } catch (InflateException e) {
                                    e.printStackTrace();
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Also reached when createView throws, so the inflater falls back to
                            // its default handling for that view.
                            return null;
                        }
                    };
                    inflater.setFactory(myFactory);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The flag is saved before the null check so that isVisible reflects the request even without
     * a bar. The drawer's lparams is cleared only when the bar is being shown and
     * firstSliderDrawer is false.
     */
    public static void setVisible__N(boolean visible) {
        isVisible = visible;
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
        if (isVisible && !SpratAndroidActivity.getInstance().firstSliderDrawer && SpratAndroidActivity.getInstance().pageSliderDrawer != null) {
            SpratAndroidActivity.getInstance().pageSliderDrawer.lparams = null;
        }
    }

    public static void setDisplayHomeAsUpEnabled__N(boolean displayHomeAsUpEnabled) {

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled);
            }

    }

    public static void setDisplayShowTitleEnabled__N(boolean displayShowTitleEnabled) {

            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(displayShowTitleEnabled);

            }

    }

    public static void setDisplayShowHomeEnabled__N(boolean displayShowHomeEnabled) {

            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(displayShowHomeEnabled);
            }

    }

    /**
     * Implemented in native code; it receives the handle from setActionBarRef__N so the event
     * reaches the matching native bar object.
     */
    private static native void fireHomeIconSelectedEvent(long actionBarRef);

    /**
     * Reports a home/up tap to whichever bar was registered by the latest setActionBarRef__N call.
     */
    public static void homeIconItemSelectedEvent() {
        fireHomeIconSelectedEvent(currentActionBarRef);
    }

    /**
     * Rebuilds the whole menu on the UI thread. It clears menuItems and actionMenu, then adds one
     * untitled item per native reference, in array order. Each SpActionMenuItem constructor links
     * itself to its native object and installs the click listener, so titles, icons and visibility
     * arrive later through the wrappers. A null array leaves the menu empty apart from the search
     * items.
     */
    public static void setMenuItems__N(final long[] menuItemRefs) {

            if (actionBar != null) {
                SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        menuItems.clear();
                        actionMenu.clear();
                        if (menuItemRefs != null) {
                            for (int i = 0; i < menuItemRefs.length; ++i) {
                                MenuItem item = actionMenu.add("");
                                menuItems.add(new SpActionMenuItem(item, menuItemRefs[i]));

                            }
                        }
                        // After the clear, each search item drops its stored MenuItem and is added
                        // again through addToDrawerActionBar(true).
                        for (int i = 0; i < searchItems.size(); ++i) {
                            searchItems.get(i).item = null;
                            searchItems.get(i).addToDrawerActionBar(true);
                        }
                    }
                });

            }

    }


    /**
     * Adds copies of the given wrappers to actionMenu without clearing it first. Each copy gets a
     * new MenuItem, the old wrapper's native reference, and its stored id, title, visibility, icon
     * and show-as-action value. The copies are not put in menuItems, so getItemCount does not
     * change.
     */
    public static void setMenuItems__N(final Vector<SpActionMenuItem> menuIt) {

            if (actionBar != null) {
                SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int size = menuIt.size();
               for (int i =0; i< size; ++i) {

                MenuItem item = actionMenu.add("");
                SpActionMenuItem oldItem = menuIt.get(i);
                SpActionMenuItem actionMenuItem = new SpActionMenuItem(item,oldItem.nativeObjectRef);
                actionMenuItem.setItemProperties(oldItem.getId(), oldItem.getTitle(), oldItem.getVisible(), oldItem.getIcon(), oldItem.getShowAsAction());
               }
                    }
                });

            }

    }

    /**
     * Counts the wrappers in menuItems, not the entries in actionMenu.
     */
    public static int getItemCount(){
        return menuItems.size();
    }

    public static int getHeight__N() {

        // Returns 0 when no action bar has been set.
        return actionBar != null ? actionBar.getHeight() : 0;
    }

    /**
     * Replaces the bar's custom view with a text title (type 0) or an image title (type 1); any
     * other type, or a null action bar, does nothing. Alignment values 0 to 8 place the view
     * inside its layout. Any other value adds no rule, so RelativeLayout puts the view at its top
     * left.
     */
    public static void setTitleView__N(final int type, final String image, final String text, final float textSize, final int textColor, final int alignment, final int left, final int top, final String fontName, final String fontFamilyName, final boolean italic, final boolean bold) {
        if ( actionBar != null && type >= 0 && type <= 1) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            switch (alignment) {
                case 0: // top left
                {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                }
                case 1: // top center
                {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
                }
                case 2: // top right
                {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                }
                case 3: // left center
                {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;
                }
                case 4: // center
                {
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    break;
                }
                case 5: // right center
                {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;
                }
                case 6: // bottom left
                {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                }
                case 7: // bottom center
                {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
                }
                case 8: // bottom right
                {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                }
            }
            // The outer layout fills the custom view area. The inner layout, also full size,
            // carries the left and top margins, so the alignment rules apply inside that shifted
            // area.
            RelativeLayout titleViewLayout = new RelativeLayout(SpratAndroidActivity.getInstance());
            ViewGroup.LayoutParams layoutParams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            titleViewLayout.setLayoutParams(layoutParams2);

            RelativeLayout innerLayout = new RelativeLayout(SpratAndroidActivity.getInstance());
            RelativeLayout.LayoutParams innerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            innerLayoutParams.leftMargin = left;
            innerLayoutParams.topMargin = top;
            innerLayout.setLayoutParams(innerLayoutParams);
            if (type == 0) {
                TextView titleView = new TextView(SpratAndroidActivity.getInstance());
                titleView.setText(text);
                if (fontName != null) {
                    Typeface tf = SpratAndroidActivity.getInstance().getFont(fontName, fontFamilyName, italic, bold);
                    titleView.setTypeface(tf);
                }
                titleView.setTextSize(textSize);
                titleView.setLayoutParams(layoutParams);
                innerLayout.addView(titleView);
                // Same swap and full alpha as the menu text color: 0x0000FF becomes 0xFFFF0000,
                // and 0x00FF00 stays green.
                int alphaValue = 255 << 24;
                int redValue = (textColor & 0xFF0000) >> 16;
                int greenValue = (textColor & 0x0000FF) << 16;
                int blueValue = textColor & 0x00FF00;
                int calculatedColor = alphaValue | redValue | greenValue | blueValue;
                titleView.setTextColor(calculatedColor);
                // Keeps the title on one line and ends it with an ellipsis when it is too wide.
                titleView.setSingleLine();
                titleView.setEllipsize(TextUtils.TruncateAt.END);
            } else if (type == 1) {
                ImageView titleView = new ImageView(SpratAndroidActivity.getInstance());
                if (image != null) {
                    // A null image path or a failed load leaves an empty ImageView in place.
                    Bitmap bmp = SpBitmapRef.getBitmap(SpratAndroidActivity.getInstance(), image, 0, 0, false);
                    if (bmp != null) {
                        titleView.setImageBitmap(bmp);
                    }
                }

                titleView.setLayoutParams(layoutParams);
                innerLayout.addView(titleView);
            }
            titleViewLayout.addView(innerLayout);
            // Custom display is switched on here, so a later setDisplayShowCustomEnabled__N(false)
            // hides this title view.
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(titleViewLayout);
        }
    }

    public static void setDisplayShowCustomEnabled__N(boolean displayShowCustomEnabled) {

            if (actionBar != null)
                actionBar.setDisplayShowCustomEnabled(displayShowCustomEnabled);


    }

    /**
     * Returns the last requested state, not the bar's actual visibility.
     */
    public static boolean isVisible() {
        return isVisible;
    }

}
