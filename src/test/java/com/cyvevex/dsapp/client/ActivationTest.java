/*
 * Runs an activation between the plugin, acting as client, and a server side built in the test
 * from DsappCrypto and KeyDerivation. The client validates the shared data, produces registration
 * data, and then decrypts the server's answer. The server side reads the client's key and nonce
 * from that registration data and answers with its own key, nonce and activation data, all under
 * keys derived from the same password. Errors come back as a message literal built from a
 * DSAPPException code, with the status flag set to false.
 */
package com.cyvevex.dsapp.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bc.org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import bc.org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import bc.org.bouncycastle.crypto.params.ECPublicKeyParameters;
import bc.org.bouncycastle.math.ec.ECPoint;

import com.cyvevex.digipass.sdk.smartfaceplugin.PluginImp;
import com.cyvevex.digipass.sdk.smartfaceplugin.ShadowPluginImp;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.dsapp.client.exceptions.DSAPPException;
import com.cyvevex.dsapp.client.obfuscated.DsappCrypto;
import com.cyvevex.dsapp.client.obfuscated.KeyDerivation;

import io.smartface.haberbesiktas.A;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginImp.class)
public class ActivationTest {

    @Test
    public void activationDataGoesFromClientToServerAndBack() throws Exception {
        Robolectric.buildActivity(A.class).setup();
        PluginImp plugin = ShadowPluginImp.plugin;
        // An out parameter: each plugin call writes whether it succeeded into status[0].
        boolean[] status = {false};
        String[] args = null;
        // with an activation password, and without one (fixed keys)
        for (String password : new String[] {"7125309", ""}) {
            // The password followed by the first 4 hex characters of its SHA-256 digest.
            String xccd = password + hex(MessageDigest.getInstance("SHA-256").digest(password.getBytes())).substring(0, 4);
            assertEquals("{ 'message':'Activation Password validated.' }", plugin.validateSharedDataChecksum__N(xccd, status));
            assertTrue(status[0]);
            String reg = plugin.initializeRegistrationDataV2__N(xccd, status);
            assertTrue(reg, status[0]);

            // the server's part: it knows the password, and answers with its key, nonce and data
            byte[] chsKey = DsappCrypto.deriveSessionKey(password, false);
            // The client shows its session key in the registration data; the key the server side
            // derives on its own must match it.
            assertEquals(hex(chsKey), value(reg, "chsKey"));
            byte[] keyAndNonce = DsappCrypto.digipassCrypt(false, chsKey,
                    bytes(value(reg, "encryptedClientPublicKeyAndNonce")), bytes(value(reg, "clientInitialVector")));
            // The decrypted block holds the 64-byte client public key followed by the 4-byte
            // client nonce.
            byte[] clientNonce = Arrays.copyOfRange(keyAndNonce, 64, 68);
            assertEquals(value(reg, "clientNonce"), hex(clientNonce));
            AsymmetricCipherKeyPair server = DsappCrypto.generateEcKeyPair();
            byte[] secret = DsappCrypto.ecdhSharedSecret((ECPrivateKeyParameters) server.getPrivate(),
                    DSAPPClient.publicKey(Arrays.copyOf(keyAndNonce, 64)));
            byte[] iv = DsappCrypto.randomBytes(16);
            byte[] serverPublic = KeyDerivation.encodePoint((ECPoint.Fp) ((ECPublicKeyParameters) server.getPublic()).getQ());
            // 8 bytes: the client nonce in bytes 0 to 3, then the server nonce 5, 6, 7, 8 in bytes
            // 4 to 7.
            byte[] nonces = Arrays.copyOf(clientNonce, 8);
            System.arraycopy(new byte[] {5, 6, 7, 8}, 0, nonces, 4, 4);
            // Arguments in decryptActivationData__N order: session key, client private key, and
            // server public key under the session key. Next come the nonces, the activation data
            // and the bytes 9, 10, all under the ECDH secret, then the client nonce and the IV.
            args = new String[] {value(reg, "chsKey"), value(reg, "clientPrivateKey"),
                    hex(DsappCrypto.digipassCrypt(true, chsKey, serverPublic, iv)),
                    hex(DsappCrypto.aesCbcCrypt(true, secret, nonces, iv)),
                    hex(DsappCrypto.digipassCrypt(true, secret, "activation data".getBytes(), iv)),
                    hex(DsappCrypto.digipassCrypt(true, secret, new byte[] {9, 10}, iv)), value(reg, "clientNonce"), hex(iv)};

            String act = decrypt(plugin, args, status);
            assertTrue(act, status[0]);
            assertEquals(hex("activation data".getBytes()), value(act, "fad"));
            // The bytes 9, 10 come back as upper-case hex.
            assertEquals("090A", value(act, "erc"));
            // The client answers with the server nonce encrypted again under the shared secret and
            // its own IV.
            assertArrayEquals(new byte[] {5, 6, 7, 8}, DsappCrypto.aesCbcCrypt(false, secret,
                    bytes(value(act, "encryptedServerNonce")), bytes(value(act, "clientInitialVector"))));
        }
        // another client nonce than the one sent
        args[6] = "00000000".equals(args[6]) ? "00000001" : "00000000";
        // Only the arguments from the last loop pass are reused; any client nonce other than the
        // registered one is refused with code -4524.
        assertEquals(message(-4524), decrypt(plugin, args, status));
        assertFalse(status[0]);
    }

    @Test
    public void badSharedDataAndFieldsGiveTheirCodes() {
        Robolectric.buildActivity(A.class).setup();
        PluginImp plugin = ShadowPluginImp.plugin;
        boolean[] status = {true};
        char[] tooLong = new char[513];
        Arrays.fill(tooLong, '1');
        // Empty, three characters, 513 characters, and eleven characters ending in four zeros give
        // codes -4525 to -4528, in that order.
        String[] xccds = {"", "123", new String(tooLong), "71253090000"};
        for (int i = 0; i < xccds.length; i++) {
            assertEquals(message(-4525 - i), plugin.validateSharedDataChecksum__N(xccds[i], status));
            assertFalse(status[0]);
        }
        status[0] = true;
        // initializeRegistrationDataV2__N refuses the same shared data with the same code.
        assertEquals(message(-4528), plugin.initializeRegistrationDataV2__N("71253090000", status));
        assertFalse(status[0]);

        // each field: empty, wrong length, not hexadecimal; XFAD and XERC have no fixed length
        String[] valid = {"0123456789ABCDEF0123456789abcdef", repeat("AB", 32), repeat("CD", 64), repeat("EF", 16),
                "AB", "CD", "01234567", repeat("12", 16)};
        // Rows follow valid. Each row holds the expected codes for an empty value, one with its
        // first character dropped, and one whose first character is replaced by G; a 0 skips that
        // case.
        int[][] codes = {{-4503, -4504, -4505}, {-4506, -4507, -4508}, {-4509, -4510, -4511}, {-4512, -4513, -4514},
                {-4518, -4519, -4519}, {0, -4520, -4520}, {-4515, -4516, -4517}, {-4521, -4522, -4523}};
        for (int f = 0; f < valid.length; f++) {
            String[] bad = {"", valid[f].substring(1), "G" + valid[f].substring(1)};
            for (int k = 0; k < 3; k++) {
                if (codes[f][k] == 0)
                    continue;
                // Each case changes one field and leaves the others valid, so only that field's
                // check can fail.
                String[] args = valid.clone();
                args[f] = bad[k];
                assertEquals(f + " " + k, message(codes[f][k]), decrypt(plugin, args, status));
            }
        }
        // a server key that does not decrypt to a point of the curve
        assertEquals(message(-4501), decrypt(plugin, valid, status));
    }

    private static String decrypt(PluginImp plugin, String[] a, boolean[] status) {
        return plugin.decryptActivationData__N(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], status);
    }

    private static String message(int code) {
        // The expected error answer for a code: the exception's message wrapped in the plugin's
        // message literal.
        return "{ 'message':'" + new DSAPPException(code).getMessage() + "' }";
    }

    private static String value(String literal, String key) {
        // Matches the key, an optional space, a colon and a single-quoted value, and returns the
        // value of the first match. With key chsKey, the text chsKey:'AB' gives AB; no match fails
        // the test.
        Matcher m = Pattern.compile(key + " ?:'([^']*)'").matcher(literal);
        assertTrue(literal, m.find());
        return m.group(1);
    }

    private static String repeat(String s, int n) {
        // n NUL characters each replaced by s, so repeat("AB", 32) is 64 characters, which is 32
        // bytes in hex.
        return new String(new char[n]).replace("\0", s);
    }

    private static String hex(byte[] b) {
        return UtilitiesSDK.bytesToHexa(b);
    }

    private static byte[] bytes(String hex) {
        return UtilitiesSDK.hexaToBytes(hex);
    }
}
