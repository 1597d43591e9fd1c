package nortavio.ExeApp.record;

import android.os.Handler;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Takes the PCM buffers of RecordingThread from the queue and encodes them with jump3r (pure-Java
 * LAME) into an MP3 file at mp3Path; after stopMp3Encode it encodes what is left in the queue,
 * flushes the encoder and closes the file.
 */
public class Mp3EncodeThread extends Thread {

	private static final int BIT_RATE = 64;

	private final BlockingQueue<short[]> queue;
	private final String mp3Path;
	private volatile boolean encoding = true;

	public Mp3EncodeThread(Handler handler, BlockingQueue<short[]> queue, String mp3Path) {
		this.queue = queue;
		this.mp3Path = mp3Path;
	}

	@Override
	public void run() {
		LameEncoder encoder = new LameEncoder(new AudioFormat(RecordingThread.SAMPLE_RATE, 16, 1, true, false),
				BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(mp3Path);
			while (encoding || !queue.isEmpty()) {
				short[] pcm = queue.poll(100, TimeUnit.MILLISECONDS);
				if (pcm == null) {
					continue;
				}
				byte[] bytes = new byte[pcm.length * 2];
				ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcm);
				byte[] mp3 = new byte[bytes.length + 7200];
				out.write(mp3, 0, encoder.encodeBuffer(bytes, 0, bytes.length, mp3));
			}
			byte[] mp3 = new byte[7200];
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			encoder.close();
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void stopMp3Encode() {
		encoding = false;
	}
}
