package unnamed;

import java.nio.charset.Charset;

/** Hands text to the core as the hex of its UTF-8 bytes. */
public final class HexConverter {

    public static String convertToHex(String text) {
        return ByteFormatter.toHex(text.getBytes(Charset.forName("UTF-8")));
    }
}
