/*
 * Groups plain int coordinates and sizes, all starting at 0, for four layout windows, a play view,
 * four channel-switch positions, a row of function-control x positions with iCom_y, and four PTZ
 * direction positions. It has no methods, and its fields are package-private, so only classes in
 * this package can read or set them.
 */
package com.Ixmetia.i7_MVS.RealPlay;

public class CtrlCoordinate {

	//播放窗口的X,Y轴坐标
	int iLayout0_x = 0;
	int iLayout0_y = 0;
	int iLayout1_x = 0;
	int iLayout1_y = 0;
	int iLayout2_x = 0;
	int iLayout2_y = 0;
	int iLayout3_x = 0;
	int iLayout3_y = 0;
	
	int iLayout_Width = 0;
	int iLayout_Higth = 0;
	
	
	int iPlayView_x = 0;
	int iPlayView_y = 0;
	int iPlayView_Width = 0;
	int iPlayView_Hight = 0;
	
	//切换通道的坐标
	int iSwithChan0_x = 0;
	int iSwithChan0_y = 0;
	int iSwithChan1_x = 0;
	int iSwithChan1_y = 0;
	int iSwithChan2_x = 0;
	int iSwithChan2_y = 0;
	int iSwithChan3_x = 0;
	int iSwithChan3_y = 0;
	
	//功能控制的X轴坐标
	int iStop_x = 0;
	int iSnat_x = 0;
	int iRecord_x = 0;
	int iPTZCtrl_x = 0;
	int iAudioCtrl_x = 0;
	int iBookMark_x = 0;
	int iCom_y = 0;
	
	
	//用于PTZ方向的坐标
	int iPTZUp_x = 0;
	int iPTZUp_y = 0;
	int iPTZDown_x  =0;
	int iPTZDown_y = 0;
	int iPTZLeft_x = 0;
	int iPTZLeft_y = 0;
	int iPTZRight_x = 0;
	int iPTZRight_y = 0;
	
}
