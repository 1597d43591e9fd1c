/*
 * Producer side of an audio pipeline: each read is copied into a shared queue that another thread
 * drains, and stopping is cooperative through a volatile flag checked before each read.
 */
package nortavio.ExeApp.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

/**
 * Reads 16-bit mono PCM from the microphone with AudioRecord and puts each buffer read into the
 * queue, until stopRecording.
 */
public class RecordingThread extends Thread {

	static final int SAMPLE_RATE = 44100;

	private final BlockingQueue<short[]> queue;
	private volatile boolean recording = true;

	public RecordingThread(Handler handler, BlockingQueue<short[]> queue) {
		this.queue = queue;
	}

	@Override
	public void run() {
		// Zero or below is an error code for an unsupported format, so the thread ends without
		// recording.
		int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (size <= 0) {
			return;
		}
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
		// size is in bytes and each sample takes two, so a 3584-byte minimum gives a 1792-sample
		// buffer, while the recorder gets twice the minimum.
		short[] buffer = new short[size / 2];
		try {
			audioRecord.startRecording();
			while (recording) {
				int n = audioRecord.read(buffer, 0, buffer.length);
				if (n < 0) {
					break;
				}
				if (n > 0) {
					// Copies only the n samples read, because buffer is reused; offer does not
					// block, so a full bounded queue drops the copy.
					queue.offer(Arrays.copyOf(buffer, n));
				}
			}
			audioRecord.stop();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			audioRecord.release();
		}
	}

	public void stopRecording() {
		recording = false;
	}
}
