/*
 * Robolectric tests for the friend picker flow. Each test starts activity A, asks
 * PluginImp.instance to pick friends with three event refs, then runs PickFriendsActivity from the
 * intent A started. A shadow replaces PluginImp.fireEvent and appends each call to a static list,
 * so the assertions compare the exact strings the engine would get. That list and
 * FriendPickerFragment.friends are both static and shared by all tests, so setUp resets them
 * before each test.
 */
package com.facebook.android.smartfaceplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import io.smartface.haberbesiktas.A;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PickFriendsActivityTest.ShadowPluginImp.class)
public class PickFriendsActivityTest {

    /** The engine's side of the plugin: records each event as "ref json refs". */
    @Implements(PluginImp.class)
    public static class ShadowPluginImp {
        /**
         * Static, so the shadow instance Robolectric creates and the test read the same list; the
         * shadow never clears it.
         */
        static final List<String> fired = new ArrayList<String>();

        @Implementation
        protected void fireEvent(long eventRef, String json, long[] eventRefs) {
            // A null json concatenates as the word null, e.g. "12 null [11, 13, 12]" for a cancel.
            fired.add(eventRef + " " + json + " " + Arrays.toString(eventRefs));
        }
    }

    @Before
    public void setUp() {
        ShadowPluginImp.fired.clear();
        // The users cover the JSON cases asserted below: user 1 has quotes that must come out
        // escaped, and null middle names and birthdays must come out as empty strings.
        FriendPickerFragment.friends = Arrays.asList(
                new GraphUser("1", "Ali \"Kartal\" Can", "Ali", null, "Can", "01/02/1990"),
                new GraphUser("2", "Ece Su Ay", "Ece", "Su", "Ay", null),
                new GraphUser("3", "Oya Tan", "Oya", null, "Tan", null));
    }

    /** The started app's Facebook plugin opens the picker, as the engine asks it to. */
    private ActivityController<PickFriendsActivity> openPicker() {
        A app = Robolectric.buildActivity(A.class).setup().get();
        // As the assertions read them, 11 is fired with the chosen friends, 12 on cancel and 13 on
        // error; every event carries the refs as [11, 13, 12], not in argument order.
        PluginImp.instance.pickFriends__N(true, 11, 12, 13);
        Intent started = shadowOf(app).getNextStartedActivity();
        // Building the picker from the started intent gives it whatever that intent carries.
        return Robolectric.buildActivity(PickFriendsActivity.class, started).setup();
    }

    @Test
    public void choosingFriendsSendsTheirJson() {
        ActivityController<PickFriendsActivity> picker = openPicker();
        ViewGroup view = (ViewGroup) picker.get().friendPickerFragment.getView();
        // Child 1 of the fragment view is the list and child 0 the done button, as the casts here
        // and below assume.
        ListView list = (ListView) view.getChildAt(1);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        view.getChildAt(0).performClick();

        assertTrue(picker.get().isFinishing());
        picker.pause().stop().destroy();
        // The friends are in click order, inner quotes are escaped and null fields are written as
        // "".
        assertEquals(Arrays.asList("11 [{ \"id\":\"1\",\"name\":\"Ali \\\"Kartal\\\" Can\",\"firstName\":\"Ali\","
                + "\"middleName\":\"\",\"lastName\":\"Can\",\"birthday\":\"01/02/1990\"},{ \"id\":\"2\","
                + "\"name\":\"Ece Su Ay\",\"firstName\":\"Ece\",\"middleName\":\"Su\",\"lastName\":\"Ay\","
                + "\"birthday\":\"\"}] [11, 13, 12]"), ShadowPluginImp.fired);
    }

    @Test
    public void turningThePickerSendsOnlyTheChoiceMadeAfter() {
        // recreate() rebuilds the activity before any pick, so only the item chosen in the new
        // instance may be sent.
        ActivityController<PickFriendsActivity> picker = openPicker().recreate();
        ViewGroup view = (ViewGroup) picker.get().friendPickerFragment.getView();
        ((ListView) view.getChildAt(1)).performItemClick(null, 2, 2);
        view.getChildAt(0).performClick();
        picker.pause().stop().destroy();
        assertEquals(Arrays.asList("11 [{ \"id\":\"3\",\"name\":\"Oya Tan\",\"firstName\":\"Oya\",\"middleName\":\"\","
                + "\"lastName\":\"Tan\",\"birthday\":\"\"}] [11, 13, 12]"), ShadowPluginImp.fired);
    }

    @Test
    public void cancelAndErrorSendTheirsOnce() {
        openPicker().pause().stop().destroy();
        assertEquals(Arrays.asList("12 null [11, 13, 12]"), ShadowPluginImp.fired);

        ShadowPluginImp.fired.clear();
        // With no friends list, the error ref 13 is fired with a message object instead of a
        // cancel.
        FriendPickerFragment.friends = null;
        openPicker().pause().stop().destroy();
        assertEquals(Arrays.asList("13 { \"message\":\"No open session\" } [11, 13, 12]"), ShadowPluginImp.fired);
    }
}
