/*
 * Drop-down combo that lists string options and exposes its selection as the index in text form.
 * StringArrayAdapter builds each row as an AutoFontSizeTextView from the options array, styled
 * with the values setForeground__N stores in adapterStyle. Background colors and up to four state
 * images feed updateBackground, which scales the images to one shared size tied to the combo
 * height, layers each over a filled and stroked shape in a StateListDrawable, and widens the right
 * padding so text stays clear of the image. setPosition__N, setBackground__N and setImages__N each
 * rebuild that background, while the prepare and clear IndexChangesComesFromDataSet__N calls
 * bracket a span during which isItemSelectedEventAvailable reports false.
 */
package com.garvavex.sprat;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import com.garvavex.sprat.ui.AutoFontSizeTextView;

public class SpCombo extends Spinner implements
        AndroidUI.WithTextString,
        AndroidUI.WithAnimatable, AndroidUI.WithEffects, AndroidUI.WithEvents,
        AndroidUI.WithGeometry, AndroidUI.WithGesture ,
        AndroidUI.WithBackground
        ,AndroidUI.WithBitmap
        ,AndroidUI.WithForeground
{
    /**
     * Touch reaches the spinner only when both flags are true; both are kept exactly as native
     * sent them.
     */
    private boolean parentTouchEnable;
    private boolean touchEnable;
    private AndroidUI.EventNativeBridge jniEvents;
    /**
     * The adapter reads the options field live, so setOptions__N only has to notify it.
     */
    private BaseAdapter adapter = new StringArrayAdapter();

    /**
     * Background alpha, also applied to rows built by the adapter.
     */
    private float alpha;
    private float roundedEdge;
    private float strokeWidth;
    private int normalFillColor;
    private int normalStrokeColor;
    private int activeFillColor;
    private int activeStrokeColor;
    /**
     * Height from the last setPosition__N; state images are scaled up to it when it exceeds
     * bitmapH.
     */
    private int comboH;
    /**
     * Bitmaps as loaded for each state, kept so they can be rescaled when the combo height
     * changes.
     */
    private Bitmap normalBitmap;
    private Bitmap activeBitmap;
    private Bitmap pressedBitmap;
    private Bitmap disabledBitmap;
    /**
     * Scaled copies kept between rebuilds, so a bitmap is recreated only when the target size
     * changes.
     */
    private Bitmap normalBitmapScaled;
    private Bitmap activeBitmapScaled;
    private Bitmap pressedBitmapScaled;
    private Bitmap disabledBitmapScaled;
    /**
     * Paths last loaded, compared in setImages__N so unchanged images are not loaded again.
     */
    private String normalPath;
    private String activePath;
    private String pressedPath;
    private String disabledPath;
    /**
     * Largest width and height over all loaded state bitmaps; a width of zero means no image and
     * no extra padding.
     */
    private int bitmapW;
    private int bitmapH;
    /**
     * Set between prepareIndexChangesComesFromDataSet__N and clearIndexChangesComesFromDataSet__N;
     * while set, isItemSelectedEventAvailable returns false.
     */
    private boolean indexChangesComesFromDataSet;
    /**
     * Passed through to AndroidUI when the shape layers are built.
     */
    private boolean transparent;

    SpratAndroidActivity spratAndroid;

    /**
     * State attributes for StateListDrawable; the negated enabled attribute matches a view that is
     * not enabled.
     */
    private static final int STATE_PRESSED = android.R.attr.state_pressed;
    private static final int STATE_FOCUSED = android.R.attr.state_focused;
    private static final int STATE_DISABLED = -android.R.attr.state_enabled;
    /**
     * Twelve values in a fixed order, written by setForeground__N and read by index in getView;
     * both sides must change together.
     */
    Object[] adapterStyle;

    public long jniRef;
    public int getSelectedItemPosition__N() {
        // Returns the spinner's index, or -1 when nothing is selected.
        return super.getSelectedItemPosition();
    }

    public SpCombo(SpratAndroidActivity spratAndroidActivity) {
        super(spratAndroidActivity);
        spratAndroid = spratAndroidActivity;
        this.setAdapter(adapter);
        // The adapter is attached before any options exist; the empty array gives it a count of
        // zero.
        this.options = new String[0];

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setStateListAnimator(null);
        }
    }

    public void setOptions__N(String[] options) {
        this.options = options;
        // Notifying makes the spinner read the count and rows again from the new array.
        adapter.notifyDataSetChanged();
    }

    public void prepareIndexChangesComesFromDataSet__N() {
        indexChangesComesFromDataSet = true;
    }

    public void clearIndexChangesComesFromDataSet__N() {
        indexChangesComesFromDataSet = false;
    }


    /**
     * Lets package callers decide whether to report a selection change; false between the prepare
     * and clear calls.
     */
    boolean isItemSelectedEventAvailable() {
        return !indexChangesComesFromDataSet;
    }

    public void setSelection__N(int index) {
        super.setSelection(index);
    }



    @Override
    public void addGesture__N(String gestureId, String type, String direction, int requiredTouches, int requiredTaps)
    {
        // we don't support this
    }

    @Override
    public void removeGesture__N(String gestureId)
    {
        // we don't support this
    }

    @Override
    public boolean isPinchEnabled() {
        return false;
    }

    @Override
    public void setPinchEnabled(boolean enable) {
    }

    /**
     * Adapter over the enclosing options array; each position doubles as the item id.
     */
    private final class StringArrayAdapter extends BaseAdapter   {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AutoFontSizeTextView textView;
            // A recycled row is reused only if it is an AutoFontSizeTextView; style is applied
            // only when a row is created, so a reused row keeps the style it was built with.
            if (convertView != null && convertView instanceof AutoFontSizeTextView){
                textView = (AutoFontSizeTextView) convertView;
            }
            else
            {
                textView = new AutoFontSizeTextView(spratAndroid);
                // Without a stored style, a new row keeps the AutoFontSizeTextView defaults.
                if(adapterStyle != null)
                {
                    // The indices and casts here must match the order of the array built in
                    // setForeground__N.
                    Typeface typeface = (Typeface)adapterStyle[0];
                    int textColor = (Integer)adapterStyle[1];
                    int hintColor = (Integer)adapterStyle[2];
                    int alignH = (Integer)adapterStyle[3];
                    int alignV = (Integer)adapterStyle[4];
                    int fontSize = (Integer)adapterStyle[5];
                    int minFontSize = (Integer)adapterStyle[6];
                    boolean multiLined = (Boolean)adapterStyle[7];
                    boolean scrollBar = (Boolean)adapterStyle[8];
                    boolean autoLink = (Boolean)adapterStyle[9];
                    boolean autoAdjust = (Boolean)adapterStyle[10];
                    boolean underlined = (Boolean)adapterStyle[11];
                    // Rows take the combo's background alpha.
                    AndroidUI.setForeground(
                            textView,
                            typeface,textColor,
                            hintColor,
                            alignH, alignV,
                            fontSize,minFontSize,
                            multiLined,
                            scrollBar,autoLink, autoAdjust,
                            underlined,
                            alpha,
                            false);
                }
            }
            // A null array or a position outside it gives an empty row instead of an exception.
            if(options!=null && position>=0 && position<options.length)
            {
                textView.setText(options[position]);
            }
            else
            {
                textView.setText("");
            }

            return textView;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return options[position];
        }

        @Override
        public int getCount() {
            // A null array counts as empty.
            return options == null ? 0 : options.length;
        }
    }

    @Override
    public void setTextValue__N(String txt) {
        // The text is an option index, so "2" selects the third option; text that is not a number
        // is printed and ignored, and nothing happens while options is null.
        if(options != null) {
            try {
                int position = Integer.parseInt(txt);
                // true asks the spinner to animate the change.
                this.setSelection(position, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void setHtmlTextValue__N(String value) {
        // this is not supported now
    }

    @Override
    public String getTextValue__N()
    {
        if(options == null)
            return "";
        // Returns the index as text, e.g. "0" for the first option, or an empty string when
        // nothing is selected or there are no options.
        int position = getSelectedItemPosition();
        return position == -1 ? "" : String.valueOf(position);
    }

    /**
     * Current options, read by the adapter on every call; setOptions__N can set it to null.
     */
    String[] options;



    //=====================================
    //
    //   Events
    //
    //=====================================

    @Override
    public void enableEvent__N(long jniRef, int handlerType) {
        // Keeps the bridge AndroidUI returns in place of the previous one.
        jniEvents = AndroidUI.createEventHandler(spratAndroid, this, jniEvents, jniRef, handlerType);
    }

    //=====================================
    //
    //   Touch
    //
    //=====================================

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch reaches the spinner, and so can open its list, only when both flags are on.
        return (touchEnable && parentTouchEnable) ? super.onTouchEvent(event) : false;
    }

    /**
     * AdapterView throws for any click listener, also the one enableTouch sets; a press on the
     * combo opens its list.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
    }

    @Override
    public void enableTouch__N(boolean touchisEnabled, boolean parentTouchisEnabled) {
        this.parentTouchEnable = parentTouchisEnabled;
        this.touchEnable = touchisEnabled; // we still want to keep the native value
        // AndroidUI gets only the combined flag.
        jniEvents = AndroidUI.enableTouch(this, jniEvents, touchisEnabled && parentTouchisEnabled);
    }


    //=====================================
    //
    //   Geometry
    //
    //=====================================

    @Override
    public void setPosition__N(int x, int y, int w, int h, int pivotX, int pivotY) {
        AndroidUI.setPosition(this, x, y, w, h, pivotX, pivotY);
        // A new height changes the scaled image size and the right padding, so the background is
        // rebuilt.
        this.comboH = h;
        this.updateBackground();
    }

    @Override
    public void setVisible__N(boolean visible, boolean frameVisible, boolean showOnTop)
    {
        AndroidUI.setVisible(this, visible, frameVisible, showOnTop);
    }

    @Override
    public void setElevation__N(float elevation) {
        AndroidUI.setElevation(this, elevation);
    }



  

    @Override
    public void setBackground__N(boolean transparent, float alpha, float roundedEdge, float strokeWidth,
                                 int normalFillColor, int normalBorderColor, int activeFillColor, int activeBorderColor,
                                 int inTextHorizontalPadding, int inTextVerticalPadding) {
        // Colors and shape values are stored first because updateBackground also runs from
        // setPosition__N and setImages__N and needs them there.
        this.transparent = transparent;
        this.alpha = alpha;
        this.roundedEdge = roundedEdge;
        this.strokeWidth = strokeWidth;
        this.normalFillColor = normalFillColor;
        this.normalStrokeColor = normalBorderColor;
        this.activeFillColor = activeFillColor;
        this.activeStrokeColor = activeBorderColor;
        this.updateBackground();
    }

    @Override
    public void setForeground__N(String fontName, String fontFamilyName, int normalFontColor,
                                 int hintFontColor, int fontHorizontalAlignment, int fontVerticalAlignment,
                                 float fontXHeight, float fontMinXHeight, boolean multiLined, boolean scrollBar,
                                 boolean autoLink, boolean autoAdjust, boolean bold, boolean italic, boolean underlined,
                                 float alpha, boolean inScrollable)
    {
        // Bold and italic choose the typeface here; the other values are stored for rows built
        // later.
        Typeface typeface = spratAndroid.getFont(fontName, fontFamilyName, italic, bold);

        // Sizes are cast to int, dropping any fraction: 14.7 becomes 14.
        adapterStyle = new Object[]{typeface,normalFontColor, hintFontColor,
                fontHorizontalAlignment, fontVerticalAlignment,
                (int)fontXHeight,
                (int)fontMinXHeight,
                multiLined,
                scrollBar,
                autoLink,
                autoAdjust,
                underlined};
    }


    @Override
    public void setImages__N(float alpha, int scaleTypeIndex, int scaleStrategy, String normalUri,
                             String focusedUri, String pressedUri, String disabledUri, boolean inTablet,
                             int parentRepeatBoxRowIndex)
    {
        // Sizes restart from zero and are rebuilt from all four current bitmaps.
        bitmapW = 0;
        bitmapH = 0;
        // eq treats two nulls as equal, so an image that stays unset is not loaded again.
        if(!eq(this.normalPath, normalUri)) {
            this.normalBitmap = createAndUpdate(normalUri);
            this.normalPath = normalUri;
        }
        if(!eq(this.activePath, focusedUri)) {
            this.activeBitmap = createAndUpdate(focusedUri);
            this.activePath = focusedUri;
        }
        if(!eq(this.pressedPath, pressedUri)) {
            this.pressedBitmap = createAndUpdate(pressedUri);
            this.pressedPath = pressedUri;
        }
        if(!eq(this.disabledPath, disabledUri)) {
            this.disabledBitmap = createAndUpdate(disabledUri);
            this.disabledPath = disabledUri;
        }
        // unchanged images keep their bitmaps, so their sizes must count too
        for(Bitmap bitmap : new Bitmap[]{normalBitmap, activeBitmap, pressedBitmap, disabledBitmap}) {
            // For example, normal 40x30 and pressed 48x32 give bitmapW 48 and bitmapH 32.
            if(bitmap != null) {
                bitmapW = Math.max(bitmapW, bitmap.getWidth());
                bitmapH = Math.max(bitmapH, bitmap.getHeight());
            }
        }
        this.updateBackground();
    }

    private Bitmap createAndUpdate(String uri) {
        // A null result leaves that state without an image; the sizes grow only for bitmaps that
        // loaded.
        Bitmap bitmap = spratAndroid.getBitmap(uri);
        if(bitmap == null) {
            bitmap = null;
        } else {
            bitmapW = Math.max(bitmapW, bitmap.getWidth());
            bitmapH = Math.max(bitmapH, bitmap.getHeight());
        }
        return bitmap;
    }

    private void updateBackground() {
        // Every state image is resized to the same target size, computed from bitmapW, bitmapH and
        // comboH.
        this.normalBitmapScaled = scale(this.normalBitmapScaled, this.normalBitmap);
        this.activeBitmapScaled = scale(this.activeBitmapScaled, this.activeBitmap);
        this.disabledBitmapScaled = scale(this.disabledBitmapScaled, this.disabledBitmap);
        this.pressedBitmapScaled = scale(this.pressedBitmapScaled, this.pressedBitmap);

        StateListDrawable backgroundDrawable = new StateListDrawable();
        Bitmap untouchedBitmap;
        // The default state falls back to the first available image in the order normal, active,
        // disabled, pressed, so it shows an image whenever any one is set.
        if(normalBitmapScaled != null) {
            untouchedBitmap = normalBitmapScaled;
        } else if(activeBitmapScaled != null) {
            untouchedBitmap = activeBitmapScaled;
        } else if(disabledBitmapScaled != null) {
            untouchedBitmap = disabledBitmapScaled;
        } else {
            untouchedBitmap = pressedBitmapScaled;
        }

        // Focused and pressed use the active colors; disabled and the default use the normal
        // colors.
        LayerDrawable active = createBackgroundDrawable(
                this.activeFillColor, this.activeStrokeColor, this.transparent, this.alpha, this.roundedEdge,
                this.strokeWidth, this.activeBitmapScaled);
        LayerDrawable pressed = createBackgroundDrawable(
                this.activeFillColor, this.activeStrokeColor, this.transparent, this.alpha,
                this.roundedEdge, this.strokeWidth, this.pressedBitmapScaled);
        LayerDrawable disabled = createBackgroundDrawable(
                this.normalFillColor, this.normalStrokeColor, this.transparent, this.alpha, this.roundedEdge,
                this.strokeWidth, this.disabledBitmapScaled);
        LayerDrawable normal = createBackgroundDrawable(
                this.normalFillColor, this.normalStrokeColor, this.transparent, this.alpha,
                this.roundedEdge, this.strokeWidth, untouchedBitmap);

        // StateListDrawable picks the first entry whose states match, so focused wins over pressed
        // and disabled, and the stateless default must be added last or it would match every
        // state.
        add(backgroundDrawable, active, STATE_FOCUSED);
        add(backgroundDrawable, pressed, STATE_PRESSED);
        add(backgroundDrawable, disabled, STATE_DISABLED);
        add(backgroundDrawable, normal); // state -> default

        backgroundDrawable.setDither(true);
        // Alpha is applied to the state list as well as to each layer drawable inside it.
        AndroidUI.setAlpha(backgroundDrawable, this.alpha);
        this.setBackgroundDrawable(backgroundDrawable);

        // The inset is the corner radius plus two pixels, rounded: roundedEdge 6 gives 8.
        int padding = Math.round(this.roundedEdge + 2);
        if(this.bitmapW > 0) {
            // The right padding grows by the scaled image width: bitmapW 48, bitmapH 32 and comboH
            // 64 give w 96 and a right padding of 104 with an inset of 8; when comboH is not
            // taller, w stays 48.
            int w = this.comboH > this.bitmapH ? bitmapW * this.comboH / this.bitmapH : bitmapW;
            this.setPadding(padding, padding, padding + w, padding);
            // Horizontal fading is turned on only while an image reserves space on the right.
            this.setHorizontalFadingEdgeEnabled(true);
            this.setFadingEdgeLength(Math.round(this.roundedEdge + 2));
        } else {
            this.setPadding(padding, padding, padding, padding);
            this.setHorizontalFadingEdgeEnabled(false);
        }
    }

    /**
     * Returns the previous scaled bitmap when the target size is unchanged, otherwise a new scaled
     * copy; a null source gives null.
     */
    private Bitmap scale(Bitmap bitmapScaled, Bitmap bitmap) {
        if(bitmap == null) {
            bitmapScaled = null;
        } else {
            int w = this.bitmapW;
            int h = this.bitmapH;
            // Images are only enlarged: when the combo is taller, the height becomes comboH and
            // the width keeps the ratio by integer division, e.g. 48x32 at height 50 gives 75x50.
            if(this.comboH > this.bitmapH) {
                w = w * this.comboH / h;
                h = this.comboH;
            }
            if(bitmapScaled == null || bitmapScaled.getWidth() != w || bitmapScaled.getHeight() != h) {
                bitmapScaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
        }
        return bitmapScaled;
    }

    /**
     * With no states, the entry matches any state and acts as the default.
     */
    private static void add(StateListDrawable d, LayerDrawable dd, int... states) {
        d.addState(states, dd);
    }

    private static boolean eq(String path1, String path2) {
        // Null-safe equality: two nulls are equal, a null and a non-null are not.
        return path1 == path2 || (path1 != null && path1.equals(path2));
    }

    private static LayerDrawable createBackgroundDrawable(
            int fillColor, int strokeColor, boolean transparent, float alpha,
            float roundedEdge, float strokeWidth, Bitmap bitmap) {
        // Layers 0 and 1 of the returned drawable are taken as fill and stroke, so it must have at
        // least two layers.
        LayerDrawable bd = AndroidUI.createBackgroundDrawable(fillColor, strokeColor, roundedEdge, strokeWidth, transparent);
        if(bitmap != null) {
            BitmapDrawable bmp = new BitmapDrawable(bitmap);
            // The image sits at the right edge and is clipped vertically when it is taller than
            // the drawable's bounds.
            final int gravity = Gravity.RIGHT | Gravity.CLIP_VERTICAL;
            bmp.setGravity(gravity);
            Drawable fillDrawable = bd.getDrawable(0);
            Drawable strokeDrawable = bd.getDrawable(1);
            // A new LayerDrawable stacks the image above the fill and the stroke.
            bd = new LayerDrawable(new Drawable[]{fillDrawable, strokeDrawable, bmp});
        }
        AndroidUI.setAlpha(bd, alpha);
        return bd;
    }



    //=====================================
    //
    //   Animation
    //
    //=====================================

    @Override
    public void animate__N(long jniEndCallback, String propertyNames, String properties, int type, int duration, long jniRef) {
        // Animation is delegated to AndroidUI with this view as its target.
        AndroidUI.animate(this, jniEndCallback, propertyNames, properties, type, duration, jniRef);
    }

    @Override
    public void revealAnimate__N(long jniEndCallback, String propertyNames, int type, int duration, int property, int delay, long jniRef) {
        AndroidUI.revealAnimate(this, jniEndCallback, propertyNames, type, duration, property, delay, jniRef);
    }

    @Override
    public void setRippleEffectColor__N(int rippleEffectColor) {
        // Color and mask are passed to AndroidUI without this view, unlike the enabled flag.
        AndroidUI.setRippleEffectColor(rippleEffectColor);
    }

    @Override
    public void setRippleEffectEnabled__N(boolean rippleEffectEnabled) {
        AndroidUI.setRippleEffectEnabled(this, rippleEffectEnabled);
    }

    @Override
    public void setRippleEffectMask__N(String filename) {
        AndroidUI.setRippleEffectMask(filename);
    }
}
