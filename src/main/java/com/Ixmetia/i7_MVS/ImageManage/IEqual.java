/*
 * Marker for types that define their own ordering through Comparable, with nothing added.
 */
package com.Ixmetia.i7_MVS.ImageManage;

public interface IEqual<T> extends Comparable<T> 
{
}
