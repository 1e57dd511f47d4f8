/*
 * Keeps elements ordered by compareTo through binary-search insertion and refuses duplicates.
 */
package com.Ixmetia.i7_MVS.ImageManage;

public class SortedImageArrayList<T extends IEqual<T>> extends ImageArrayList<T> {


	private static final long serialVersionUID = 1L;
	
	@Override
	public boolean add(T oItem){
		IEqual<T> oIMember;
		int iRet;
		int iBegin = 0;
		int iEnd = this.size();
		while (iBegin < iEnd) 
		{
			int iMid = (iBegin + iEnd) / 2;
			oIMember = this.get(iMid);
			// For elements 1, 3, 5, adding 4 ends at iBegin 2, before 5; adding 3 compares equal
			// and returns false.
			iRet = oIMember.compareTo(oItem);
			if (iRet < 0) // oItem > oIMember.
			{
				iBegin = iMid + 1;
			}
			else if (iRet > 0) // oItem < oIMember.
			{
				iEnd = iMid;
			}
			else
			{
				return false;
			}
		}
		this.add(iBegin, oItem);
		return true;
	}
}
