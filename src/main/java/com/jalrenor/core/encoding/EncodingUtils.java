/*
 * Converts text between charsets by decoding into a Java String and encoding it again, returning
 * null when a charset name is unsupported. Code points travel as int arrays, packed from UTF-32LE
 * bytes four to an int with the least significant byte first. Charset and language guesses come
 * from ICU's CharsetDetector, and the case helpers round-trip through a String. @Keep keeps the
 * class through code shrinking.
 */
package com.jalrenor.core.encoding;

import android.support.annotation.Keep;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.UnsupportedEncodingException;

@Keep
public class EncodingUtils
{

    private static int[] byteArrayToIntArray( byte[] bytes )
    {
        // Packs bytes four at a time, least significant first: 01 02 00 00 becomes 0x0201, which
        // is 513. Any bytes beyond a multiple of four are dropped.
        int[] data = new int[ bytes.length / 4 ];
        for ( int i = 0; i < data.length; ++i )
        {
            long value = 0;
            for ( int offset = 0; offset < 4; ++offset )
            {
                int byteValue = bytes[ i * 4 + offset ] & 0xFF;
                value = value | ( ( long ) byteValue << ( offset * 8 ) );
            }
            data[ i ] = ( int ) value;
        }
        return data;
    }

    public static int[] convertToUTF32String( byte[] bytes, String charset )
    {
        try
        {
            // Decodes with charset, then encodes as UTF-32LE so that each resulting int holds one
            // code point.
            String string = new String( bytes, charset );
            bytes = string.getBytes( "UTF-32LE" );
            return byteArrayToIntArray( bytes );
        }
        catch ( UnsupportedEncodingException e )
        {
            return null;
        }
    }

    public static byte[] convertToUTF8String( byte[] bytes, String charset )
    {
        try
        {
            String string = new String( bytes, charset );
            return string.getBytes( "UTF-8" );
        }
        catch ( UnsupportedEncodingException e )
        {
            return null;
        }
    }

    public static byte[] convertToUTF8String( int[] codePoints )
    {
        // Inverse of convertToUTF32String: the ints are unpacked back into UTF-32LE bytes, which
        // are then encoded as UTF-8.
        byte[] bytes = intArrayToByteArray( codePoints );
        try
        {
            String string = new String( bytes, "UTF-32LE" );
            return string.getBytes( "UTF-8" );
        }
        catch ( UnsupportedEncodingException e )
        {
            return null;
        }
    }

    public static String detectEncoding( byte[] bytes )
    {
        // Returns the name of the detector's best match, or null when it finds none.
        CharsetDetector detector = new CharsetDetector();
        detector.setText( bytes );
        CharsetMatch result = detector.detect();
        if ( result == null )
        {
            return null;
        }
        return result.getName();
    }

    public static String detectLanguage( byte[] bytes )
    {
        // Runs the same detection as detectEncoding but returns the language the match reports.
        CharsetDetector detector = new CharsetDetector();
        detector.setText( bytes );
        CharsetMatch result = detector.detect();
        if ( result == null )
        {
            return null;
        }
        return result.getLanguage();
    }

    private static byte[] intArrayToByteArray( int[] data )
    {
        byte[] bytes = new byte[ data.length * 4 ];
        for ( int i = 0; i < data.length; ++i )
        {
            // The 0xFFFFFFFFL mask keeps a negative int from sign-extending, so each of the four
            // shifted bytes carries the int's own bits.
            long value = data[ i ] & 0xFFFFFFFFL;
            for ( int offset = 0; offset < 4; ++offset )
            {
                int b = ( int ) ( value & 0xFF );
                bytes[ i * 4 + offset ] = ( byte ) b;
                value = value >> 8;
            }
        }
        return bytes;
    }

    public static byte[] toLower( byte[] bytes )
    {
        try
        {
            String string = new String( bytes, "UTF-8" );
            // Lowercases through String.toLowerCase, which follows the default locale.
            string = string.toLowerCase();
            return string.getBytes();
        }
        catch ( UnsupportedEncodingException e )
        {
            return null;
        }
    }

    public static int[] toLower( int[] codePoints )
    {
        try
        {
            byte[] data = intArrayToByteArray( codePoints );
            // Round-trips through a UTF-32LE String so that the case rules apply to whole
            // characters rather than to single bytes.
            String string = new String( data, "UTF-32LE" );
            string = string.toLowerCase();
            data = string.getBytes("UTF-32LE");
            return byteArrayToIntArray( data );
        }
        catch ( UnsupportedEncodingException e )
        {
            return null;
        }
    }

    public static byte[] toUpper( byte[] bytes )
    {
        try
        {
            String string = new String( bytes, "UTF-8" );
            string = string.toUpperCase();
            return string.getBytes();
        }
        catch ( UnsupportedEncodingException e )
        {
            return null;
        }
    }

    public static int[] toUpper( int[] codePoints )
    {
        try
        {
            byte[] data = intArrayToByteArray( codePoints );
            String string = new String( data, "UTF-32LE" );
            // String case mapping can change the number of characters, so the returned array may
            // be longer than the input.
            string = string.toUpperCase();
            data = string.getBytes("UTF-32LE");
            return byteArrayToIntArray( data );
        }
        catch ( UnsupportedEncodingException e )
        {
            return null;
        }
    }

}
