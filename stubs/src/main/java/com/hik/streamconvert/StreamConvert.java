package com.hik.streamconvert;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the stream converter library this project's StreamSaver uses, written from that
 * caller. It repacks the stand-in stream (40-byte header "SDVS", then packets "SDVF" with a 20-byte
 * head and a payload) into the packing given to Create: the header's byte 8 and every packet's
 * byte 15 are rewritten, so the output file is a raw recording the player can open.
 */
public class StreamConvert {
	private static final int HEAD_LEN = 40;
	private static final int PKT_HEAD = 20;
	private static final int MAX_PAYLOAD = 1 << 20;
	private static final StreamConvert INSTANCE = new StreamConvert();

	private static class Job {
		byte[] header;
		int packing;
		BufferedOutputStream out;
		ByteArrayOutputStream pending = new ByteArrayOutputStream();   // bytes of an incomplete packet
	}

	private final Map<Integer, Job> mJobs = new HashMap<Integer, Job>();
	private int mNextHandle = 0;

	public static StreamConvert getInstance() {
		return INSTANCE;
	}

	/** header: the stream's 40-byte header; packing: the packing to write (2 = raw). Returns -1 on failure. */
	public synchronized int Create(byte[] header, int length, int packing) {
		if (header == null || length < HEAD_LEN || header.length < HEAD_LEN
				|| header[0] != 'S' || header[1] != 'D' || header[2] != 'V' || header[3] != 'S') {
			return -1;
		}
		Job job = new Job();
		job.header = java.util.Arrays.copyOf(header, HEAD_LEN);
		job.header[8] = (byte) packing;
		job.packing = packing;
		mJobs.put(mNextHandle, job);
		return mNextHandle++;
	}

	/** Opens dstFile and writes the repacked header; srcFile is not used (the data comes from InputData). */
	public synchronized boolean Start(int handle, String srcFile, String dstFile) {
		Job job = mJobs.get(handle);
		if (job == null || job.out != null || dstFile == null) return false;
		try {
			job.out = new BufferedOutputStream(new FileOutputStream(dstFile));
			job.out.write(job.header);
			return true;
		} catch (IOException e) {
			close(job);
			return false;
		}
	}

	/** Takes stream data in any chunking; whole packets are written as they complete. */
	public synchronized boolean InputData(int handle, int dataType, byte[] data, int length) {
		Job job = mJobs.get(handle);
		if (job == null || job.out == null || data == null || length < 0 || length > data.length) return false;
		job.pending.write(data, 0, length);
		byte[] buf = job.pending.toByteArray();
		int pos = 0;
		try {
			while (buf.length - pos >= PKT_HEAD) {
				if (buf[pos] != 'S' || buf[pos + 1] != 'D' || buf[pos + 2] != 'V' || buf[pos + 3] != 'F') {
					pos++;   // not at a packet: resynchronise
					continue;
				}
				int n = (buf[pos + 16] & 0xFF) | (buf[pos + 17] & 0xFF) << 8 | (buf[pos + 18] & 0xFF) << 16 | buf[pos + 19] << 24;
				if (n < 0 || n > MAX_PAYLOAD) {
					pos++;
					continue;
				}
				if (buf.length - pos < PKT_HEAD + n) break;
				buf[pos + 15] = (byte) job.packing;
				job.out.write(buf, pos, PKT_HEAD + n);
				pos += PKT_HEAD + n;
			}
		} catch (IOException e) {
			return false;
		} finally {
			job.pending.reset();
			job.pending.write(buf, pos, buf.length - pos);
		}
		return true;
	}

	/** Flushes and closes the output file; an incomplete trailing packet is dropped. */
	public synchronized boolean Stop(int handle) {
		Job job = mJobs.get(handle);
		if (job == null || job.out == null) return false;
		return close(job);
	}

	public synchronized boolean Release(int handle) {
		Job job = mJobs.remove(handle);
		if (job == null) return false;
		if (job.out != null) close(job);
		return true;
	}

	private static boolean close(Job job) {
		boolean ok = true;
		try {
			if (job.out != null) job.out.close();
		} catch (IOException e) {
			ok = false;
		}
		job.out = null;
		job.pending.reset();
		return ok;
	}
}
