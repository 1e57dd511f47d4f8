/*
 * Plain holder for one user row. getUserInfoList fills only the id, name, password and the two
 * boolean flags.
 */
package com.Ixmetia.i7_MVS.DBEngine.DBInfo;

public class UserInfo {	
	
	public long					nUserID;
	public String 				chUserName;
	public String				chPassword;
	public boolean				bSaveUserInfo;
	public boolean				bAutoLogin;
	public int					nUserType;
	public int					nReserve1;
	public int					nReserve2;
	public String				chReserve1;
	public String				chReserve2;
}
