/*
 * Runs a RecordingThread and an Mp3EncodeThread that are both built with the same blocking queue
 * of short[] buffers and the same handler. start replaces any running pair, and stop halts
 * whichever threads exist.
 */
package nortavio.ExeApp.record;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Mp3EncodeClient {

	/**
	 * The one queue shared by both threads; start clears it so no buffers from an earlier session
	 * reach the new encoder.
	 */
	private BlockingQueue<short[]> recordQueue = new LinkedBlockingQueue<short[]>();
	private RecordingThread recordingThread = null;
	private Mp3EncodeThread mp3EncodeThread = null;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	public void start(String recordPath) {
		recordQueue.clear();
		// If a previous pair still exists, it is stopped and the call sleeps one second before the
		// new threads are created on the same queue.
		if (recordingThread != null || mp3EncodeThread != null) {
			stop();
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
		recordingThread = new RecordingThread(handler, recordQueue);
		recordingThread.start();

		mp3EncodeThread = new Mp3EncodeThread(handler, recordQueue, recordPath);
		mp3EncodeThread.start();

	}

	public void stop() {
		if (recordingThread != null) {
			recordingThread.stopRecording();
			recordingThread = null;
		}

		if (mp3EncodeThread != null) {
			mp3EncodeThread.stopMp3Encode();
			mp3EncodeThread = null;
		}
	}
}
