/*
 * Accepts a path as a DjVu file only when its first eight bytes equal DJVU_MAGIC, and only then
 * returns a GraphicDocument, which still has to be opened.
 */
package com.jalrenor.core.reader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class GraphicDocumentFactory
{

    private static final byte[] DJVU_MAGIC = { 'A', 'T', '&', 'T', 'F', 'O', 'R', 'M' };

    /**
     * An unopened document, or null when the file doesn't start as a DjVu file does.
     */
    public static GraphicDocument create( String path )
    {
        byte[] magic = new byte[ DJVU_MAGIC.length ];
        try ( FileInputStream stream = new FileInputStream( path ) )
        {
            // A file shorter than eight bytes returns fewer bytes than magic.length and is
            // rejected before the comparison.
            if ( stream.read( magic ) == magic.length && Arrays.equals( magic, DJVU_MAGIC ) )
            {
                return new GraphicDocument( path );
            }
        }
        catch ( IOException e )
        {
            // Not readable: no document
        }
        return null;
    }

}
