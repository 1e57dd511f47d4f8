/*
 * Holds drop-down entries as two parallel lists of integer values and display names, kept aligned
 * by index so a position in the name list maps to the value at the same position.
 */
package com.Ixmetia.i7_MVS.ChannelCfg;

import java.util.ArrayList;

public class DropDownItemStruct 
{
	private ArrayList<Integer> mValueList = new ArrayList<Integer>();
    private ArrayList<String>  mStrNameList = new ArrayList<String>();
    
    public void addItem(int iValue, String sStrName)
    {
    	// Rejecting the pair as a whole keeps both lists the same length; a negative value or an
    	// empty name is dropped without notice.
    	if( iValue<0 || sStrName==null || "".equals(sStrName))
    	{
    		return;
    	}
    	mValueList.add(iValue);
    	mStrNameList.add(sStrName);
    }
    
    public void cleanItems()
    {
    	mValueList.clear();
    	mStrNameList.clear();
    }
    
    public int getPositionByValue(int iValue)
    {
    	if (mValueList.size() < 0 || iValue < 0)
        {
            return(-1);
        }
        
        // A linear scan returns the first match, so with values [5, 8, 8] the value 8 gives
        // position 1.
        for (int i=0; i<mValueList.size(); i++)
        {
            if (iValue == mValueList.get(i))
            {
                return(i);
            }
        }
        
        return(-1);
    }
    
    public int getValueByPosition(int iPosition)
    {
    	// A size below iPosition+1 means the position is past the end, e.g. size 2 and position 2
    	// gives -1; since addItem rejects negatives, -1 never clashes with a stored value.
    	if( iPosition < 0 || mValueList.size() < iPosition+1 )
        {
            return(-1);
        }
        
        return(mValueList.get(iPosition));
    }
    
    public ArrayList<String> getStrNameList()
    {
    	// Returns the live list, so edits by a caller change the names without touching the
    	// values.
    	return(mStrNameList);
    }
}
