package nortavio.ExeApp.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Records AMR-NB from the microphone with MediaRecorder (files keep the app's ".mp3" names), joins
 * recorded segments into one file and plays a file with MediaPlayer.
 */
public class Audio {

	/** Every AMR file starts with this 6-byte header ("#!AMR\n"). */
	private static final int AMR_HEADER = 6;

	/** Non-null while recording. */
	public MediaRecorder mediaRecorder;
	private FileOutputStream recordOut;
	private MediaPlayer mediaPlayer;
	private OnCompListener onCompListener;

	public interface OnCompListener {
		void onFinsh();
	}

	/**
	 * Stops any recording and starts a new one into path; the file exists once this returns true.
	 */
	public boolean startAudio(String path) {
		stopAudio();
		try {
			recordOut = new FileOutputStream(path);
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(recordOut.getFD());
			mediaRecorder.prepare();
			mediaRecorder.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			stopAudio();
			new File(path).delete();
			return false;
		}
	}

	public void stopAudio() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (recordOut != null) {
			try {
				recordOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			recordOut = null;
		}
	}

	/**
	 * Joins the segments into a new file beside the first one; see the 3-argument form.
	 */
	public String getInputCollection(Context context, List<String> segments) {
		if (segments.isEmpty()) {
			return null;
		}
		return getInputCollection(context, segments, new File(segments.get(0)).getParent());
	}

	/**
	 * Joins the segments, in order, into a new file in folderPath (the AMR header is kept only
	 * from the first) and deletes them. Returns the new path, or null when a segment is missing or
	 * the write fails, in which case the segments are left as they are.
	 */
	public String getInputCollection(Context context, List<String> segments, String folderPath) {
		if (segments.isEmpty()) {
			return null;
		}
		for (String segment : segments) {
			if (!new File(segment).exists()) {
				return null;
			}
		}
		File target = new File(folderPath, System.currentTimeMillis() + ".mp3");
		byte[] buffer = new byte[8192];
		try {
			FileOutputStream out = new FileOutputStream(target);
			try {
				for (int i = 0; i < segments.size(); i++) {
					FileInputStream in = new FileInputStream(segments.get(i));
					try {
						if (i > 0) {
							in.skip(AMR_HEADER);
						}
						int n;
						while ((n = in.read(buffer)) > 0) {
							out.write(buffer, 0, n);
						}
					} finally {
						in.close();
					}
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			target.delete();
			return null;
		}
		for (String segment : segments) {
			new File(segment).delete();
		}
		return target.getPath();
	}

	/**
	 * Stops any playback and plays path; the OnCompListener is told when it ends.
	 */
	public void playAudio(Context context, String path) {
		stopPlayAudio();
		mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(path)));
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (onCompListener != null) {
					onCompListener.onFinsh();
				}
			}
		});
		mediaPlayer.start();
	}

	public void stopPlayAudio() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/** Length of the file being played in ms, 0 when nothing is loaded. */
	public int getDuration() {
		return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
	}

	/** Playback position in ms, 0 when nothing is loaded. */
	public int getCurrentPosition() {
		return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
	}

	public void setOnCompListener(OnCompListener onCompListener) {
		this.onCompListener = onCompListener;
	}
}
