/*
 * Ties a camera preview on a SurfaceView to a MediaRecorder for one clip. The camera opens when
 * the surface is created and is released when it is destroyed; startRecord unlocks it to the
 * recorder and releaseRecorder locks it back. isRecording and the buttons change together: idle
 * shows start, plus switch when there is more than one camera, while recording shows only stop.
 */
package nortavio.ExeApp.survey1;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.Toast;

import java.io.File;

import nortavio.ExeApp.utils.ConfigUtils;
import nortavio.ExeApp.utils.LogUtils;

/**
 * Records a video (MPEG-4, H.264/AAC) with the camera into extra "videoPath". Stop returns
 * RESULT_OK with "path" and the caller's own extras ("position", "msgId"); leaving without a
 * finished recording returns RESULT_CANCELED.
 */
public class RecorderVideoActivity extends BaseActivity implements SurfaceHolder.Callback {

	private static final String TAG = "RecorderVideoActivity";
	public static RecorderVideoActivity instance = null;

	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	View startView, stopView, switchView;
	Chronometer chronometer;

	/**
	 * Null while no surface exists or after a failed open; startRecord does nothing then.
	 */
	Camera camera;
	MediaRecorder mediaRecorder;
	int cameraId = 0;
	/**
	 * Clockwise degrees the recorded frames must turn, computed in openCamera for the orientation
	 * hint.
	 */
	int orientation = 0;
	String videoPath;
	boolean isRecording = false;

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.recorder_start:
				startRecord();
				break;
			case R.id.recorder_stop:
				stopRecord();
				break;
			case R.id.switch_btn:
				releaseCamera();
				// Cycles through cameras, e.g. with two: 0, 1, 0; the switch is hidden while
				// recording.
				cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
				openCamera();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the screen on during preview and recording.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.recorder_activity);
		instance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		surfaceView = (SurfaceView) findViewById(R.id.mVideoView);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		startView = findViewById(R.id.recorder_start);
		startView.setOnClickListener(onClickListener);
		stopView = findViewById(R.id.recorder_stop);
		stopView.setOnClickListener(onClickListener);
		switchView = findViewById(R.id.switch_btn);
		switchView.setOnClickListener(onClickListener);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
	}

	@Override
	public void initValue() {
		videoPath = getIntent().getStringExtra("videoPath");
		// Creates the output folder so the recorder can write the file.
		new File(videoPath).getParentFile().mkdirs();
		showIdle();
	}

	private void showIdle() {
		startView.setVisibility(View.VISIBLE);
		stopView.setVisibility(View.GONE);
		switchView.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Leaving the screen while recording drops the unfinished file.
		if (isRecording) {
			releaseRecorder();
			new File(videoPath).delete();
			showIdle();
		}
		// The camera is released in every case; a new surface opens it again.
		releaseCamera();
	}

	private void openCamera() {
		try {
			camera = Camera.open(cameraId);
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			// The display rotation constant (0 to 3) times 90 gives degrees.
			int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
			boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
			// For a back camera with sensor 90 at rotation 0, orientation is 90; a front camera
			// with sensor 270 at rotation 90 gives (270 + 90) % 360 = 0.
			orientation = front ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
			// The front preview is mirrored, so it uses the opposite angle: front orientation 270
			// gives a display turn of 90.
			camera.setDisplayOrientation(front ? (360 - orientation) % 360 : orientation);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			// Any open or preview failure closes the screen.
			LogUtils.logD(TAG, "打开相机失败：" + e);
			Toast.makeText(this, R.string.video_error, Toast.LENGTH_SHORT).show();
			releaseCamera();
			finish();
		}
	}

	private void startRecord() {
		if (camera == null || isRecording) {
			return;
		}
		try {
			// Uses the 480p profile when the camera has one, else the low profile; only its frame
			// size and rate are used, with the bit rate taken from config.
			CamcorderProfile profile = CamcorderProfile.get(cameraId,
					CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)
							? CamcorderProfile.QUALITY_480P : CamcorderProfile.QUALITY_LOW);
			// The camera must be unlocked before the recorder can take it with setCamera.
			camera.unlock();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setCamera(camera);
			// MediaRecorder needs this order: sources, then output format, then size, rate and
			// encoders, then output file, prepare and start.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
			mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
			mediaRecorder.setVideoEncodingBitRate(ConfigUtils.getBitRate());
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setOrientationHint(orientation);
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			mediaRecorder.setOutputFile(videoPath);
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			LogUtils.logD(TAG, "录像失败：" + e);
			Toast.makeText(this, R.string.video_error, Toast.LENGTH_SHORT).show();
			// Clears the recorder and locks the camera back so preview and a later attempt keep
			// working.
			releaseRecorder();
			return;
		}
		// Recording state and buttons change only after start succeeded.
		isRecording = true;
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
		startView.setVisibility(View.GONE);
		switchView.setVisibility(View.GONE);
		stopView.setVisibility(View.VISIBLE);
	}

	private void stopRecord() {
		if (!isRecording) {
			return;
		}
		boolean ok = true;
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing valid was recorded (e.g. stopped at once).
			ok = false;
		}
		// Released whether or not stop worked.
		releaseRecorder();
		if (!ok) {
			// The broken file is deleted and the screen returns to idle for another try.
			new File(videoPath).delete();
			Toast.makeText(this, R.string.video_error, Toast.LENGTH_SHORT).show();
			showIdle();
			return;
		}
		setResult(RESULT_OK, getIntent().putExtra("path", videoPath));
		finish();
	}

	private void releaseRecorder() {
		chronometer.stop();
		isRecording = false;
		if (mediaRecorder != null) {
			// reset before release returns the recorder to its idle state; locking the camera
			// afterwards takes it back from the recorder.
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (camera != null) {
			camera.lock();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
