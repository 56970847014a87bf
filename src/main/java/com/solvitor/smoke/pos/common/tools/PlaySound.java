/*
 * Plays an error alert as two 220 Hz tones with a short silence between them. The samples are
 * built as raw 8-bit bytes and written to an audio line on a daemon thread, so the caller never
 * waits. If no line can be opened, the system beep sounds instead.
 */
package com.solvitor.smoke.pos.common.tools;

import java.awt.Toolkit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sounds played to draw the cashier's attention.
 */
public class PlaySound {

	private static final Logger LOGGER = LogManager.getLogger(PlaySound.class);

	private static final float SAMPLE_RATE = 8000f;

	/**
	 * Two short low tones, played on a background thread. Without a sound device the system beep
	 * is used instead.
	 */
	public static void playErrorSound() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 8-bit signed mono at 8000 samples a second, in which a zero byte is silence;
					// that is why the zeroed pause buffer is quiet.
					AudioFormat af = new AudioFormat(SAMPLE_RATE, 8, 1, true, false);
					SourceDataLine line = AudioSystem.getSourceDataLine(af);
					line.open(af);
					line.start();
					byte[] tone = tone(220, 180);
					byte[] pause = new byte[(int) (SAMPLE_RATE * 80 / 1000)];
					line.write(tone, 0, tone.length);
					line.write(pause, 0, pause.length);
					line.write(tone, 0, tone.length);
					// drain blocks until the queued samples have played; closing before it would
					// cut the tones short.
					line.drain();
					line.close();
				} catch (LineUnavailableException | IllegalArgumentException | SecurityException e) {
					LOGGER.info("No sound device, using the system beep: " + e.getMessage());
					Toolkit.getDefaultToolkit().beep();
				}
			}
		}, "PlaySound");
		t.setDaemon(true);
		t.start();
	}

	private static byte[] tone(int hz, int millis) {
		// A 180 ms tone is 8000 * 180 / 1000 = 1440 samples. At 220 Hz one cycle spans about 36.4
		// samples, and an amplitude of 100 stays within the byte range.
		byte[] buf = new byte[(int) (SAMPLE_RATE * millis / 1000)];
		for (int i = 0; i < buf.length; i++) {
			double angle = i / (SAMPLE_RATE / hz) * 2.0 * Math.PI;
			buf[i] = (byte) (Math.sin(angle) * 100);
		}
		return buf;
	}
}
