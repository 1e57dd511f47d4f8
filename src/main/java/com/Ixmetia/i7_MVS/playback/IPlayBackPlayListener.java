/*
 * Callbacks reporting whether playback was opened or stopped for a given window, device and
 * channel, with an isSwitch flag passed alongside.
 */
package com.Ixmetia.i7_MVS.playback;

import com.Ixmetia.i7_MVS.devicemanager.ChannelInfo;
import com.Ixmetia.i7_MVS.devicemanager.DeviceInfo;
import com.Ixmetia.i7_MVS.realplay.WindowStruct;

public interface IPlayBackPlayListener
{
	void onOpenPlayBackFinish(boolean isOK, WindowStruct windowStruct,
							  DeviceInfo deviceInfo, ChannelInfo channelInfo, boolean isSwitch);
	
	void onStopPlayBackFinish(boolean isOK, WindowStruct windowStruct,
                              DeviceInfo deviceInfo, ChannelInfo channelInfo, boolean isSwitch);
}
