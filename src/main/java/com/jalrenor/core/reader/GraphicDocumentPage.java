/*
 * Holds a native page handle and the page size at scale 1, and runs rendering and text search as
 * tasks on GraphicDocument's shared pool. Both render paths go through renderPart, which asks
 * native code for ARGB pixels of one rectangle of the page scaled to pageWidth x pageHeight and
 * wraps them in a Bitmap. As in GraphicDocument, each listener is called once, in finally, getting
 * null or a partly filled list when native code fails. finalize frees the handle.
 */
package com.jalrenor.core.reader;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A decoded page. Sizes are in page pixels at scale 1.
 */
public class GraphicDocumentPage
{

    public interface RenderListener
    {
        void pageRendered( Bitmap bitmap );
    }

    public interface RenderTilesListener
    {
        void pageRendered( Bitmap[] tiles, int width, int height );
    }

    public interface SearchTextListener
    {
        void searchCompleted( List<GraphicDocumentSearchResult> results );
    }

    private final long handle;

    private final int pageNumber;

    private final int width;

    private final int height;

    GraphicDocumentPage( long handle, int pageNumber, int width, int height )
    {
        this.handle = handle;
        this.pageNumber = pageNumber;
        this.width = width;
        this.height = height;
    }

    private static native void nativeRelease( long handle );

    private native int[] nativeRender( long handle, int pageWidth, int pageHeight, int x, int y, int width,
                                       int height );

    private native void nativeSearchText( long handle, String query, List<GraphicDocumentSearchResult> results );

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * The 0-based index given to loadPage.
     */
    public int getPageNumber()
    {
        return pageNumber;
    }

    /**
     * The largest scale at which the page has at most maxPixels pixels.
     */
    public float getMaxScale( long maxPixels )
    {
        // Area grows with the square of the scale, so the limit is the square root of the pixel
        // budget over the page area. For example, a 1000 x 2000 page with maxPixels 8,000,000
        // gives sqrt(4) = 2.
        return ( float ) Math.sqrt( ( double ) maxPixels / ( ( double ) width * height ) );
    }

    private Bitmap renderPart( int pageWidth, int pageHeight, int x, int y, int width, int height )
    {
        // x, y, width and height select a rectangle inside the page scaled to pageWidth x
        // pageHeight; a null array means failure and gives a null bitmap.
        int[] pixels = nativeRender( handle, pageWidth, pageHeight, x, y, width, height );
        // createBitmap reads width * height pixels row by row, so the native array must hold at
        // least that many.
        return pixels != null ? Bitmap.createBitmap( pixels, width, height, Bitmap.Config.ARGB_8888 ) : null;
    }

    /**
     * The whole page at scale, or null.
     */
    public void render( final float scale, final RenderListener listener )
    {
        GraphicDocument.executor.execute( new Runnable()
        {
            @Override
            public void run()
            {
                Bitmap bitmap = null;
                try
                {
                    // Rounds instead of truncating: width 1000 at scale 1.5 gives 1500, and width
                    // 333 at 0.5 gives 166.5, which rounds to 167.
                    int pageWidth = Math.round( width * scale );
                    int pageHeight = Math.round( height * scale );
                    bitmap = renderPart( pageWidth, pageHeight, 0, 0, pageWidth, pageHeight );
                }
                finally
                {
                    listener.pageRendered( bitmap );
                }
            }
        } );
    }

    /**
     * The page at scale in tiles of at most tileSize, row by row, with the page's scaled size;
     * null tiles on failure.
     */
    public void renderTiles( final float scale, final int tileSize, final RenderTilesListener listener )
    {
        GraphicDocument.executor.execute( new Runnable()
        {
            @Override
            public void run()
            {
                Bitmap[] tiles = null;
                // Computed outside try so the listener gets the scaled size even on failure; a
                // zero-sized page or a non-positive tileSize yields null tiles.
                int pageWidth = Math.round( width * scale );
                int pageHeight = Math.round( height * scale );
                try
                {
                    if ( pageWidth > 0 && pageHeight > 0 && tileSize > 0 )
                    {
                        // Ceiling division counts a partial tile: 1500 wide with tileSize 512
                        // gives (1500 + 511) / 512 = 3 columns.
                        int columns = ( pageWidth + tileSize - 1 ) / tileSize;
                        int rows = ( pageHeight + tileSize - 1 ) / tileSize;
                        // Filled left to right within each row, top row first, so tile i sits at
                        // column i % columns and row i / columns.
                        Bitmap[] parts = new Bitmap[ columns * rows ];
                        int i = 0;
                        for ( int y = 0; y < pageHeight; y += tileSize )
                        {
                            for ( int x = 0; x < pageWidth; x += tileSize )
                            {
                                // Edge tiles are clipped to what is left: the third column in the
                                // 1500-wide example is 1500 - 1024 = 476 pixels wide.
                                parts[ i ] = renderPart( pageWidth, pageHeight, x, y,
                                        Math.min( tileSize, pageWidth - x ), Math.min( tileSize, pageHeight - y ) );
                                if ( parts[ i++ ] == null )
                                {
                                    // Returning leaves tiles null, so finally reports failure for
                                    // the whole page even if earlier tiles rendered.
                                    return;
                                }
                            }
                        }
                        tiles = parts;
                    }
                }
                finally
                {
                    listener.pageRendered( tiles, pageWidth, pageHeight );
                }
            }
        } );
    }

    /**
     * Case-insensitive matches of query in the page's text layer; empty when there are none.
     */
    public void searchText( final String query, final SearchTextListener listener )
    {
        GraphicDocument.executor.execute( new Runnable()
        {
            @Override
            public void run()
            {
                // Created here and filled by native code, so the listener always gets a list;
                // after an exception it holds whatever was added before.
                List<GraphicDocumentSearchResult> results = new ArrayList<>();
                try
                {
                    nativeSearchText( handle, query, results );
                }
                finally
                {
                    listener.searchCompleted( results );
                }
            }
        } );
    }

    @Override
    protected void finalize() throws Throwable
    {
        nativeRelease( handle );
        super.finalize();
    }

}
