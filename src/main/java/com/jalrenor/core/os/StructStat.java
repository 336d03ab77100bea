/*
 * A plain mutable holder for the four values Stat copies from nativeStat.
 */
package com.jalrenor.core.os;

public class StructStat
{

    public long inode;

    public long ctime;

    public long mtime;

    public long size;

}
