/*
 * A single background thread alternates between waiting on its own monitor and a capture loop.
 * startRecord wakes it, and the rec flag, read and cleared under the object's lock, decides both
 * when capture runs and whether a result is sent. Each pass opens and releases its own
 * AudioRecord. send clears rec itself, so after one utterance the thread goes back to waiting
 * until startRecord is called again.
 */
package com.cyvano.apps.dance.ganesha;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;

/**
 * Talk mode's listener. The thread lasts as long as the screen and idles while it is not
 * recording. While recording it reads 16-bit mono PCM from the microphone and keeps it from the
 * first read louder than THRESHOLD; once the sound has stayed below it for SILENCE_MS, recording
 * stops and the handler gets message 1 with "size" (the bytes kept) and "array" (those bytes).
 */
public class Record extends Thread {
	static final int RATE = 11025;
	static final int THRESHOLD = 1500;
	static final int SILENCE_MS = 500;

	private final Handler handler;
	private boolean rec = false;

	public Record(Handler handler) {
		this.handler = handler;
		setDaemon(true);
	}

	public synchronized void startRecord() {
		rec = true;
		notifyAll();
	}

	/** Drops what was kept: no message 1 follows. */
	public synchronized void stopRecord() {
		rec = false;
	}

	public synchronized boolean isRec() {
		return rec;
	}

	@Override
	public void run() {
		int bufferSize = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		byte[] buffer = new byte[bufferSize];
		while (true) {
			synchronized (this) {
				while (!rec) {
					try {
						wait();
					} catch (InterruptedException e) {
						// An interrupt is the only way this thread ends.
						return;
					}
				}
			}
			AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			audioRecord.startRecording();
			ByteArrayOutputStream kept = new ByteArrayOutputStream();
			int quietBytes = 0;
			while (isRec()) {
				int read = audioRecord.read(buffer, 0, buffer.length);
				// A negative count is an error code, so recording ends with no message.
				if (read < 0) {
					stopRecord();
					break;
				}
				boolean loud = peak(buffer, read) > THRESHOLD;
				// Quiet reads before any speech are dropped, so what is kept always begins with
				// the first loud buffer.
				if (kept.size() == 0 && !loud) {
					continue;
				}
				kept.write(buffer, 0, read);
				quietBytes = loud ? 0 : quietBytes + read;
				// Quiet bytes needed to end: 11025 * 2 * 500 / 1000 = 11025, half a second of
				// 16-bit samples; shorter pauses stay inside what is kept, and the closing half
				// second is kept too.
				if (quietBytes >= RATE * 2 * SILENCE_MS / 1000) {
					send(kept);
				}
			}
			audioRecord.stop();
			audioRecord.release();
		}
	}

	private static int peak(byte[] buffer, int length) {
		int peak = 0;
		// Samples are little-endian 16-bit; an odd trailing byte is skipped.
		for (int i = 0; i + 1 < length; i += 2) {
			peak = Math.max(peak, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
		}
		return peak;
	}

	// Synchronized with stopRecord, so a stop either comes first and nothing is sent, or comes
	// after and the caller's removeMessages(1) drops what was sent.
	private synchronized void send(ByteArrayOutputStream kept) {
		if (!rec) {
			return;
		}
		rec = false;
		Bundle data = new Bundle();
		data.putInt("size", kept.size());
		data.putByteArray("array", kept.toByteArray());
		Message msg = handler.obtainMessage(1);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
