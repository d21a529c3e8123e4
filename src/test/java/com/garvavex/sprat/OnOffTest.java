/*
 * Tests the on/off controls. Each control is placed at 80 x 40, registered with its own ref and
 * event code 14, then tapped through the fixture. The recorded "14 ref" entries show each state
 * change, and further checks cover the engine's setChecked and the two enableTouch__N flags.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.CompoundButton;

import java.util.Arrays;

import org.junit.Test;

/** Job 8: on/off controls (SpSwitch, SpToggle, SpSwitchButton). */
public class OnOffTest extends PageFixture {

    /**
     * The type bounds let one helper serve any CompoundButton that also takes the engine's event
     * and geometry setters.
     */
    private <T extends CompoundButton & AndroidUI.WithEvents & AndroidUI.WithGeometry> T control(T control, long ref) {
        add(control);
        control.setPosition__N(0, 0, 80, 40, 0, 0);
        control.setVisible__N(true, true, false);
        control.enableEvent__N(ref, 14);
        control.enableTouch__N(true, true);
        idle();
        return control;
    }

    private static void tap(CompoundButton control) {
        touch(control, MotionEvent.ACTION_DOWN, 5, 5);
        touch(control, MotionEvent.ACTION_UP, 5, 5);
        // Idling lets posted change handling run before the assertions.
        idle();
    }

    @Test
    public void switchTapTurnsItOnAndFiresChange() {
        SpSwitch control = control(new SpSwitch(app), 51);
        assertFalse(control.isChecked());
        tap(control);
        assertTrue(control.isChecked());
        assertEquals(Arrays.asList("14 51"), ShadowSpratAndroidActivity.events);
    }

    @Test
    public void toggleAndSwitchButtonReportTheirChangesAndTouchOffStopsThem() {
        SpToggle toggle = control(new SpToggle(app), 61);
        SpSwitchButton button = control(new SpSwitchButton(app), 71);
        tap(toggle);
        tap(button);
        // Two taps turn the switch button on and back off, and each tap fires its own change.
        tap(button);
        assertTrue(toggle.isChecked());
        assertFalse(button.isChecked());
        assertEquals("", toggle.getText().toString());
        assertEquals(Arrays.asList("14 61", "14 71", "14 71"), ShadowSpratAndroidActivity.events);

        // the state the engine sets is shown
        SpSwitch control = control(new SpSwitch(app), 51);
        control.setChecked(true);
        idle();
        assertTrue(control.isChecked());

        ShadowSpratAndroidActivity.events.clear();
        // Touch off on the switch and events off on the toggle both keep the checked state
        // unchanged after a tap, with no events recorded.
        control.enableTouch__N(false, true);
        toggle.enableTouch__N(true, false);
        tap(control);
        tap(toggle);
        assertTrue(control.isChecked());
        assertTrue(toggle.isChecked());
        assertTrue(ShadowSpratAndroidActivity.events.isEmpty());
    }
}
