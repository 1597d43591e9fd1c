/*
 * Runs one questionnaire task: it loads the task definition and any saved answers from the LitePal
 * database, splits the questions into pages, and shows a begin panel, a page of questions in a
 * ListView, or an end panel. All moves go through findCq, which renders a page and adds the
 * visited page, with a snapshot of operMap, to the cqIds history. nextQuestion checks and saves
 * each question of the page through saveCqData2Json, then runs each question's action script
 * through JudgeAction and resolveGrammar to choose the next page. previousQuestion and backCqId
 * step back through cqIds and restore the operMap snapshots. Answers, journal entries and
 * recording paths build up in resultQcData, which is written as JSON to the run row on every save
 * and on pause; changeState or shortTaskSubmit then marks the row for upload.
 */
package nortavio.ExeApp.survey1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.adapter.QuestionAdapter;
import nortavio.ExeApp.adapter.SrcAdapter;
import nortavio.ExeApp.data.OperData;
import nortavio.ExeApp.data.OperMapIds;
import nortavio.ExeApp.data.TaskSqlData;
import nortavio.ExeApp.data.TaskSqlRunData;
import nortavio.ExeApp.qc.data.CellPositionData;
import nortavio.ExeApp.qc.data.CqData;
import nortavio.ExeApp.qc.data.CqViewData;
import nortavio.ExeApp.qc.data.JournalData;
import nortavio.ExeApp.qc.data.QcData;
import nortavio.ExeApp.qc.data.QcRecordData;
import nortavio.ExeApp.qc.data.ResultCellData;
import nortavio.ExeApp.qc.data.ResultCqData;
import nortavio.ExeApp.qc.data.ResultQcData;
import nortavio.ExeApp.time.utils.ScreenInfo;
import nortavio.ExeApp.time.utils.WheelMain;
import nortavio.ExeApp.utils.Audio;
import nortavio.ExeApp.utils.BitmapUtils;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.ConfigUtils;
import nortavio.ExeApp.utils.DisplayUtil;
import nortavio.ExeApp.utils.JudgeRules;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.LogicUtils;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.OperUtils;
import nortavio.ExeApp.utils.ResolutionUtil;
import nortavio.ExeApp.utils.SDUtils;
import nortavio.ExeApp.utils.TimeUtils;

/**
 * 问卷答题界面：按页答题，保存答案并在结束时提交上传
 */
public class LongTaskActivity extends BaseActivity {

	/**
	 * Tells getDefaultNext which default successor applies when no action statement fires: the
	 * first page from the begin panel, the following page from a question page, or the end panel
	 * from the end panel.
	 */
	final static int QcLocationBegin=1;
	final static int QcLocationCq		=2;
	final static int QcLocationEnd		=3;

	/**
	 * Request codes matched in onActivityResult. CAMERA expects the photo already written at
	 * CameraPath, and FLAG_CHOOSE_IMG expects a picked image URI. Codes 0, 5, 6 and 10 are matched
	 * there as literals.
	 */
	private static final int CAMERA = 1;
	private static final int FLAG_CHOOSE_IMG = 7;
	/**
	 * recordStatus holds one of these three values. onResume and onPause read it to decide whether
	 * to resume or stop the question-group recorder or the global recorder.
	 */
	public static final int NotRecord = 0;     //不录音
	public static final int GlobalRecord = 1;  //全文录音
	public static final int CqRecord = 2;   //题组录音
	private static final String TAG = "LongTaskActivity";
	/**
	 * Set in onCreate and used as the Context throughout this class, including inside dialog
	 * listeners that start the upload service.
	 */
	public static LongTaskActivity instance = null;
	/**
	 * Read by the camera and gallery branches of onActivityResult as the index into cqDatas of the
	 * question that receives the new image. This class only reads it.
	 */
	public static int position = 0;

	/**
	 * Row holding the task definition; its content column is the questionnaire JSON and its type
	 * decides between paged mode ("1") and single-page mode.
	 */
	TaskSqlData taskSqlData;
	TaskSqlRunData taskSqlRunData;
	/**
	 * Questionnaire parsed from taskSqlData's content. Its begin and end parts feed the begin and
	 * end panels, and its cq list is the full ordered question list.
	 */
	QcData qcNowData;

	public static SrcAdapter clickUpAdapter;
	/**
	 * Identifies the question, block and cell whose text input receives the scan result returned
	 * under request code 10.
	 */
	public static CellPositionData scanCellPositionData;
	/**
	 * Replaced by getImageSize before either adapter is built, so the 200 here only applies if
	 * that step is skipped.
	 */
	int imageWidth = 200;
	/**
	 * Questions of the page on screen. The same list object is handed to QuestionAdapter, so
	 * findCq can refill it and call notifyDataSetChanged to redraw.
	 */
	public List<CqData> cqDatas = new ArrayList<>();
	TextView taskProgressTextView;
	Gson gson = new Gson();
	/**
	 * One entry per page, each a comma-separated string of question ids, with the page number as
	 * its index. In paged mode the entries come from subjectpage split on ";". Otherwise there is
	 * a single entry listing every question.
	 */
	List<String> pages = new ArrayList<>();
	/**
	 * Stays -1 until a question page is shown. onPause writes the interruption journal entry only
	 * after that.
	 */
	int currentPage = -1;	// 当前页码
	/**
	 * Last question id of the page on screen. getDefaultNext uses it to find the following page,
	 * and the return statement reads its group id.
	 */
	String currentPageEndcq = "";	// 当前页最后一道题目ID
	/**
	 * Media paths shown in the begin or end grid. Both grids share one srcAdapter over this list,
	 * so whichever panel was filled last is what both display.
	 */
	List<String> srcs = new ArrayList<>();
	public int recordStatus = NotRecord;
	public boolean isNowRecord = false;
	public boolean isPauseInterrupt = false;
	public boolean isStartrecord = false;
	public Audio audio = new Audio();
	ResultQcData resultQcData = new ResultQcData();
	/**
	 * Kept as the same list object as resultQcData.getCq(), so changes made here are included
	 * whenever resultQcData is serialised.
	 */
	List<ResultCqData> resultCqDatas;
	List<JournalData> journalDatas = new ArrayList<JournalData>();
	List<QcRecordData> qcRecordDatas = new ArrayList<QcRecordData>();
	public List<String> records = new ArrayList<String>();

	LogicUtils logicUtils = new LogicUtils();
	/**
	 * Page shown before the current one, with -1 meaning none. While it is -1, findCq skips
	 * linking the previous page's last answer to the current page. After every non-return visit it
	 * becomes the current page.
	 */
	int previousResultPageId = -1;
	boolean isFristCq = false;
	public static String CameraPath = "";
	String photoPath;
	/**
	 * Visit history with one OperMapIds per visited page. Each entry holds the page index, a
	 * question id and a copy of operMap taken when the page was entered. previousQuestion,
	 * backCqId and undo rely on these copies to roll variables back.
	 */
	ArrayList<OperMapIds> cqIds = new ArrayList<OperMapIds>();
	/**
	 * Variables set by "=" action statements and read by "if" conditions. undo replaces its
	 * contents from a history snapshot when moving back.
	 */
	public Map<String, OperData> operMap = new HashMap<String, OperData>();
	
	/**
	 * Filled by locationListener on the first GPS fix. saveCqData2Json stores them as "lat,lon" on
	 * questions that need GPS.
	 */
	public String lat = "";		//纬度
	public String lon = "";		//经度

	//切换题目查看跳转索引
	CqViewData cqViewJumpData = new CqViewData();
	/**
	 * Views built off screen by JudgeRules.isIntegrity while replaying saved answers.
	 * resolveGrammar falls back to them for "=" statements when the question has no rendered view.
	 */
	List<CqViewData> cqViewJumpDatas = new ArrayList<CqViewData>();
	
	TextView backTextView;
	ListView answerListView;
	LinearLayout beginLayout,endLayout,answerLayout;
	TextView titleBeginTextView,titleEndTextView,noteBeginTextView,noteEndTextView,numCqTextView,
	previousQuestionTextView,nextQuestionTextView,navigationTextView,titleTextView,navPageTextView,cuPageTextView,
	timeTextView,remarkBeginTextView;
	GridView actBeginGridView,actEndGridView;
	Button beginButton,overAnswerButton,shortTaskSubmitButton,startButton;
	LinearLayout bottomLayout;
	AppApplication app;
	public QuestionAdapter questionAdapter;
	SrcAdapter srcAdapter;
	WheelMain wheelMain;
	PopupWindow popupWindow;
	EditText otherContentEditText;
	/**
	 * Posting nextQuestion(true) through the message queue lets an automatic jump continue after
	 * findCq has returned, instead of nesting another page change inside it.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			nextQuestion(true);
		}
	};
	/**
	 * Interrupt reason chosen in the popup: -1 means none yet, and 0 to 3 map to the four radio
	 * buttons.
	 */
	int type = -1;
	LinearLayout headLayout,shortSubmitLayout;
	/**
	 * Fixed-width parameters for the bold labels in the single-page header.
	 */
	LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Zero width with weight 1, so the value text beside each label takes the remaining row width.
     */
    LinearLayout.LayoutParams mLayoutParams1 = new LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,1);
	
	/**
	 * Opens the tapped begin or end resource by its path in srcs.
	 */
	AdapterView.OnItemClickListener onSrClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String path = srcs.get(position);
			CommonUtils.showSrc(instance, view, path);
		}
	};
	int year,month,day,hour,min;
	/**
	 * One listener for every clickable view in the screen and the interrupt popup, dispatched by
	 * view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				back();
				break;

			case R.id.cancelButton:
				if(popupWindow!=null) popupWindow.dismiss();
				break;
				
			case R.id.shortTaskSubmitButton:
				shortTaskSubmit();
				break;
				
			case R.id.previousQuestionTextView:
				previousQuestion(false,false,false);
				break;

			case R.id.nextQuestionTextView:
				nextQuestion(false);
				break;

			case R.id.navigationTextView:
				startNavigation();
				break;

			case R.id.beginButton:
				beginQc(false,false);
				break;

			case R.id.overAnswerButton:
				changeState();
				break;

			case R.id.interruptButton:
				interruptQc();
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Set by beginQc and findCq to record whether the begin panel, a question page or the end
	 * panel was shown last.
	 */
	int defaultQcLocation=QcLocationBegin;

	String jumpID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view and instance are set before super.onCreate, so code reached from the
		// base class can already find views and use instance.
		setContentView(R.layout.activity_longtask);
		instance = this;
		super.onCreate(savedInstanceState);
	}
	
	
	/**
	 * True once the end panel has been shown. findCq resets it when the route changes, and
	 * startNavigation passes it to NavigationActivity.
	 */
	boolean isOver = false;
	@Override
	public void initUI() {
		// Looks up the views and attaches the shared click listener to each button.
		taskProgressTextView = (TextView) findViewById(R.id.taskProgressTextView);
		backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);
		
		answerListView	 = (ListView) findViewById(R.id.answerListView);
		bottomLayout	 = (LinearLayout) findViewById(R.id.bottomLayout);
		answerLayout	 = (LinearLayout) findViewById(R.id.answerLayout);
		beginLayout		 = (LinearLayout) findViewById(R.id.beginLayout);
		endLayout		 = (LinearLayout) findViewById(R.id.endLayout);

		numCqTextView = (TextView) findViewById(R.id.numCqTextView);
		
		titleBeginTextView	 = (TextView) findViewById(R.id.titleBeginTextView);
		noteBeginTextView	 = (TextView) findViewById(R.id.noteBeginTextView);
		actBeginGridView = (GridView) findViewById(R.id.actBeginGridView);
		beginButton	   = (Button) findViewById(R.id.beginButton);
		beginButton.setOnClickListener(onClickListener);
		
		titleEndTextView	 = (TextView) findViewById(R.id.titleEndTextView);
		noteEndTextView	 = (TextView) findViewById(R.id.noteEndTextView);
		actEndGridView = (GridView) findViewById(R.id.actEndGridView);
		overAnswerButton 	= (Button) findViewById(R.id.overAnswerButton);
		overAnswerButton.setOnClickListener(onClickListener);
		
		previousQuestionTextView = (TextView) findViewById(R.id.previousQuestionTextView);
		previousQuestionTextView.setOnClickListener(onClickListener);
		
		nextQuestionTextView = (TextView) findViewById(R.id.nextQuestionTextView);
		nextQuestionTextView.setOnClickListener(onClickListener);
		
		navigationTextView = (TextView) findViewById(R.id.navigationTextView);
		navigationTextView.setOnClickListener(onClickListener);

		shortSubmitLayout = (LinearLayout) findViewById(R.id.shortSubmitLayout);
		
		shortTaskSubmitButton = (Button) findViewById(R.id.shortTaskSubmitButton);
		shortTaskSubmitButton.setOnClickListener(onClickListener);
		
		titleTextView = (TextView) findViewById(R.id.titleTextView);

		navPageTextView = (TextView) findViewById(R.id.navPageTextView);
		cuPageTextView = (TextView) findViewById(R.id.cuPageTextView);
		remarkBeginTextView = (TextView) findViewById(R.id.remarkBeginTextView);
	}

	@Override
	public void initValue() {
		// Order matters here. setDefaultSample must run before QuestionAdapter is built, because
		// the adapter needs qcNowData and the task id. getAllQcJson needs the restored
		// resultCqDatas to choose between a fresh start and a replay.
		app = (AppApplication) getApplication();
		getImageSize();
		srcAdapter = new SrcAdapter(this, srcs, imageWidth,false);
		actBeginGridView.setAdapter(srcAdapter);
		actBeginGridView.setOnItemClickListener(onSrClickListener);

		actEndGridView.setAdapter(srcAdapter);
		actEndGridView.setOnItemClickListener(onSrClickListener);

		setDefaultSample();

		// The adapter receives cqDatas and qcNowData by reference, so later page changes only need
		// notifyDataSetChanged.
		questionAdapter = new QuestionAdapter(instance,cqDatas,imageWidth,taskProgressTextView,bottomLayout,qcNowData,taskSqlRunData.getTaskId(),0,null);

		getAllQcJson();

		answerListView.setAdapter(questionAdapter);

		// These two entries are appended after any journal restored from the saved answer, so the
		// journal keeps its time order across sessions.
		JournalData journalData = new JournalData("问卷展开", "", TimeUtils.getNowTime());
		journalDatas.add(journalData);

		JournalData journalBeginQc = new JournalData("问卷开始", "", TimeUtils.getNowTime());
		journalDatas.add(journalBeginQc);
	}

	/**
	 * Reads the run from the intent extra "data", then finds the task row by current user and task
	 * id. If no row matches it returns early, leaving qcNowData and resultCqDatas unset.
	 */
	private void setDefaultSample() {
		taskSqlRunData = (TaskSqlRunData) getIntent().getExtras().get("data");

		List<TaskSqlData> tmpTaskSqlDatas = DataSupport.where("USER=? and TASKID=?",app.USER,taskSqlRunData.getTaskId()).find(TaskSqlData.class);
		if (tmpTaskSqlDatas.size() == 0){
			return;
		}
		taskSqlData = tmpTaskSqlDatas.get(0);
		qcNowData = gson.fromJson(taskSqlData.getContent(), QcData.class);
		// QUESTIONID "A" is later passed to CommonUtils.getTaskQCSrcPath when the begin and end
		// resource paths are built.
		qcNowData.setQUESTIONID("A");	// 设置默认值

		String answerJson = "";
		// A null answer is treated like an empty one, so a first run starts with an empty result
		// list.
		if (taskSqlRunData.getAnswer() == null) {
			answerJson = "";
		} else {
			answerJson = taskSqlRunData.getAnswer();
		}
		LogUtils.logD(TAG,"问卷答案：" + answerJson);
		if (TextUtils.isEmpty(answerJson)) {
			resultCqDatas = new ArrayList<ResultCqData>();
			resultQcData.setCq(resultCqDatas);
		} else {
			// The saved JSON replaces resultQcData entirely. Its recordings and journal are
			// appended to the local lists, so new entries follow the restored ones.
			resultQcData = gson.fromJson(answerJson,
					ResultQcData.class);
			if (resultQcData.getCq() == null) {
				resultCqDatas = new ArrayList<ResultCqData>();
				resultQcData.setCq(resultCqDatas);
			} else {
				resultCqDatas = resultQcData.getCq();
				for (ResultCqData resultCqData : resultCqDatas) {
					LogUtils.logD(TAG,resultCqData.getId() + " / " + resultCqData.getNextQcId());
				}
			}
			if (resultQcData.getRecord() != null) {
				qcRecordDatas.addAll(resultQcData.getRecord());
			}
			if (resultQcData.getJournal() != null) {
				journalDatas.addAll(resultQcData.getJournal());
			}
		}
	}
	/**
	 * For question-group recording, the recorder is resumed only if onPause interrupted it. Global
	 * recording starts a new file on every resume, because startGlobalRecord names each file by
	 * the current millisecond.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (recordStatus == CqRecord) {				// 题组录音
			if (isPauseInterrupt) {
				isPauseInterrupt = false;
				questionAdapter.cqRecord();
			}
		} else if (recordStatus == GlobalRecord) {		// 全局录音
			startGlobalRecord(qcNowData.getId());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A running question-group recording is toggled off through the adapter and flagged so
		// onResume can toggle it back on.
		if (recordStatus == CqRecord) {
			if (isNowRecord) {
				isPauseInterrupt = true;
				questionAdapter.cqRecord();
			}
		} else if (recordStatus == GlobalRecord) {
			if (audio.mediaRecorder != null) {
				audio.stopAudio();
			}
		}
		// Once a question page has been shown, an interruption entry with the page number is added
		// and the whole answer JSON is written to the run row. This lets a later launch restore
		// progress.
		if (currentPage != -1) {
			JournalData journalData = new JournalData("中断", currentPage
					+ "", TimeUtils.getNowTime());
			journalDatas.add(journalData);
			resultQcData.setJournal(journalDatas);
			String str = gson.toJson(resultQcData);
			ContentValues values = new ContentValues();
			values.put("answer", str);
			
			DataSupport.update(TaskSqlRunData.class, values,
					(long) taskSqlRunData.getId());
		}
	}
	
	/**
	 * With no logged-in user it opens MainActivity with mark 98. Otherwise paged tasks get their
	 * page list and the begin panel, while other types get a header and a single page of all
	 * questions. Any exception only shows the json_qc_error toast.
	 */
	private void getAllQcJson() {
		try {
			if (app.USER == null) { // USER为空
				Intent intent = new Intent(instance, MainActivity.class);
				intent.putExtra("mark", 98);
				startActivity(intent);
			} else {
				if (taskSqlData != null) {
					if (taskSqlData.getType().equals("1")) {
						// A paged task without a subjectpage cannot be split into pages, so the
						// screen closes with a toast.
						if (taskSqlData.getSubjectpage() == null || taskSqlData.getSubjectpage().equals("")) {
							Toast.makeText(LongTaskActivity.this,
									R.string.no_subject, Toast.LENGTH_SHORT).show();
							finish();
						} else {
							pages.clear();
							String[] srr = taskSqlData.getSubjectpage().split(";");
							for (String s : srr) {
								pages.add(s);
							}
							// With saved answers, the begin panel is skipped and beginQc replays
							// the saved route from the first page (isJump true) up to the saved
							// page.
							if (resultCqDatas.size() > 0) {//已做过问卷
								showBeginQc("A.B",true);
							}else{
								showBeginQc("A.B",false);
							}
						}
					}

					else{

						// Single-page mode builds a header with task name and remark above the
						// list and swaps the page navigation bar for a submit button.
						headLayout=new LinearLayout(instance);
						headLayout.setOrientation(LinearLayout.VERTICAL);
						headLayout.setPadding(DisplayUtil.dip2px(instance, 20), 0, DisplayUtil.dip2px(instance, 20), 0);
						headLayout.setBackgroundColor(getResources().getColor(R.color.white));

						LinearLayout markLayout=new LinearLayout(instance);
				        markLayout.setOrientation(LinearLayout.HORIZONTAL);
				        TextView taskTitle=new TextView(instance);
				        taskTitle.setLayoutParams(mLayoutParams); 
				        taskTitle.setText(getResources().getString(R.string.task_name));
				        taskTitle.setPadding(0, 10, 10, 10);
				        taskTitle.setTextSize(16);
				        taskTitle.getPaint().setFakeBoldText(true);
				        taskTitle.setTextColor(getResources().getColor(R.color.black));
				        markLayout.addView(taskTitle);
				        TextView titleContent=new TextView(instance);
				        titleContent.setLayoutParams(mLayoutParams1);
				        titleContent.setText(taskSqlRunData.getTaskName());
				        titleContent.setPadding(10, 10, 10, 10);
				        titleContent.setTextSize(16);
				        titleContent.setTextColor(getResources().getColor(R.color.black_press));
				        markLayout.addView(titleContent);
				        headLayout.addView(markLayout);

				        LinearLayout contentLayout=new LinearLayout(instance);
				        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
				        TextView taskRemark=new TextView(instance);
				        taskRemark.setLayoutParams(mLayoutParams); 
				        taskRemark.setText(getResources().getString(R.string.task_remark));
				        taskRemark.setPadding(0, 10, 10, 10);
				        taskRemark.setTextSize(16);
				        taskRemark.setTextColor(getResources().getColor(R.color.black));
				        taskRemark.getPaint().setFakeBoldText(true);
				        contentLayout.addView(taskRemark); 
				        TextView remarkContent=new TextView(instance);
				        remarkContent.setLayoutParams(mLayoutParams1);
				        remarkContent.setText(taskSqlRunData.getRemark());
				        remarkContent.setPadding(10, 10, 10, 10);
				        remarkContent.setTextSize(16);
				        remarkContent.setTextColor(getResources().getColor(R.color.black_press));
				        contentLayout.addView(remarkContent);
				        headLayout.addView(contentLayout);

						answerListView.addHeaderView(headLayout);
						shortSubmitLayout.setVisibility(View.VISIBLE);
						bottomLayout.setVisibility(View.GONE);

						// Builds one page from every question id with a trailing comma, for
						// example "Q1,Q2,Q3,". split(",") drops the trailing empty piece, so
						// findCq sees Q1, Q2 and Q3 and finds this string at page 0.
						pages.clear();
						List<CqData> tmpList = qcNowData.getCq();
						if (tmpList.size() > 0) {
							String page = "";
							for (CqData cqData : tmpList) {
								page += cqData.getId() + ",";
							}
							if (!TextUtils.isEmpty(page)) {
								pages.add(page);
								findCq(page, false,false,false);
							}
						}
					}

				} else {
					Toast.makeText(LongTaskActivity.this, R.string.no_qc,
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(LongTaskActivity.this, R.string.json_qc_error,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * With isJump it goes straight to beginQc for a replay. Otherwise it fills the begin panel
	 * with the task name, remark, note and resource images, hiding the note and grid when they are
	 * empty.
	 */
	private void showBeginQc(String cqId, boolean isJump) {
		try {
			String s = cqId.substring(0, cqId.length() - 2);
			boolean isFind = true;
			if (isFind) {
				if (isJump) {
					beginQc(isJump, false);
				} else {
					titleTextView.setText(getString(R.string.task_start));
					beginLayout.setVisibility(View.VISIBLE);
					answerLayout.setVisibility(View.GONE);
					endLayout.setVisibility(View.GONE);
					
					titleBeginTextView.setText(taskSqlRunData.getTaskName());
					remarkBeginTextView.setText(taskSqlRunData.getRemark());
					if (qcNowData.getBegin().getNote()!=null&&!qcNowData.getBegin().getNote().equals("")) {
						noteBeginTextView.setText(qcNowData.getBegin().getNote());
					}else{
						noteBeginTextView.setVisibility(View.GONE);
					}
					// srcs is cleared before refilling because the same list also backs the end
					// panel's grid.
					srcs.clear();
					if (qcNowData.getBegin()!=null && qcNowData.getBegin().getSrcs()!=null&&!qcNowData.getBegin().getSrcs().equals("")) {
						for (int j = 0; j < qcNowData.getBegin().getSrcs().size(); j++) {
							String rec = qcNowData.getBegin().getSrcs().get(j);
							if (!TextUtils.isEmpty(rec)) {
								String src = CommonUtils.getTaskQCSrcPath(instance,
										taskSqlData.getTASKID(), qcNowData.getQUESTIONID(), rec);
								if (!TextUtils.isEmpty(src)) {
									srcs.add(src);
								}
							}	
						}					
					}else{
						actBeginGridView.setVisibility(View.GONE);
					}
					srcAdapter.notifyDataSetChanged();
				}
			} else {
				String message = String.format(getString(
						R.string.cannot_find_a_begin), s);
				Toast.makeText(instance, message,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(instance, R.string.json_qc_begin_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	
	
	/**   
	* 
	* 返回结果
	*/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch handles one request code. Media results are added to the upload list of a
		// question on the current page, navigation results move to a page, the settings result
		// restarts GPS, and the scan result fills a cell.
		LogUtils.logD(TAG,"requestCode:" + requestCode + ", resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// 从相机获取图片
		if (requestCode == CAMERA && resultCode == RESULT_OK) {
			LogUtils.logD(TAG,"返回状态成功！");
			FileOutputStream bos = null;
			int picSize = ConfigUtils.getPicSize(1);
			photoPath = CameraPath;
			LogUtils.logD(TAG,"图片路径:" + photoPath);
			Bitmap bmp = BitmapUtils.decodeSampledBitmapFromPath(photoPath, picSize, picSize);
			if (bmp == null) {
				Toast.makeText(instance, R.string.get_pic_fail,
						Toast.LENGTH_SHORT).show();
			} else {
				Bitmap bm = BitmapUtils.scaleImage(bmp, ConfigUtils.getPicSize(1));
				bm = BitmapUtils.createBitmap(bm, null, TimeUtils.getNowTime());
				try {
					String bmpName = SDUtils.getTaskUploadImageDir(instance,
							taskSqlRunData.getTaskId())
							+ "/"
							+ System.currentTimeMillis()
							+ ".jpg";
					bos = new FileOutputStream(bmpName);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					// The file is attached only if it exists after writing. Otherwise its name is
					// shown with the "lost" text and the question is left unchanged.
					if (!new File(bmpName).exists()) {
						String name = CommonUtils.getSrcName(bmpName);
						Toast.makeText(instance, name + " " + getString(R.string.lost),
								Toast.LENGTH_SHORT).show();
					} else {
						// Appends the new path and rebuilds the question's pic, video and record
						// fields from the whole upload list.
						CqData cd = cqDatas.get(position);
						List<String> tmpSrcs = cd.getUploadSrcs();
						tmpSrcs.add(bmpName);
						cd.setUploadSrcs(tmpSrcs);
						setResultCqDataSrcs(cd.getResultCqData(), cd);
						questionAdapter.notifyDataSetChanged();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (bos != null) {
						try {
							bos.flush();
							bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The scaled bitmap is recycled only after the stream has been closed in the
				// finally block.
				bm.recycle();
			}
		} else if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
			// Gallery results with a URI authority are resolved through the MediaStore DATA
			// column, and a missing cursor or empty row ends with a toast. URIs without an
			// authority are used as a file path directly. The image then goes through the same
			// scale, stamp and save steps as a camera photo.
			if (data != null) {
				Uri fileUri = data.getData();
				String path = null;
				if (!TextUtils.isEmpty(fileUri.getAuthority())) {
					Cursor cursor = getContentResolver().query(
							fileUri, new String[]{MediaStore.Images.ImageColumns.DATA},
							null, null, null);
					if (cursor == null) {
						Toast.makeText(
								instance,
								getString(R.string.photo_is_not_found),
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						if (!cursor.moveToFirst()) {
							cursor.close();
							Toast.makeText(
									instance,
									getString(R.string.photo_is_not_found),
									Toast.LENGTH_SHORT).show();
							return;
						}
						path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
						cursor.close();
					}
				} else {
					path = fileUri.getPath();
				}
				LogUtils.logD(TAG,"返回状态成功！");
				FileOutputStream bos = null;
				int picSize = ConfigUtils.getPicSize(1);
				photoPath = path;
				LogUtils.logD(TAG,"图片路径:" + photoPath);
				Bitmap bmp = BitmapUtils.decodeSampledBitmapFromPath(photoPath,
						picSize, picSize);
				if (bmp == null) {
					Toast.makeText(instance, R.string.get_pic_fail,
							Toast.LENGTH_SHORT).show();
				} else {
					Bitmap bm = BitmapUtils.scaleImage(bmp, ConfigUtils.getPicSize(1));
					bm = BitmapUtils.createBitmap(bm, null, TimeUtils.getNowTime());
					try {
						String bmpName = SDUtils.getTaskUploadImageDir(instance,
								taskSqlRunData.getTaskId())
								+ "/"
								+ System.currentTimeMillis()
								+ ".jpg";
						bos = new FileOutputStream(bmpName);
						bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						if (!new File(bmpName).exists()) {
							String name = CommonUtils.getSrcName(bmpName);
							Toast.makeText(instance, name + " " + getString(R.string.lost),Toast.LENGTH_SHORT).show();
						} else {
							CqData cd = cqDatas.get(position);
							List<String> tmpSrcs = cd.getUploadSrcs();
							tmpSrcs.add(bmpName);
							cd.setUploadSrcs(tmpSrcs);
							setResultCqDataSrcs(cd.getResultCqData(), cd);
							questionAdapter.notifyDataSetChanged();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (bos != null) {
							try {
								bos.flush();
								bos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					bm.recycle();
				}
			}
		} else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			String path = data.getStringExtra("path");
			if (!new File(path).exists()) {
				String name = CommonUtils.getSrcName(path);
				Toast.makeText(this, name + " " + getString(R.string.lost),
						Toast.LENGTH_SHORT).show();
			} else {
				CqData cd = cqDatas.get(data.getIntExtra("position", 0));
				List<String> tmpSrcs = cd.getUploadSrcs();
				tmpSrcs.add(path);
				cd.setUploadSrcs(tmpSrcs);
				setResultCqDataSrcs(cd.getResultCqData(), cd);
				LogUtils.logD(TAG,"资源长度：" + tmpSrcs.size() + ", position:" + data.getIntExtra("position", 0));
			}
			questionAdapter.notifyDataSetChanged();
			if (qcNowData.getBegin().getAction().indexOf("startrecord") > -1) {
				startGlobalRecord(qcNowData.getId());
			}
		} else if (requestCode == 6 && resultCode == 9) {
			String cqId = data.getStringExtra("id");
			navigationId(cqId);
		} else if(requestCode==0){//setting
			LocationManager alm = (LocationManager) this//获取GPS服务
					.getSystemService(Context.LOCATION_SERVICE);
			if (alm
					.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				this.startCqLocation();
			}
		} else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			CqData tmpCqData = null;
			for (CqData cd : cqDatas) {
                if (cd.getId().equals(scanCellPositionData.getId())) {
                    tmpCqData = cd;
                    break;
                }
            }
			if (tmpCqData != null) {
				ResultCellData resultCellData = tmpCqData.getResultCqData()
						.getBlock().get(scanCellPositionData.getBlockPosition()).getEntry()
						.get(scanCellPositionData.getCellPosition());
				resultCellData.setTextInputContent(scanResult);
				questionAdapter.notifyDataSetChanged();
			}

		}
	}
	
	/**
	 * Picks the first page whose id string contains cqId as a substring and falls back to page 0
	 * when none does. Then it moves there through backCqId.
	 */
	private void navigationId(String cqId) {
		int index = 0;
		for (int i = 0; i < pages.size(); i++) {
			String page = pages.get(i);
			if (page.indexOf(cqId) > -1) {
				index = i;
				break;
			}
		}
		backCqId(index);
	}

	/**
	 * Restores operMap from the history entry for the target page and shows that page. For
	 * example, with history pages [0, 2, 3] and target page 3, position is 2, the snapshot of
	 * entry 2 is restored, and previousResultPageId becomes page 2. A page missing from the
	 * history leaves position 0.
	 */
	private void backCqId(int index) {
		LogUtils.logD(TAG,"backCqId");
		int position = 0;
		if(index==0){
			previousResultPageId=-1;
			String joinID = pages.get(index);
			undo(index);
			findCq(joinID,false,false,false);
		}else{
			for (int i = 0; i < cqIds.size(); i++) {
				if (cqIds.get(i).getPage() == index) {
					position = i;
					break;
				}
			}
			LogUtils.logD(TAG,"backCqId, 上一页:" + (position > 0 ? cqIds.get(position - 1).getPage() + "" : "-") + ", position:" + position);
			String joinID = pages.get(index);
			undo(position);
			if (position > 1) {
				previousResultPageId = cqIds.get(position-1).getPage();
			} else {
				previousResultPageId = 0;
			}
			findCq(joinID,false,false,false);
		}
	}


	/**
	 * Splits the question's upload paths by extension into comma-joined strings. For example,
	 * ["/a/1.jpg", "/a/2.mp3", "/a/3.jpg"] gives pic "/a/1.jpg,/a/3.jpg", video "" and record
	 * "/a/2.mp3". Paths matching none of the three extensions are left out, and ".jpg" is tested
	 * first.
	 */
	public void setResultCqDataSrcs(ResultCqData resultCqData, CqData cqData) {
		StringBuffer jpgSB = new StringBuffer();
		StringBuffer mp4SB = new StringBuffer();
		StringBuffer mp3SB = new StringBuffer();
		for (String srcData : cqData.getUploadSrcs()) {
			if (srcData.indexOf(".jpg") > -1) {
				jpgSB.append(srcData).append(",");
			} else if (srcData.indexOf(".mp4") > -1) {
				mp4SB.append(srcData).append(",");
			} else if (srcData.indexOf(".mp3") > -1) {
				mp3SB.append(srcData).append(",");
			}
		}
		String jpg = jpgSB.toString();
		String mp4 = mp4SB.toString();
		String mp3 = mp3SB.toString();
		// Strips the trailing comma left by the append loop. Empty strings are left as they are.
		if (jpg.length() > 0) {
			jpg = jpg.substring(0, jpg.length() - 1);
		}
		if (mp4.length() > 0) {
			mp4 = mp4.substring(0, mp4.length() - 1);
		}
		if (mp3.length() > 0) {
			mp3 = mp3.substring(0, mp3.length() - 1);
		}
		resultCqData.setPic(jpg);
		resultCqData.setVideo(mp4);
		resultCqData.setRecord(mp3);
	}


	/**
	 * Final save: recordings are merged into one, the last answered question's nextQcId is cleared
	 * to end the chain, and uploadStatus is set to 1. Upload starts at once on Wi-Fi, after
	 * confirmation on other networks, and not at all offline. Exceptions are only logged, and the
	 * activity finishes either way, after the confirmation dialog closes when one is shown.
	 */
	private void changeState() {
		// 结束时，保存结果
		try {
			// Recordings are merged before the journal entry is added, so the saved record list
			// already holds the single merged file.
			getInputCollection();
			JournalData journalData = new JournalData("问卷结束", "", TimeUtils.getNowTime());
			journalDatas.add(journalData);
			resultQcData.setJournal(journalDatas);
			
			// The page used is that of the last history entry, which is the last page visited, not
			// necessarily currentPage.
			if (cqIds.size() > 0) {
				int page = cqIds.get(cqIds.size() - 1).getPage();
				String[] subjects = pages.get(page).split(",");
				if (subjects.length > 0) {
					String cqId = subjects[subjects.length - 1];
					for (ResultCqData data : resultQcData.getCq()) {
						if (data.getId().equals(cqId)) {
							data.setNextQcId("");
							break;
						}
					}
				}
			}

			resultQcData.setSUBMITDATE(TimeUtils.getNowTime());
			String answerJson = gson.toJson(resultQcData);
			ContentValues values = new ContentValues();
			values.put("submitTime", TimeUtils.getNowTime());
			values.put("uploadStatus", 1);
			values.put("answer", answerJson);
			
			DataSupport.update(TaskSqlRunData.class, values,
					(long) taskSqlRunData.getId());
			// UploadService receives the run ids under the key "0" in the "data" extra. Offline,
			// the row stays marked with uploadStatus 1 and nothing is started here.
			final HashMap<String, List<String>> map = new HashMap<String, List<String>>();
			List<String> runDataIds = new ArrayList<String>();
			runDataIds.add(taskSqlRunData.getId() + "");
			map.put("0", runDataIds);
			if (NetUtils.isConnect(instance)) {
				if (NetUtils.isWifi(instance)) {
					Intent uploadIntent = new Intent(instance, UploadService.class);
					uploadIntent.putExtra("data", map);
					startService(uploadIntent);
				} else {
					String str = getString(R.string.not_wifi_continue_upload);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							instance);
					builder.setTitle(R.string.note);
					builder.setMessage(str);
					builder.setNegativeButton(R.string.btn_sure,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									Intent uploadIntent = new Intent(LongTaskActivity.instance, UploadService.class);
									uploadIntent.putExtra("data", map);
									startService(uploadIntent);
								}
							});
					finishOnDismiss(builder);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	/**
	 * Single-page submit: every question must have a rendered view, pass its required-answer check
	 * and save. Then the row gets submitTime and uploadStatus 1; the answer JSON was already
	 * written by each save. Upload starts at once on Wi-Fi and after confirmation on other
	 * networks.
	 */
	private void shortTaskSubmit(){
		boolean isDrawComplete = true;//页面是否完成绘制

		// This local array shadows the cqIds history field inside this method.
		String[] cqIds = pages.get(currentPage).split(",");

		for(int i=0;i<cqIds.length;i++){
			// cqViewDatas is keyed by question id and holds the views the adapter has built. A
			// missing key means that question has no view to read answers from yet.
			if (!questionAdapter.cqViewDatas.containsKey(cqIds[i])) {
	            isDrawComplete = false;
	            break;
	        }
		}

		if(!isDrawComplete) {
			Toast.makeText(instance,
					getResources().getString(R.string.qustion_subject_not_complete),
					Toast.LENGTH_SHORT).show();
			return;
		}

		boolean isAskComplete = true;
		for(int i=0;i<cqIds.length;i++){
	       for (String key : questionAdapter.cqViewDatas.keySet()) {
				if (key.equals(cqIds[i])) {
					// Stops at the first question that fails its required-answer check, so later
					// questions are not checked.
					if (!JudgeRules.judgeAskMust(questionAdapter.cqViewDatas.get(key), instance)) isAskComplete = false;
					break;
	            }
	        }
	       if(!isAskComplete) break;
		}
		if(!isAskComplete) return;
		boolean isSaveComplete = true;
		// Cleared before the saves; saveCqData2Json sets it when any question on the page already
		// had a saved result.
		isAnswerChange = false;
		for(int i=0;i<cqIds.length;i++){
			CqViewData cqViewData = null;
			for (String key : questionAdapter.cqViewDatas.keySet()) {
				if (key.equals(cqIds[i])) {
					cqViewData = questionAdapter.cqViewDatas.get(key);
					break;
				}
			}
			// Stops at the first failed save. Questions saved before it are already written to the
			// database.
			isSaveComplete = saveCqData2Json(false, cqIds[i], cqViewData);
			if (!isSaveComplete) break;
		}
		if(!isSaveComplete) return;

		ContentValues values = new ContentValues();
		values.put("submitTime", TimeUtils.getNowTime());
		values.put("uploadStatus", 1);

		DataSupport.update(TaskSqlRunData.class, values,(long) taskSqlRunData.getId());
		final HashMap<String, List<String>> map = new HashMap<String, List<String>>();
		List<String> runDataIds = new ArrayList<String>();
		runDataIds.add(taskSqlRunData.getId() + "");
		map.put("0", runDataIds);
		if (NetUtils.isConnect(instance)) {
			if (NetUtils.isWifi(instance)) {
				Intent uploadIntent = new Intent(instance, UploadService.class);
				uploadIntent.putExtra("data", map);
				startService(uploadIntent);
			} else {
				String str = getString(R.string.not_wifi_continue_upload);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						instance);
				builder.setTitle(R.string.note);
				builder.setMessage(str);
				builder.setNegativeButton(R.string.btn_sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Intent uploadIntent = new Intent(LongTaskActivity.instance, UploadService.class);
								uploadIntent.putExtra("data", map);
								startService(uploadIntent);
							}
						});
				finishOnDismiss(builder);
				return;
			}
		}
		finish();
	}

	/** Shows the upload question; the screen closes once it is answered or dismissed. */
	private void finishOnDismiss(AlertDialog.Builder builder) {
		// Finish runs from the dismiss listener. Pressing the confirm button runs its click
		// listener, which starts the upload, before the dialog dismisses, so the service is
		// started before the screen closes.
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				finish();
			}
		});
		dialog.show();
	}

	/**   
	* 
	* 开始问卷
	*/

	private void beginQc(boolean isJump,boolean isChange) {
		// An empty begin action goes to the first page. Otherwise the begin action runs as a
		// script under the pseudo-id "A.B", with isPageEnd true, so the default next step applies
		// when no statement fires.
		defaultQcLocation=QcLocationBegin;
		if(TextUtils.isEmpty(qcNowData.getBegin().getAction().trim())){
			getDefaultNextCqIdFromBegin(isJump,isChange);
		}else{
			JudgeAction("A.B",qcNowData.getBegin().getAction(),isJump,isChange,true);
		}
	}
	
	// 开始，没有Action的情况下，默认下一题
	private void getDefaultNextCqIdFromBegin(Boolean isJump, boolean isChange) {
		// With no questions the end panel is shown through qcId + ".E". Otherwise page 0 is shown
		// and currentPage is set to it.
		if (qcNowData.getCq().size() == 0) {
			String cqId = qcNowData.getId() + ".E";
			findCq(cqId, isJump,false,isChange);
		} else {
			String cqId = pages.get(0);
			currentPage = 0;
			findCq(cqId, isJump, false, isChange);
		}
	}

	/**
	 * Any id containing ".E" shows the end panel and any containing ".B" shows the begin panel.
	 * Every other id is taken as a page string of comma-separated question ids, which is rendered
	 * and recorded in the history.
	 */
	private void findCq(String id, Boolean isJump,boolean isReturn, boolean isChange) {
		Log.d("LongTaskActivity", "查找题目id为【" + id +"】的题目，是否自动跳题:" + isJump + ",isReturn = "+isReturn + ",isChange = " + isChange);

		if (id.indexOf(".E") > -1) {
			defaultQcLocation=QcLocationEnd;
			showEndQc(id, isJump, isChange);
		} else if (id.indexOf(".B") > -1) {
			defaultQcLocation=QcLocationBegin;
			showBeginQc(id, isJump);
		} else {
			answerLayout.setVisibility(View.VISIBLE);
			beginLayout.setVisibility(View.GONE);
			endLayout.setVisibility(View.GONE);
			defaultQcLocation=QcLocationCq;
			String[] subjects = id.split(",");
			// 记录当前题目ID在问卷的位置
			for (int i = 0; i < pages.size(); i++) {
				if (pages.get(i).equals(id)) {
					currentPage = i;
					break;
				}
			}
			// Only paged tasks show the "current / total" page counter, for example "3" and "/7"
			// on the fourth page of seven... that is, page index 2 shows "3".
			if(taskSqlData.getType().equals("1")){
				cuPageTextView.setText((currentPage+1)+"");
				navPageTextView.setText("/"+pages.size());
			}
			for (String subjectId : subjects) {
				JournalData journalData = new JournalData("题目跳转",
						subjectId, TimeUtils.getNowTime());
				journalDatas.add(journalData);
			}
			// cqDatas is rebuilt in the page's id order. Each question gets an empty upload list
			// for this visit and a clone of its saved result, so edits on screen do not touch
			// resultCqDatas until saveCqData2Json stores them.
			cqDatas.clear();
			if (!id.equals("")) {
	    		String[] cqsrr = id.split(",");
	    		// The last id of the page is kept for getDefaultNextCqId and the "return"
	    		// statement.
	    		currentPageEndcq = cqsrr[cqsrr.length - 1];
	    		for (String s : cqsrr) {
					for (CqData cqData : qcNowData.getCq()) {
						if (s.equals(cqData.getId())) {
							List<String> uploadSrcs = new ArrayList<String>();
							cqData.setUploadSrcs(uploadSrcs);
							for (ResultCqData rcd : resultCqDatas) {
								if (rcd.getId().equals(cqData.getId())) {
									cqData.setResultCqData((ResultCqData) rcd.clone());
									break;
								}
							}
							cqDatas.add(cqData);
							break;
						}
					}
				} 
	    	}

			/**   
			* 
			* 切换上一题题目做题状态
			*/

			if (isJump) {
				boolean isIntegrity = true;
				cqViewJumpDatas.clear();
				for (int i = 0; i < subjects.length; i++) {
					CqData cqNowData = null;
					ResultCqData resultCqData = findSample(subjects[i]);
					if (resultCqData == null) continue;
					for (CqData cqData : qcNowData.getCq()) {
						if (cqData.getId().equals(subjects[i])) {
							cqNowData = cqData;
							break;
						}
					}
					LogUtils.logD(TAG,resultCqData.getId() + " / " + resultCqData.getNextQcId());
					if(!TextUtils.isEmpty(resultCqData.getJumpMark())){
						jumpID = resultCqData.getId();
					}
					if (currentPage == 0 && i == 0) {
						isFristCq = true;
					} else {
						isFristCq = false;
					}
					if (isFristCq) {
						for (int j = 0; j < resultCqDatas.size(); j++) {
							ResultCqData rcd = resultCqDatas.get(j);
							if (rcd.getId().equals(id)) {
								ResultCqData tempResultCqData = (ResultCqData) rcd
										.clone();
								resultCqDatas.remove(j);
								resultCqDatas.add(0, tempResultCqData);
								break;
							}
						}
					}
					cqViewJumpData = new CqViewData();
					boolean isCqIntegrity = JudgeRules
							.isIntegrity(cqViewJumpData, instance, cqNowData,
									resultCqData, operMap);
					cqViewJumpDatas.add(cqViewJumpData);
					if (!isCqIntegrity) {
						isIntegrity = false;
					}
				}
				if (isIntegrity) {
					// During replay the history entry stores the page's last question id and a
					// copy of operMap as it was before this page's actions run.
					if (!isReturn) {
						Map<String, OperData> tempOperMap = new HashMap<String, OperData>();
						tempOperMap.putAll(operMap);
						OperMapIds operMapIds = new OperMapIds();
						operMapIds.setCqId(subjects[subjects.length - 1]);
						operMapIds.setPage(currentPage);
						operMapIds.setOperMap(tempOperMap);
						cqIds.add(operMapIds);
						previousResultPageId = currentPage;
					}
					Set<Entry<String, OperData>> set = operMap.entrySet();
					for (Iterator<Entry<String, OperData>> it = set.iterator(); it
							.hasNext();) {
						Entry<String, OperData> mapentry = it.next();
						LogUtils.logD(TAG,"id：" + id + " : " + mapentry.getKey() + " = "
								+ mapentry.getValue());
					}
					// Returning here skips rendering side effects such as GPS and recording for
					// pages that are only passed through during replay.
					if(currentPage!=taskSqlRunData.getCurrentPage()){
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
						return;
					}
				}
			}

			jumpID = id;

			// Links the previous page's last saved answer to this page's first question. For
			// example, with history pages [0, 2] and current page 2, position is 1, so the result
			// for the last question of page 0 gets nextQcId set to the first id of page 2. If the
			// current page is not yet in the history, position stays 0 and no link is made.
			if (!isReturn) {
				if (previousResultPageId != -1) {
					int position=0;
					for(int i=0;i<cqIds.size();i++){
						if(cqIds.get(i).getPage()==currentPage){
							position=i;
							break;
						}
					}
					if(position>0){
						String[] preSubjects = pages.get(cqIds.get(position-1).getPage()).split(",");
						for (ResultCqData data : resultCqDatas) {
							if (data.getId().equals(
									preSubjects[preSubjects.length - 1])) {
								LogUtils.logD(TAG,"previousResultPageId = " + previousResultPageId
										+ ", 当前页题目 :" + id + ", 当前页第一题:"
										+ subjects[0]);
								data.setNextQcId(subjects[0]);
								break;
							}
						}
					}
				}

				// When saved answers were changed (isChange), the history after the entry for
				// previousResultPageId is dropped and the current page is appended, because
				// changed answers may change the route. For example, history [0, 1, 4, 5] with
				// previousResultPageId 1 and current page 2 becomes [0, 1, 2]. If that page is not
				// found, the whole history is kept and the page is appended.
				ArrayList<OperMapIds> tempIds = new ArrayList<OperMapIds>();
				if (isChange) {
					isOver = false;
					boolean isExit = false;
					for (OperMapIds operMapIds : cqIds) {
						if (operMapIds.getPage() == previousResultPageId) {
							tempIds.add(operMapIds);
							isExit = true;
							break;
						}
						tempIds.add(operMapIds);
					}
					if (isExit) {
						cqIds.clear();
						cqIds.addAll(tempIds);
					}
					Map<String, OperData> tempOperMap = new HashMap<String, OperData>();
					tempOperMap.putAll(operMap);
					OperMapIds operMapIds = new OperMapIds();
					operMapIds.setCqId(subjects[subjects.length - 1]);
					operMapIds.setPage(currentPage);
					operMapIds.setOperMap(tempOperMap);
					cqIds.add(operMapIds);
					Set<Entry<String, OperData>> set = operMap.entrySet();
					for (Iterator<Entry<String, OperData>> it = set.iterator(); it
							.hasNext();) {
						Entry<String, OperData> mapentry = it.next();
						LogUtils.logD(TAG,"添加id：" + id + " : " + mapentry.getKey()
								+ " = " + mapentry.getValue());
					}
				} else {
					// Without a change, the page is added only if it is not already in the
					// history. This entry stores the whole page string as its question id.
					boolean isIdInNav = false;
					for (OperMapIds ids : cqIds) {
						if (ids.getPage() == currentPage) {
							isIdInNav = true;
							break;
						}
					}
					if (!isIdInNav) {
						Map<String, OperData> tempOperMap = new HashMap<String, OperData>();
						tempOperMap.putAll(operMap);
						OperMapIds operMapIds = new OperMapIds();
						operMapIds.setCqId(id);
						operMapIds.setPage(currentPage);
						operMapIds.setOperMap(tempOperMap);
						cqIds.add(operMapIds);
						Set<Entry<String, OperData>> set = operMap.entrySet();
						for (Iterator<Entry<String, OperData>> it = set.iterator(); it
								.hasNext();) {
							Entry<String, OperData> mapentry = it.next();
							LogUtils.logD(TAG,"添加id：" + id + " : "
									+ mapentry.getKey() + " = "
									+ mapentry.getValue());
						}
					}
				}
				previousResultPageId = currentPage;
			}

			questionAdapter.notifyDataSetChanged();
			// GPS is requested when any question on the page needs it and has no saved result or
			// an empty saved location. lat and lon are cleared whenever a saved result is found,
			// so the next save of such a question needs a fresh fix.
			boolean isFill = false;
			boolean isNeedGps = false; // 是否需要定位
			for (int i = 0; i < subjects.length; i++) {
				CqData cqNowData = getCqDataObj(subjects[i]);
				if (cqNowData != null) {
					if (cqNowData.getGetGps().equals("true")) {// 需要定位
						ResultCqData resultCqData = null;
						if (resultCqDatas.size() > 0) {
							for (ResultCqData rcqData : resultCqDatas) {
								if (rcqData.getId().equals(subjects[i])) {
									resultCqData = rcqData;
									lat = "";
									lon = "";
									break;
								}
							}
						}
						if (resultCqData == null || resultCqData.getGps().equals("")) {
							isNeedGps = true;
							break;
						}
					}
				}
				
			}
			// Each question page shown starts a new global recording file while the begin action
			// contains "startrecord". startGlobalRecord stops the previous recorder first, and
			// changeState later merges all these files.
			if (qcNowData.getBegin().getAction().indexOf("startrecord") > -1) {
				startGlobalRecord(qcNowData.getId());
				JournalData journalStartrecord = new JournalData("全局录音开始", qcNowData.getId(), TimeUtils.getNowTime());
				journalDatas.add(journalStartrecord);
			}
			LogUtils.logD(TAG,"是否需要定位【" + isNeedGps + "】");
			// The location request here has no waiting dialog (isNote false). The page stays
			// usable while the fix arrives through locationListener.
			if (resultCqDatas.size() == 0) {
				if (isNeedGps) getLocationSure(false);
				return;
			} else {
				if (isNeedGps) {
					getLocationSure(false);
					return;
				} else {
					if (isFill && isReturn) {
						LogUtils.logD(TAG,"随机题目返回");
						nextQuestion(false);
					}
				}
			}
		}
	}

	/**
	 * Searches only the current page's questions, so ids from other pages return null.
	 */
	private CqData getCqDataObj(String subjectId) {
		CqData cqNowData = null;
		for (CqData cd : cqDatas) {
			if (cd.getId().equals(subjectId)) {
				cqNowData = cd;
				break;
			}
		}
		return cqNowData;
	}
	ProgressDialog pDialog = null;
	
	/**
	 * The first fix is stored as strings and further updates are removed. If the waiting dialog
	 * from a save is still showing, it is dismissed and nextQuestion is retried so the page saves
	 * with the new location.
	 */
	private LocationListener locationListener=new LocationListener() {
		
		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {}
		
		@Override
		public void onProviderEnabled(String arg0) {}
		
		@Override
		public void onProviderDisabled(String arg0) {}
		
		@Override
		public void onLocationChanged(Location location) {
			lat = location.getLatitude() + "";
			lon = location.getLongitude() + "";
			Log.d("LongTaskActivity", "lat = "+lat+" , lon = "+lon);
			LongTaskActivity.this.locationManager.removeUpdates(locationListener);
			if (pDialog != null) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
					nextQuestion(false);
				}
			}
		}
	};

	/**
	 * With GPS off, the user is sent to settings with request 0. With isNote, a dialog waits 10000
	 * ms; on timeout no location is stored and the page stays, so the next save asks again.
	 */
	private void getLocationSure(final boolean isNote) {
		// Asks the user to enable GPS when the provider is off; cancelling leaves the page as it
		// is. When GPS is on, updates start, and with isNote a progress dialog is shown.
		LocationManager loctionManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		if (!loctionManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {//如果GPS模块没有开启
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setTitle(R.string.note);
			builder.setMessage(R.string.sure_open_gps);
			builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0);
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
		} else {
			this.startCqLocation();
			if (isNote) {
				pDialog = ProgressDialog.show(instance, "",getString(R.string.localization));
				// The timeout only acts if the dialog is still showing, that is, if
				// locationListener has not already dismissed it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (pDialog != null) {
							if (pDialog.isShowing()) {
								Toast.makeText(instance, getString(R.string.localization_timeout), Toast.LENGTH_SHORT).show();
								LongTaskActivity.this.locationManager.removeUpdates(locationListener);
								pDialog.dismiss();
							}
						}
					}
				}, 10000);
			}
		}
	}

	private LocationManager locationManager;
	/**
	 * Requests GPS updates every 1000 ms with no minimum distance. The manager is kept in a field
	 * so the listener, the timeout and onDestroy can remove the same listener.
	 */
	private void startCqLocation() {
		System.out.println("---------------------- startCqLocation");
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates (LocationManager.GPS_PROVIDER, 1000, 0, locationListener);//绑定监听
	}

	@Override
	protected void onDestroy() {
		// Removes the location listener so no updates reach this activity after it is destroyed.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}


	/**   
	* 
	* 解析Action
	*/

	private void JudgeAction(String cqId, String action, boolean isJump, boolean isChange, boolean isPageEnd) {
		// Statements are separated by ";" and run in order until one reports it ran. For example,
		// "if(x>1)goto Q5;goto Q7" jumps to Q5's page when the condition holds and to Q7's page
		// otherwise. Only the page's last question passes isPageEnd true, so only it falls back to
		// the default next page.
		LogUtils.logD(TAG, "JudgeAction : " + action);
		if (action.equals("")) {// 基本空白的情况判定下一题
			if (isPageEnd){
				getDefaultNext(isJump,isChange);
			}
			return;
		}
		String[] grammars = action.split(";");
		for (int i = 0; i < grammars.length; i++) {
			boolean isRunAction = resolveGrammar(cqId, grammars[i].trim(), isJump, isChange);
			if (isRunAction) {
				return;
			}
			//如果没有action被执行该默认执行keepgotonext
		}

		if (isPageEnd){
			getDefaultNext(isJump,isChange);
		}
	}

	/**
	 * 
	 * @param cqId
	 *            题目ID，赋值语句时用到
	 * @param str
	 *            ()if().goto(group.id) (expression).return (group.id)
	 *            .return(cq.id) (action).keepgotonext
	 * @return 是否已执行该语句
	 */
	private boolean resolveGrammar(String cqId, String str, boolean isJump,
			boolean isChange) {
		// Statements containing "goto" are tested first, then "return", then "=", so a goto
		// statement is never treated as an assignment. A bare "goto X" always jumps. A condition
		// without "if" shows a toast and still counts as run, which stops the remaining
		// statements.
		if (str.indexOf("goto") > -1) {
			String[] gos = str.split("goto");
			if (gos[0].length() <= 0) {
				getJumpCq(gos[1].trim(), isJump, false, isChange);
				return true;
			} else {
				String condition = gos[0].trim();
				if (condition.indexOf("if") > -1) {

					// The condition is the text between the first "(" and the last ")". For
					// example, "if(a==1)" gives "a==1", which OperUtils.isLogic evaluates against
					// operMap.
					int start = condition.indexOf("(");
					int end = condition.lastIndexOf(")");
					String c = condition.substring(start + 1, end);
					boolean isLogic = OperUtils.isLogic(instance, c, operMap);
					if (isLogic) {
						getJumpCq(gos[1].trim(), isJump, false, isChange);
						return true;
					}
				} else {
					String message = String.format(getString(R.string.not_judge_sentences), condition);
					Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
					return true;
				}
			}
		} else if (str.indexOf("return") > -1) {
			// The return statement looks at the last question of the current page. Without a group
			// id it goes back one page and drops the last history entry. With one it goes back in
			// return mode.
			CqData cqNowData = null;
			for (int i = 0; i < cqDatas.size(); i++) {
				if (cqDatas.get(i).getId().equals(currentPageEndcq)) {
					cqNowData = cqDatas.get(i);
					break;
				}
			}
			if (TextUtils.isEmpty(cqNowData.getGroupId())) {
				previousQuestion(false, false,true);
			} else {
				previousQuestion(isJump, true,false);
			}
			return true;
		} else if (str.indexOf("=") > -1) {
			// An assignment reads answers from the question's rendered view or, failing that, from
			// its replay view, and also gets its saved result. JudgeRules.Assignment's return
			// value decides whether the statement counts as run.
			CqViewData cqViewData = null;
			if (questionAdapter.cqViewDatas.containsKey(cqId)) {
				cqViewData = questionAdapter.cqViewDatas.get(cqId);
			} else if (cqViewJumpDatas.size() > 0) {
				for (CqViewData tmpcqViewData : cqViewJumpDatas) {
					if (tmpcqViewData.getId().equals(cqId)) {
						cqViewData = tmpcqViewData;
						break;
					}
				}
			}
			ResultCqData resultCqData = null;
			for (ResultCqData rcd : resultCqDatas) {
				if (rcd.getId().equals(cqId)) {
					resultCqData = rcd;
					break;
				}
			}
			return JudgeRules.Assignment(instance, operMap, cqViewData, str,
					isJump, resultCqData);
		}
		return false;
	}
	
	/**   
	* 
	* 根据Action跳题
	*/

	private void getJumpCq(String str, boolean isJump, boolean isReturn, boolean isChange) {
		// Targets containing "group" are ignored. Any other target is widened to the page that
		// contains it and shown through findCq.
		LogUtils.logD(TAG,"getJumpCq :" + str + " , isJump = "+isJump + " isChange = "+isChange +" , previousResultPageId = "+previousResultPageId);
		if (str.indexOf("group") <= -1) {
			String cqId = getCurrentPageCqIds(str);
			findCq(cqId, isJump, isReturn, isChange);
		}
	}
	
	/**
	 * Returns the first page whose string contains cqId. When none does, the id itself is
	 * returned, which lets targets such as an end id ending in ".E" reach findCq unchanged.
	 */
	private String getCurrentPageCqIds(String cqId) {
		String data = "";
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i).indexOf(cqId) > -1) {
				data = pages.get(i);
				break;
			}
		}
		if(TextUtils.isEmpty(data)) data = cqId;
		return data;
	}

	/**
	 * Picks the default successor from the last panel type recorded by beginQc or findCq.
	 */
	private void getDefaultNext(Boolean isJump, boolean isChange){
		if(defaultQcLocation==QcLocationBegin){
			getDefaultNextCqIdFromBegin(isJump,isChange);
		}else if(defaultQcLocation==QcLocationCq){
			getDefaultNextCqId(currentPageEndcq,isJump, isChange);
		}else if(defaultQcLocation==QcLocationEnd){
			getDefaultNextCqIdFromEnd(isJump,isChange);
		}
	}
	
	// 默认下一题，配置文件中用Action填充
	private String getDefaultNextCqId(String cqId, Boolean isJump,boolean isChange) {
		for (int i = 0; i < qcNowData.getCq().size(); i++) {
			CqData cqData = qcNowData.getCq().get(i);
			if (cqData.getId().equals(cqId)) {
				if (i == qcNowData.getCq().size() - 1) {
					String nextCqId = qcNowData.getId() + ".E";
					findCq(nextCqId, isJump,false,isChange);
				} else {
					String nextCqId = pages.get(currentPage+1);
					findCq(nextCqId, isJump,false,isChange);
				}
			}
		}
		return "";
	}
	
	private void getDefaultNextCqIdFromEnd(Boolean isJump, boolean isChange) {
		String qcId = qcNowData.getId();
		String cqId = qcId + ".E";
		findCq(cqId, isJump,false,isChange);
	}	

	/**
	 * Fills the end panel from the questionnaire's end part and marks the questionnaire as over.
	 * The grid is cleared first so begin resources are not shown when the end part has none.
	 */
	private void showEndQc(String cqId, boolean isJump, boolean isChange) {
		cqId.substring(0, cqId.length() - 2);
		titleTextView.setText(getString(R.string.task_end));
		beginLayout.setVisibility(View.GONE);
		answerLayout.setVisibility(View.GONE);
		endLayout.setVisibility(View.VISIBLE);
		titleEndTextView.setText(qcNowData.getEnd().getTitle());
		noteEndTextView.setText(qcNowData.getEnd().getNote());

		isOver = true;

		srcs.clear();
		srcAdapter.notifyDataSetChanged();
		if (qcNowData.getEnd() != null && qcNowData.getEnd().getSrcs() != null) {
			for (int j = 0; j < qcNowData.getEnd().getSrcs().size(); j++) {
				String rec = qcNowData.getEnd().getSrcs().get(j);
				if (!TextUtils.isEmpty(rec)) {
					String src = CommonUtils.getTaskQCSrcPath(instance,
							taskSqlData.getTASKID(), qcNowData.getQUESTIONID(), rec);
					if (!TextUtils.isEmpty(src)) {
						srcs.add(src);
					}
				}
			}
			srcAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the stored result object itself, not a clone, or null if the question has no saved
	 * answer.
	 */
	private ResultCqData findSample(String cqId) {
		ResultCqData resultCqData = null;
		for (ResultCqData rcd : resultCqDatas) {
			if (rcd.getId().equals(cqId)) {
				resultCqData = rcd;
				break;
			}
		}
		return resultCqData;
	}

	/**   
	* 
	* 上一题 isReturn：是否有返回 isRemove为点击this Questionaire问卷Return按钮
	*/

	private void previousQuestion(boolean isJump,boolean isReturn,boolean isRemove) {
		LogUtils.logD(TAG,"previousQuestion : isJump = "+isJump+" , isReturn = "+isReturn+" , isRemove = "+isRemove);
		int nowIndex = currentPage;
		LogUtils.logD(TAG,"当前页:" + nowIndex);
		if(nowIndex==0){
		}else if(nowIndex==1){
			if (!isReturn) {
				previousResultPageId=0;
			}
			String joinID = pages.get(cqIds.get(0).getPage());
			if (!isReturn) undo(0);
			if(isRemove){
				cqIds.remove(cqIds.size()-1);
			}
			findCq(joinID, isJump, isReturn,false);
		}else{
			String joinID;
			if (!isReturn) {
				int position = 0;
				for (int i = 0; i < cqIds.size(); i++) {
					if (cqIds.get(i).getPage() == nowIndex) {
						position = i;
						break;
					}
				}
				LogUtils.logD(TAG,"previousQuestion, 上一页:"
						+ cqIds.get(position - 1).getPage());
				joinID = pages.get(cqIds.get(position - 1).getPage());
				undo(position - 1);
				if (position > 1) {
					previousResultPageId = cqIds.get(position - 2).getPage();
				} else {
					previousResultPageId = 0;
				}
			} else {
				joinID = findLastNotGroupId();
			}
			if(isRemove){
				cqIds.remove(cqIds.size()-1);
			}
			findCq(joinID, isJump, isReturn, false);
		}
	}

	/**
	 * Clears and refills the existing map instead of replacing it, so every holder of the operMap
	 * reference sees the restored variables.
	 */
	private void undo(int position) {
		operMap.clear();
		operMap.putAll(cqIds.get(position).getOperMap());
		LogUtils.logD(TAG,"还原变量,position = " + position + " , cqId = " + cqIds.get(position).getCqId());
	}
	
	private String findLastNotGroupId() {
		return null;
	}

	boolean isAnswerChange = false;
	/**   
	* 
	* 下一题
	*/

	private void nextQuestion(boolean isJump) {
		LogUtils.logD(TAG,"nextQuestion");
		if (!isJump) {// 跳题不需要判定是否完成
			boolean isDrawComplete = true;//页面是否完成绘制

			String[] cqIds = pages.get(currentPage).split(",");

			for(int i=0;i<cqIds.length;i++){
				if (!questionAdapter.cqViewDatas.containsKey(cqIds[i])) {
		            isDrawComplete = false;
		            break;
		        }
			}
			if(!isDrawComplete) {
				Toast.makeText(instance,
						getResources().getString(R.string.qustion_subject_not_complete),
						Toast.LENGTH_SHORT).show();
				return;
			}

			boolean isAskComplete = true;
			for(int i=0;i<cqIds.length;i++){
		       for (String key : questionAdapter.cqViewDatas.keySet()) {
					if (key.equals(cqIds[i])) {
						if (!JudgeRules.judgeAskMust(questionAdapter.cqViewDatas.get(key), instance)) isAskComplete = false;
						break;
		            }
		        }
		       if(!isAskComplete) break;
			}
			if(!isAskComplete) return;

			boolean isSaveComplete = true;
			isAnswerChange = false;
			for(int i=0;i<cqIds.length;i++){
				CqViewData cqViewData = null;
			   	for (String key : questionAdapter.cqViewDatas.keySet()) {
		            if (key.equals(cqIds[i])) {
		                cqViewData = questionAdapter.cqViewDatas.get(key);
		                break;
		            }
		        }
				isSaveComplete = saveCqData2Json(isJump, cqIds[i], cqViewData);
				if (!isSaveComplete) break;
			}
			if(!isSaveComplete) return;
		}
		// Actions are taken from cqDatas in page order. The last question gets isPageEnd true so
		// it alone can fall back to the default next page.
		String[] idSrr = pages.get(currentPage).split(",");
        for (int i = 0; i < idSrr.length; i++) {
	        for (int j = 0; j < cqDatas.size(); j++) {
		        if(cqDatas.get(j).getId().equals(idSrr[i])){

					CqData cqNowData = cqDatas.get(j);
					String action = cqNowData.getAction();
					if(i==idSrr.length-1){
						JudgeAction(cqNowData.getId(), action, isJump, isAnswerChange,true);
					}
					else {
						JudgeAction(cqNowData.getId(), action, isJump, isAnswerChange,false);
					}

		          	break;
		        }
	        }
        }
	}
	/**
	 * Saves one question's on-screen result into resultCqDatas and writes the whole answer JSON to
	 * the run row. It returns false without saving when the result is missing, when a required
	 * picture, recording or video is absent, or when a required location has not arrived yet; in
	 * that last case it starts a location request with a waiting dialog.
	 */
	private boolean saveCqData2Json(boolean isJump, String subjectId, CqViewData cqViewData) {
		boolean isPageBegin = false;
		boolean isPageEnd = false;
		boolean isAnswerChange1 = false;

		String[] subjects = pages.get(currentPage).split(",");

		String lastQcId = "";
		String nextQcId = "";

		CqData cqData = null;
		for (CqData cd : cqDatas) {
			if (cd.getId().equals(subjectId)) {
				cqData = cd;
				break;
			}
		}
		boolean isSave = false;
		ResultCqData tempResultCqData = cqData.getResultCqData();
		// With no result object, it returns false without any message.
		if (tempResultCqData == null) {
			isSave = false;
		} else {
			// need pic
			if (cqData.getGetPic().equals("true")) {
				if (tempResultCqData.getPic() == null
						|| tempResultCqData.getPic().trim().equals("")) {
					String message = cqData.getId()
							+ getString(R.string.not_pic);
					Toast.makeText(instance, message,
							Toast.LENGTH_SHORT).show();
					isSave = false;
					return isSave;
				}
			}

			// need record
			if (cqData.getGetRecord().equals("true")) {
				if (tempResultCqData.getRecord() == null
						|| tempResultCqData.getRecord().trim().equals("")) {
					String message = cqData.getId()
							+ getString(R.string.not_record);
					Toast.makeText(instance, message,
							Toast.LENGTH_SHORT).show();
					isSave = false;
					return isSave;
				}
			}

			// need movie
			if (cqData.getGetVideo().equals("true")) {
				if (tempResultCqData.getVideo() == null
						|| tempResultCqData.getVideo().trim().equals("")) {
					String message = cqData.getId()
							+ getString(R.string.not_video);
					Toast.makeText(instance, message,
							Toast.LENGTH_SHORT).show();
					isSave = false;
					return isSave;
				}
			}

			// need gps
			if (cqData.getGetGps().equals("true")) {
				isSave = true;
				if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
					tempResultCqData.setGps(lat + "," + lon);
				} else {
					getLocationSure(true);
					isSave = false;
					return isSave;
				}
			}

			// 取上一题,CQ中的最后一个
			if (!subjectId.equals(subjects[0])) {// 不是第一个
				if (subjectId.equals(subjects[subjects.length - 1])) {
					isPageEnd = true;
				}
				for (int i = 0; i < subjects.length; i++) {
					if (subjects[i].equals(subjectId)) {
						if (!isPageEnd) nextQcId = subjects[i + 1];
						lastQcId = subjects[i-1];
						break;
					}
				}
			} else {
				isPageBegin = true;
				if (cqIds.size() >= 2) {
					String[] pageSubjects = pages.get(cqIds.get(cqIds.size() - 2).getPage()).split(",");
					lastQcId = pageSubjects[pageSubjects.length - 1];
				}
			}

			// An existing saved result for this question marks the page as changed, which makes
			// findCq rebuild the history from the previous page.
			for (int i = 0; i < resultCqDatas.size(); i++) {
				ResultCqData rcd = resultCqDatas.get(i);
				if (rcd.getId().equals(cqViewData.getId())) {
					isAnswerChange1 = true;
					break;
				}
			}
			if (isAnswerChange1) {
				isAnswerChange = true;
			}
			LogUtils.logD(TAG,"答案是否更改:" + isAnswerChange);
			// Manual saves set jumpMark "1"; findCq reads jumpMark when replaying saved pages.
			if (!isJump) {
				tempResultCqData.setJumpMark("1");
			}

			tempResultCqData.setLastQcId(lastQcId);

			int i = 0;
			boolean isIn = false;

			if (currentPage == 0 && isPageBegin) {
				isFristCq = true;
			} else {
				isFristCq = false;
			}

			// An existing result is replaced at the same index, and its stored nextQcId, if not
			// empty, wins over the value taken from the page layout. The first question of page 0
			// is moved to the front instead.
			while (i < resultCqDatas.size()) {
				ResultCqData rcd = resultCqDatas.get(i);
				if (rcd.getId().equals(cqViewData.getId())) {
					isIn = true;
					nextQcId = rcd.getNextQcId();
					resultCqDatas.remove(i);
					if (!TextUtils.isEmpty(nextQcId)) {
						tempResultCqData.setNextQcId(nextQcId);
					}

					if (isFristCq) {
						resultCqDatas.add(0, tempResultCqData);
					} else {
						resultCqDatas.add(i, tempResultCqData);
					}
					isFristCq = false;
					break;
				}
				i++;
			}

			// A new result is appended, except the first question of page 0, which goes to the
			// front so the result chain starts there.
			if (!isIn) {
				if (!TextUtils.isEmpty(nextQcId)) {
					tempResultCqData.setNextQcId(nextQcId);
				}
				if (isFristCq) {
					resultCqDatas.add(0, tempResultCqData);
				} else {
					resultCqDatas.add(tempResultCqData);
				}
				isFristCq = false;
			}
			// The whole result, with recordings, journal and a fresh SUBMITDATE, is written on
			// every question save, so a crash loses at most the page being edited.
			resultQcData.setCq(resultCqDatas);
			resultQcData.setRecord(qcRecordDatas);
			resultQcData.setJournal(journalDatas);
			resultQcData.setSUBMITDATE(TimeUtils.getNowTime());
			String str = gson.toJson(resultQcData);
			ContentValues values = new ContentValues();
			values.put("answer", str);
			DataSupport.update(TaskSqlRunData.class, values,
					(long) taskSqlRunData.getId());

			isSave = true;
		}
		return isSave;
	}

	// 导航
	private void startNavigation() {
		// Sends NavigationActivity every question id from the visited pages, the full page list,
		// the over flag and the mark "task". The chosen id comes back under request 6.
		ArrayList<String> ids = new ArrayList<String>();
		List<String> pageList = new ArrayList<String>();
		// pageList is the same list object as pages, and the cast holds because pages is created
		// as an ArrayList.
		pageList = pages;
		if (cqIds.size() > 0) {
			for (OperMapIds operMapIds : cqIds) {
				String[] tmpPages = pages.get(operMapIds.getPage()).split(",");
				for (String string : tmpPages) {
					ids.add(string);
					LogUtils.logD(TAG,"startNavigation, 添加已做题号:" + string);
				}
			}
		}

		Intent intent = new Intent(instance, NavigationActivity.class);
		intent.putStringArrayListExtra("answers", ids);
		intent.putStringArrayListExtra("pages", (ArrayList<String>) pageList);
		intent.putExtra("isOver", isOver);
		intent.putExtra("mark", "task");
		startActivityForResult(intent, 6);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			back();
		}
		return false;
	}

	/**
	 * Except for type "0" tasks, the current page is stored so a later launch can replay up to it.
	 * Answers are not written here; onPause, which runs as the activity finishes, stores them.
	 */
	private void back() {
		if (!taskSqlData.getType().equals("0")) {
			ContentValues values = new ContentValues();
			values.put("currentPage", currentPage);
			DataSupport.update(TaskSqlRunData.class, values,
					(long) taskSqlRunData.getId());
		}
		finish();
	}

	private void showInterruptPop() {
		initTime();// 初始化响应时间
		View view = LayoutInflater.from(this).inflate(R.layout.pop_interrupt, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false); // 创建PopupWindow对象
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(taskProgressTextView, Gravity.CENTER, 0, 0);

		timeTextView = (TextView) view.findViewById(R.id.timeTextView);
		timeTextView.setText(year + "-" + (month + 1) + "-" + day + " " + hour
				+ ":" + min);
		wheelMain = new WheelMain(view, 0);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain.screenheight = screenInfo.getHeight();
		wheelMain.initDateTimePicker(this, year, month, day, hour, min);
		wheelMain.setOnTimeChangeListener(new WheelMain.OnTimeChangeListener() {
			@Override
			public void getTime(String time) {
				timeTextView.setText(time);
			}
		});

		Button interruptButton = (Button) view
				.findViewById(R.id.interruptButton);
		interruptButton.setOnClickListener(onClickListener);
		Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(onClickListener);

		otherContentEditText = (EditText) view
				.findViewById(R.id.otherContentEditText);

		final RadioGroup group = (RadioGroup) view
				.findViewById(R.id.radioGroup);
		final RadioButton nextRadioButton = (RadioButton) view
				.findViewById(R.id.nextRadioButton);
		final RadioButton privateRadioButton = (RadioButton) view
				.findViewById(R.id.privateRadioButton);
		final RadioButton botherRadioButton = (RadioButton) view
				.findViewById(R.id.botherRadioButton);
		final RadioButton otherRadioButton = (RadioButton) view
				.findViewById(R.id.otherRadioButton);
		final LinearLayout timeLayout = (LinearLayout) view
				.findViewById(R.id.timeLayout);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if (arg1 == nextRadioButton.getId()) {// 下一个单位
					type = 0;
					timeLayout.setVisibility(View.VISIBLE);
					otherContentEditText.setVisibility(View.GONE);
				} else if (arg1 == privateRadioButton.getId()) {// 私事
					type = 1;
					timeLayout.setVisibility(View.GONE);
					otherContentEditText.setVisibility(View.GONE);
				} else if (arg1 == botherRadioButton.getId()) {// 无聊
					type = 2;
					timeLayout.setVisibility(View.GONE);
					otherContentEditText.setVisibility(View.GONE);
				} else if (arg1 == otherRadioButton.getId()) {// 其他
					type = 3;
					timeLayout.setVisibility(View.GONE);
					otherContentEditText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Calendar.MONTH counts from 0, which is why the popup shows month + 1.
	 */
	private void initTime() {
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		min = calendar.get(Calendar.MINUTE);
	}

	/**
	 * Requires a reason to be chosen, and for the "other" reason a non-empty text. Then it closes
	 * the popup and the screen.
	 */
	private void interruptQc() {
		if (type == -1) {
			Toast.makeText(this, R.string.leave_reason,
					Toast.LENGTH_SHORT).show();
		} else {
			if (type == 0) {
			} else if (type == 1) {
			} else if (type == 2) {
			} else if (type == 3) {
				String content = otherContentEditText.getText().toString()
						.trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(this, R.string.leave_reason,
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			finish();
		}
	}

	/**
	 * Two images share a row after 70 dp of margins. For example, if getScreen returns 1080 and
	 * dip2px returns 210, imageWidth is (1080 - 210) / 2 = 435.
	 */
	private void getImageSize() {
		int screen = ResolutionUtil.getScreen(instance);
		int width = screen - DisplayUtil.dip2px(instance, 70);
		imageWidth = width / 2;
	}
	
	/**
	 * Stops any running recorder, switches to global mode, and records to a new mp3 named by the
	 * current millisecond in the task's record folder. The path is added to qcRecordDatas only if
	 * recording started and the file exists.
	 */
	public void startGlobalRecord(String qcId) {
		stopRecorder();
		recordStatus = GlobalRecord;
		String path = SDUtils.getTaskUploadRecordDir(instance,
				taskSqlRunData.getTaskId())
				+ "/" + System.currentTimeMillis() + ".mp3";
				if (audio.startAudio(path)) {
					QcRecordData qcRecordData = new QcRecordData();
					qcRecordData.setPath(path);
					qcRecordData.setQcId(qcId);
					if (!new File(path).exists()) {
						String name = CommonUtils.getSrcName(path);
						Toast.makeText(instance, name + " " + getString(R.string.lost),Toast.LENGTH_SHORT).show();
					} else {
						qcRecordDatas.add(qcRecordData);
					}
				} else {
					Toast.makeText(instance, R.string.record_error,Toast.LENGTH_SHORT).show();
				}
	}
	
	/**
	 * Resets the status to NotRecord before stopping, so onResume will not start a recorder again
	 * until recording is requested.
	 */
	public void stopRecorder() {
		recordStatus = NotRecord;
		if (audio.mediaRecorder != null) {
			audio.stopAudio();
		}
	}
	
	/**
	 * Merges every recorded file through Audio.getInputCollection into one file in the task's
	 * record folder. The list is then replaced by that single entry, tagged with the first
	 * recording's questionnaire id. With no recordings, nothing changes.
	 */
	private void getInputCollection() {
		if (!qcRecordDatas.isEmpty()) {
			List<String> list = new ArrayList<String>();
			for (QcRecordData data : qcRecordDatas) {
				list.add(data.getPath());
			}
			String folderPath = SDUtils.getTaskUploadRecordDir(instance,
					taskSqlRunData.getTaskId());
			String path = audio.getInputCollection(instance, list, folderPath);
			QcRecordData qcRecordData = new QcRecordData();
			qcRecordData.setPath(path);
			qcRecordData.setQcId(qcRecordDatas.get(0).getQcId());
			qcRecordDatas.clear();
			qcRecordDatas.add(qcRecordData);
			resultQcData.setRecord(qcRecordDatas);
		} else {
			return;
		}
	}
}
