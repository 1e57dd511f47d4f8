/*
 * Single-method callback that reports a true or false validity result to a listener.
 */
package com.Ixmetia.i7_MVS.login;

public interface OnValidListener {
	public void onValidity(boolean isValid);
}
