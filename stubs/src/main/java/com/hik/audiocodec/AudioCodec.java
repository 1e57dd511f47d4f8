package com.hik.audiocodec;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the audio codec library this project's voice talk uses (voiceTalk/AudioRecoder and
 * AudioPlayer), written from those callers. Audio types as they use them: 1 and 2 are 8 kHz G.711
 * (1 = mu-law, 2 = A-law), coded for real; 0 (16 kHz, 1280 PCM bytes <-> 80 coded bytes) and 3
 * (8 kHz, 640 PCM bytes <-> 80 coded bytes) only keep those sizes (zeros out, silence in).
 * PCM is 16-bit little-endian mono. Handles are >= 1; -1 means failure.
 */
public class AudioCodec {
	private static final AudioCodec INSTANCE = new AudioCodec();

	private final Map<Integer, Integer> mEncoders = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> mDecoders = new HashMap<Integer, Integer>();
	private int mNextHandle = 1;

	public static AudioCodec getInstance() {
		return INSTANCE;
	}

	public synchronized int OpenAudioEncoder(int audioType) {
		return open(mEncoders, audioType);
	}

	public synchronized int CloseAudioEncoder(int handle) {
		return mEncoders.remove(handle) != null ? 0 : -1;
	}

	public synchronized int OpenAudioDecoder(int audioType) {
		return open(mDecoders, audioType);
	}

	public synchronized int CloseAudioDecoder(int handle) {
		return mDecoders.remove(handle) != null ? 0 : -1;
	}

	/** Encodes len bytes of PCM into out; returns the number of coded bytes, or -1. */
	public int EncodeAudioData(int handle, byte[] in, int len, byte[] out) {
		Integer type;
		synchronized (this) { type = mEncoders.get(handle); }
		if (type == null || in == null || out == null || len < 0) return -1;
		len = Math.min(len, in.length);
		if (type == 1 || type == 2) {
			int n = Math.min(len / 2, out.length);
			for (int i = 0; i < n; i++) {
				int pcm = (short) ((in[2 * i] & 0xFF) | in[2 * i + 1] << 8);
				out[i] = type == 1 ? linearToUlaw(pcm) : linearToAlaw(pcm);
			}
			return n;
		}
		int n = Math.min(len / (type == 0 ? 16 : 8), out.length);
		java.util.Arrays.fill(out, 0, n, (byte) 0);
		return n;
	}

	/** Decodes len coded bytes into PCM in out; returns the number of PCM bytes, or -1. */
	public int DecodeAudioData(int handle, byte[] in, int len, byte[] out) {
		Integer type;
		synchronized (this) { type = mDecoders.get(handle); }
		if (type == null || in == null || out == null || len < 0) return -1;
		len = Math.min(len, in.length);
		if (type == 1 || type == 2) {
			int n = Math.min(len, out.length / 2);
			for (int i = 0; i < n; i++) {
				int pcm = type == 1 ? ulawToLinear(in[i]) : alawToLinear(in[i]);
				out[2 * i] = (byte) pcm;
				out[2 * i + 1] = (byte) (pcm >> 8);
			}
			return n * 2;
		}
		int n = Math.min(len * (type == 0 ? 16 : 8), out.length) & ~1;
		java.util.Arrays.fill(out, 0, n, (byte) 0);
		return n;
	}

	private int open(Map<Integer, Integer> table, int audioType) {
		if (audioType < 0 || audioType > 3) return -1;
		int handle = mNextHandle++;
		table.put(handle, audioType);
		return handle;
	}

	// ---- G.711 (ITU-T): 14-bit mu-law and 13-bit A-law companding of 16-bit samples

	private static byte linearToUlaw(int pcm) {
		int v = pcm >> 2, mask = 0xFF;   // 14-bit sample
		if (v < 0) {
			v = -v;
			mask = 0x7F;
		}
		v = Math.min(v, 8159) + 33;
		int seg = 0;
		while (seg < 8 && v >= (0x40 << seg)) seg++;
		int code = seg > 7 ? 0x7F : seg << 4 | ((v >> (seg + 1)) & 0x0F);
		return (byte) (code ^ mask);
	}

	private static int ulawToLinear(byte code) {
		int u = ~code & 0xFF;
		int seg = (u >> 4) & 7, mant = u & 0x0F;
		int mag = ((mant << 3) + 0x84 << seg) - 0x84;
		return (u & 0x80) != 0 ? -mag : mag;
	}

	private static byte linearToAlaw(int pcm) {
		int sign = pcm >= 0 ? 0x80 : 0;
		int mag = Math.min(pcm < 0 ? -pcm - 1 : pcm, 32767) >> 3;   // 13-bit magnitude 0..4095
		int seg = 0;
		while (seg < 7 && mag >= (32 << seg)) seg++;
		int mant = seg == 0 ? mag >> 1 : (mag >> seg) & 0x0F;
		return (byte) ((sign | seg << 4 | mant) ^ 0x55);
	}

	private static int alawToLinear(byte code) {
		int a = (code ^ 0x55) & 0xFF;
		int seg = (a >> 4) & 7, mant = a & 0x0F;
		int mag = seg == 0 ? (mant << 4) + 8 : ((mant << 4) + 0x108) << (seg - 1);
		return (a & 0x80) != 0 ? mag : -mag;
	}
}
