/*
 * A one-shot thread that streams a buffer of 16-bit mono PCM to an AudioTrack and releases the
 * track when done. setData must come before start, since run uses size and array without a check.
 * A Thread can be started only once, so each repeat needs a new Playback.
 */
package com.cyvano.apps.dance.ganesha;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/**
 * Talk mode's voice: plays what Record kept at 1.6 times its rate, so it sounds higher and
 * shorter, then sends the handler message 0.
 */
public class Playback extends Thread {
	private final Handler handler;
	private int size;
	private byte[] array;

	public Playback(Handler handler) {
		this.handler = handler;
	}

	public void setData(int size, byte[] array) {
		this.size = size;
		this.array = array;
	}

	@Override
	public void run() {
		// With RATE at 11025 this is 17640 Hz.
		int rate = (int) (Record.RATE * 1.6f);
		int bufferSize = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, rate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
				AudioTrack.MODE_STREAM);
		// Playing time in ms is size/2 samples over rate; 35280 bytes is 17640 samples, so 1000
		// ms. It is taken before play so the wait counts from the start of sound.
		long end = System.currentTimeMillis() + size / 2 * 1000L / rate;
		track.play();
		track.write(array, 0, size);
		// write returns once the last bytes are queued; wait until they have been heard.
		long left = end - System.currentTimeMillis();
		if (left > 0) {
			try {
				sleep(left);
			} catch (InterruptedException e) {
				// play on to the stop
			}
		}
		track.stop();
		track.release();
		handler.sendEmptyMessage(0);
	}
}
