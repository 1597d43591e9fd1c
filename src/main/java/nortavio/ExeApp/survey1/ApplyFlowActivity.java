/*
 * Shows all questions of a flow template in one list, gathers each question's answers, pictures,
 * videos, recordings and location, then saves them as one record and may start its upload.
 * initValue parses the template JSON and builds the QuestionAdapter over cqDatas; onActivityResult
 * routes camera, gallery, video, scan and location-settings results back to the matching question.
 * Recording follows recordStatus: in GlobalRecord mode every onResume starts a new file listed in
 * qcRecordDatas and onPause stops it, and submit merges several such files into one.
 */
package nortavio.ExeApp.survey1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nortavio.ExeApp.adapter.QuestionAdapter;
import nortavio.ExeApp.adapter.SrcAdapter;
import nortavio.ExeApp.data.ApplySqlData;
import nortavio.ExeApp.data.FlowSqlData;
import nortavio.ExeApp.data.OperData;
import nortavio.ExeApp.qc.data.CellPositionData;
import nortavio.ExeApp.qc.data.CqData;
import nortavio.ExeApp.qc.data.JournalData;
import nortavio.ExeApp.qc.data.QcData;
import nortavio.ExeApp.qc.data.QcRecordData;
import nortavio.ExeApp.qc.data.ResultCqData;
import nortavio.ExeApp.qc.data.ResultQcData;
import nortavio.ExeApp.utils.Audio;
import nortavio.ExeApp.utils.BitmapUtils;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.ConfigUtils;
import nortavio.ExeApp.utils.DisplayUtil;
import nortavio.ExeApp.utils.JudgeRules;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.ResolutionUtil;
import nortavio.ExeApp.utils.SDUtils;
import nortavio.ExeApp.utils.TimeUtils;

/**
 * 发起流程申请：流程模板的问卷全部题目显示在一页，填写后保存为ApplySqlData并交给UploadService上传
 */
public class ApplyFlowActivity extends BaseActivity {

	/**
	 * Request code of a camera capture; the photo is read back from CameraPath.
	 */
	private static final int CAMERA = 1;
	/**
	 * Request code of a gallery pick, whose result Uri is resolved to a file path.
	 */
	private static final int FLAG_CHOOSE_IMG = 7;
	public static final int NotRecord = 0;     //不录音
	public static final int GlobalRecord = 1;  //全文录音
	public static final int CqRecord = 2;   //题组录音
	public static ApplyFlowActivity instance = null;
	/**
	 * Index into cqDatas of the question that receives a picture in addPic; no code in this class
	 * assigns it.
	 */
	public static int position = 0;
	/**
	 * File the camera writes to; a CAMERA result passes it to addPic.
	 */
	public static String CameraPath = "";
	public static SrcAdapter clickUpAdapter;
	/**
	 * Question id, block index and cell index that a scan result (request code 10) writes into; it
	 * must be set before that result arrives.
	 */
	public static CellPositionData scanCellPositionData;

	public Map<String, OperData> operMap = new HashMap<String, OperData>();
	/**
	 * Questions in display order; picture and video results address them by index.
	 */
	public List<CqData> cqDatas = new ArrayList<CqData>();
	public QuestionAdapter questionAdapter;
	public Audio audio = new Audio();
	public List<String> records = new ArrayList<String>();
	public int recordStatus = NotRecord;
	/**
	 * Read by onPause in question-group mode to tell whether a group recording is running.
	 */
	public boolean isNowRecord = false;
	/**
	 * Set when onPause cuts a group recording, so onResume calls cqRecord once more and clears it.
	 */
	public boolean isPauseInterrupt = false;
	public boolean isStartrecord = false;
	/**
	 * Both stay empty until the first location fix; submit treats an empty lat as no location.
	 */
	public String lat = "";		//纬度
	public String lon = "";		//经度

	AppApplication app;
	Gson gson = new Gson();
	FlowSqlData flowSqlData;
	QcData qcNowData;
	List<JournalData> journalDatas = new ArrayList<JournalData>();
	List<QcRecordData> qcRecordDatas = new ArrayList<QcRecordData>();
	TextView titleTextView, backTextView;
	ListView answerListView;
	LinearLayout bottomLayout;
	LocationManager locationManager;
	/**
	 * Takes a single fix: on the first location it unregisters itself, so lat and lon keep that
	 * first reading.
	 */
	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			lat = location.getLatitude() + "";
			lon = location.getLongitude() + "";
			locationManager.removeUpdates(locationListener);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so view lookups made during it can find the
		// views.
		setContentView(R.layout.activity_applyflow);
		instance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		answerListView = (ListView) findViewById(R.id.answerListView);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	public void initValue() {
		app = (AppApplication) getApplication();
		// The template passed in as extra "data"; its content holds the questionnaire as JSON.
		flowSqlData = (FlowSqlData) getIntent().getExtras().get("data");
		titleTextView.setText(flowSqlData.getTemplateName());
		if (!TextUtils.isEmpty(flowSqlData.getContent())) {
			qcNowData = gson.fromJson(flowSqlData.getContent(), QcData.class);
		}
		if (qcNowData == null) {
			Toast.makeText(this, R.string.no_qc, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		qcNowData.setQUESTIONID("A");
		boolean isNeedGps = false;
		// Each question gets a fresh, empty list of attached files; location is needed when any
		// question has getGps "true".
		for (CqData cqData : qcNowData.getCq()) {
			cqData.setUploadSrcs(new ArrayList<String>());
			cqDatas.add(cqData);
			isNeedGps |= "true".equals(cqData.getGetGps());
		}
		// Half of the screen width left after 70dp; e.g. a 1080px screen where 70dp is 210px gives
		// (1080 - 210) / 2 = 435.
		int imageWidth = (ResolutionUtil.getScreen(this) - DisplayUtil.dip2px(this, 70)) / 2;
		questionAdapter = new QuestionAdapter(this, cqDatas, imageWidth, titleTextView, bottomLayout,
				qcNowData, flowSqlData.getTemplateID(), 1, null);
		answerListView.setAdapter(questionAdapter);
		journalDatas.add(new JournalData("问卷开始", "", TimeUtils.getNowTime()));
		// onResume starts the global recording
		if (isStartRecord()) {
			recordStatus = GlobalRecord;
			journalDatas.add(new JournalData("全局录音开始", qcNowData.getId(), TimeUtils.getNowTime()));
		}
		if (isNeedGps) startLocation();
	}

	private boolean isStartRecord() {
		// True when the begin action text contains "startrecord" anywhere in it.
		return qcNowData.getBegin().getAction().indexOf("startrecord") > -1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A group recording is resumed only if onPause interrupted it.
		if (recordStatus == CqRecord) {
			if (isPauseInterrupt) {
				isPauseInterrupt = false;
				questionAdapter.cqRecord();
			}
		} else if (recordStatus == GlobalRecord) {
			// Each resume, including the first after initValue, starts a new global file.
			startGlobalRecord(qcNowData.getId());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// recordStatus is left unchanged, so onResume knows which kind of recording to restart.
		if (recordStatus == CqRecord) {
			if (isNowRecord) {
				isPauseInterrupt = true;
				questionAdapter.cqRecord();
			}
		} else if (recordStatus == GlobalRecord && audio.mediaRecorder != null) {
			audio.stopAudio();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates that never delivered a fix, since the listener only removes
		// itself after one.
		if (locationManager != null) locationManager.removeUpdates(locationListener);
	}

	private void startLocation() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Updates every second with no minimum distance; when GPS is off the user is sent to
		// settings with request code 0, handled in onActivityResult.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
		} else {
			new AlertDialog.Builder(this).setTitle(R.string.note).setMessage(R.string.sure_open_gps)
					.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
						}
					})
					.setNegativeButton(R.string.cancel, null).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA && resultCode == RESULT_OK) {
			addPic(CameraPath);
		} else if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK && data != null) {
			// A content Uri (one with an authority) is looked up through the media DATA column to
			// get a file path; a file Uri's own path is used as is.
			Uri fileUri = data.getData();
			String path = fileUri.getPath();
			if (!TextUtils.isEmpty(fileUri.getAuthority())) {
				Cursor cursor = getContentResolver().query(fileUri,
						new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
				if (cursor == null) {
					Toast.makeText(this, R.string.photo_is_not_found, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!cursor.moveToFirst()) {
					cursor.close();
					Toast.makeText(this, R.string.photo_is_not_found, Toast.LENGTH_SHORT).show();
					return;
				}
				path = cursor.getString(0);
				cursor.close();
			}
			addPic(path);
		} else if (requestCode == 5) {
			if (resultCode == RESULT_OK) {
				addSrc(data.getIntExtra("position", 0), data.getStringExtra("path"));
			}
			// QuestionAdapter stopped the recorder before the video; onResume starts it again
			if (isStartRecord()) recordStatus = GlobalRecord;
		} else if (requestCode == 10 && resultCode == RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			// Only the first question whose id matches receives the scanned text.
			for (CqData cd : cqDatas) {
				if (cd.getId().equals(scanCellPositionData.getId())) {
					cd.getResultCqData().getBlock().get(scanCellPositionData.getBlockPosition()).getEntry()
							.get(scanCellPositionData.getCellPosition()).setTextInputContent(scanResult);
					questionAdapter.notifyDataSetChanged();
					break;
				}
			}
		} else if (requestCode == 0 && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Back from location settings (request code 0); updates start only if GPS is now on.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
		}
	}

	/**
	 * Scales the picture, stamps the time and saves it as a jpg of the question at position.
	 */
	private void addPic(String src) {
		// One config size serves both as the decode bound and the scale target.
		int picSize = ConfigUtils.getPicSize(1);
		Bitmap bmp = BitmapUtils.decodeSampledBitmapFromPath(src, picSize, picSize);
		if (bmp == null) {
			Toast.makeText(this, R.string.get_pic_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		// Draws the current time onto the scaled copy before it is saved.
		Bitmap bm = BitmapUtils.createBitmap(BitmapUtils.scaleImage(bmp, picSize), null, TimeUtils.getNowTime());
		// Named by the current millisecond in the template's image folder.
		String path = SDUtils.getFlowUploadImageDir(this, flowSqlData.getTemplateID()) + "/"
				+ System.currentTimeMillis() + ".jpg";
		FileOutputStream bos = null;
		try {
			bos = new FileOutputStream(path);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		bm.recycle();
		addSrc(position, path);
	}

	/**
	 * Attaches a file to question pos and rebuilds its result lists; a missing file only shows a
	 * "lost" message.
	 */
	private void addSrc(int pos, String path) {
		if (!new File(path).exists()) {
			Toast.makeText(this, CommonUtils.getSrcName(path) + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
			return;
		}
		CqData cd = cqDatas.get(pos);
		cd.getUploadSrcs().add(path);
		setResultCqDataSrcs(cd.getResultCqData(), cd);
		questionAdapter.notifyDataSetChanged();
	}

	/**
	 * Splits the question's files by extension into the comma lists pic (.jpg), video (.mp4) and
	 * record (.mp3).
	 */
	public void setResultCqDataSrcs(ResultCqData resultCqData, CqData cqData) {
		List<String> jpg = new ArrayList<String>(), mp4 = new ArrayList<String>(), mp3 = new ArrayList<String>();
		for (String src : cqData.getUploadSrcs()) {
			// indexOf rather than a suffix test, so a path containing ".jpg" anywhere is a
			// picture, checked before ".mp4" and ".mp3"; other files are left out.
			if (src.indexOf(".jpg") > -1) jpg.add(src);
			else if (src.indexOf(".mp4") > -1) mp4.add(src);
			else if (src.indexOf(".mp3") > -1) mp3.add(src);
		}
		// An empty list joins to "", which submit reads as a missing picture, recording or video.
		resultCqData.setPic(TextUtils.join(",", jpg));
		resultCqData.setVideo(TextUtils.join(",", mp4));
		resultCqData.setRecord(TextUtils.join(",", mp3));
	}

	public void startGlobalRecord(String qcId) {
		// stopRecorder resets the status to NotRecord, so GlobalRecord is set again after it.
		stopRecorder();
		recordStatus = GlobalRecord;
		String path = SDUtils.getFlowUploadRecordDir(this, flowSqlData.getTemplateID()) + "/"
				+ System.currentTimeMillis() + ".mp3";
		// A file is listed only when the recorder started and the file exists.
		if (!audio.startAudio(path)) {
			Toast.makeText(this, R.string.record_error, Toast.LENGTH_SHORT).show();
		} else if (!new File(path).exists()) {
			Toast.makeText(this, CommonUtils.getSrcName(path) + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
		} else {
			QcRecordData qcRecordData = new QcRecordData();
			qcRecordData.setPath(path);
			qcRecordData.setQcId(qcId);
			qcRecordDatas.add(qcRecordData);
		}
	}

	public void stopRecorder() {
		recordStatus = NotRecord;
		if (audio.mediaRecorder != null) {
			audio.stopAudio();
		}
	}

	/**
	 * Every question must be drawn, pass judgeAskMust and hold its required picture, recording,
	 * video and location. The answer is saved as a new ApplySqlData, then uploaded at once on
	 * Wi-Fi, after confirmation on other networks, and later from HasSendActivity when offline.
	 */
	private void submit() {
		List<ResultCqData> resultCqDatas = new ArrayList<ResultCqData>();
		// First pass: every question must have been drawn (an entry in cqViewDatas) and hold a
		// result before any rule is checked.
		for (CqData cd : cqDatas) {
			if (!questionAdapter.cqViewDatas.containsKey(cd.getId()) || cd.getResultCqData() == null) {
				Toast.makeText(this, R.string.qustion_subject_not_complete, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		for (CqData cd : cqDatas) {
			// The second pass stops at the first question that breaks a rule.
			if (!JudgeRules.judgeAskMust(questionAdapter.cqViewDatas.get(cd.getId()), this)) return;
			ResultCqData rcd = cd.getResultCqData();
			// Picture is checked before recording and recording before video, so only the first
			// missing one is reported; e.g. a question needing a picture and a video with neither
			// gets not_pic.
			int need = "true".equals(cd.getGetPic()) && TextUtils.isEmpty(rcd.getPic()) ? R.string.not_pic
					: "true".equals(cd.getGetRecord()) && TextUtils.isEmpty(rcd.getRecord()) ? R.string.not_record
					: "true".equals(cd.getGetVideo()) && TextUtils.isEmpty(rcd.getVideo()) ? R.string.not_video : 0;
			if (need != 0) {
				Toast.makeText(this, cd.getId() + getString(need), Toast.LENGTH_SHORT).show();
				return;
			}
			if ("true".equals(cd.getGetGps())) {
				// Without a fix the location search restarts and the user must submit again.
				if (TextUtils.isEmpty(lat)) {
					Toast.makeText(this, R.string.localization, Toast.LENGTH_SHORT).show();
					startLocation();
					return;
				}
				rcd.setGps(lat + "," + lon);
			}
			resultCqDatas.add(rcd);
		}
		// Recording stops first so the last file is complete before merging.
		stopRecorder();
		// Several files from pause and resume are merged into one under the first file's
		// questionnaire id; an empty merge result keeps the separate files.
		if (qcRecordDatas.size() > 1) {
			List<String> list = new ArrayList<String>();
			for (QcRecordData data : qcRecordDatas) list.add(data.getPath());
			String path = audio.getInputCollection(this, list,
					SDUtils.getFlowUploadRecordDir(this, flowSqlData.getTemplateID()));
			if (!TextUtils.isEmpty(path)) {
				QcRecordData qcRecordData = new QcRecordData();
				qcRecordData.setPath(path);
				qcRecordData.setQcId(qcRecordDatas.get(0).getQcId());
				qcRecordDatas.clear();
				qcRecordDatas.add(qcRecordData);
			}
		}
		// One timestamp serves as end-of-journal time, submit date, add time and process time.
		String now = TimeUtils.getNowTime();
		journalDatas.add(new JournalData("问卷结束", "", now));
		ResultQcData resultQcData = new ResultQcData();
		resultQcData.setCq(resultCqDatas);
		resultQcData.setRecord(qcRecordDatas);
		resultQcData.setJournal(journalDatas);
		resultQcData.setSUBMITDATE(now);

		ApplySqlData applySqlData = new ApplySqlData();
		applySqlData.setUSER(app.USER);
		applySqlData.setAddUser(app.USER);
		applySqlData.setApplyId(System.currentTimeMillis() + "");
		applySqlData.setTemplateID(flowSqlData.getTemplateID());
		applySqlData.setTemplateName(flowSqlData.getTemplateName());
		applySqlData.setIcon(flowSqlData.getIcon());
		applySqlData.setStatus("0");
		applySqlData.setType("0");
		applySqlData.setUploadStatus("0");
		applySqlData.setAddtime(now);
		applySqlData.setProcesstime(now);
		applySqlData.setIsfirstme(true);
		applySqlData.setAnswerJson(gson.toJson(resultQcData));
		applySqlData.save();

		// The upload service gets one map entry, key "1", holding this record's id as text.
		final HashMap<String, List<String>> map = new HashMap<String, List<String>>();
		List<String> ids = new ArrayList<String>();
		ids.add(applySqlData.getId() + "");
		map.put("1", ids);
		int netStatus = NetUtils.getNetStatus(this);
		// Network status 2 asks first: confirm starts the upload, and the screen closes when the
		// dialog goes away either way.
		if (netStatus == 2) {
			new AlertDialog.Builder(this).setTitle(R.string.note).setMessage(R.string.not_wifi_continue_submit)
					.setNegativeButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startService(new Intent(ApplyFlowActivity.this, UploadService.class).putExtra("data", map));
						}
					})
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					}).show();
			return;
		}
		// Status 1 uploads at once; any other value leaves the record saved but not sent.
		if (netStatus == 1) {
			Toast.makeText(this, R.string.work_data_uploading, Toast.LENGTH_SHORT).show();
			startService(new Intent(this, UploadService.class).putExtra("data", map));
		} else {
			Toast.makeText(this, R.string.net_disconnect, Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
