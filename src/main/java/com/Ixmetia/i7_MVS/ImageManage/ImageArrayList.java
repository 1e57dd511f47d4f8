/*
 * Abstract list base restricted to element types that define their ordering.
 */
package com.Ixmetia.i7_MVS.ImageManage;

import java.util.ArrayList;

public abstract class ImageArrayList<T extends IEqual> extends ArrayList<T>
{
}
