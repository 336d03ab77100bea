/*
 * Calls native stat for a path and copies the returned long array into a StructStat; a null array
 * becomes an IllegalArgumentException.
 */
package com.jalrenor.core.os;

public class Stat
{

    static
    {
        System.loadLibrary( "djvureader" );
    }

    private static native long[] nativeStat( String path );

    /**
     * stat(2) of the file; times are in seconds. A file that can't be read throws an unchecked
     * exception.
     */
    public static StructStat stat( String path )
    {
        long[] values = nativeStat( path );
        if ( values == null )
        {
            throw new IllegalArgumentException( "stat failed: " + path );
        }
        StructStat stat = new StructStat();
        // Indices 0 to 3 must match the order nativeStat fills: inode, ctime, mtime, size.
        stat.inode = values[ 0 ];
        stat.ctime = values[ 1 ];
        stat.mtime = values[ 2 ];
        stat.size = values[ 3 ];
        return stat;
    }

}
