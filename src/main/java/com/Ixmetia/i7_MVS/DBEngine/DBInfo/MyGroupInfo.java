/*
 * Plain holder for a user-owned group: group id, owning user id and name.
 */
package com.Ixmetia.i7_MVS.DBEngine.DBInfo;

public class MyGroupInfo {
	public int				nGroupID;
	public int				nUserID;
	public String 			chGroupName;	
	
	public int				nReserve1;
	public int				nReserve2;	
	public String			chReserve1;
	public String			chReserve2;
	
}
