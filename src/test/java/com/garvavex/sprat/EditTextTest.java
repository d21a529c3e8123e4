/*
 * Tests SpEditText as the engine drives it. field() builds a field with native ref 3 and the hint
 * "Your name", and it enables events 14, 44, 56, 75, 76 and 139, each with ref 100 plus the id. It
 * then clears both record lists. The shadow records each notifyNativeText call as "ref:text", next
 * to ShadowSpratAndroidActivity's "id ref" events, so text updates and events can be checked
 * separately. The tests cover typing, focus and the return key, password masks and input types,
 * the length and value checks run on key up, masks, upper case and the clear button.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextView;

/** Job 3: the text field (SpEditText). Every edit reaches the engine through notifyNativeText. */
@Config(shadows = EditTextTest.ShadowSpEditText.class)
public class EditTextTest extends PageFixture {

    /** The engine's side of notifyNativeText: records "ref:text". */
    @Implements(SpEditText.class)
    public static class ShadowSpEditText extends ShadowTextView {
        /**
         * Static, so it outlives each shadow instance; field() clears it after setup.
         */
        static final List<String> texts = new ArrayList<String>();

        @Implementation
        protected void notifyNativeText(long nativeObjectRef, String text) {
            texts.add(nativeObjectRef + ":" + text);
        }
    }


    /** A field as the engine builds it, with every event on (ref 100 + id), type and placeholder given. */
    private SpEditText field(int type, int minLength, int maxLength, int minValue, int maxValue) {
        SpEditText field = add(new SpEditText(app, null));
        field.setNativeObjectRef__N(3);
        field.setPosition__N(0, 0, 200, 40, 0, 0);
        field.setVisible__N(true, true, false);
        field.enableTouch__N(true, true);
        for (int id : new int[] {14, 44, 56, 75, 76, 139}) {
            // With ref equal to 100 + id, each event reads like "44 144", and the id and ref can
            // be matched at a glance.
            field.enableEvent__N(100 + id, id);
        }
        // Arguments are the type, the mask, the min and max length, the min and max value, then
        // the hint and the upper-case flag.
        field.setBehaviour__N(type, "", minLength, maxLength, minValue, maxValue, 0, "", "Your name", false);
        foreground(field);
        field.setTextValue__N("");
        idle();
        // Cleared so that the setup's own text and events are not counted.
        ShadowSpEditText.texts.clear();
        ShadowSpratAndroidActivity.events.clear();
        return field;
    }

    private static void foreground(SpEditText field) {
        field.setForeground__N("Default", "sans-serif", 0xFF000000, 0xFF000000, 0, 1, 16f, 0f, false, false, false, false, false,
            false, false, 1f, false);
    }

    private static void key(View view, int code) {
        // Sends a down and then an up, as a real key press would; the checks below depend on both
        // halves.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void typedTextReachesTheEngineAndReturnEndsEditing() {
        SpEditText field = field(2, 0, 0, 0, 0);
        field.setReturnKeyType__N(10);
        assertEquals("Your name", field.getHint().toString());

        field.setFocus__N();
        idle();
        assertTrue(field.hasFocus());
        // Appending to the Editable acts like typing: notifyNativeText is expected twice, with
        // events 44 and then 14.
        field.getText().append("Ada");
        idle();
        assertEquals("Ada", field.getTextValue__N());
        assertEquals(Arrays.asList("3:Ada", "3:Ada"), ShadowSpEditText.texts);
        assertEquals(Arrays.asList("44 144", "14 114"), ShadowSpratAndroidActivity.events);

        ShadowSpratAndroidActivity.events.clear();
        // Return key type 10 maps to IME_ACTION_DONE.
        assertEquals(EditorInfo.IME_ACTION_DONE, field.getImeOptions());
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // containsAll, because the order and any extra events after the editor action are not
        // fixed here.
        assertTrue(ShadowSpratAndroidActivity.events.containsAll(Arrays.asList("14 114", "75 175", "76 176")));
    }

    @Test
    public void passwordMaskKeyboardTypeAndReturnKeyOutliveTheForeground() {
        SpEditText field = field(2, 0, 0, 0, 0);
        field.setIsPassword__N(true);
        // Input type 8 becomes an email text input, and return key 12 becomes the previous action.
        field.setInputType__N(8);
        field.setReturnKeyType__N(12);
        // Applying the foreground again must not undo the password, input type or return key.
        foreground(field);
        idle();
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field.getInputType());
        assertEquals(EditorInfo.IME_ACTION_PREVIOUS, field.getImeOptions());

        field.setIsPassword__N(false);
        foreground(field);
        idle();
        assertFalse(field.getTransformationMethod() instanceof PasswordTransformationMethod);

        // numeric password: digits masked, other characters shown
        SpEditText pin = field(6, 0, 0, 0, 0);
        // Type 6 is a numeric password, so only the digits are masked.
        pin.setTextValue__N("12a");
        foreground(pin);
        idle();
        assertEquals("**a", pin.getTransformationMethod().getTransformation(pin.getText(), pin).toString());
    }

    @Test
    public void keysAreReportedAndKeyUpChecksLengthAndValue() {
        SpEditText field = field(2, 3, 5, 0, 0);
        field.requestFocus();
        // Min length is 3 and max length is 5, so the seven typed characters are cut to five.
        field.getText().append("abcdefg");
        assertEquals("abcde", field.getTextValue__N());
        field.setTextValue__N("ab");
        idle();
        ShadowSpratAndroidActivity.events.clear();
        field.setSelection(2);
        // Delete with the caret at 2 removes "b", leaving one character.
        key(field, KeyEvent.KEYCODE_DEL);
        // key down reported with its code; key up finds 1 character, under the 3 asked
        assertEquals("a", field.getTextValue__N());
        // "56 156" is fired by the key-up check here because one character is under the minimum,
        // and in the loop below only for the out-of-range values.
        assertEquals(Arrays.asList("139 239 {\"keyCode\":67}", "14 114", "56 156"), ShadowSpratAndroidActivity.events);

        // the first '.' is the decimal point and the others are dropped: the first two are within
        // 5..13 (12.345.6 is 12.3456), the others under
        SpEditText amount = field(5, 0, 0, 5, 13);
        amount.requestFocus();
        String[] typed = {"9.5", "12.345.6", "4.8", "1.2.3"};
        for (int i = 0; i < typed.length; i++) {
            amount.setTextValue__N(typed[i]);
            idle();
            ShadowSpratAndroidActivity.events.clear();
            // Shift adds no text, so only the key-up value check runs.
            key(amount, KeyEvent.KEYCODE_SHIFT_LEFT);
            // Expected only for i of 2 and 3: 4.8 is under 5, and "1.2.3" reads as 1.23.
            assertEquals(typed[i], i >= 2, ShadowSpratAndroidActivity.events.contains("56 156"));
        }
        // numbers only: a letter empties the field
        amount.setTextValue__N("12");
        idle();
        ShadowSpratAndroidActivity.events.clear();
        ShadowSpEditText.texts.clear();
        amount.getText().append("a");
        assertEquals("", amount.getTextValue__N());
        // The emptied text is reported twice, with a single text-change event.
        assertEquals(Arrays.asList("3:", "3:"), ShadowSpEditText.texts);
        assertEquals(Arrays.asList("14 114"), ShadowSpratAndroidActivity.events);
    }

    @Test
    public void textTheEngineSetsIsNotReportedBackAndKeepsTheMaskCaret() {
        SpEditText field = field(2, 0, 0, 0, 0);
        field.setTextValue__N("a\r\nb");
        idle();
        // "\r\n" is stored as "\n", so "a\r\nb" reads back as "a\nb".
        assertEquals("a\nb", field.getTextValue__N());
        assertTrue(ShadowSpEditText.texts.isEmpty());
        assertTrue(ShadowSpratAndroidActivity.events.isEmpty());

        // the engine masks the typed text and writes it back: the caret stays after the same digits
        SpEditText phone = field(4, 0, 0, 0, 0);
        phone.setBehaviour__N(4, "(###) ###", 0, 0, 0, 0, 0, "", null, false);
        phone.requestFocus();
        ShadowSpEditText.texts.clear();
        // The typed digits reach the engine unmasked.
        phone.getText().append("5551");
        assertEquals(Arrays.asList("3:5551", "3:5551"), ShadowSpEditText.texts);
        phone.setTextValue__N("(555) 1");
        idle();
        assertEquals("(555) 1", phone.getTextValue__N());
        // The caret ends after the four typed digits, at 7, the end of "(555) 1".
        assertEquals(7, phone.getSelectionStart());

        // upper case: typed letters are capitalised before they are reported
        ShadowSpEditText.texts.clear();
        field.setBehaviour__N(2, "", 0, 0, 0, 0, 0, "", null, true);
        field.getText().append("x");
        // With upper case on, the earlier "a\nb" is capitalised as well as the new "x".
        assertEquals("A\nBX", field.getTextValue__N());
        field.setTextValue__N(null);
        idle();
        // Null text is stored as empty.
        assertEquals("", field.getTextValue__N());
    }

    @Test
    public void clearButtonShowsWhileFocusedWithTextAndEmptiesTheField() {
        SpEditText field = field(2, 0, 0, 0, 0);
        // Right padding before the clear button shows, kept for comparison.
        int padding = field.getPaddingRight();
        field.setClearButtonEnable__N(true);
        // Enabling alone adds no view to the page; the button appears only after the field has
        // focus and text.
        assertEquals(1, app.currentPage.getChildCount());
        field.setFocus__N();
        idle();
        field.getText().append("Ada");
        field.setPosition__N(0, 0, 200, 40, 0, 0);
        idle();
        assertTrue(field.getPaddingRight() > padding);
        // The button sits inside page child 2.
        ImageButton clear = (ImageButton) ((android.view.ViewGroup) app.currentPage.getChildAt(2)).getChildAt(0);
        assertEquals(View.VISIBLE, clear.getVisibility());

        ShadowSpratAndroidActivity.events.clear();
        ShadowSpEditText.texts.clear();
        // Clearing empties the field, reports the empty text and one change event, then hides the
        // button and restores the padding.
        clear.performClick();
        assertEquals("", field.getTextValue__N());
        assertTrue(ShadowSpEditText.texts.contains("3:"));
        assertEquals(Arrays.asList("14 114"), ShadowSpratAndroidActivity.events);
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(padding, field.getPaddingRight());
    }
}
