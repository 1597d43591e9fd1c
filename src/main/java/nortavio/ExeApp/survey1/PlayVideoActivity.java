/*
 * Previews a local video: initValue closes the screen with open_fail when the "path" extra is
 * missing or names no file, otherwise plays it with a MediaController.
 */
package nortavio.ExeApp.survey1;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays the local video file of extra "path" with playback controls.
 */
public class PlayVideoActivity extends BaseActivity {

	public static PlayVideoActivity instance = null;

	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_play_video);
		instance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.preview);
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		videoView = (VideoView) findViewById(R.id.videoView);
	}

	@Override
	public void initValue() {
		String path = getIntent().getStringExtra("path");
		if (path == null || !new File(path).exists()) {
			Toast.makeText(this, R.string.open_fail, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		videoView.setMediaController(new MediaController(this));
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Uses the static instance as the Context; it is set in onCreate.
				Toast.makeText(instance, R.string.video_error, Toast.LENGTH_SHORT).show();
				// Returning true marks the error handled, so VideoView shows no error dialog of
				// its own and the screen stays open.
				return true;
			}
		});
		videoView.setVideoPath(path);
		videoView.start();
	}
}
