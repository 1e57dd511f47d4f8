/*
 * Carries one image entry's display values by key plus a time used for ordering.
 */
package com.Ixmetia.i7_MVS.ImageManage;

import java.util.HashMap;

public class ImageItem implements IEqual<ImageItem>
{
    public HashMap<String, Object> mItemData = new HashMap<String, Object>();
    public long time;
    
    /**
     * Sorts larger time first: times 5 and 3 give -1, so 5 comes before 3.
     */
    @Override
    public int compareTo(ImageItem another)
    {
        if(time > another.time)
        {
            return -1;
        }
        else if(time < another.time)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }
}
