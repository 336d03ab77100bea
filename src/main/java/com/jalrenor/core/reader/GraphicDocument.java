/*
 * Wraps a native document handle and runs opening, page loading and outline loading as tasks on
 * one shared cached thread pool, which GraphicDocumentPage also uses for rendering and search.
 * open must succeed first: it stores the handle, page count and title, and loadPage and
 * loadChapters check the handle and report null while it is still 0. Each task builds its result
 * inside try and passes it to the listener in finally, so an exception from native code still
 * produces exactly one callback, with null or false. finalize frees the handle once the object is
 * collected.
 */
package com.jalrenor.core.reader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A DjVu document read through the native library. Every asynchronous call reports exactly once,
 * on failure too, from a worker thread; a callback may start other calls without waiting.
 */
public class GraphicDocument
{

    public interface OpenListener
    {
        void documentOpened( boolean success );
    }

    public interface PageLoadListener
    {
        void pageLoaded( GraphicDocumentPage page );
    }

    public interface ChaptersLoadListener
    {
        void chaptersLoaded( Chapter[] chapters );
    }

    static
    {
        System.loadLibrary( "djvureader" );
    }

    /**
     * A cached pool reuses idle threads and starts new ones on demand, so concurrent loads and
     * renders are not queued behind one another.
     */
    static final ExecutorService executor = Executors.newCachedThreadPool();

    private final String path;

    /**
     * Stays 0 until open succeeds; every task checks it before calling native code, and finalize
     * releases it only when it is non-zero.
     */
    private long handle;

    private int pageCount;

    private String title;

    GraphicDocument( String path )
    {
        this.path = path;
    }

    private static native long nativeOpen( String path );

    private static native void nativeRelease( long handle );

    private native int nativeGetPageCount( long handle );

    private native String nativeGetTitle( long handle );

    private native Chapter[] nativeLoadChapters( long handle );

    private native long nativeLoadPage( long handle, int index, int[] size );

    public void open( final OpenListener listener )
    {
        executor.execute( new Runnable()
        {
            @Override
            public void run()
            {
                boolean success = false;
                try
                {
                    long handle = nativeOpen( path );
                    if ( handle != 0 )
                    {
                        pageCount = nativeGetPageCount( handle );
                        String title = nativeGetTitle( handle );
                        GraphicDocument.this.title = title != null ? title : "";
                        // Assigned only after the count and title are read; a failed open leaves
                        // the handle 0 and success false.
                        GraphicDocument.this.handle = handle;
                        success = true;
                    }
                }
                finally
                {
                    // Because this is in finally, the listener hears once even when a native call
                    // throws; the exception then continues on the pool thread.
                    listener.documentOpened( success );
                }
            }
        } );
    }

    /**
     * Valid after a successful open.
     */
    public int getPageCount()
    {
        return pageCount;
    }

    /**
     * The metadata title, or "" when there is none; valid after a successful open.
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * The page with 0-based index, or null.
     */
    public void loadPage( final int index, final PageLoadListener listener )
    {
        executor.execute( new Runnable()
        {
            @Override
            public void run()
            {
                GraphicDocumentPage page = null;
                try
                {
                    // nativeLoadPage writes the page width into size[0] and the height into
                    // size[1].
                    int[] size = new int[ 2 ];
                    // Before a successful open the handle is 0, so native code is skipped and the
                    // listener gets null.
                    long pageHandle = handle != 0 ? nativeLoadPage( handle, index, size ) : 0;
                    if ( pageHandle != 0 )
                    {
                        page = new GraphicDocumentPage( pageHandle, index, size[ 0 ], size[ 1 ] );
                    }
                }
                finally
                {
                    listener.pageLoaded( page );
                }
            }
        } );
    }

    /**
     * The outline; empty or null without one.
     */
    public void loadChapters( final ChaptersLoadListener listener )
    {
        executor.execute( new Runnable()
        {
            @Override
            public void run()
            {
                Chapter[] chapters = null;
                try
                {
                    if ( handle != 0 )
                    {
                        chapters = nativeLoadChapters( handle );
                    }
                }
                finally
                {
                    listener.chaptersLoaded( chapters );
                }
            }
        } );
    }

    @Override
    protected void finalize() throws Throwable
    {
        if ( handle != 0 )
        {
            // Only the document handle is freed here; each GraphicDocumentPage frees its own page
            // handle in its own finalize.
            nativeRelease( handle );
        }
        super.finalize();
    }

}
