package org.VelsaRix.Player;

import java.nio.ByteBuffer;

/**
 * Only holds the player callback interfaces; the meaning of each p parameter is fixed by whichever
 * code invokes them.
 */
public class PlayerCallBack {
	
	//绘制数据回调
	public interface PlayerDrawCB {
		public void onDrawData(int p1, byte[] p2, int p3, FrameInfo p4);
	}
		
	//解码数据回调
	 public interface PlayerDecodeCB {
		public void onDecodeData(int p1, byte[] p2, int p3, int p4, int p5, int p6);
	}
		
		//展示数据回调
	 public interface PlayerDisplayCB {
		 public void onDisplayData(int p1, int p2, int p3, ByteBuffer p4);
	}
	 
	//消息回调
	 public interface PlayerMessagesCB {
		 public void onPlayerMessages(int p1,int p2);
	}
	 
	 public interface PlayerTakePicCB {
		 public void onPicData(int p1,byte[] p2,int p3);
	}
	 
}
