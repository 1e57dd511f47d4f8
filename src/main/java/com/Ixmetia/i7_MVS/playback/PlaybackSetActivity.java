/*
 * Declares an Activity subclass that adds no behaviour of its own.
 */
package com.Ixmetia.i7_MVS.Playback;

import android.app.Activity;

public class PlaybackSetActivity extends Activity {
}
