package org.VelsaRix.Player;

/**
 * Size of the frame a player shows, filled in by the native getCurrentFrameInfo.
 */
public class FrameInfo {
	public int width;
	public int height;
}
