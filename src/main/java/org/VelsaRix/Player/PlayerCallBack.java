package org.VelsaRix.Player;

import java.nio.ByteBuffer;

/**
 * Only holds the player callback interfaces. Native callbacks pass the player's 0-based index;
 * onPicData gets the 1-based player number.
 */
public class PlayerCallBack {
	
	//绘制数据回调
	public interface PlayerDrawCB {
		public void onDrawData(int index, byte[] data, int length, FrameInfo frameInfo);
	}
		
	//解码数据回调
	 public interface PlayerDecodeCB {
		public void onDecodeData(int index, byte[] data, int length, int samplePerSec, int channelConfig, int bitPerSample);
	}
		
		//展示数据回调
	 public interface PlayerDisplayCB {
		 public void onDisplayData(int index, int width, int height, ByteBuffer data);
	}
	 
	//消息回调
	 public interface PlayerMessagesCB {
		 public void onPlayerMessages(int index,int msg);
	}
	 
	 public interface PlayerTakePicCB {
		 public void onPicData(int mpNo,byte[] data,int length);
	}
	 
}
