/*
 * Checks the plugin's secure store: values written under one password survive an app restart, do
 * not appear as plain text in the store's file, and stay out of reach under another password. Each
 * restart builds a new A, and ShadowPluginImp then holds that new instance's plugin.
 */
package com.cyvevex.digipass.sdk.smartfaceplugin;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.smartface.haberbesiktas.A;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginImp.class)
public class PluginImpTest {

    @Test
    public void secureStoreKeepsValuesUnderItsPassword() throws Exception {
        A activity = Robolectric.buildActivity(A.class).setup().get();
        PluginImp plugin = ShadowPluginImp.plugin;
        plugin.init__N("1234");
        assertTrue(plugin.putBytes__N("1234", "user.name", "alice".getBytes(UTF_8)));
        assertTrue(plugin.putBytes__N("1234", "pin", new byte[] {0, -1, 7}));
        byte[] file = Files.readAllBytes(activity.getFileStreamPath("vascodb").toPath());
        // ISO-8859-1 maps each byte to one char, so this searches the raw file bytes for the plain
        // value.
        assertFalse(new String(file, ISO_8859_1).contains("alice"));

        // the app starts again: the engine opens the store anew
        Robolectric.buildActivity(A.class).setup();
        // Building the activity again replaces ShadowPluginImp.plugin with the new instance.
        plugin = ShadowPluginImp.plugin;
        plugin.init__N("1234");
        assertArrayEquals("alice".getBytes(UTF_8), plugin.getBytes__N("username"));
        assertArrayEquals(new byte[] {0, -1, 7}, plugin.getBytes__N("pin"));
        assertNull(plugin.getBytes__N("missing"));

        Robolectric.buildActivity(A.class).setup();
        plugin = ShadowPluginImp.plugin;
        plugin.init__N("4321");
        assertNull(plugin.getBytes__N("pin"));
        // Under the other password, writes fail as well as reads.
        assertFalse(plugin.putBytes__N("4321", "pin", new byte[1]));
    }
}
