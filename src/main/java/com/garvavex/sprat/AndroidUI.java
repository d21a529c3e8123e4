/*
 * Applies settings that come from native code to Android views, and answers native queries about
 * image and text sizes. Many setters capture their arguments and then post the view change through
 * SpratAndroidActivity.runUiOperation; elevation uses runOnUiThread instead. Several setters also
 * tag the view with R.id.VIEW_ALPHA, and animate uses R.id.ANIMATIONLISTENER, so a later animate
 * call can read the starting alpha and end a running animation first. The __N statics measure with
 * a Paint and cache image sizes and encoded bytes in shared static maps. An EventNativeBridge is
 * bound to one view and forwards each registered event id to its native reference; DrawOrder keeps
 * show-on-top views drawn last, and FontSizeAdjuster shrinks single-line text to fit. Ripple color
 * and mask live in statics, so they must be set before setRippleEffectEnabled, which captures
 * them.
 */
package com.garvavex.sprat;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ReplacementTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garvavex.sprat.arabicfonts.ArabicUtilities;
import com.garvavex.sprat.ui.AutoFontSizeTextView;

import io.smartface.haberbesiktas.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lint's API-level check is switched off for the whole class. Elevation, ripple, overscroll glow
 * and circular reveal therefore guard their Lollipop-only calls with their own SDK_INT checks, and
 * any new API-dependent call needs the same guard.
 */
@SuppressLint("NewApi")
public class AndroidUI {

    private static final boolean DEBUG_ACTIVE = false;

    private final static boolean SCALE_TO_SCREEN = false;

    private static final boolean STOP_DRAG_EVENTS_AFTER_GESTURE = true;

    /**
     * A zero-length array handed to List.toArray so that the result is typed InputFilter[] and
     * sized to the list. It is shared because an empty array cannot be changed.
     */
    private static final InputFilter[] FILTER_EMPTY = new InputFilter[0];

    /**
     * SRC_ATOP tints only pixels that are already drawn, so transparent areas stay transparent.
     * The 0x44 alpha byte is 68 of 255, roughly a 27% white wash for disabled views and a 27% dark
     * wash for pressed ones.
     */
    public static final PorterDuffColorFilter DISABLED_COLORFILTER = new PorterDuffColorFilter(0x44FFFFFF, PorterDuff.Mode.SRC_ATOP);
    public static final PorterDuffColorFilter PRESSED_COLORFILTER = new PorterDuffColorFilter(0x44000000, PorterDuff.Mode.SRC_ATOP);

    private Drawable initialDrawable;

    /**
     * The __N methods take native objects as long handles. enableEvent__N pairs a native reference
     * with an event id, the same pair that createEventHandler passes to EventNativeBridge.enable;
     * enableTouch__N has a touch flag like enableTouch below.
     */
    public static interface WithEvents {
        public void enableEvent__N(long eventJniObject, int eventId);

        public void enableTouch__N(boolean touch, boolean drag);
    }

    /**
     * The parameters mirror the static animate and revealAnimate helpers, but animate takes
     * interpolation before duration, so an implementation that forwards to it must swap those two
     * ints.
     */
    public static interface WithAnimatable {
        public void animate__N(long objectjniref, String propertyId, String endvalue, int duration, int interpolation, long animationCompleteJniRef);

        public void revealAnimate__N(long objectjniref, String propertyId, int revealCenterX, int revealCenterY, int start, int end, long animationCompleteJniRef);
    }

    /**
     * setVisible__N orders its flags as visible, showontop, enabled, while the static setVisible
     * takes visible, enabled, showontop; forwarding must reorder them.
     */
    public static interface WithGeometry {

        public void setPosition__N(int x, int y, int width, int height, int pivotX, int pivotY);

        public void setVisible__N(boolean visible, boolean showontop, boolean enabled);

        public void setElevation__N(float elevation);
    }

    /**
     * Colors arrive as ARGB ints and radius and stroke width in pixels. Unlike the static
     * setBackground, which takes one horizontal and one vertical pad, this entry point takes four
     * separate paddings.
     */
    public static interface WithBackground {

        public void setBackground__N(boolean roundCorner, float alpha, float pixelsRadius, float strokeWidth,
        int bgArgb, int brArgb, int padleft, int padright, int padtop, int padbottom);
    }

    /**
     * normalArgb and activeArgb correspond to the text and highlight colors of setForeground,
     * where the highlight color is used in the pressed state; fontSize and minFontSize bound the
     * automatic sizing done by setFont.
     */
    public static interface WithForeground {

        public void setForeground__N(String fontName, String fontFamilyName, int normalArgb, int activeArgb, int align, int alignVertical,
            float fontSize, float minFontSize, boolean multiline, boolean scrollBar, boolean hasLinks, boolean moreLines, boolean underline,
            boolean italic, boolean bold, float alpha, boolean strikeline);

    }

    /**
     * setHtmlTextValue__N takes a raw string, while the static setHtmlTextValue takes an already
     * built Spanned.
     */
    public static interface WithTextString {
        public void setTextValue__N(String text);

        public void setHtmlTextValue__N(String text);

        public String getTextValue__N();
    }

    /**
     * Each image slot is named by a path string, one for the normal and pressed background and one
     * for the normal and pressed foreground.
     */
    public static interface WithBitmap {

        public void setImages__N(float alpha, int kind, int gravity, String normal, String normalpressed, String forground, String forgroundpressed,
            boolean hiresonly, int multicolor);
    }

    /**
     * The color is ARGB; setOverScrollGlowColor below discards its alpha.
     */
    public static interface WithOverScrollGlow {

        public void setOverScrollGlowColor__N(int argb);
    }

    /**
     * The three setters match the static ripple helpers, whose color and mask are shared statics
     * read when a ripple is enabled.
     */
    public static interface WithEffects {

        public void setRippleEffectColor__N(int argb);

        public void setRippleEffectEnabled__N(boolean rippleEnabled);

        public void setRippleEffectMask__N(String mask);
    }

    public static interface WithEffect {
        public void setEffect__N(int a, int b);
    }

    public static interface WithRefreshRate {
        public void setRefreshRate__N(int rate);
    }

    /**
     * Gestures are added and removed by a string id, so the same id must be used to remove a
     * gesture that was added.
     */
    public static interface WithGesture {
        public boolean isPinchEnabled();

        public void setPinchEnabled(boolean enable);

        public void addGesture__N(String gestureId, String type, String direction, int requiredTouches, int requiredTaps);

        public void removeGesture__N(String gestureId);
    }

    public static interface WithWeakHolder {
        public Object getWeaksObjectFromTag__N();
    }

    /**
     * The INPUT_ codes match the local constants that setBehaviour switches on, with 0 for
     * currency through 6 for numeric password; any other value falls to the generic case there.
     */
    public static interface WithInputBehaviour {
        int CONSTRAINT_ALLOW = 1;
        int CONSTRAINT_IGNORE = 2;
        int CONSTRAINT_NONE = 0;
        int INPUT_CURRENCY = 0;
        int INPUT_DATETIME = 1;
        int INPUT_GENERIC = 2;
        int INPUT_NUMBER = 5;
        int INPUT_NUMERIC_PASSWORD = 6;
        int INPUT_PASSWORD = 3;
        int INPUT_PHONE_NUMBER = 4;

        public void setBehaviour__N(int type, String mask, int range, int cFilterType, int form, int gap, int phone, String charfilter, String hint, boolean upperCase);
    }

    /**
     * Filled by getImageSize__N and keyed by path. Only bitmaps that loaded are stored; a failed
     * load returns {1, 1} without caching, so the next call tries again.
     */
    static HashMap<String, int[]> imageSizeCache = new HashMap<String, int[]>();
    /**
     * Filled by getImageData__N. Once it holds more than 50 entries it is cleared completely
     * before the next entry is added, so its size stays bounded.
     */
    static HashMap<String, byte[]> imagesDataCache = new HashMap<String, byte[]>();

    /**
     * Turns a type code into an Android input type, a transformation method and an optional length
     * filter for the edit field. It runs on the caller's thread and touches the view directly, so
     * it must be called where view changes are allowed.
     */
    static void setBehaviour(EditText view, int type, String mask, int lengthRangeMax, int constraintType, String allowChars, String hint, boolean uppercase) {

        // input types
        final int SPRATUITEXTFIELD_INPUT_CURRENCY = 0;
        final int SPRATUITEXTFIELD_INPUT_DATETIME = 1;
        final int SPRATUITEXTFIELD_INPUT_GENERIC = 2;
        final int SPRATUITEXTFIELD_INPUT_PASSWORD = 3;
        final int SPRATUITEXTFIELD_INPUT_PHONE_NUMBER = 4;
        final int SPRATUITEXTFIELD_INPUT_NUMBER = 5;
        final int SPRATUITEXTFIELD_INPUT_PASSWORD_NUMBER = 6;

        // These flags record which types honour a mask and which honour a length limit. For
        // example, phone and datetime fields never get a length filter, while password fields
        // never use the mask.
        boolean filterMask = false;
        boolean filterFinalLength = false;

        int inputType;

        boolean usePassword = false;
        boolean useNumberPassword = false;

        // As an example, type 6 selects the number class, sets the numeric password transformation
        // and allows a length filter; any code not listed is treated as generic text.
        switch (type) {
            case SPRATUITEXTFIELD_INPUT_CURRENCY:
                inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
                filterMask = true;
                filterFinalLength = true;
                break;
            case SPRATUITEXTFIELD_INPUT_NUMBER:
                inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
                filterMask = true;
                filterFinalLength = true;
                break;
            case SPRATUITEXTFIELD_INPUT_PHONE_NUMBER:
                inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_PHONE;
                filterMask = true;
                break;
            case SPRATUITEXTFIELD_INPUT_DATETIME:
                inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_DATETIME;
                filterMask = true;
                break;
            case SPRATUITEXTFIELD_INPUT_PASSWORD:
                // The visible-password variation only shapes the keyboard. The characters are
                // hidden by the PasswordTransformationMethod set further down, not by this input
                // type.
                inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                usePassword = true;
                filterFinalLength = true;
                break;

            case SPRATUITEXTFIELD_INPUT_PASSWORD_NUMBER:
                // Numeric passwords use a plain number class, so the digit keyboard appears;
                // NumericPasswordTransformationMethod then shows each digit as '*'.
                inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_NUMBER;
                useNumberPassword = true;
                filterMask = true;
                filterFinalLength = true;
                break;

            case SPRATUITEXTFIELD_INPUT_GENERIC:
            default:
                // Generic text is the only type that gets the multi-line flag.
                inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT;
                filterFinalLength = true;
                break;
        }

        // Upper-case input ORs the caps-characters flag and the text class into whatever class the
        // switch chose.
        if (uppercase) {
            inputType |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT;
        }

        List<InputFilter> filterList = new ArrayList<InputFilter>();

        // The input type is set before the transformation method because TextView.setInputType can
        // install its own transformation; the explicit choice below must come afterwards to take
        // effect.
        view.setInputType(inputType);

        if (usePassword) {
            view.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        else if (useNumberPassword) {
            view.setTransformationMethod (new NumericPasswordTransformationMethod());
        }
        else {
            // Clearing the method removes masking left by an earlier password setup when the same
            // field is reused with another type.
            view.setTransformationMethod(null);
        }

        if (filterMask && mask != null && mask.length() > 0) {
            // masks are not applied
        }

        // set filter for maxlength
        if (filterFinalLength && lengthRangeMax > 0) {
            // A limit of 0 or less means no limit. For example, a generic field with
            // lengthRangeMax 10 gets LengthFilter(10) and rejects an eleventh character.
            filterList.add(new InputFilter.LengthFilter(lengthRangeMax));
        }

        // A null hint leaves any earlier hint and its color in place. A non-null hint is shown in
        // light gray, rgb(180, 180, 180).
        if (hint != null) {
            view.setHint(hint);
            view.setHintTextColor(Color.rgb(180, 180, 180));
        }

        // When no filter was collected, setFilters is not called, so filters from an earlier call
        // stay on the view.
        if (filterList.size() > 0) {
            view.setFilters(filterList.toArray(FILTER_EMPTY));
        }
    }

    /**
     * set the given view elevation setting
     * this is available from api 21 onwards
     */
    static void setElevation(final View view, final float elevation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Activity.runOnUiThread runs the change immediately when already on the UI thread and
            // posts it otherwise; this needs SpratAndroidActivity.getInstance() to be non-null.
            SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setElevation(elevation);
                }
            });
        }
    }

    // holds cached instance of drawable for touch effect with ripple
    public static Drawable rippleDrawable = null;
    /**
     * Set by setRippleEffectColor and read when a ripple is enabled. Being static, the last color
     * set applies to every view whose ripple is enabled after it.
     */
    public static ColorStateList rippleColorState = null;
    /**
     * Set by setRippleEffectMask; a null mask is passed straight to the RippleDrawable
     * constructor.
     */
    public static Drawable rippleMask = null;

    /**
     * applies an opaque color for touch ripple effects, red and blue channels are swapped
     */
    static void setRippleEffectColor(int argb) {
        // The alpha is forced to opaque whatever the input. For example, argb 0x80112233 gives r =
        // 0x11, b = 0x330000 and g = 0x2200, so abgr = 0xFF332211.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int a = 0xff;
            int r = (argb & 0x00ff0000) >> 16;
            int b = (argb & 0x000000ff) << 16;
            int g = (argb & 0x0000ff00);
            int abgr = (a << 24) | r | b | g;
            final int[] colors = new int[]{
                abgr,
            };
            // The color list has a single state set, state_enabled, holding that one color.
            int[][] states = new int[1][];
            states[0] = new int[]{android.R.attr.state_enabled};
            // Create color state list with above arrays
            rippleColorState = new ColorStateList(states, colors);
        }
    }

    /**
     * wraps the current background into a ripple drawable
     */
    static void setRippleEffectEnabled(final View v, final boolean enabled) {
        // Posted like the background setters, so the ripple wraps the background set before it;
        // with the color and mask set before this call.
        final ColorStateList color = rippleColorState;
        final Drawable mask = rippleMask;
        SpratAndroidActivity.runUiOperation(new Runnable() {
            @Override
            public void run() {
                setRippleEffectEnabled(v, enabled, color, mask);
            }
        });
    }

    // The parameters stand for the static color and mask of the same names.
    private static void setRippleEffectEnabled(final View v, boolean enabled, ColorStateList rippleColorState, Drawable rippleMask) {
        // The four cases work out as follows: enabling a plain background wraps it; enabling when
        // a ripple is already present does nothing, so a new color is not applied to it; disabling
        // a ripple unwraps it; and disabling a plain background does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean isRipple = v.getBackground() instanceof RippleDrawable;
            if (!enabled || !isRipple) {
                Drawable background = v.getBackground();
                if (enabled) {
                    // White is the fallback when no ripple color was ever set.
                    if (rippleColorState == null) {
                        final int[] colors = new int[]{
                            Color.WHITE
                        };
                        int[][] states = new int[1][];
                        states[0] = new int[]{android.R.attr.state_enabled};
                        // Create color state list with above arrays
                        rippleColorState = new ColorStateList(states, colors);
                    }
                    // The current background becomes the ripple's content and the mask limits
                    // where the ripple shows. The shared rippleDrawable static is overwritten with
                    // the newest wrapper each time.
                    rippleDrawable = new RippleDrawable(rippleColorState, background, rippleMask);
                    v.setBackground(rippleDrawable);
                    // Making the view clickable lets it enter the pressed state, which the ripple
                    // needs in order to play.
                    v.setClickable(true);
                }
                else if (isRipple) {
                    // The ripple's content layer, if any, becomes the background again.
                    RippleDrawable ripple = (RippleDrawable) background;
                    Drawable content = null;
                    // When the ripple was built without content, layer 0 is the mask layer, whose
                    // id is android.R.id.mask. Checking the id keeps the mask from being restored
                    // as the background; in that case the background becomes null.
                    if (ripple.getNumberOfLayers() > 0 && ripple.getId(0) != android.R.id.mask) content = ripple.getDrawable(0);
                    v.setBackground(content);
                }
            }
        }
    }

    /**
     * loads the given file resource as ripple mask
     */
    static void setRippleEffectMask(String path) {
        // The path must not be null. Paths with this prefix, and every path when the activity's
        // isemulator flag is set, are loaded as bitmaps through getBitmap; all other paths are
        // looked up as drawable resource names.
        boolean fromnetwork = path.startsWith("temp_adwnMx_");
        if (fromnetwork || SpratAndroidActivity.getInstance().isemulator) {
            Bitmap b = SpratAndroidActivity.getInstance().getBitmap(path);
            // A bitmap that fails to load leaves the previous mask unchanged.
            if (b != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(b);
                rippleMask = bitmapDrawable;
            }
        }
        else if (path.length() > 0) {
            // For example, "Mask.PNG" is cut at the first dot to "Mask", lower-cased to "mask",
            // and looked up as a drawable resource. An id of 0 means no such resource, which keeps
            // the old mask; an empty path changes nothing.
            int id = 0;
            String s = path;
            if (s.contains(".")) {
                // remove the part behind the dot
                s = s.substring(0, s.indexOf('.'));
            }
            s = s.toLowerCase();
            Context c = SpratAndroidActivity.getInstance();
            id = c.getResources().getIdentifier(s, "drawable", c.getPackageName());
            if (id != 0) {
                rippleMask = SpratAndroidActivity.getInstance().getResources().getDrawable(id);
            }
        }
    }

    /**
     * set the over scroll effect color of list and scroll views
     * this is available from API 21 onwards
     */
    static void setOverScrollGlowColor(View listView, int argb) {
        // The color is converted as in setRippleEffectColor: red and blue are swapped and alpha is
        // forced to 0xFF. Only ListView and ScrollView are handled, and any other view is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int a = 0xff;
            int r = (argb & 0x00ff0000) >> 16;
            int b = (argb & 0x000000ff) << 16;
            int g = (argb & 0x0000ff00);
            int abgr = (a << 24) | r | b | g;
            if (listView instanceof ListView)
                SpratAndroidActivity.getInstance().setEdgeGlowColor((ListView) listView, abgr);
            else if (listView instanceof ScrollView)
                SpratAndroidActivity.getInstance().setEdgeGlowColor((ScrollView) listView, abgr);
        }
    }

    // sets a native view to given position and size
    static void setPosition(final View view, int x, int y, int width, int height, int pivotX, int pivotY) {
        // Positions are stored as AbsoluteLayout params. The geometry branch of animate casts
        // getLayoutParams back to this type, so a view must be placed through this method before
        // it can be animated on X, Y, W or H.
        final AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, x, y);
        params.x = x;
        params.y = y;
        // The params object is built on the caller's thread and applied later on the UI thread.
        SpratAndroidActivity.runUiOperation(new Runnable() {
            @Override
            public void run() {
                view.setLayoutParams(params);
            }
        });
    }

    // allows visibility and enabled settings to be changed e.g. button
    static void setVisible(final View view, final boolean visible, final boolean enabled, final boolean showontop) {
        SpratAndroidActivity.runUiOperation(new Runnable() {
            @Override
            public void run() {
                // A hidden view is set to GONE rather than INVISIBLE, so it takes no space in
                // layout and receives no touches.
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
                view.setEnabled(enabled);
                // This reorders the view in its parent's drawing only when the parent keeps a
                // DrawOrder.
                uiSetShowOnTop(view, showontop);
            }
        });
    }

    static void setTextValue(final TextView view, final String text) {
        SpratAndroidActivity.runUiOperation(new Runnable() {
            @Override
            public void run() {
                // CRLF is replaced before a lone CR so that a pair becomes one newline, not two.
                // For example, "a\r\nb\rc" becomes "a\nb\nc"; a null text shows as empty.
                String value = "";
                if (text == null) value = "";
                else value = text.replace("\r\n", "\n").replace('\r', '\n');
                // Arabic text is reshaped into presentation forms before display; all other text
                // is set as it is.
                boolean isarabic = isArabic(value);
                if (isarabic) value = ArabicUtilities.reshapeSentence(value);
                view.setText(value);
            }
        });
    }

    // red and blue channels are swapped
    static int getColorValueWithAlpha(int color, float alpha) {
        // For example, color 0x112233 with alpha 0.5 gives argb(127, 0x33, 0x22, 0x11), because
        // (int)(0.5 * 255) is 127.
        return Color.argb((int) (alpha * 255), Color.blue(color), Color.green(color), Color.red(color));
    }

    /**
     * Returns true as soon as one character falls in the Arabic block U+0600–U+06FF or in Arabic
     * Presentation Forms-B, U+FE70–U+FEFF. An empty string returns false, and a null one throws.
     */
    public static boolean isArabic(String text) {
        boolean containsArabic = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 0x0600 && c <= 0x06FF || (c >= 0xFE70 && c <= 0xFEFF)) {
                containsArabic = true;
                break;
            }
        }
        return containsArabic;
    }

    static void setHtmlTextValue(final TextView view, final Spanned text) {
        SpratAndroidActivity.runUiOperation(new Runnable() {
            @Override
            public void run() {
            	// LinkMovementMethod makes link spans in the Spanned text clickable; it stays on
            	// the view until another movement method replaces it.
            	view.setMovementMethod(LinkMovementMethod.getInstance());
                view.setText(text);
            }
        });
    }

    /**
     * Replaces the view's background with the fill and stroke layers built by
     * createBackgroundDrawable, then pads the view according to its type.
     */
    static void setBackground(final View targetView, final int normalfillcolor, final int normalstrokecolor, final boolean transparent,
    final float alpha, final float roundedEdge, float strokeWidthFloat, final int horizontalpad, final int verticalpad) {

        // A stroke between 0.02 and 1 is rounded up to 1 so that a thin border still shows; all
        // other values are truncated. For example, 0.5 gives 1, 0.01 gives 0 and 2.7 gives 2.
        final int strokeWidth = (int) strokeWidthFloat == 0 && strokeWidthFloat > 0.02f ? 1 : (int) strokeWidthFloat;

        // The tag is stored right away rather than in the Runnable, so an Alpha animation queued
        // right after this call already reads this alpha as its starting value.
        targetView.setTag(R.id.VIEW_ALPHA, new Float(alpha));

        SpratAndroidActivity.runUiOperation(new Runnable() {
            private View view = targetView;
            @Override
            public void run()
            {
                // When transparent is set, only the stroke layer is drawn and there is no fill.
                LayerDrawable layerDrawable = createBackgroundDrawable(normalfillcolor, normalstrokecolor, transparent, alpha, roundedEdge, strokeWidth);

                view.setBackgroundDrawable(layerDrawable);
                // Padding rules are checked in order: containers keep theirs, the date picker uses
                // the stroke width as its right pad, SpTextViewNew pads through its own method,
                // any other view with a stroke of at least 1 px gets the pads, and without a
                // stroke only the listed text and button types do.
                if (view instanceof SpScrollView || view instanceof SpContainer || view instanceof SpRepeatBoxNew) {
                    // containers keep their padding
                }
                else if (view instanceof SpDatePicker) {
                    view.setPadding(horizontalpad, verticalpad, strokeWidth, verticalpad);
                }
                else if (view instanceof SpTextViewNew) {
                    ((SpTextViewNew)view).setTextViewPadding(horizontalpad, verticalpad);
                }
                else if (strokeWidth > 0.01f) {
                    view.setPadding(horizontalpad, verticalpad, horizontalpad, verticalpad);
                }
                else if (view instanceof SpEditText || view instanceof SpTextView || view instanceof SpButton || view instanceof SpImageButton) {
                    view.setPadding(horizontalpad, verticalpad, horizontalpad, verticalpad);
                }
                // Clearing the field drops the Runnable's reference to the view once the work is
                // done.
                view = null;
            }});
    }

    /**
     * Truncation defaults to the opposite of multiline: single-line text ends in an ellipsis and
     * multi-line text is not cut.
     */
    static <T extends TextView & HasAutomaticFontSize> void setForeground(final T tv, final Typeface mfont, final int colorValueText, final int colorValueHighlight,
    final int textAlignHorizontal, final int textAlignVertical, final float fSize, final float fMinSize, final boolean multiline,
    final boolean scrollBar, final boolean autoLink, final boolean scale, final boolean underline, final float alpha, final boolean strikeline) {
        setForeground(tv, mfont, colorValueText, colorValueHighlight, textAlignHorizontal, textAlignVertical, fSize, fMinSize, multiline,
            scrollBar, autoLink, scale, underline, alpha, strikeline, !multiline);
    }

    /**
     * Sets the alpha tag, the line mode, the colors, strike-through, gravity, scrolling, the font
     * and automatic sizing in one UI-thread pass.
     */
    static <T extends TextView & HasAutomaticFontSize> void setForeground(final T tv, final Typeface mfont, final int colorValueText, final int colorValueHighlight,
    final int textAlignHorizontal, final int textAlignVertical, final float fSize, final float fMinSize, final boolean multiline,
    final boolean scrollBar, final boolean autoLink, final boolean scale, final boolean underline, final float alpha, final boolean strikeline,
    final boolean truncate) {
        SpratAndroidActivity.runUiOperation(new Runnable() {
            @Override
            public void run() {
                tv.setTag(R.id.VIEW_ALPHA, new Float(alpha));
                TransformationMethod method = tv.getTransformationMethod();
                // password fields keep their line settings
                if (!(method instanceof PasswordTransformationMethod) && !(method instanceof NumericPasswordTransformationMethod)) {
                    // setSingleLine(true) also installs a single-line transformation method, which
                    // would replace a password transformation; that is why this whole block is
                    // skipped for password fields.
                    if (!multiline) {
                        if (tv instanceof EditText) tv.setSingleLine(true);
                        tv.setMaxLines(1);
                    }
                    else {
                        tv.setMaxLines(Integer.MAX_VALUE);
                        tv.setSingleLine(false);
                    }
                    tv.setEllipsize(truncate ? TextUtils.TruncateAt.END : null);
                }
                // The original alpha of both colors is discarded and replaced by the shared alpha,
                // which must lie between 0 and 1 to fill only the top byte. For example, alpha 0.5
                // gives 0x7F000000, and text color 0x00FF0000 becomes 0x7FFF0000.
                int alphabits = ((int) (255 * alpha)) << 24;
                int textColor = (colorValueText & 0xffffff) | alphabits;
                int highlightColor = (colorValueHighlight & 0xffffff) | alphabits;
                // The strike-through flag is set or cleared only on AutoFontSizeTextView; other
                // views keep their current paint flags.
                if (tv instanceof AutoFontSizeTextView) {
                    if (strikeline) tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    else tv.setPaintFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                // Gravity and scrolling are applied before setFont, which sets the size and may
                // attach a FontSizeAdjuster.
                setTextDisplay(tv, textAlignHorizontal, textAlignVertical, scrollBar, autoLink);
                setFont(tv, mfont, textColor, highlightColor, scale, fSize, fMinSize, underline, multiline);
            }
        });
    }

    /**
     * Runs a circular reveal between two radii. Growing (end > start) shows the view before the
     * animation starts, while shrinking hides it as INVISIBLE when it ends. Below Lollipop nothing
     * runs, and event 83 is never fired for that animationCompleteJniRef.
     */
    static void revealAnimate(final View v, final long objectjniref, final String propertyId, final int revealCenterX, final int revealCenterY, final int start, final int end, final long animationCompleteJniRef) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator revealAnim = ViewAnimationUtils.createCircularReveal(v, revealCenterX, revealCenterY, start, end);
            revealAnim.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The view is hidden only after the shrinking circle has finished, so it stays
                    // visible while the animation plays.
                    if (end < start) v.setVisibility(View.INVISIBLE);
                    SpratAndroidActivity a = SpratAndroidActivity.getInstance();
                    if (a != null) a.fireEvent(83, animationCompleteJniRef);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            if (end > start) {
                v.setVisibility(View.VISIBLE);
            }
            revealAnim.start();
        }
    }

    /**
     * Reports an animated property's value back to the native object: the final value for
     * geometry, and both per-frame and final values for Alpha.
     */
    static native void notifyAnimateChange(long uiobjectref, String property, int value);

    /**
     * Parses endvalue on the caller's thread and then builds the animation on the UI thread. If
     * parsing fails, the stack trace is printed and the method returns without firing event 83.
     */
    static void animate(final View v, final long objectjniref, final String propertyId, final String endvalue, final int interpolation, final int duration, final long animationCompleteJniRef) {

        int endNumberVal = 0;
        try {
            // There are three formats. "(255,0,16)" becomes opaque 0xFFFF0010; "#ff0010" becomes
            // 0xFF0010 with no alpha added; anything else is parsed as decimal. Values above
            // Integer.MAX_VALUE, such as eight hex digits with a high alpha byte, fail to parse.
            if (endvalue.startsWith("(") && endvalue.endsWith(")")) {
                String col = endvalue.substring(1, endvalue.length() - 1);
                String[] cols = col.split("[,]");
                // Each part is masked to one byte, so "(300,0,0)" gives red 44.
                endNumberVal = ((Integer.parseInt(cols[0]) & 255) << 16) | ((Integer.parseInt(cols[1]) & 255) << 8) | (Integer.parseInt(cols[2]) & 255) | (255 << 24);
            }
            else if (endvalue.startsWith("#")) {
                endNumberVal = Integer.parseInt(endvalue.substring(1), 16);
            } else {
                endNumberVal = Integer.parseInt(endvalue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        final int finalEndValue = endNumberVal;

        SpratAndroidActivity.runUiOperation(new Runnable() {
            @Override
            public void run() {
                Interpolator interpolar;
                // Code 0 and code 4 both select accelerate-decelerate, 1 is accelerate, 2
                // decelerate, 3 linear and 5 bounce; any other code is linear, so interpolar is
                // never null.
                switch (interpolation) {
                    case 0:
                        interpolar = new AccelerateDecelerateInterpolator();
                        break;
                    case 1:
                        interpolar = new AccelerateInterpolator();
                        break;
                    case 2:
                        interpolar = new DecelerateInterpolator();
                        break;
                    case 3:
                        interpolar = new LinearInterpolator();
                        break;
                    case 4:
                        interpolar = new AccelerateDecelerateInterpolator();
                        break;
                    case 5:
                        interpolar = new BounceInterpolator();
                        break;
                    default:
                        interpolar = new LinearInterpolator();
                }
                // BgClr and Clr animate the fill paint of layer 0 and BrClr the stroke paint of
                // layer 1, matching the fill-then-stroke order of createBackgroundDrawable.
                if (propertyId.equals("BgClr") || propertyId.equals("BrClr") || propertyId.equals("Clr")) {
                    // A running animation's listener is ended first, so its completion event fires
                    // before this one starts; the animendfired flag keeps it from firing twice.
                    if (v.getTag(R.id.ANIMATIONLISTENER) != null) {
                        ((Animation.AnimationListener) v.getTag(R.id.ANIMATIONLISTENER)).onAnimationEnd(v.getAnimation());
                    }
                    Drawable drawable = v.getBackground();
                    Paint target_paint = null;
                    // A background that is not a LayerDrawable with at least two
                    // ShapeDrawable-based layers, such as the single stroke layer of a transparent
                    // background, leaves target_paint null. The animation then changes nothing
                    // visible but still fires its completion event.
                    if (drawable instanceof LayerDrawable) {
                        LayerDrawable background = (LayerDrawable) drawable;
                        if (background.getNumberOfLayers() >= 2) {
                            if (propertyId.equals("BgClr") || propertyId.equals("Clr")) {
                                if (background.getDrawable(0) instanceof ShapeDrawable) {
                                    ShapeDrawable sh = (ShapeDrawable) background.getDrawable(0);
                                    target_paint = sh.getPaint();
                                }
                            } else {
                                if (background.getDrawable(1) instanceof ShapeDrawable) {
                                    target_paint = ((ShapeDrawable) background.getDrawable(1)).getPaint();
                                }
                            }
                        }
                    }

                    // The paint is copied into a final local so the anonymous Animation can read
                    // it.
                    final Paint target2 = target_paint;


                    // The instance initializer records the paint's color when the animation is
                    // created, before any frame has run.
                    final Animation transformationAnim = new Animation() {
                        int startColor;
                        {
                            if (target2 != null) startColor = target2.getColor();
                        }

                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            super.applyTransformation(interpolatedTime, t);
                            if (target2 != null) {
                                // Each channel moves linearly while the starting alpha is kept.
                                // For example, from 0xFF000000 toward red 255 at t = 0.5, red is
                                // 127 and the color is 0xFF7F0000; the end value's alpha is
                                // ignored.
                                int r = (int) ((Color.red(finalEndValue) - Color.red(startColor)) * interpolatedTime) + Color.red(startColor);
                                int b = (int) ((Color.blue(finalEndValue) - Color.blue(startColor)) * interpolatedTime) + Color.blue(startColor);
                                int g = (int) ((Color.green(finalEndValue) - Color.green(startColor)) * interpolatedTime) + Color.green(startColor);
                                int a = Color.alpha(startColor);
                                target2.setColor((a << 24) | r << 16 | g << 8 | b);
                            }
                        }
                    };

                    // Fires event 83 once, clears the view's animation and removes the listener
                    // tag, so a later animate call does not end it again.
                    Animation.AnimationListener animlistener = new Animation.AnimationListener() {
                        boolean animendfired = false;

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (animendfired == false) {
                                animendfired = true;
                                v.clearAnimation();

                                SpratAndroidActivity a = SpratAndroidActivity.getInstance();
                                if (a != null) a.fireEvent(83, animationCompleteJniRef);
                                v.setTag(R.id.ANIMATIONLISTENER, null);

                            }
                        }
                    };
                    // The tag lets the next animate call end this animation and fire its
                    // completion event before starting its own.
                    v.setTag(R.id.ANIMATIONLISTENER, animlistener);

                    transformationAnim.setAnimationListener(animlistener);
                    // fillAfter keeps the final transformation. The color itself is already stored
                    // in the paint, so it remains after the animation is cleared.
                    transformationAnim.setFillAfter(true);
                    transformationAnim.setDuration(duration);
                    if (interpolar != null)
                        transformationAnim.setInterpolator(interpolar);
                    // run together with an already running animation
                    if (v.getAnimation() != null) {
                        AnimationSet animgroup = new AnimationSet(false);
                        animgroup.addAnimation(v.getAnimation());
                        animgroup.addAnimation(transformationAnim);
                        v.setAnimation(animgroup);
                        animgroup.start();
                    } else {
                        v.setAnimation(transformationAnim);
                        transformationAnim.start();
                    }
                }
                else if (propertyId.equals("Alpha")) {
                    if (v.getTag(R.id.ANIMATIONLISTENER) != null) {
                        ((Animation.AnimationListener) v.getTag(R.id.ANIMATIONLISTENER)).onAnimationEnd(v.getAnimation());
                    }
                    // The Alpha end value is a percentage clamped to 0–100, so 50 gives 0.5 and
                    // 150 gives 1.
                    float last_alpha = finalEndValue / 100f;
                    if (last_alpha > 1f) last_alpha = 1f;
                    else if (last_alpha < 0) last_alpha = 0f;
                    // The starting alpha comes from the VIEW_ALPHA tag written by setBackground,
                    // setForeground or an earlier alpha animation, and defaults to fully opaque.
                    float fromAlpha = 1.0f;
                    if (v.getTag(R.id.VIEW_ALPHA) != null) {
                        Float f = (Float)v.getTag(R.id.VIEW_ALPHA);
                        fromAlpha = f.floatValue();
                    }
                    AlphaAnimation trans;
                    // For SpCanvas each frame stores the current alpha in the tag and reports it
                    // to native on a 0–255 scale, whereas the final report in onAnimationEnd uses
                    // a 0–100 scale.
                    if (v instanceof SpCanvas) {
                        trans = new AlphaAnimation(fromAlpha, last_alpha) {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                super.applyTransformation(interpolatedTime, t);
                                int val = (int) (255 * t.getAlpha());
                                v.setTag(R.id.VIEW_ALPHA, new Float(t.getAlpha()));
                                notifyAnimateChange(objectjniref, propertyId, val);
                            }
                        };
                    }
                    else {
                        trans = new AlphaAnimation(fromAlpha, last_alpha);
                    }
                    final float finalLast_alpha = last_alpha;
                    Animation.AnimationListener animlistener = new Animation.AnimationListener() {
                        boolean animendfired = false;

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (animendfired == false) {
                                animendfired = true;
                                v.clearAnimation();
                                v.invalidate();
                                SpratAndroidActivity a = SpratAndroidActivity.getInstance();
                                if (a != null) a.fireEvent(83, animationCompleteJniRef);
                                v.setTag(R.id.ANIMATIONLISTENER, null);
                                // The view's own alpha is set to the end value so the result stays
                                // after clearAnimation removes the filled-after transformation.
                                v.setAlpha(finalLast_alpha);

                                int val = (int)(100 * finalLast_alpha);
                                v.setTag(R.id.VIEW_ALPHA, new Float(finalLast_alpha));
                                notifyAnimateChange(objectjniref, propertyId, val);
                            }
                        }
                    };
                    v.setTag(R.id.ANIMATIONLISTENER, animlistener);

                    trans.setAnimationListener(animlistener);
                    trans.setFillAfter(true);
                    trans.setDuration(duration);
                    if (interpolar != null)
                        trans.setInterpolator(interpolar);
                    // Any animation still on the view is dropped before the new one is attached;
                    // its listener was already ended above.
                    v.clearAnimation();
                    v.invalidate();
                    v.setAnimation(trans);
                    trans.start();
                }
                else if (propertyId.equals("H") || propertyId.equals("X") || propertyId.equals("Y") || propertyId.equals("W")) {

                    if (v.getTag(R.id.ANIMATIONLISTENER) != null) {
                        ((Animation.AnimationListener) v.getTag(R.id.ANIMATIONLISTENER)).onAnimationEnd(v.getAnimation());
                    }

                    // The codes are 0 for X, 1 for Y, 2 for W and 3 for H.
                    final int isXLocation = propertyId.equals("X") ? 0 : propertyId.equals("Y") ? 1 : propertyId.equals("W") ? 2 : 3;
                    // The cast requires the AbsoluteLayout params that setPosition installs; any
                    // other params type throws here.
                    AbsoluteLayout.LayoutParams params = ((AbsoluteLayout.LayoutParams) v.getLayoutParams());
                    // The range is the distance from the current value to the target. For example,
                    // moving X from 40 to 100 gives a range of 60.
                    int range = finalEndValue - (isXLocation == 0 ? params.x : isXLocation == 1 ? params.y : isXLocation == 2 ? params.width : params.height);
                    int height = params.height;
                    int width = params.width;
                    int left = params.x;
                    int top = params.y;
                    Animation anim;
                    switch (isXLocation) {
                        case 0:
                            final int offset = range;
                            // The override never calls super, so no drawing matrix is applied; the
                            // view really moves because its layout params change on every frame.
                            // With the range of 60, at t = 0.5 params.x is 40 + 30 = 70.
                            anim = new TranslateAnimation(0, range, 0, 0) {
                                @Override
                                public void applyTransformation(float interpolatedTime, Transformation t) {
                                    int dif = (int) (offset * interpolatedTime);
                                    params.x = left + dif;
                                    v.setLayoutParams(params);
                                }
                            };
                            break;
                        case 1:
                            final int offset2 = range;
                            anim = new TranslateAnimation(0, 0, 0, range) {
                                @Override
                                public void applyTransformation(float interpolatedTime, Transformation t) {
                                    int dif = (int) (offset2 * interpolatedTime);
                                    params.y = top + dif;
                                    v.setLayoutParams(params);
                                }
                            };
                            break;
                        case 2:
                            // The ScaleAnimation arguments only set up the base class; because the
                            // override skips super, drawing follows the width written into the
                            // layout params.
                            final float width_ratio = (float) finalEndValue / width;
                            final int offset3 = range;
                            anim = new ScaleAnimation(1, width_ratio, 1, 1, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0) {
                                @Override
                                public void applyTransformation(float interpolatedTime, Transformation t) {
                                    int dif = (int) (offset3 * interpolatedTime);
                                    params.width = width + dif;
                                    v.setLayoutParams(params);
                                }
                            };
                            break;
                        default:
                            final float height_ratio = (float) finalEndValue / height;
                            final int offset4 = range;
                            anim = new ScaleAnimation(1, 1, 1, height_ratio, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0) {
                                @Override
                                public void applyTransformation(float interpolatedTime, Transformation t) {
                                    int dif = (int) (offset4 * interpolatedTime);
                                    params.height = height + dif;
                                    v.setLayoutParams(params);
                                }
                            };
                            break;
                    }
                    anim.setDuration(duration);
                    // The interpolator shapes interpolatedTime, which in turn shapes the per-frame
                    // params changes.
                    anim.setInterpolator(interpolar);
                    v.clearAnimation();
                    final int finalIsXLocation = isXLocation;
                    Animation.AnimationListener animlistener = new Animation.AnimationListener() {
                        public boolean animStarted = false;
                        boolean animendfired = false;

                        @Override
                        public void onAnimationStart(Animation animation) {
                            // A second start resets the animation so that it runs from the
                            // beginning.
                            if (animStarted) {
                                animation.reset();
                            }
                            animStarted = true;

                            // An SpCanvas is told the duration and range so its content can
                            // animate alongside the geometry change.
                            if (v instanceof SpCanvas) {
                                SpCanvas spCanvas = ((SpCanvas) v);
                                spCanvas.animateContent(duration, range, propertyId);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        // The exact target is written at the end because the per-frame values are
                        // truncated: a range of 7 at t = 0.99 gives only 6. Native code is then
                        // told the final value and event 83 fires once.
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (animendfired == false) {
                                animendfired = true;
                                switch (finalIsXLocation) {
                                    case 0:
                                        params.x = left + range;
                                        notifyAnimateChange(objectjniref, propertyId, params.x);
                                        break;
                                    case 1:
                                        params.y = top + range;
                                        notifyAnimateChange(objectjniref, propertyId, params.y);
                                        break;
                                    case 2:
                                        params.width = width + range;
                                        notifyAnimateChange(objectjniref, propertyId, params.width);
                                        break;
                                    default:
                                        params.height = height + range;
                                        notifyAnimateChange(objectjniref, propertyId, params.height);
                                        break;
                                }
                                v.setLayoutParams(params);

                                SpratAndroidActivity a = SpratAndroidActivity.getInstance();
                                if (a != null) a.fireEvent(83, animationCompleteJniRef);
                                v.setTag(R.id.ANIMATIONLISTENER, null);
                            }
                        }
                    };
                    v.setTag(R.id.ANIMATIONLISTENER, animlistener);

                    anim.setAnimationListener(animlistener);

                    // hidden views end the animation at once
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            // isShown is false when the view or any ancestor is not visible, or
                            // when the view is not attached. In that case the listener is ended at
                            // once, so the params jump to the target and the completion event
                            // still fires.
                            if (!v.isShown()) {
                                animlistener.onAnimationEnd(anim);
                            }
                            else {
                                v.startAnimation(anim);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Creates a bridge for the view if the caller has none and returns it; the caller must keep it
     * and pass it back on the next call.
     */
    public static EventNativeBridge enableTouch(View v, EventNativeBridge nativeBridge, boolean touch) {
          if (nativeBridge == null) nativeBridge = new EventNativeBridge(SpratAndroidActivity.getInstance(), v);
          nativeBridge.touchEnable = touch;
          // The disabled state installs shared listeners that return false, leaving events
          // unconsumed, and removes the click listener. The bridge's clickListener field is kept,
          // so enabling touch again restores it.
          if (!touch) {
              nativeBridge.touchListener = EventNativeBridge.disableTouchListener;
              nativeBridge.longClickListener = EventNativeBridge.disableLongClickListener;
              v.setOnTouchListener(EventNativeBridge.disableTouchListener);
              v.setOnLongClickListener(EventNativeBridge.disableLongClickListener);
              v.setOnClickListener(null);
          }
          else {
              // Restores the listeners that enable() cached. If an event type was never enabled,
              // its cached listener is null and the view ends up with no listener for it.
              nativeBridge.touchListener = nativeBridge.touchListener_cached;
              nativeBridge.longClickListener = nativeBridge.longClickListener_cached;
              v.setOnTouchListener(nativeBridge.touchListener);
              v.setOnLongClickListener(nativeBridge.longClickListener);
              v.setOnClickListener(nativeBridge.clickListener);
          }

        return nativeBridge;

    }

    /**
     * Returns {width, height} of the bitmap. A null path gives {0, 0}, a bitmap that fails to load
     * gives {1, 1}, and a missing activity gives null, so callers must handle all three.
     */
    public static int[] getImageSize__N(String path) {
        int[] imgsize = null;
        if (path == null) imgsize = new int[]{0, 0};
        else if (imageSizeCache.containsKey(path)) {
            imgsize = imageSizeCache.get(path);
        }
        else {
            // The activity check comes after the cache lookup, so cached sizes are still returned
            // while no activity exists.
            if (SpratAndroidActivity.getInstance() == null) {
                Log.e("SpPicture", "SpratAndroidActivity null!!");
                return null;
            }
            Bitmap b = SpratAndroidActivity.getInstance().getBitmap(path);
            if (b != null) {
                imgsize = new int[]{
                    b.getWidth(), b.getHeight()
                };
                imageSizeCache.put(path, imgsize);
            }
            else {
                imgsize = new int[]{1, 1};
            }
        }
        return imgsize;
    }

    /**
     * Returns the bitmap re-encoded at quality 100, not the file's original bytes. A null path, a
     * missing activity or a failed load returns the single byte {0}.
     */
    public static byte[] getImageData__N(String path) {
        byte[] result = null;
        if (path == null) result = new byte[]{0};
        else if (imagesDataCache.containsKey(path)) {
            result = imagesDataCache.get(path);
        }
        else {
            if (SpratAndroidActivity.getInstance() == null) {
                Log.e("SpPicture", "SpratAndroidActivity null!!");
                return new byte[]{0};
            }
            Bitmap b = SpratAndroidActivity.getInstance().getBitmap(path);
            if (b != null) {
                ByteArrayOutputStream bas = new ByteArrayOutputStream();
                // PNG is chosen when "png" appears anywhere in the path, so "photo_png.jpg" is
                // encoded as PNG and every other path as JPEG.
                if (path.contains("png")) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, bas);
                }
                else {
                    b.compress(Bitmap.CompressFormat.JPEG, 100, bas);
                }
                result = bas.toByteArray();
                // For example, with 51 cached entries the map is emptied and then this entry is
                // added, leaving one.
                if (imagesDataCache.size() > 50) {
                    imagesDataCache.clear();
                }
                imagesDataCache.put(path, result);
            }
            else {
                result = new byte[]{0};
            }
        }
        return result;
    }

    /**
     * Returns {width, height} for the text. The result uses -1 in the width when scrollable text
     * does not fit on one line, and -1 in the height when single-line text is taller than H; a
     * missing activity gives {10, 10}.
     */
    public static int[] getTextSize__N(String text, String fontName, String fontFamilyName, float fontSize, boolean bold, boolean italic, boolean scrollable, float strokeWidth, int W, int H, int lpad, boolean textfamilypublic) {
        int[] size = null;
        if (SpratAndroidActivity.getInstance() == null) {
            return new int[] {
                10, 10
            };
        }

        // The vertical pad is one and a half stroke widths, rounded up; for example, a stroke of 1
        // gives ceil(1.5) = 2 px above and below.
        int tpad = (int) Math.ceil(strokeWidth * 3f / 2f);
        Typeface font = SpratAndroidActivity.getInstance().getFont(fontName, fontFamilyName, italic, bold);
        float w, h;

        Paint mPaint;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(5);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setTextSize(fontSize);
        mPaint.setTypeface(font);

        // Scrollable text counts wrapped rows; H is not used in this branch.
        if (scrollable) {
            // count the lines needed for the text at the available width
            int rows = 1;
            int last = 0;
            int lastlast = 0;
            int availwidth = W - lpad;
            boolean carriage_last = false;
            // The loop estimates word wrapping. last marks where the current line starts and
            // lastlast the latest space, and at each space or at the final character the text from
            // last is measured. When it is wider than availwidth a row is added and the line
            // restarts at the previous space. CR adds a row and a following LF does not, so
            // "ab\r\ncd" counts 2 rows.
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '\r') {
                    carriage_last = true;
                    last = i;
                    rows++;
                }
                else if (text.charAt(i) == '\n') {
                    last = i;
                    if (!carriage_last) rows++;
                }
                else if (text.charAt(i) == ' ' || i == text.length() - 1) {
                    w = mPaint.measureText(text, last, i);
                    if (w > availwidth) {
                        rows++;
                        last = lastlast;
                        carriage_last = false;
                    }
                    lastlast = i;
                }
            }
            // Each closing tag or br adds a row; replaceFirst is safe here because none of these
            // tags contains a regex metacharacter.
            if (textfamilypublic) {
                while (text.indexOf("</br>") != -1) {
                    rows++;
                    text = text.replaceFirst("</br>", "");
                }
                while (text.indexOf("<br>") != -1) {
                    rows++;
                    text = text.replaceFirst("<br>", "");
                }
                while (text.indexOf("</h1>") != -1) {
                    rows++;
                    text = text.replaceFirst("</h1>", "");
                }
                while (text.indexOf("</h2>") != -1) {
                    rows++;
                    text = text.replaceFirst("</h2>", "");
                }
                while (text.indexOf("</h3>") != -1) {
                    rows++;
                    text = text.replaceFirst("</h3>", "");
                }
                while (text.indexOf("</h4>") != -1) {
                    rows++;
                    text = text.replaceFirst("</h4>", "");
                }
                while (text.indexOf("</p>") != -1) {
                    rows++;
                    text = text.replaceFirst("</p>", "");
                }
            }

            // The line height is bottom minus top of the font metrics; top is negative, so the
            // difference is positive.
            h = mPaint.getFontMetrics().top;
            float hbottom = mPaint.getFontMetrics().bottom;
            h = hbottom - h;

            size = new int[] {
                -1, (int) (rows * h) + tpad * 2
            };
            // Two spaces are added to the text as a width margin; the measured width replaces -1
            // only when it plus both side pads is narrower than availwidth.
            w = mPaint.measureText(text + "  ", 0, text.length() + 2);
            if (lpad * 2 + w < availwidth) {
                size = new int[] {
                    (int) (lpad * 2 + w), (int) (rows * h) + tpad * 2
                };
            }
        }
        else {
            // Single-line text uses the same two-space margin and adds lpad on both sides to the
            // width.
            w = mPaint.measureText(text + "  ", 0, text.length() + 2);
            h = mPaint.getFontMetrics().top;
            float hbottom = mPaint.getFontMetrics().bottom;
            h = hbottom - h;

            // For example, with a line height of 20, a tpad of 2 and H = 30, 24 < 30 gives a
            // height of 24; with H = 20 the height is -1.
            if (tpad * 2 + h < H) {
                size = new int[] {
                    (int) w + lpad * 2, (int) (tpad * 2 + h)
                };
            }
            else
                size = new int[] {
                    (int) w + lpad * 2, -1
                };
        }

        return size;
    }

    /**
     * Finds the largest whole font size, up to 1999, at which the text fits on one line within W
     * by H, using a binary search. A missing activity returns -1.
     */
    public static int calculateMaxFontSize__N(String text, String fontName, String fontFamilyName, boolean bold, boolean italic, int W, int H) {
        if (SpratAndroidActivity.getInstance() == null) {
            return -1;
        }
        int init = 2000;
        int min = 0;
        int fontsSize = init / 2;

        // An H of -1 stands for no height limit and is replaced by 5000.
        if (H == -1) H = 5000;
        Typeface font = SpratAndroidActivity.getInstance().getFont(fontName, fontFamilyName, italic, bold);
        float w, h;

        Paint mPaint;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(5);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setTextSize(init);
        mPaint.setTypeface(font);
        // binary search for the largest size that fits
        do {
            // The bounds narrow until they are adjacent: a size that does not fit becomes the
            // upper bound init, a size that fits becomes the lower bound min.
            fontsSize = (init + min) / 2;

            mPaint.setTextSize(fontsSize);

            float mlineheight = mPaint.getFontMetrics().bottom;
            float mtop = mPaint.getFontMetrics().top;

            w = mPaint.measureText(text, 0, text.length());
            h = mlineheight - mtop;

            if (w > W || h > H)
                init = fontsSize;
            else
                min = fontsSize;
        } while (init - min > 1);

        // With adjacent bounds, (init + min) / 2 rounds down to min, the last size that fit. For
        // example, min 37 and init 38 return 37; if nothing fits, 0 is returned.
        fontsSize = (init + min) / 2;

        return fontsSize;
    }

    /**
     * Measures the text as one line at the given size and returns {width, height}, or {-1, -1}
     * when no activity exists.
     */
    public static int[] calculateMinWidth__N(String text, String fontName, String fontFamilyName, float fontSize, boolean bold, boolean italic) {
        int[] size = null;
        if (SpratAndroidActivity.getInstance() == null) {
            return new int[] {
                -1, -1
            };
        }
        Typeface font = SpratAndroidActivity.getInstance().getFont(fontName, fontFamilyName, italic, bold);
        float w, h;

        Paint mPaint;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(5);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setTextSize(fontSize);
        mPaint.setTypeface(font);
        w = mPaint.measureText(text, 0, text.length());
        float mlineheight = mPaint.getFontMetrics().top;
        float mtop = mPaint.getFontMetrics().bottom;
        // The height is bottom minus top of the font metrics, the same line height the other
        // measurements use.
        h = mtop - mlineheight;
        size = new int[] {(int) w, (int) h};

        return size;
    }

    /**
     * Uses the same row estimate and padding as the scrollable branch of getTextSize__N but
     * without counting HTML tags, and caps the result at 2048.
     */
    public static int getMinimumHeight__N(String text, String fontName, String fontFamilyName, float fontSize, boolean bold, boolean italic, float strokeWidth, int W, int lpad) {
        int height = 0;
        if (SpratAndroidActivity.getInstance() == null) {
            return 0;
        }
        int tpad = (int) Math.ceil(strokeWidth * 3f / 2f);
        Typeface font = SpratAndroidActivity.getInstance().getFont(fontName, fontFamilyName, italic, bold);
        float w, h;

        Paint mPaint;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(5);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setTextSize(fontSize);
        mPaint.setTypeface(font);

        // For example, 3 rows of 20 px with a stroke of 1 (tpad 2) give 60 + 4 = 64.
        int rows = 1;
        int last = 0;
        int lastlast = 0;
        int availwidth = W - lpad;
        boolean carriage_last = false;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\r') {
                carriage_last = true;
                last = i;
                rows++;
            }
            else if (text.charAt(i) == '\n') {
                last = i;
                if (!carriage_last) rows++;
            }
            else if (text.charAt(i) == ' ' || i == text.length() - 1) {
                w = mPaint.measureText(text, last, i);
                if (w > availwidth) {
                    rows++;
                    last = lastlast;
                    carriage_last = false;
                }
                lastlast = i;
            }
        }
        h = mPaint.getFontMetrics().top;
        float hbottom = mPaint.getFontMetrics().bottom;
        h = hbottom - h;
        height = (int) (rows * h) + tpad * 2;
        return height > 2048 ? 2048 : height;
    }

    /**
     * Creates the bridge on first use and registers the event; the returned bridge must be passed
     * back in so later events reuse the same listeners.
     */
    static EventNativeBridge createEventHandler(SpratAndroidActivity spratAndroidActivity, View nativeView, EventNativeBridge nb, long objectjniref, int eventid) {

        if (nb == null) {
            nb = new EventNativeBridge(spratAndroidActivity, nativeView);
        }

        nb.enable(objectjniref, eventid);

        return nb;
    }

    /**
     * Called by FontSizeAdjuster after it settles on a size, with the native reference taken from
     * the view's JNIOBJECTREF tag.
     */
    static native void notifyNewFontSize(long objectjniref, int fontSize);

    /**
     * Draws a rounded rectangle with a given paint style. With a stroke width of zero or less, the
     * paint's alpha is set to 0, so nothing shows.
     */
    static class StrokeDrawable extends Drawable {
        Paint paint = new Paint();
        float roundrect;
        float width;

        public StrokeDrawable(float radius, int color, float strokeWidth, Paint.Style style) {
            paint.setColor(color);
            paint.setStyle(style);
            paint.setDither(true);
            roundrect = radius;
            width = strokeWidth;
            if (strokeWidth > 0) {
                paint.setStrokeWidth(strokeWidth);
            }
            else {
                paint.setAlpha(0);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            if (paint != null) {
                RectF rect = new RectF();
                // Left and top are inset by the stroke width, while right and bottom use the full
                // canvas size rather than getBounds.
                rect.left = width;
                rect.top = width;
                rect.right = canvas.getWidth();
                rect.bottom = canvas.getHeight();
                canvas.drawRoundRect(rect, roundrect, roundrect, paint);
            }
        }

        public Paint getPaint() {
            return paint;
        }

        @Override
        public int getOpacity() {
            // -1 is the value of PixelFormat.OPAQUE.
            return -1;
        }

        /**
         * This method and setColorFilter are empty, so AndroidUI.setAlpha and color filters have
         * no effect on this drawable.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }
    }

    /**
     * Bound to one view: it installs listeners lazily, keeps them for reuse, and forwards events
     * through sprat.fireNativeEvent only for ids registered with a non-zero reference. Touch
     * handling also tracks drag state, which checkDragStart, checkDragMiddle and checkDragEnd
     * advance from the raw motion events.
     */
    static class EventNativeBridge {
        private static final Map<Integer, String> debugMotionEventToString;
        private static final Map<Integer, String> debugEventIdToString;
        View.OnTouchListener touchListener;
        private SpratAndroidActivity sprat;
        /**
         * Maps event id to native reference; an id is present only after enable was called for it
         * with a non-zero reference.
         */
        private Map<Integer,Long> eventToJni = new HashMap<>();
        /**
         * The real listeners are kept here so enableTouch can restore them after swapping in the
         * disabling ones.
         */
        View.OnTouchListener touchListener_cached;
        View.OnClickListener clickListener_cached;
        View.OnLongClickListener longClickListener_cached;
        GestureDetector gestures;
        View view;
        boolean touchEnable = true;
        View.OnClickListener clickListener;
        View.OnLongClickListener longClickListener;
        private View.OnFocusChangeListener focusListener;
        View.OnKeyListener keyListener;
        TimePickerDialog.OnTimeSetListener timeSetListener;
        /**
         * dragEnabled turns on inside, outside, enter and exit events; dragActive lasts from
         * ACTION_DOWN to ACTION_UP or ACTION_CANCEL unless a gesture clears it; dragIsInside is
         * the last known in-bounds state; dragFirstEnter is set on the first exit so later
         * re-entries fire ON_DRAG_ENTER.
         */
        boolean dragEnabled;
        boolean dragActive;
        boolean dragFirstEnter = false;
        boolean dragIsInside;

        /**
         * One listener instance is shared by every bridge; returning false leaves touches
         * unconsumed.
         */
        static View.OnTouchListener disableTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        };
        static View.OnLongClickListener disableLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        };
        /**
         * While true, ACTION_UP does not fire event 90; isEnableOnTouchEndEvent returns this flag
         * as it stands.
         */
        boolean onTouchEndEventDisabled = false;
        boolean isEnableOnTouchEndEvent() {
            return onTouchEndEventDisabled;
        }
        void enableOnTouchEndEvent() {
            onTouchEndEventDisabled = false;
        }
        void disableOnTouchEndEvent() {
            onTouchEndEventDisabled = true;
        }

        EventNativeBridge(SpratAndroidActivity spratAndroidActivity, View v) {
            this.sprat = spratAndroidActivity;
            this.view = v;
        }

        /**
         * Installs the listener that an event id needs, once, and then records or removes the
         * native reference for that id. Listeners stay in place after unregistering; fire then
         * finds no entry and sends nothing.
         */
        void enable(final long jni, int eventid) {

            switch (eventid) {
                // For SpTimePicker the listener is only stored in timeSetListener, which the
                // picker reads, and it is created once. Toggles, switch buttons, SpCombo and
                // SpSwitch get a new listener attached on every call, replacing the previous one;
                // the toggle check comes before SpSwitch.
                case 14:
                    if (view instanceof SpTimePicker && timeSetListener == null) {
                        timeSetListener =
                            new TimePickerDialog.OnTimeSetListener() {

                                @Override
                                public void onTimeSet(TimePicker v, int hourOfDay, int minute) {

                                    // The calendar starts at the current date and time and only
                                    // hour and minute are replaced, so seconds and milliseconds
                                    // keep their current values.
                                    Calendar c = Calendar.getInstance();
                                    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    c.set(Calendar.MINUTE, minute);

                                    ((SpTimePicker) view).setDate(c.getTime());

                                    fire(14);
                                }
                            };
                    }

                    else if (view instanceof SpToggle || view instanceof SpSwitchButton) {
                        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                fire(14);

                            }
                        });
                    }
                    else if (view instanceof SpCombo) {
                        final SpCombo comboView = (SpCombo) view;
                        AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // The combo decides through isItemSelectedEventAvailable whether a
                                // selection should reach native code.
                                if (comboView.isItemSelectedEventAvailable()) {
                                    fire(14);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        };
                        comboView.setOnItemSelectedListener(itemSelectedListener);
                    }
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && view instanceof SpSwitch) {
                        ((SpSwitch) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                fire(14);

                            }
                        });
                    }

                    break;
                // The click listener is created here but not attached; enableTouch with touch true
                // attaches it, so presses fire only after that call.
                case EventID.ON_PRESS:
                    if (clickListener == null) {
                        // Outside touch mode, for example with keys or a trackball, a click always
                        // fires ON_PRESS.
                        clickListener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                debugPrint("click");
                                if (v.isFocusable() && v.isInTouchMode() && !v.isFocusableInTouchMode()) {
                                }
                                // with a double tap handler, presses come from the gesture detector
                                if (!v.isInTouchMode() || !hasEvent(EventID.ON_DOUBLE_TAP)) {
                                    fire(EventID.ON_PRESS);
                                }
                            }
                        };
                    }

                    if (focusListener == null && eventid != EventID.ON_PRESS) {

                        focusListener = new View.OnFocusChangeListener() {

                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {

                                if (v instanceof SpEditText) ((SpEditText) v).validateContents();
                            }
                        };
                        view.setOnFocusChangeListener(focusListener);
                    }

                    break;
                // The long-click listener is attached at once and also cached for enableTouch.
                // Returning true consumes the long press, so no click follows it.
                case EventID.ON_LONG_TOUCH:

                    if (longClickListener == null) {
                        longClickListener =
                            new View.OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {

                                    // Firing the long touch ends the drag, so checkDragMiddle
                                    // stops sending drag events for the rest of this touch.
                                    if (dragActive && hasEvent(EventID.ON_LONG_TOUCH)) {
                                        dragActive = false;
                                    }
                                    fire(EventID.ON_LONG_TOUCH);
                                    return true;
                                }
                            };
                        longClickListener_cached = longClickListener;
                        view.setOnLongClickListener(longClickListener);
                    }
                    break;
                // The drag ids switch on drag tracking and then fall through without a break, so
                // the touch listener that carries the drag checks is installed too.
                case EventID.ON_DRAG_INSIDE:
                case EventID.ON_DRAG_OUTSIDE:
                case EventID.ON_DRAG_ENTER:
                case EventID.ON_DRAG_EXIT:
                    dragEnabled = true;
                // ON_TOUCH, ON_DOUBLE_TAP and event 90 all need the same touch listener, because
                // ON_TOUCH and event 90 are fired from its drag checks.
                case EventID.ON_TOUCH:
                case EventID.ON_DOUBLE_TAP:
                case 90:
                    // Registering the double tap replaces the gesture detector. Presses then come
                    // from onSingleTapConfirmed, which fires only after the double-tap timeout has
                    // passed, while the click listener holds back its own press.
                    if (eventid == EventID.ON_DOUBLE_TAP) {
                        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onSingleTapConfirmed(MotionEvent e) {
                                if (dragActive && hasEvent(EventID.ON_PRESS)) {
                                    dragActive = false;
                                }
                                debugPrint("confirmed tap");
                                fire(EventID.ON_PRESS);
                                return true;
                            }

                            @Override
                            public boolean onDoubleTap(MotionEvent e) {
                                if (dragActive && hasEvent(EventID.ON_DOUBLE_TAP)) {
                                    dragActive = false;
                                }
                                fire(EventID.ON_DOUBLE_TAP);
                                return true;
                            }
                        };
                        // GestureDetector builds a Handler at construction, so enable must run on
                        // a thread with a Looper, such as the UI thread.
                        gestures = new GestureDetector(sprat,  simpleOnGestureListener);
                        // Long press is left to the long-click listener, so the detector does not
                        // act on it.
                        gestures.setIsLongpressEnabled(false);

                    }
                    if (touchListener == null) {
                        touchListener =
                            new View.OnTouchListener() {

                                // The order is fixed: DOWN fires ON_TOUCH and starts the drag,
                                // MOVE runs the drag checks, the detector sees the event, and UP
                                // or CANCEL resets the state last.
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {

                                    debugPrintMotionEvent(event);
                                    checkDragStart(event);
                                    if (dragEnabled) checkDragMiddle(event);
                                    boolean handled = false;
                                    // The event counts as handled only when the detector consumed
                                    // it and no drag is active, such as the second DOWN of a
                                    // double tap after onDoubleTap cleared dragActive. Otherwise
                                    // the view's own click and long-click handling also sees it.
                                    if (gestures != null && gestures.onTouchEvent(event)) {

                                        if (!dragActive) handled = true;
                                    }
                                    checkDragEnd(event);
                                    if (handled) debugPrint("motion event TRUE!");
                                    return handled;
                                }
                            };
                        touchListener_cached = touchListener;
                        view.setOnTouchListener(touchListener);
                    }
                    break;
                // The key listener is built here but not attached; it validates the edit field on
                // each key release and returns false, so the key is still processed.
                case 56:
                    if (keyListener == null && view instanceof SpEditText) {
                        final SpEditText editView = (SpEditText)view;
                        keyListener = new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    editView.validateContents();
                                }
                                return false;
                            }
                        };
                        // SpEditText's own key listener (event 139) calls this one
                    }
                    break;
            }

            // A zero reference unregisters the id, and any other value replaces the previous
            // reference for it.
            if (jni == 0) { //disable events
                if (eventToJni.containsKey(eventid)) {
                    eventToJni.remove(eventid);
                }
            }
            else {
                eventToJni.put(eventid, jni);
            }
        }

        static {
            debugMotionEventToString =
                    new HashMap<Integer, String>();
            debugMotionEventToString.put(MotionEvent.ACTION_UP, "MotionEvent.ACTION_UP");
            debugMotionEventToString.put(MotionEvent.ACTION_CANCEL, "MotionEvent.ACTION_CANCEL");
            debugMotionEventToString.put(MotionEvent.ACTION_DOWN, "MotionEvent.ACTION_DOWN");
            debugMotionEventToString.put(MotionEvent.ACTION_MOVE, "MotionEvent.ACTION_MOVE");
            debugMotionEventToString.put(MotionEvent.ACTION_OUTSIDE, "MotionEvent.ACTION_OUTSIDE");
            debugEventIdToString =
                    new HashMap<Integer, String>();
            debugEventIdToString.put(EventID.ON_SHOW, "EventID.ON_SHOW");
            debugEventIdToString.put(EventID.ON_HIDE, "EventID.ON_HIDE");
            debugEventIdToString.put(EventID.ON_DRAG_INSIDE, "EventID.ON_DRAG_INSIDE");
            debugEventIdToString.put(EventID.ON_DRAG_OUTSIDE, "EventID.ON_DRAG_OUTSIDE");
            debugEventIdToString.put(EventID.ON_DRAG_ENTER, "EventID.ON_DRAG_ENTER");
            debugEventIdToString.put(EventID.ON_DRAG_EXIT, "EventID.ON_DRAG_EXIT");
            debugEventIdToString.put(EventID.ON_TOUCH, "EventID.ON_TOUCH");
            debugEventIdToString.put(EventID.ON_LONG_TOUCH, "EventID.ON_LONG_TOUCH");
            debugEventIdToString.put(EventID.ON_DOUBLE_TAP, "EventID.ON_DOUBLE_TAP");
            debugEventIdToString.put(EventID.ON_PRESS, "EventID.ON_PRESS");
        }

        private static void debugPrintMotionEvent(MotionEvent event) {
            Integer action = event.getAction() & MotionEvent.ACTION_MASK;
            debugPrint(debugMotionEventToString.get(action) + " " + action);
        }

        private static void debugPrint(String debugMessage) {
        }

        /**
         * Every ACTION_DOWN fires ON_TOUCH and starts a drag outside-first with dragFirstEnter
         * false, so the first in-bounds MOVE does not fire ON_DRAG_ENTER.
         */
        void checkDragStart(MotionEvent event) {
            int eventAction = event.getAction();
            switch (eventAction & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    dragActive = true;
                    dragIsInside = false;
                    fire(EventID.ON_TOUCH);
                    break;
            }
        }
        /**
         * For example, after DOWN in a 100×100 view: a MOVE to (20, 20) fires INSIDE; a MOVE to
         * (150, 20) fires EXIT and then OUTSIDE; a MOVE back to (50, 50) fires ENTER and then
         * INSIDE.
         */
        void checkDragMiddle(MotionEvent event) {
            int eventAction = event.getAction();
            switch (eventAction & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    if (dragIsInside) {
                        float x = event.getX();
                        float y = event.getY();
                        // The bounds are half-open, so x equal to the view width already counts as
                        // outside.
                        if (x < 0 || x >= view.getWidth() || y < 0 || y >= view.getHeight()) {
                            dragIsInside = false;
                            if (dragActive) {
                                dragFirstEnter = true;
                                fire(EventID.ON_DRAG_EXIT);
                            }
                        }
                    }
                    else {
                        float x = event.getX();
                        float y = event.getY();
                        if (x >= 0 && x < view.getWidth() && y >= 0 && y < view.getHeight()) {
                            dragIsInside = true;
                            if (dragActive && dragFirstEnter) {
                                fire(EventID.ON_DRAG_ENTER);
                            }
                        }
                    }
                    if (dragIsInside) {
                        if (dragActive) fire(EventID.ON_DRAG_INSIDE);
                    }
                    else {
                        if (dragActive) fire(EventID.ON_DRAG_OUTSIDE);
                    }
                    break;
            }
        }

        /**
         * UP and CANCEL both reset all drag state, but only UP fires event 90, and only while the
         * end event is not suppressed.
         */
        void checkDragEnd(MotionEvent event) {
            int eventAction = event.getAction();
            switch (eventAction & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    if (dragIsInside && dragActive) {
                    }
                    dragActive = false;
                    dragIsInside = false;
                    dragFirstEnter = false;
                    if (!onTouchEndEventDisabled) {
                        fire(90);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (dragIsInside && dragActive) {
                    }
                    dragActive = false;
                    dragIsInside = false;
                    dragFirstEnter = false;
                    break;
            }
        }

        boolean hasEvent(int eventid) {
            return eventToJni.containsKey(Integer.valueOf(eventid));
        }

        /**
         * An id without a registered reference is dropped quietly.
         */
        void fire(final int eventid) {
            Long jni = eventToJni.get(Integer.valueOf(eventid));
            debugPrintEventId(eventid, jni);
            if (jni != null) {
                sprat.fireNativeEvent(eventid, jni.longValue());
            }
        }

        private static void debugPrintEventId(int eventid, Long jni) {
            debugPrint(debugEventIdToString.get(Integer.valueOf(eventid)) + " " + jni);
        }
    }

    /**
     * setFont passes a new FontSizeAdjuster when automatic sizing applies, or null to turn it off.
     */
    public interface HasAutomaticFontSize {
        void setFontSizeAdjuster(FontSizeAdjuster fontSizeAdjuster);
    }

    /**
     * Records the order in which a container's subviews were added, with a show-on-top flag for
     * each. The two lists stay in step by index, and each new view starts with its flag off.
     */
    public static class DrawOrder {
        private List<View> views = new ArrayList<>();
        private List<Boolean> showOnTopStates = new ArrayList<>();

        public void addSubView(View view) {
            views.add(view);
            showOnTopStates.add(Boolean.FALSE);
        }

        public void addSubViewAt(View view, int location) {
            views.add(location, view);
            showOnTopStates.add(location, Boolean.FALSE);
        }

        public int getSize() {
            return views.size();
        }

        /**
         * Moving a child to the end of its parent makes it draw last, in front of the others. Only
         * a real change of state reorders anything.
         */
        public void changeOnTop(ViewGroup parent, View child, boolean showontop) {
            boolean changed = changeShowOnTop(child, showontop);

            if (changed) {
                // Removing and adding the child again puts it at the end of the parent's children.
                if (showontop) {
                    parent.removeView(child);
                    parent.addView(child);
                }
                else {
                    // move the remaining on top views back to the front
                    final int n = views.size();
                    for (int i = 0; i < n; i++) {
                        if (showOnTopStates.get(i).booleanValue() == true) {
                            parent.removeView(views.get(i));
                            parent.addView(views.get(i));
                        }
                    }
                }

            }
        }

        /**
         * Brings each view whose flag matches ontop to the front in list order, so the last
         * matching view ends frontmost.
         */
        private void correntViewOrderForState(ViewParent uiRef, boolean ontop) {
            final int n = views.size();
            for (int i = 0; i < n; i++) {
                if (showOnTopStates.get(i).booleanValue() == ontop) {
                    uiRef.bringChildToFront(views.get(i));
                }
            }
        }

        /**
         * Searches by identity; an unknown child or an unchanged flag returns false, so
         * changeOnTop then does nothing.
         */
        private boolean changeShowOnTop(View child, boolean showontop) {
            final int n = views.size();
            for (int i = 0; i < n; i++) {
                if (views.get(i) == child) {
                    if (showOnTopStates.get(i).booleanValue() != showontop) {
                        showOnTopStates.set(i, showontop);
                        return true;
                    }
                    break;
                }
            }
            return false;
        }

        public View get(int index) {
            return views.get(index);
        }
    }

    public interface HasDrawOrder {
        public DrawOrder getDrawOrder();
    }

    /**
     * Picks, from fontSizeMax down to fontSizeMin in 1 px steps, the first size at which
     * single-line text fits inside the padded view, applies it, and reports it to native.
     * Multi-line text always gets fontSizeMax, because isTooBig returns false for it.
     */
    public static class FontSizeAdjuster {
        private float fontSizeMin;
        private float fontSizeMax;
        private TextView view;
        private int widthMeasureSpec;
        private int heightMeasureSpec;
        /**
         * setTextSize asks for a new layout, which calls back into measure and resizeText; this
         * flag stops that nested call.
         */
        boolean inComputation;
        private boolean multiline;

        private void resizeText() {
            if (inComputation) {
                return;
            }
            // A view that has not been laid out yet has no size to fit into; the next size change
            // or measure tries again.
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                return;
            }

            // The fit box is the view's size minus its padding on each side.
            int targetWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            int targetHeight = view.getHeight() - view.getPaddingBottom() - view.getPaddingTop();

            inComputation = true;
            float size = fontSizeMax;
            // For example, with a maximum of 13.5 and a minimum of 12: 13.5 is too big, 12.5 is
            // too big, 11.5 is clamped to 12 and the loop stops. The minimum is used without
            // testing it, even if it does not fit.
            while (isTooBig(size, targetWidth, targetHeight)
                && size != fontSizeMin) {
                size -= 1.0f; // Reduce by 1 pixel
                if (size < fontSizeMin)
                    size = fontSizeMin;
                if (size > fontSizeMin) continue;
                else break;
            }
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            // The size is reported only when the view carries a native reference in its
            // JNIOBJECTREF tag.
            if (view.getTag(R.id.JNIOBJECTREF) != null) {
                Long nativeobjectptr = ((Long) view.getTag(R.id.JNIOBJECTREF)).longValue();
                notifyNewFontSize(nativeobjectptr, (int)size);
            }

            inComputation = false;
        }

        /**
         * The single-line branch restores the paint's size after measuring, so probing leaves the
         * view's text size as it was.
         */
        private boolean isTooBig(float size, int targetWidth, int targetHeight) {
            boolean tooBig = false;
            Paint paint = this.view.getPaint();

            if (paint == null) return false;

            if (view instanceof SpEditText) {
                if (((SpEditText)view).isClearButtonDrawing()) {
                }
            }

            final float oldTextSize = paint.getTextSize();
            paint.setTextSize(size);
            float a = paint.getFontMetrics().top;
            float b = paint.getFontMetrics().bottom;

            CharSequence text = this.view.getText();

            if (!multiline) {
                float w = paint.measureText(text, 0, text.length());
                paint.setTextSize(oldTextSize);
                // Text is too big when it is wider than the box or when its line, bottom minus
                // top, is taller than it.
                tooBig = w > targetWidth | b - a > targetHeight;
            }

            return tooBig;
        }

        /**
         * Nested calls made while a size is being applied return at once.
         */
        protected void measure(int widthMeasureSpec, int heightMeasureSpec) {
            if (inComputation) {
                return;
            }
            this.widthMeasureSpec = widthMeasureSpec;
            this.heightMeasureSpec = heightMeasureSpec;
            resizeText();
        }

        FontSizeAdjuster(TextView view, float fontSizeMin, float fontSizeMax, boolean multiline) {
            this.fontSizeMin = fontSizeMin;
            this.fontSizeMax = fontSizeMax;
            this.view = view;
            this.multiline = multiline;
        }

        /**
         * The spec sizes are returned unchanged; only the text size is adjusted.
         */
        public int[] doOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            resizeText();
            return new int[] {
                widthSize, heightSize
            };
        }

        public void doOnTextChanged(CharSequence text) {
            resizeText();
        }

        /**
         * Only a change in width triggers resizing; a change in height alone does not.
         */
        public void doOnSizeChanged(int w, int oldw, int h) {
            if (w != oldw) {
                resizeText();
            }
        }
    }

    /**
     * The parent must be both a ViewGroup and a HasDrawOrder; any other parent leaves the drawing
     * order as it is.
     */
    static void uiSetShowOnTop(View view, boolean showontop) {
        ViewParent uiRef = view.getParent(); // all in UI thread
        if (uiRef instanceof HasDrawOrder && uiRef instanceof ViewGroup) {
            DrawOrder drawOrderRef = ((HasDrawOrder) uiRef).getDrawOrder();
            drawOrderRef.changeOnTop((ViewGroup) uiRef, view, showontop);
        }
    }

    /**
     * Without the scroll flag, the current movement method stays, such as a LinkMovementMethod set
     * by setHtmlTextValue.
     */
    static void setTextDisplay(TextView tv, int textAlignHorizontal, int textAlignVertical, boolean scrain, boolean autoLink) {
        tv.setGravity(alignToGravity(textAlignHorizontal, textAlignVertical));

        // ScrollingMovementMethod lets the text scroll inside the view when it is taller than the
        // view.
        if (scrain) {
            tv.setMovementMethod(new ScrollingMovementMethod());
            tv.setScrollContainer(true);
        }
    }

    /**
     * Code 0 means left or top, 2 means right or bottom, and any other value centers. For example,
     * (2, 1) gives RIGHT | CENTER_VERTICAL.
     */
    static int alignToGravity(int alignH, int alignV) {

        final int spratalignleft = 0;
        final int spratalignright = 2;

        final int inAlignTop = 0;
        final int inAlignBottom = 2;

        int result = Gravity.CENTER_HORIZONTAL;
        if (alignH == spratalignleft)
            result = Gravity.LEFT;
        else if (alignH == spratalignright)
            result = Gravity.RIGHT;
        else
            result = Gravity.CENTER_HORIZONTAL;
        if (alignV == inAlignTop) {
            result = result | Gravity.TOP;
        }
        else if (alignV == inAlignBottom) {
            result = result | Gravity.BOTTOM;
        }
        else {
            result = result | Gravity.CENTER_VERTICAL;
        }
        return result;
    }

    /**
     * Sets the colors, the typeface when one is given, the size, automatic sizing and the
     * underline flag; sizes are in pixels.
     */
    static <T extends TextView & HasAutomaticFontSize> void setFont(T tv, Typeface mfont, int colorValueText, int colorValueHighlight, boolean scale, float fSize, float fMinSize, boolean underline, boolean multiline) {
        
        // When the two colors differ, the first matching state set wins: pressed shows the
        // highlight color, enabled shows the text color, and the empty set catches every other
        // state, such as disabled.
        if (colorValueText == colorValueHighlight) {
            tv.setTextColor(colorValueText);
        }
        else {
            tv.setTextColor(new ColorStateList(new int[][] {
                {
                    android.R.attr.state_pressed
                }, {
                    android.R.attr.state_enabled
                }, new int[] {
                }
            }, new int[] {
                colorValueHighlight, colorValueText, colorValueText
            }));
        }
        if (mfont != null) {
            tv.setTypeface(mfont);
        }

        if (!multiline) {
            // Automatic sizing is used only when scale is set and fMinSize lies between 2 and
            // fSize. For example, fSize 24 with a minimum of 10 starts at 10, and the adjuster
            // then tries sizes from 24 downward on the next measure.
            if (!scale || fMinSize > fSize || fMinSize < 2) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);

                ((HasAutomaticFontSize) tv).setFontSizeAdjuster(null);
            }
            else {
                // start at the minimum size, the adjuster grows it to fit
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fMinSize);

                ((HasAutomaticFontSize) tv).setFontSizeAdjuster(new FontSizeAdjuster(tv, fMinSize, fSize, multiline));
            }
        }
        else {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
            ((HasAutomaticFontSize) tv).setFontSizeAdjuster(null);
        }

        if (underline) tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        else tv.setPaintFlags(tv.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Returns null when the bitmap is null. scale 3 tiles the bitmap in both directions, scale 1
     * stretches it to fill, and any other value places it by gravity.
     */
    static BitmapDrawable createDrawable(Resources resources, float alpha, int scale, int gravityBitmap, Bitmap normal) {
        BitmapDrawable drawable = null;

        if (normal != null) {
            drawable = new BitmapDrawable(resources, normal);

            // Tiling is checked first, so the gravity index is ignored when tiling or filling.
            if (scale == 3) {
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
            else if (scale == 1) {
                drawable.setGravity(Gravity.FILL);
            }
            else {
                // Indices 0 to 8 walk a 3×3 grid row by row: 0 top-left, 4 center, 8 bottom-right;
                // any other index centers the bitmap.
                if (gravityBitmap == 0)
                    drawable.setGravity(Gravity.LEFT | Gravity.TOP);
                else if (gravityBitmap == 1)
                    drawable.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                else if (gravityBitmap == 2)
                    drawable.setGravity(Gravity.RIGHT | Gravity.TOP);
                else if (gravityBitmap == 3)
                    drawable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                else if (gravityBitmap == 4)
                    drawable.setGravity(Gravity.CENTER);
                else if (gravityBitmap == 5)
                    drawable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                else if (gravityBitmap == 6)
                    drawable.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                else if (gravityBitmap == 7)
                    drawable.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                else if (gravityBitmap == 8)
                    drawable.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                else
                    // default of all
                    drawable.setGravity(Gravity.CENTER);
            }
            // setAlpha rounds and clamps the 0–1 alpha into a 0–255 value.
            setAlpha((Drawable)drawable, alpha);
            drawable = (BitmapDrawable) drawable.mutate();
        }

        return drawable;

    }

    /**
     * Same layers as the five-argument version, with the view's alpha applied to the whole layer
     * drawable.
     */
    static LayerDrawable createBackgroundDrawable(int fillclr, int strokeclr, boolean transparent, float alpha, float corner, float width) {
        LayerDrawable layerDrawable = createBackgroundDrawable(fillclr, strokeclr, corner, width, transparent);
        setAlpha(layerDrawable, alpha);
        return layerDrawable;
    }

    static Drawable createBackgroundDrawable(int fillclr, int strokeclr,
    boolean transparent, float alpha, int corner, int width,
    boolean fillgradient, int startGradColor, int endGradColor, int gradientdir, int devinfo, int devinfo2) {

        Drawable drawable = createBackgroundDrawable(fillclr, strokeclr, corner, width, transparent, fillgradient, startGradColor, endGradColor, gradientdir, devinfo, devinfo2);
        setAlpha(drawable, alpha);
        return drawable;
    }

    /**
     * A gradient is used only when the background is not transparent and fillgradient is set;
     * every other case falls back to the plain fill and stroke layers.
     */
    static Drawable createBackgroundDrawable(int fillclr, int strokeclr, int corner, int width,
        boolean transparent, boolean fillgradient, int startGradColor, int endGradColor, int gradientdir, int devinfo, int devinfo2) {
        Drawable drawable = null;
        // The gradient ignores fillclr and uses its two colors.
        if (!transparent && fillgradient) {

            int[] colors = { startGradColor, endGradColor };

            GradientDrawable gd;
            switch (gradientdir) {
                case (0): // left to right
                    gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                    break;
                case 1: // top to bottom
                    gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                    break;
                case 2: // top left to bottom right
                    gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
                    break;
                default: // top right to bottom left
                    gd = new GradientDrawable(GradientDrawable.Orientation.TR_BL, colors);
            }
            gd.setShape((GradientDrawable.RECTANGLE));
            gd.setDither(true);
            if (corner > 0)
                gd.setCornerRadius(corner);
            if (width < 0)
                width = 0;
            // Direction 4 goes through the switch's default orientation and is then switched to a
            // radial gradient centered in the view. Its radius is the smaller of the two values,
            // or 100 px when that is 0 or less.
            if (gradientdir == 4) { // radial
                int rad = Math.min(devinfo, devinfo2);
                if (rad <= 0) rad = 100; // default 100px
                gd.setGradientRadius(rad);
                gd.setGradientCenter(0.5f, 0.5f);
                gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);

            }

            // The stroke color is forced opaque, so 0x123456 becomes 0xFF123456.
            gd.setStroke(width, 0xff000000 | (strokeclr));
            drawable = gd;
        }
        else {
            drawable = createBackgroundDrawable(fillclr, strokeclr, corner, (float)width, transparent);
        }
        return drawable;
    }

    /**
     * Builds fill and stroke as separate ShapeDrawables in one LayerDrawable, fill first, which is
     * the order animate relies on for BgClr and BrClr.
     */
    static LayerDrawable createBackgroundDrawable(int fillclr, int strokeclr, float corner, float width, boolean transparent) {
        ShapeDrawable fillDrawable;
        ShapeDrawable strokeDrawable;
        if (corner > 0) {
            // A RoundRectShape takes x and y radii for each of the four corners, so eight equal
            // values round every corner alike.
            float  r[] = new float[] { corner, corner, corner, corner, corner, corner, corner, corner };
            strokeDrawable = new ShapeDrawable(new RoundRectShape(r, null, null));
            fillDrawable = new ShapeDrawable(new RoundRectShape(r, null, null));
        }
        else {
            strokeDrawable = new ShapeDrawable(new RectShape());
            fillDrawable = new ShapeDrawable(new RectShape());
        }

        Paint borderPaint = strokeDrawable.getPaint();
        borderPaint.setAntiAlias(true);
        // Without a positive width the stroke paint is kept but its alpha is set to 0, so no
        // border shows.
        if (width > 0) {
            borderPaint.setStrokeWidth(width);
            borderPaint.setColor(0xff000000 | (strokeclr));
            borderPaint.setStyle(Paint.Style.STROKE);
        }
        else {
            borderPaint.setColor(0x00000000 | (fillclr));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAlpha(0);
        }

        Paint fillPaint = fillDrawable.getPaint();
        fillPaint.setColor(0xff000000 | (fillclr));
        fillPaint.setStyle(Paint.Style.FILL);
        LayerDrawable layerDrawable;

        // A transparent background has only the stroke layer and no fill.
        if (transparent) {
            layerDrawable = new LayerDrawable(new Drawable[] { strokeDrawable });
            if (width > 1) {
                int inset = (int)(width / 2);
                layerDrawable.setLayerInset(0, inset, inset, inset, inset);
            }
        }

        else {
            // Paint strokes are centered on the shape edge, so the stroke layer is inset by half
            // its width to keep the line inside the view, and the fill is inset by width minus 1
            // to sit under it. For example, a width of 4 gives a fill inset of 3 and a stroke
            // inset of 2; a width of 1 gives neither.
            layerDrawable = new LayerDrawable(new Drawable[] { fillDrawable, strokeDrawable });
            if (width > 0) {
                int inset = (int)(width - 1);
                layerDrawable.setLayerInset(0, inset, inset, inset, inset);
            }
            if (width > 1) {
                int inset = (int)(width / 2);
                layerDrawable.setLayerInset(1, inset, inset, inset, inset);
            }
        }
        return layerDrawable;
    }

    /**
     * Rounds to the nearest 0–255 step and clamps it: 0.5 gives 128, and 1.2 gives 306, clamped to
     * 255.
     */
    static void setAlpha(Drawable drawable, float alpha) {
        int correctedAlpha = (int)(alpha * 255 + 0.5);
        if (correctedAlpha > 255) correctedAlpha = 255;
        if (correctedAlpha < 0) correctedAlpha = 0;
        drawable.setAlpha(correctedAlpha);
    }


    /**
     * ReplacementTransformationMethod shows each character of getOriginal as the character at the
     * same index in getReplacement, so every digit appears as '*' and any other character appears
     * as typed.
     */
    private static final class NumericPasswordTransformationMethod extends ReplacementTransformationMethod {
        private static final char[] PASSWORD_REPLACE_SRC = "1234567890".toCharArray();
        private static final char[] PASSWORD_REPLACE_DST = "**********".toCharArray();

        public NumericPasswordTransformationMethod() {
        }

        @Override
        protected char[] getOriginal() {
            return PASSWORD_REPLACE_SRC;
        }

        @Override
        protected char[] getReplacement() {
            return PASSWORD_REPLACE_DST;
        }
    }
}
