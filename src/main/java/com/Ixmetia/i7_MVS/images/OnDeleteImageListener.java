/*
 * Single-method callback interface with no arguments, for reporting an image deletion.
 */
package com.Ixmetia.i7_MVS.images;

public interface OnDeleteImageListener {
	public void onDeleteImage();
}
