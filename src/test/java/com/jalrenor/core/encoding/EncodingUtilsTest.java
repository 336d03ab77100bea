/*
 * Checks the code point helpers of EncodingUtils: decoding bytes to UTF-32 values, encoding them
 * back to UTF-8, case mapping, and detecting a text's encoding and language from raw bytes.
 */
package com.jalrenor.core.encoding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class EncodingUtilsTest {
    @Test
    public void convertsToCodePointsAndBack() {
        // One-, two- and four-byte UTF-8 sequences. The last is above 0xFFFF, which a Java String
        // holds as two chars but which must come back as one code point.
        byte[] utf8 = "Aé𝄞".getBytes(StandardCharsets.UTF_8);
        int[] codePoints = EncodingUtils.convertToUTF32String(utf8, "UTF-8");
        assertArrayEquals(new int[]{'A', 0xE9, 0x1D11E}, codePoints);
        assertArrayEquals(utf8, EncodingUtils.convertToUTF8String(codePoints));
        // Only the letters change case; the last code point has no case and passes through
        // unchanged.
        assertArrayEquals(new int[]{'a', 0xE9, 0x1D11E}, EncodingUtils.toLower(codePoints));
        assertArrayEquals(new int[]{'A', 0xC9, 0x1D11E}, EncodingUtils.toUpper(codePoints));
    }

    @Test
    public void detectsEncodingAndLanguage() {
        String text = "Съешь же ещё этих мягких французских булок, да выпей чаю. "
                + "Широкая электрификация южных губерний даст мощный толчок подъёму сельского хозяйства.";
        // Encoded to windows-1251, so detection sees only bytes, with no mark naming the encoding.
        byte[] bytes = text.getBytes(java.nio.charset.Charset.forName("windows-1251"));
        assertEquals("windows-1251", EncodingUtils.detectEncoding(bytes));
        assertEquals("ru", EncodingUtils.detectLanguage(bytes));
    }
}
