/*
 * Plain holder pairing a domain name with its id, plus reserved fields.
 */
package com.Ixmetia.i7_MVS.DBEngine.DBInfo;

public class DomainInfo {	
	
	public String	 			chDomainName;
	public int					nDomainID;
	public int					nReserve1;
	public int					nReserve2;
	public String				chReserve1;
	public String				chReserve2;
}
