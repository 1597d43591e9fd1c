/*
 * Shows a statistics chart for one report in a WebView that loads a bundled HTML page and
 * exchanges JSON with it. The report record comes from the launching intent. For type "1", a
 * background loop first pulls progress rows from the server, upserts them and a sync cursor into
 * LitePal tables, and then refreshes the chart. Page calls and refreshes both hand a packet to
 * MyMessageHandle on a worker thread and post the returned callback script to MessageHandler,
 * which does every WebView load. Search conditions returned by ReportSearchActivity shape the SQL
 * fragments and date buckets used by the counting methods.
 */
package nortavio.ExeApp.survey1;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.ReportSqlData;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.data.StateReportSqlData;
import nortavio.ExeApp.data.UpdateReportSqlData;
import nortavio.ExeApp.entity.returnObj;
import nortavio.ExeApp.module.MyMessageHandle;
import nortavio.ExeApp.utils.AutoReportDB;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.NetThread;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.TimeUtils;
import nortavio.ExeApp.utils.Urls;

public class ReportDetailActivity extends BaseActivity{

	private final static String TAG = "ReportDetailActivity";
	/**
	 * Static handle to the running activity, assigned in onCreate. It is the Context for dialogs,
	 * toasts and intents and is passed to MyMessageHandle, so those uses expect an instance to
	 * exist already.
	 */
	public static ReportDetailActivity instance = null;
	
	/**
	 * Supplies cusNo for the local queries, and USER, CHECK, pwd and the token that sign the sync
	 * request.
	 */
	AppApplication app;
	AutoReportDB autoReportDB;
	
	ProgressDialog pd;
	
	TextView titleTextView;
	
	TextView backTextView;
	ImageView menuImageView;
	
	/**
	 * Static, so it is shared by every instance of the activity; initUI overwrites it, and
	 * MessageHandler loads into whichever view was assigned last.
	 */
	static WebView graghWebView;
	
	MessageHandler messageHandler;
	
	//从列表传过来的数据
	ReportSqlData reportSqlData;
	//临时保存检索条件
	HashMap<String,String>conditionmMap;
	
	//区划的级数
	int areaCount;
	//区划层级数据
	JSONArray areaList;
	
	//进度报表数据同步属性
	String SYNSTARTDATE = "";
	/**
	 * Sync cursor. It is loaded from the stored UpdateReportSqlData row, sent with each request,
	 * replaced from the server reply in checkResultData and written back by saveInDB; an empty
	 * string means no earlier sync.
	 */
	String SYNDATETIME = "";
	String SYNCOUNT = "";
	String SYNTATOL = "";
	/**
	 * Controls the sync loop. It is set false on a non-200 reply, a login demand, a failed
	 * ret-code check, an empty body, empty REPORTDATA, a server ISCALL other than "1", or any
	 * parse error.
	 */
	boolean ISCALL = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reportdetail);
		instance = this;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initUI() {
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getString(R.string.report_detail));
		
		backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);
		menuImageView = (ImageView) findViewById(R.id.menuImageView);
		menuImageView.setImageBitmap(BitmapFactory.decodeResource(
                ReportDetailActivity.this.getResources(), R.drawable.search_white));
		menuImageView.setVisibility(View.VISIBLE);
		menuImageView.setOnClickListener(onClickListener);
		
		graghWebView = (WebView) findViewById(R.id.graghWebView);
	}

	@Override
	public void initValue() {
		
		app = (AppApplication) getApplication();
		autoReportDB = new AutoReportDB();
		
		// The handler is bound to the looper of the thread running initValue, so messages posted
		// from worker threads are handled there.
		Looper looper = Looper.myLooper();
		messageHandler = new MessageHandler(looper);
		
		conditionmMap = new HashMap<String, String>();
		
		//区划级数
		areaCount = 0;
		
		//从上一页面取到数据
		reportSqlData = (ReportSqlData) getIntent().getExtras().get("data");
		
		if(reportSqlData != null){
			// Number of levels in the area hierarchy. getAreaItems and getItemDetailCondition
			// compare the parts of a selected area against it to tell whether the deepest level is
			// chosen.
			areaCount = reportSqlData.getAreaCount();
			try {
				if(reportSqlData.getAreaList() != null && !reportSqlData.getAreaList().trim().equals("")){
					// If the area list is blank or fails to parse, areaList stays null and
					// getAreaItems returns an empty map.
					areaList = new JSONArray(reportSqlData.getAreaList());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//进度报表同步
		if(reportSqlData.getType().equals("1")){
			//获取同步时间
			List<UpdateReportSqlData> datas = DataSupport
        			.where("USER=? and type='0'",app.cusNo)
        			.find(UpdateReportSqlData.class);
			
			// Only the first stored cursor row for this user with type '0' is read. With no row,
			// the four cursor fields stay empty and the first request sends an empty cursor.
			if(datas.size() > 0){
				UpdateReportSqlData data = datas.get(0);
				SYNSTARTDATE = data.getSynStartTime();
				SYNDATETIME = data.getSynDatetime();
				SYNCOUNT = data.getSynCount();
				SYNTATOL = data.getSynTotal();
			}
			//同步进度报表
			syncStateReportData();
		}
		
		WebSettings ws = graghWebView.getSettings();
		// 允许脚本运行,使脚本生效
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		
		// From HONEYCOMB on, zoom stays enabled while the on-screen controls are hidden; older
		// releases take the reflection path instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 显示缩放按钮，wap网页不支持
			ws.setBuiltInZoomControls(true);
			// 隐藏原生的缩放控件
			ws.setDisplayZoomControls(false);
		} else {
			this.getControlls();
		}
		
		graghWebView.setVerticalScrollBarEnabled(false);
		graghWebView.setHorizontalScrollBarEnabled(false);
		graghWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// The page reaches JavascriptCall.WebCallJava through the name "Survey".
		graghWebView.addJavascriptInterface(new JavascriptCall(), "Survey");
		graghWebView.setWebViewClient(new WebViewClient() {
			// Every navigation is posted through loadurl and returning true stops the WebView from
			// handling it itself, so all loads reach the WebView through MessageHandler.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url);
				return true;
			}
		});
		graghWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					messageHandler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});
		// The chart page is loaded after the bridge and clients are installed, so its first script
		// calls find "Survey" in place. For type "1" this runs while the sync thread may still be
		// working.
		loadurl(graghWebView, "file:///android_asset/ReportCount.html");
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
    	
        @Override
        public void onClick(View view) {
            // Back closes the activity; the menu icon opens the search screen with the current
            // conditions.
            switch (view.getId()) {
            case R.id.backTextView: 
                finish();
                break;
            case R.id.menuImageView: 
                clickSearch();
                break;
            }
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logD(TAG, "onActivityResult, requestCode【" + requestCode + "】resultCode【" + resultCode + "】");
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches clickSearch. The returned map replaces every earlier condition,
        // and the chart is recomputed from local data only.
        if (requestCode == 1 && resultCode == RESULT_OK) {
        	
        	conditionmMap = (HashMap<String, String>) data.getExtras().get("condition");
        	refreshShow();
        }
    }
    
    //刷新报表显示
    private void refreshShow(){
    	// The packet carries code 25000 and the current direction, just like a page call, so the
    	// same handler path produces the chart data.
    	String jsonStr = "{\"C\":25000}";
    	
    	String msg = "";
    	try {
			JSONObject pak = new JSONObject(jsonStr);
			
			pak.put("direction", getDirection());
			
			MyMessageHandle handle = new MyMessageHandle();

			returnObj rtn = handle.Handle(pak, instance);
			LogUtils.logD(TAG, rtn.rtnStr);
			msg = "javascript:global.WebCall_CB(" + rtn.rtnStr + ")";

			// When the handler reports rtnBool false, no callback script is posted and the page is
			// left as it is.
			if(!rtn.rtnBool){
				return;
			}
        } catch (Exception e) {
            // Any exception, including a JSON error, still posts an error callback with code 998,
            // so the page always gets an answer on that path.
            msg = "javascript:global.WebCall_CB({'C':998,'desc':'系统处理异常，请重试！'})";
        }
        // What 2 tells MessageHandler to load the "javascript:" string. refreshShow runs both on
        // the sync worker thread and on the UI thread, and either way the load happens on the
        // handler's looper.
        Message message = Message.obtain();
        message.what = 2;
        message.obj = msg;
        messageHandler.sendMessage(message);
    }
    
    //同步本地进度报表数据
    private void syncStateReportData(){
    	// The dialog is shown before the connectivity check, so both branches dismiss it.
    	pd = ProgressDialog.show(instance, "", getString(R.string.loading));
    	if(NetUtils.isConnect(instance)){
    		new Thread(new Runnable() {
				
				@Override
				public void run() {
					int rtn = 0;
                    // Each pass posts the current cursor, stores the returned rows, then persists
                    // the cursor. For example, if the server answers ISCALL "1", "1", then "0",
                    // that is three requests and three saveInDB calls before a single refresh.
                    while (ISCALL) {
                    	rtn = getData();
						
                    	//存储到数据库
                    	saveInDB();
                    }
                    //刷新界面
                    refreshShow();
                    
                    if(rtn != 1){
                    	getString(R.string.sync_data_fail);
                    }
                    
                    if (pd != null) pd.dismiss();
				}
			}).start();
    	}else{
    		if (pd != null) pd.dismiss();
    		Toast.makeText(instance, getString(R.string.net_disconnect), Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Upserts the cursor row for the current user and type '0': it updates the first match by id
     * or saves a new row. It runs after every pass, so a failed request writes back the cursor it
     * started with.
     */
    private void saveInDB(){
    	List<UpdateReportSqlData> datas = DataSupport
    			.where("USER=? and type='0'",app.cusNo)
    			.find(UpdateReportSqlData.class);
    	if(datas.size() > 0){
    		UpdateReportSqlData data = datas.get(0);
    		ContentValues values = new ContentValues();
            values.put("synDatetime",SYNDATETIME);
            values.put("synCount", SYNCOUNT);
            values.put("synTotal", SYNTATOL);
            values.put("synStartTime", SYNSTARTDATE);
            
            int rtn = DataSupport.update(UpdateReportSqlData.class,values,data.getId());
            LogUtils.logD(TAG,"更新最新同步报表数据表结果【" + rtn + "】");
    	}else{
    		UpdateReportSqlData data = new UpdateReportSqlData();
    		data.setSynDatetime(SYNDATETIME);
    		data.setSynCount(SYNCOUNT);
    		data.setSynTotal(SYNTATOL);
    		data.setSynStartTime(SYNSTARTDATE);
    		data.setType("0");
    		data.setUSER(app.cusNo);
    		boolean flag = data.save();
    		LogUtils.logD(TAG,"添加最新同步报表数据表结果【" + flag + "】");
    	}
    }
    
    //获取服务器进度报表数据
    private int getData(){
    	// Starts at 2 and becomes 1 only when the reply is HTTP 200 and the ret-code check passes.
    	// syncStateReportData keeps only the last pass's value.
    	int i = 2;
    	String postData = "{\"SYNSTARTDATE\":\"%s\",\"SYNDATETIME\":\"%s\",\"SYNCOUNT\":\"%s\",\"SYNTATOL\":\"%s\"}";
    	postData = String.format(postData, SYNSTARTDATE,SYNDATETIME,SYNCOUNT,SYNTATOL);
    	
    	int TOKEN = app.getTOKEN();
	
    	// The AUTH signature combines CHECK, USER, the current token and pwd; the URL carries the
    	// same values except pwd.
    	String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
    	String url = Urls.SYNPROGRESSREPORTDATA(app.USER, "" + TOKEN, app.CHECK, AUTH);
    	
    	LogUtils.logD(TAG,"同步进度报表接口postData【" + postData + "】");
    	
    	ResultStatusData resultStatusData = NetThread.submitPostData(url, postData);
    	if(resultStatusData != null && resultStatusData.getResponseCode() == 200){
    		if(resultStatusData.isNeedLogin()){
    			ISCALL = false;
    		}else{
    			 boolean isCheck = CheckUtils.checkRetCode(app, instance,resultStatusData.getRetCode());
                 if(isCheck){
                	 String result = resultStatusData.getData();
                	 if(result == null || result.trim().equals("")){
                		 ISCALL = false;
                	 }else{
                		 checkResultData(result);
                	 }
                	 // A blank body still counts as success here, even though it ends the loop.
                	 i = 1;
                 }else{
                	 ISCALL = false;
                 }
    		}
    	}else{
    		ISCALL = false;
    	}
    	return i;
    }
    
    /**
     * Parses one page of the sync reply. An empty REPORTDATA stops the loop without touching the
     * cursor; otherwise the cursor and the continue flag are taken from the reply before the rows
     * are stored.
     */
    private void checkResultData(String result){
    	try {
    		JSONObject object = new JSONObject(result);
    		JSONArray REPORTDATA = object.getJSONArray("REPORTDATA");
    		if(REPORTDATA == null || REPORTDATA.length() == 0){
    			ISCALL = false;
    		}else{
    			//是否需要再次请求数据
        		String isCall = object.getString("ISCALL");
        		// Only the exact string "1" asks for another page; any other value ends the loop
        		// after this page.
        		if(isCall.equals("1")){
        			ISCALL = true;
        		}else{
        			ISCALL = false;
        		}
        		//SYNCOUNT
        		SYNCOUNT = object.getString("SYNCOUNT");
        		//SYNTATOL
        		SYNTATOL = object.getString("SYNTATOL");
        		//SYNSTARTDATE
        		SYNSTARTDATE = object.getString("SYNSTARTDATE");
        		//SYNDATETIME
        		SYNDATETIME = object.getString("SYNDATETIME");
        		
        		if(REPORTDATA.length() > 0){
        			// Each row is matched on cusNo, themeId, taskId, startDate and endDate. The
        			// first match is updated with the new area ids and counts, and when there is
        			// no match a new row is saved under app.cusNo.
        			for(int i=0; i<REPORTDATA.length(); i++){
        				String CUSNO = REPORTDATA.getJSONObject(i).getString("CUSNO");
        				String THEMEID = REPORTDATA.getJSONObject(i).getString("THEMEID");
        				String TASKID = REPORTDATA.getJSONObject(i).getString("TASKID");
        				String AREAIDS = REPORTDATA.getJSONObject(i).getString("AREAIDS");
        				String STARTDATE = REPORTDATA.getJSONObject(i).getString("STARTDATE");
        				String ENDDATE = REPORTDATA.getJSONObject(i).getString("ENDDATE");
        				String COUNT1 = REPORTDATA.getJSONObject(i).getString("COUNT1");
        				String COUNT2 = REPORTDATA.getJSONObject(i).getString("COUNT2");
        				String LASTUPDATETIME = REPORTDATA.getJSONObject(i).getString("LASTUPDATETIME");
        				
        				//存储同步的数据
        				List<StateReportSqlData> datas = DataSupport
                    			.where("cusNo=? and themeId=? and taskId=? and startDate=? and endDate=?", 
                    					CUSNO,THEMEID,TASKID,STARTDATE,ENDDATE)
                    			.find(StateReportSqlData.class);
        				//已经存在，进行数据更新
        				if(datas.size() > 0){
        					StateReportSqlData data = datas.get(0);
        					ContentValues values = new ContentValues();
        					values.put("areaIds", AREAIDS);
        					values.put("startDate",STARTDATE);
        					values.put("endDate", ENDDATE);
        					values.put("count1", COUNT1);
        					values.put("count2", COUNT2);
        					values.put("lastUpdateTime", "");
        					
    						DataSupport.update(StateReportSqlData.class,values,data.getId());
				    	}else{
				    		//不存在，进行数据存储
				    		StateReportSqlData data = new StateReportSqlData();
							data.setCusNo(app.cusNo);
							data.setThemeId(THEMEID);
							data.setTaskId(TASKID);
							data.setAreaIds(AREAIDS);
							data.setStartDate(STARTDATE);
							data.setEndDate(ENDDATE);
							// A count that is not an integer throws here. The catch below then
							// stops the loop, and rows saved earlier in this page stay stored.
							data.setCount1(Integer.parseInt(COUNT1));
							data.setCount2(Integer.parseInt(COUNT2));
							data.setLastUpdateTime(LASTUPDATETIME);
							data.save();
				    	}
        			}
        		}
    		}
    	} catch (Exception e) {
    		// A missing key or bad JSON anywhere ends the sync loop instead of letting it repeat
    		// the same request.
    		ISCALL = false;
			e.printStackTrace();
		}
    }

    //兼容某些android版本隐藏WebView缩放控件
    private void getControlls() {
        // Reflection path for releases before HONEYCOMB; any exception is printed and ignored,
        // leaving the default zoom controls.
        try {
            Class<?> webview = Class.forName("android.webkit.WebView");
            Method method = webview.getMethod("getZoomButtonsController");
            ZoomButtonsController controller = (ZoomButtonsController) method.invoke(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //加载网页
    public void loadurl(final WebView view, final String url) {
        // Only posts a what-0 message with the URL in its bundle; the actual loadUrl happens in
        // MessageHandler.
        new Thread() {
            public void run() {
                Message message = Message.obtain();
                message.what = 0;
                message.obj = url;
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                message.setData(bundle);
                messageHandler.sendMessage(message);
            };
        }.start();
    }
    
    /**
     * Returns 0 for landscape and 1 for portrait. A fixed requested orientation decides directly;
     * otherwise the display size decides, e.g. 720 wide by 1280 high gives 1, and a square display
     * gives 0.
     */
    private int getDirection(){
    	int orient = this.getRequestedOrientation();
        int type = -1;
        if (orient != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && orient != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            WindowManager wm = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            if (width < height) {
                type = 1;
            } else {
                type = 0;
            }
        } else {
            if (orient == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                type = 0;
            } else if (orient == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                type = 1;
            }
        }
        return type;
    }
    
    //检索页面
    private void clickSearch(){
    	// Sends the report record and the current conditions; the result comes back in
    	// onActivityResult under request code 1.
    	Intent intent=new Intent(instance, ReportSearchActivity.class);
		intent.putExtra("data",reportSqlData);
		intent.putExtra("condition", conditionmMap);
		startActivityForResult(intent,1);
    }
    
    //获取统计报表相关数据
    public returnObj getReportCount(){
    	returnObj rtnObj = new returnObj();
    	String msg = "{'C':%d,'result':%d,'REPORTTYPE':'%s'}";
    	try {
    		if(reportSqlData.getType().equals("1")){
        		//进度报表统计
        		rtnObj = getStateReportCount();
        		
        		if(rtnObj.rtnBool){
        			JSONObject pak = new JSONObject(rtnObj.rtnStr);
        			pak.put("C", 25000);
        			pak.put("result", rtnObj.rtnInt);
        			
        			msg = pak.toString();
        			
        			rtnObj.rtnStr = msg;
        		}
        	}else if(reportSqlData.getType().equals("0")){
        		//自动上报统计
        		rtnObj = getAutoReportCount();
        		
        		if(rtnObj.rtnBool){
        			JSONObject pak = new JSONObject(rtnObj.rtnStr);
        			pak.put("C", 25000);
        			pak.put("result", rtnObj.rtnInt);
        			
        			msg = pak.toString();
        			
        			rtnObj.rtnStr = msg;
        		}
        	}else{
        		rtnObj.rtnInt = 998;
        	}
		} catch (Exception e) {
			rtnObj.rtnInt = 998;
		}
    	if(!rtnObj.rtnBool){
    		msg = String.format(msg, 25000,rtnObj.rtnInt,reportSqlData.getType());
    	}
    	return rtnObj;
    }
    
    //统计进度报表数据
    private returnObj getStateReportCount(){
    	// Builds one entry per day with summed complete and incomplete counts from stored progress
    	// rows, optionally limited to an area.
    	returnObj rtnObj = new returnObj();
    	
    	//区划检索条件
    	String areaCondition = "";
    	//区划检索参数
    	String areaArg = "";
    	//返回结果列表
    	String rtnStr = "";
    	
    	Date endDate;
		Date startDate;
    	//有条件 --- 最后一页面检索返回
    	if(conditionmMap.size() == 0){
    		// With no conditions, the range runs from one month before now up to now, both
    		// carrying the current time of day.
    		Calendar c = Calendar.getInstance();
			endDate = c.getTime();
			c.add(Calendar.MONTH, -1);
			startDate = c.getTime();
    	}else{ 
    		//获取区划条件
    		areaCondition = conditionmMap.get("area");
    		if(areaCondition != null && !areaCondition.equals("")){
    			// The area is matched as a substring of areaIds through a bound parameter, e.g.
    			// area X becomes "%X%".
    			areaArg = "%" + areaCondition + "%";
    			areaCondition = " and areaIds like ?";
			}else{
				areaCondition = "";
			}
    		
    		//获取时间条件
    		String timeCondition = conditionmMap.get("time");
    		// The time condition is read as "start#end" in yyyy-MM-dd; a blank start falls back to
    		// the last-month range and ignores the end.
    		String startTime = timeCondition.split("#")[0];
    		String endTime = timeCondition.split("#")[1];
    		if(startTime.trim().equals("")){
    			Calendar c = Calendar.getInstance();
    			endDate = c.getTime();
    			c.add(Calendar.MONTH, -1);
    			startDate = c.getTime();
    		}else{
    			startDate = TimeUtils.String2Date("yyyy-MM-dd", startTime);
    			endDate = TimeUtils.String2Date("yyyy-MM-dd", endTime);
    		}
    	}
    	
    	Calendar begin = Calendar.getInstance();
	    begin.setTime(startDate);
	    
	    List<Date> dateList = new ArrayList<Date>();
	    
	    // Adds each day from the start while it is still before the end, then appends the end
	    // itself. A start exactly three days before the end gives start, +1, +2 and then the end,
	    // four dates in all.
	    while(endDate.after(begin.getTime())){  
	    	dateList.add(begin.getTime());  
	        begin.add(Calendar.DAY_OF_MONTH, 1);  
	    }
	    
	    dateList.add(endDate);
	    
	    int isComplete;
	    int unComplete;
	    
	    for(Date date:dateList){
	    	isComplete = 0;
	    	unComplete = 0;
	    	String thisDate = TimeUtils.date2String(date, "yyyy-MM-dd");
	    	
	    	//循环每一天的
	    	String where = "cusNo=? and themeId=? and endDate like '%" + thisDate + "%'" + areaCondition;
	    	// Rows match when their endDate text contains the day string. The area placeholder is
	    	// present only when areaCondition is non-empty, so the argument list must change with
	    	// it.
	    	List<StateReportSqlData> datas = areaCondition.equals("")
	    			? DataSupport.where(where,app.cusNo,reportSqlData.getThemeId()).find(StateReportSqlData.class)
	    			: DataSupport.where(where,app.cusNo,reportSqlData.getThemeId(),areaArg).find(StateReportSqlData.class);
	    	
	    	if(datas.size() > 0){
        		for(StateReportSqlData stateReportSqlData:datas){
        			// Complete is the sum of count2 and incomplete the sum of count1 minus count2;
        			// a row with 10 and 7 adds 7 and 3.
        			isComplete += stateReportSqlData.getCount2();
				    unComplete += stateReportSqlData.getCount1() - stateReportSqlData.getCount2();
        		}
        	}
		    
		    // The first entry has no leading comma, so the list joins into a valid JSON array
		    // body; a day with no rows still yields zeros.
		    if(rtnStr.equals("")){
		    	rtnStr += String.format("{\"ISCOMPLETE\":\"%s\",\"NOCOMPLETE\":\"%s\",\"DATE\":\"%s\"}", isComplete,unComplete,thisDate);
		    }else{
		    	rtnStr += String.format(",{\"ISCOMPLETE\":\"%s\",\"NOCOMPLETE\":\"%s\",\"DATE\":\"%s\"}", isComplete,unComplete,thisDate);
		    }
	    }
	    // REPORTTYPE "1" tells the page which layout to use. This method always reports success
	    // with code 9000.
	    rtnStr = String.format("{\"REPORTTYPE\":\"1\", \"ITEMLIST\":[%s]}",rtnStr);
    	rtnObj.rtnStr = rtnStr;
    	rtnObj.rtnInt = 9000;
    	rtnObj.rtnBool = true;
    	return rtnObj;
    }
    
    //统计自动上报数据
    private returnObj getAutoReportCount(){
    	// Counts auto-report data by one of three dimensions: statistics item, area or time. Each
    	// dimension yields one or more graphs of name/value pairs, which are then serialized to
    	// JSON.
    	returnObj rtnObj = new returnObj();
    	
    	String showType = reportSqlData.getShowType();
    	String graghType = reportSqlData.getDataType();
    	String rtnStr = "";
    	// With no conditions, the default dimension is "统计项" with no filter, giving a single graph
    	// of totals per item.
    	String dimen = "统计项";
    	
    	//统计项表示： 1
    	//区划或者时间类型表示： 0
    	String isDimenForItem = "1";
    	
    	//时间表示：1
    	//其他表示： 0
    	String isDimenForTime = "0";
    	//时间样式
    	String style = "";
    	
    	String themeId = reportSqlData.getThemeId();
    	HashMap<String,Map<String,String>> graghMap = new HashMap<String,Map<String,String>>();
    	String condition = "";
    	
    	Map<String, String> items = getItemList();
    	
    	//获取检索条件
    	String area = "";
    	String time = "";
    	// With conditions, "时间" filters by area only because time becomes the buckets, "统计项"
    	// filters by both area and time, and "区划" filters by time only because area becomes the
    	// breakdown.
    	if(conditionmMap.size() > 0){
    		area = conditionmMap.get("area");
    		dimen = conditionmMap.get("dimen");
    		time = conditionmMap.get("time");
    		
    		if(dimen.equals("时间")){
    			isDimenForItem = "0";
    			isDimenForTime = "1";
    			style = conditionmMap.get("style");
    			//区划条件，拼装查询条件
    			if(area != null && !area.equals("")){
    				// condition is still empty here, so getAreaCondition returns a fragment that
    				// starts with " where ".
    				condition += getAreaCondition(area,condition);
    			}
    		}else if(dimen.equals("统计项")){
    			//区划条件，拼装查询条件
    			if(area != null && !area.equals("")){
    				condition += getAreaCondition(area, condition);
    			}
    			//时间条件，拼装查询条件
    			if(time != null && !time.equals("")){
    				condition += getTimeCondition(time, condition);
    			}
    		}else if(dimen.equals("区划")){
    			// For "区划", isDimenForTime stays "0" and only isDimenForItem changes.
    			isDimenForItem = "0";
    			//时间条件，拼装查询条件
    			if(time != null && !time.equals("")){
    				condition += getTimeCondition(time, condition);
    			}
    		}
    	}
    	
        // Produces one graph keyed "item", with one entry per item keyed "itemId#itemName" and
        // valued by the count as a double string.
        if(dimen.equals("统计项")){
        	Map<String,String>itemMap = new HashMap<String, String>();
        	if(items.size() > 0){
        		for(String itemId:items.keySet()){
        			double itemData = autoReportDB.getItemCount(themeId, itemId, condition);
        			itemMap.put(itemId+"#"+items.get(itemId), itemData+"");
        		}
        	}
        	graghMap.put("item", itemMap);
        }else if(dimen.equals("区划")){
        	if(items.size() > 0){
        		for(String itemId:items.keySet()){
        			String graghName = itemId+"#"+items.get(itemId);
            		
            		//格式化列表内容
        			LinkedHashMap<String, String>itemMap = new LinkedHashMap<String,String>();
            		//条件格式化处理
        			LinkedHashMap<String,Map<String,String>> map = new LinkedHashMap<String,Map<String,String>>();
        			// Recomputed for each item from the same inputs, so every item's graph lists
        			// the same areas.
        			map = getAreaItems(area);
        			
        			if(map.size() > 0){
        				for(String itemName:map.keySet()){
        					Map<String,String> levelConditions = map.get(itemName);
        					String levelCondition = "";
        					if(levelConditions.size() > 0){
        						for(String levelItem:levelConditions.keySet()){
        							if(levelCondition.equals("")){
        								// Joins the level columns with escaped values, e.g. level1
        								// A and level2 C give " level1='A' and level2='C'" in
        								// whatever order the HashMap yields.
        								levelCondition +=  " "+levelItem + "=" + DatabaseUtils.sqlEscapeString(levelConditions.get(levelItem));
        							}else{
        								levelCondition +=  " and "+levelItem + "=" + DatabaseUtils.sqlEscapeString(levelConditions.get(levelItem));
        							}
        						}
        					}
        					
        					// A new " where " is added only when there is no time filter;
        					// otherwise the level terms are appended to it with " and ". An empty
        					// level map passes an empty condition, which counts the whole theme.
        					if(!levelCondition.equals("")){
        						if(condition.equals("")){
        							levelCondition = " where " + levelCondition;
        						}else{
        							levelCondition = condition + " and " + levelCondition;
        						}
        					}
        					
        					// With the deepest area already selected, getAreaItems returns one
        					// entry, so this graph has a single value for that area.
        					double itemData = autoReportDB.getItemCount(themeId, itemId,levelCondition);
        					
        					itemMap.put(itemName, itemData + "");
        				}
        			}
        			
        			graghMap.put(graghName, itemMap);
        		}
        	}
        }else if(dimen.equals("时间")){
    		// Produces one graph per item, with one entry per time bucket from getTimeItems.
    		if(items.size() > 0){
    			for(String itemId:items.keySet()){
            		String graghName = itemId+"#"+items.get(itemId);
            		
            		//格式化列表内容
            		LinkedHashMap<String, String> itemMap = new LinkedHashMap<String,String>();
                	
            		//条件格式化处理
            		ArrayList<String> list = getTimeItems(style,time);
            		if(list.size() > 0){
            			for(String itemName:list){
            				String timeCondition = "";
    						// A bucket string such as a year, a year-month or a full day matches
    						// any SubmitDate that contains it, so one pattern works for every
    						// style.
    						timeCondition +=  " SubmitDate like '%" + itemName + "%'";
    						
    						if(!timeCondition.equals("")){
    	    					if(condition.equals("")){
    	    						timeCondition = " where " + timeCondition;
    	    					}else{
    	    						timeCondition = condition+ " and " + timeCondition;
    	    					}
    	    				}
    						double itemData = autoReportDB.getItemCount(themeId, itemId,timeCondition); 
    						itemMap.put(itemName, itemData+"");
            			}
            		}
            		graghMap.put(graghName, itemMap);
                }
    		}
        }
        
    	//开始拼装功能列表数据
    	if(graghMap.size() > 0){
    		// graghMap is a HashMap, so the order of graphs is not fixed, while the entries inside
    		// an area or time graph keep their insertion order.
    		String graghList = "";
    		
    		for(String graghName:graghMap.keySet()){
    			Map<String, String> itemMap = graghMap.get(graghName);
    			String itemList = "";
    				
				if(itemMap.size() > 0){
					for(String itemName:itemMap.keySet()){
						if(itemList.equals("")){
							// The first entry has no leading comma, as in the progress list; an
							// empty graph becomes "ITEMLIST":[].
							itemList += String.format("{\"ITEMNAME\":\"%s\",\"ITEMDATA\":\"%s\"}",itemName,itemMap.get(itemName));
						}else{
							itemList += String.format(",{\"ITEMNAME\":\"%s\",\"ITEMDATA\":\"%s\"}",itemName,itemMap.get(itemName));
						}
					}
				}
				
				// 拼装数据
				if(graghList.equals("")){
					graghList += String.format("{\"GRAGHNAME\":\"%s\",\"ITEMLIST\":[%s]}",graghName,itemList);
				}else{
					graghList += String.format(",{\"GRAGHNAME\":\"%s\",\"ITEMLIST\":[%s]}",graghName,itemList);
				}
    		}
    		rtnStr = graghList;
    	}
    	
    	//整合非统计项数据
    	rtnStr = String.format("{\"REPORTTYPE\":\"0\",\"ISDIMENFORITEM\":\"%s\",\"ISDIMENFORTIME\":\"%s\",\"SHOWTYPE\":\"%s\",\"GRAGHTYPE\":\"%s\",\"GRAGHLIST\":[%s]}",
    			isDimenForItem,isDimenForTime,showType,graghType,rtnStr);
    	
    	// The envelope also carries the flags, SHOWTYPE and GRAGHTYPE; an empty graghMap still
    	// gives a valid empty GRAGHLIST, and the method reports success with 9000.
    	rtnObj.rtnStr = rtnStr;
    	rtnObj.rtnInt = 9000;
    	rtnObj.rtnBool = true;
    	return rtnObj;
    }
    
    //获取区划条件
    private String getAreaCondition(String area,String condition){
    	String Areacondition = "";
    	// The area is a dotted path and each part maps to levelN in order. Area "A.B" with an
    	// empty condition gives " where  level1='A' and level2='B'".
    	String[] srr = area.split("\\.");
    	if(srr.length > 0){
    		for(int i=1;i<=srr.length;i++){
    			String levelId = "level"+i;
    			if(condition.equals("")){
    				if(Areacondition.equals("")){
    					Areacondition += " " + levelId+"="+DatabaseUtils.sqlEscapeString(srr[i-1]);
    				}else{
    					Areacondition += " and "+levelId+"="+DatabaseUtils.sqlEscapeString(srr[i-1]);
    				}
    			}else{
    				Areacondition += " and "+levelId+"="+DatabaseUtils.sqlEscapeString(srr[i-1]);
    			}
			}
    	}
    	// The leading " where " or " and " depends on whether a condition already exists, so the
    	// caller can append the result as it is.
    	if(!Areacondition.equals("")){
			if(condition.equals("")){
				Areacondition = " where " + Areacondition;
			}else{
				Areacondition = " and " + Areacondition;
			}
		}
    	return Areacondition;
    }
    
  //获取时间条件
    private String getTimeCondition(String time,String condition){
    	String timeCondition = "";
		// A bare "#" means no time range and gives an empty fragment.
		if(!time.trim().equals("#")){
			String[] drr = time.split("#");
			if(drr[0] != null && !drr[0].trim().equals("")){
				// The start and end are compared as escaped strings. "S#E" with an existing
				// condition gives " and  SubmitDate>='S'  and SubmitDate<='E' ".
				timeCondition +=  " SubmitDate>=" + DatabaseUtils.sqlEscapeString(drr[0]) + " ";
			}
			
			if(drr[1] != null && !drr[1].trim().equals("")){
				if(timeCondition.equals("")){
					timeCondition +=  " SubmitDate<=" + DatabaseUtils.sqlEscapeString(drr[1]) + " ";
				}else{
					timeCondition +=  " and " + "SubmitDate<=" + DatabaseUtils.sqlEscapeString(drr[1]) + " ";
				}
			}
			
			// Only one bound may be present, e.g. "S#x" with a blank start keeps just the upper
			// bound.
			if(!timeCondition.equals("")){
				if(condition.equals("")){
					timeCondition = " where " + timeCondition;
				}else{
					timeCondition = " and " + timeCondition;
				}
			}
		}
		return timeCondition;
    }
    
    //区划层级
    private LinkedHashMap<String,Map<String,String>> getAreaItems(String area){
    	// Reads the first element's AREALIST, whose levels carry LEVELID and AREA entries with
    	// AREANAME and PARENTAREANAME. It maps each display name to the level columns and values
    	// that select it.
    	LinkedHashMap<String,Map<String,String>> map = new LinkedHashMap<String,Map<String,String>>();
    	
    	if(areaList != null && areaList.length() != 0){
    		try {
    			JSONArray AREALIST = areaList.getJSONObject(0).getJSONArray("AREALIST");
    			if(AREALIST.length() != 0){
    				//选中层级，需要加载子层级
        			if(area != null && !area.equals("")){
        				// A selected area is a dotted path; the number of parts tells how deep the
        				// selection is.
        				String[]levelData = area.split("\\.");
        				
        				//选中最大层级
        				if(levelData.length == areaCount){
        					// At the deepest level there are no children, so the map holds just
        					// the selected area keyed by its last part.
        					Map<String,String>levelConditionMap = new HashMap<String,String>();
        					for(int i=1;i<=levelData.length;i++){
        						String levelId = "level"+i;
        						levelConditionMap.put(levelId, levelData[i-1]);
        					}
        					map.put(levelData[levelData.length-1],levelConditionMap);
        					return map;
        				}
        				
        				//未选中最大层级
        				int level = levelData.length+1;
        				// Finds the level one below the selection. With area "A.B" and areaCount 3
        				// it searches LEVELID "3" and keeps entries whose PARENTAREANAME is "A.B."
        				// plus the entry's own name.
        				for(int j=0;j<AREALIST.length();j++){
        					String LEVELID = AREALIST.getJSONObject(j).getString("LEVELID");
        					if(LEVELID.equals(level+"")){
        						JSONArray AREA = AREALIST.getJSONObject(j).getJSONArray("AREA");
        						if(AREA.length() > 0){
        							for(int k=0; k<AREA.length(); k++){
        								String AREANAME = AREA.getJSONObject(k).getString("AREANAME");
        								String PARENTAREANAME = AREA.getJSONObject(k).getString("PARENTAREANAME");
        								// Each matching child gets conditions level1=A, level2=B
        								// and level3 set to its own name, keyed by that name.
        								if(PARENTAREANAME.equals(area+"."+AREANAME)){
        									Map<String,String>levelConditionMap = new HashMap<String,String>();
        									for(int i=1;i<=levelData.length;i++){
        										String levelId = "level"+i;
        										levelConditionMap.put(levelId, levelData[i-1]);
        		        					}
        									levelConditionMap.put("level"+level, AREANAME);
        									map.put(AREANAME,levelConditionMap);
        								}
        							}
        						}
        						// Only the first level block with the matching LEVELID is read.
        						break;
        					}
        				}
        			}else{
        				// With no area selected, every level-1 entry becomes a breakdown item
        				// filtered on level1 alone.
        				for(int j=0;j<AREALIST.length();j++){
        					String LEVELID = AREALIST.getJSONObject(j).getString("LEVELID");
        					if(LEVELID.equals("1")){
        						JSONArray AREA = AREALIST.getJSONObject(j).getJSONArray("AREA");
        						if(AREA.length() > 0){
        							for(int k=0; k<AREA.length(); k++){
        								String AREANAME = AREA.getJSONObject(k).getString("AREANAME");
        								Map<String,String>levelConditionMap = new HashMap<String,String>();
        								levelConditionMap.put("level1", AREANAME);
        								map.put(AREANAME,levelConditionMap);
        							}
        						}
        						break;
        					}
        				}
        			}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return map;
    }
    
  //获取时间列表数据
    private ArrayList<String> getTimeItems(String style,String time){
    	// Turns "start#end" into bucket labels for the style "天", "月" or "年". Any other style, or
    	// a parse error, returns whatever was added so far, often nothing.
    	ArrayList<String> list = new ArrayList<String>();
    	
    	String starttime = time.split("#")[0];
		String endtime = time.split("#")[1];
		
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy");
		
		try {
			Date startDate = TimeUtils.String2Date("yyyy-MM-dd", starttime);
			Date endDate = TimeUtils.String2Date("yyyy-MM-dd", endtime);
			
			Calendar c = Calendar.getInstance();
			
			// Daily buckets: each day before the end, then the end itself. Equal start and end
			// give one label.
			if(style.equals("天")){
				c.setTime(startDate);
				while(endDate.after(c.getTime())){
					list.add(TimeUtils.date2String(c.getTime(), "yyyy-MM-dd"));
					c.add(Calendar.DATE, 1);
				}
				list.add(TimeUtils.date2String(endDate, "yyyy-MM-dd"));
			}else if(style.equals("月")){
				// Both ends are truncated to the first of their month, so the loop counts whole
				// months; a range inside one month gives a single label.
				startDate = TimeUtils.String2Date("yyyy-MM", sdf1.format(startDate));
				endDate = TimeUtils.String2Date("yyyy-MM", sdf1.format(endDate));
				c.setTime(startDate);
				while(endDate.after(c.getTime())){
					list.add(TimeUtils.date2String(c.getTime(), "yyyy-MM"));
					c.add(Calendar.MONTH, 1);
				}
				list.add(TimeUtils.date2String(endDate, "yyyy-MM"));
			}else if(style.equals("年")){
				// Both ends are truncated to their year, so a range inside one year gives a single
				// label.
				startDate = TimeUtils.String2Date("yyyy", sdf2.format(startDate));
				endDate = TimeUtils.String2Date("yyyy", sdf2.format(endDate));
				c.setTime(startDate);
				while(endDate.after(c.getTime())){
					list.add(TimeUtils.date2String(c.getTime(), "yyyy"));
					c.add(Calendar.YEAR, 1);
				}
				list.add(TimeUtils.date2String(endDate, "yyyy"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    //获取列表数据
    private Map<String, String> getItemList(){
    	// Item ids map to names. Order is not fixed, and a repeated ITEMID keeps the last name; a
    	// missing or malformed list gives an empty map.
    	Map<String, String> list = new HashMap<String, String>();
    	
    	try {
    		if(reportSqlData.getItems() != null && !reportSqlData.getItems().equals("")){
    			JSONArray ITEMS = new JSONArray(reportSqlData.getItems());
    			if(ITEMS.length() != 0){
    				for(int i=0; i<ITEMS.length(); i++){
    					String ITEMID = ITEMS.getJSONObject(i).getString("ITEMID");
    					String ITEMNAME = ITEMS.getJSONObject(i).getString("ITEMNAME");
    					list.put(ITEMID, ITEMNAME);
    				}
    			}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    //获取统计项所有记录
    public returnObj getItemData(JSONObject pak) throws JSONException{
    	// The reply is always success with codes 25001 and 9000 and is built before the detail
    	// screen opens.
    	returnObj rtnObj = new returnObj();
    	String msg = "{'C':%d,'result':%d}";
    	rtnObj.rtnInt = 9000;
    	rtnObj.rtnBool = true;
    	msg = String.format(msg, 25001, rtnObj.rtnInt);
    	rtnObj.rtnStr = msg;
    	
    	// The detail screen receives source 1 and the JSON filter built from the clicked item and
    	// the current conditions.
    	String postData = getItemDetailCondition(pak);
    	Intent intent = new Intent(instance,ReportDtSearchActivity.class);
    	intent.putExtra("source", 1);
    	intent.putExtra("postData", postData);
    	startActivity(intent);
    	return rtnObj;
    }
    
    //获取统计项详情显示的检索条件
    private String getItemDetailCondition(JSONObject pak) throws JSONException{
    	String postData = "{\"StartTime\":\"%s\",\"EndTime\":\"%s\",\"Area\":\"%s\",\"ThemeId\":\"%s\",\"ItemId\":\"%s\"}";
    	
    	// dimenType "0" is the item view, "1" the area view and "2" the time view, matching the
    	// dimensions of getAutoReportCount. Any other value sends blank time and area.
    	String dimenType = pak.getString("dimenType");
    	String itemId = pak.getString("itemId");
    	String itemName = pak.getString("itemName");
    	
    	String themeId = reportSqlData.getThemeId();
    	String area = "";
    	String time = "";
    	String startTime = "";
    	String endTime = "";
    	String areaCondition = "";
    	
    	if(conditionmMap.size() > 0){
    		area = conditionmMap.get("area");
    		time = conditionmMap.get("time");
    	}
    	
    	// For item and area views the time range is the search range unchanged, with blank parts
    	// sent as empty strings.
    	if(dimenType.equals("0") || dimenType.equals("1")){
    		if(time != null && !time.equals("")){
    			startTime = time.split("#")[0];
				if(startTime.trim().equals("")){
					startTime = "";
				}
				endTime = time.split("#")[1];
				if(endTime.trim().equals("")){
					endTime = "";
				}
			}
    		
    		//区划
    		if(dimenType.equals("1")){
    			areaCondition = itemName;
    			if(area != null && !area.equals("")){
    				String[] srr = area.split("\\.");
    				// If the selected area already has areaCount parts, the clicked name is that
    				// area itself; otherwise the clicked child is appended to the path.
    				if(srr.length >= areaCount){
    					areaCondition = area;
    				}else{
    					areaCondition = area + "."+itemName;
    				}
    			}
    		}else{
    			if(area != null && !area.equals("")){
    				areaCondition = area;
    			}
    		}
    	}else if(dimenType.equals("2")){
    		//时间
    		if(area != null && !area.equals("")){
				areaCondition = area;
			}
    		
    		// Bucket labels are split on "-": one part is a year, two a year-month, three a day,
    		// and each becomes a full-day-bounded range.
    		String[] trr = itemName.split("-");
    		if(trr.length == 1){
    			startTime =  itemName + "-01-01 00:00:00";
    			endTime =  itemName + "-12-31 23:59:59";
    		}else if(trr.length == 2){
    			startTime =  itemName + "-01" + " 00:00:00";
    			
    			Calendar c= Calendar.getInstance();
    			c.set(Calendar.YEAR, Integer.parseInt(trr[0]));
        		// A month part with a leading zero, e.g. "02", reads its second digit, giving 2
        		// and Calendar month index 1.
        		if(Integer.parseInt(trr[1].charAt(0)+"") == 0){
        			c.set(Calendar.MONTH, Integer.parseInt(trr[1].charAt(1)+"")-1);
        		}else{
        			c.set(Calendar.MONTH, Integer.parseInt(trr[1])-1);
        		}
    			// The last day of the chosen month comes from the Calendar and is zero-padded
    			// below 10 to keep the same text form.
    			int day=c.getActualMaximum(Calendar.DAY_OF_MONTH);
    			if(day < 10){
    				endTime =  itemName + "-0" + day + " 23:59:59";
    			}else{
    				endTime = itemName + "-" + day + " 23:59:59";
    			}
    		}else if(trr.length == 3){
    			startTime =  itemName + " 00:00:00";
    			endTime =  itemName + " 23:59:59";
    		}
		}
    	return String.format(postData,
    			startTime,endTime,areaCondition,themeId,itemId);
    }
    
    //js回调handle
    private final class JavascriptCall {

        /**
         * Called by the page through "Survey". The work runs on a new thread; the result is posted
         * as a what-2 message so the callback script loads on the handler's looper. When rtnBool
         * is false nothing is posted.
         */
        @JavascriptInterface
        public void WebCallJava(final String jsonStr) {
            new Thread() {
                public void run() {
                	String msg = "";
                	try {
                		JSONObject pak = new JSONObject(jsonStr);
                		
                		pak.put("direction", getDirection());
                		
                		MyMessageHandle handle = new MyMessageHandle();
                		
                		returnObj rtn = handle.Handle(pak, instance);
                		msg = "javascript:global.WebCall_CB(" + rtn.rtnStr + ")";

                		if(!rtn.rtnBool){
                			return;
                		}
					} catch (Exception e) {
						msg = "javascript:global.WebCall_CB({'C':998,'desc':'系统处理异常，请重试！'})";
					}
					
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = msg;
                    messageHandler.sendMessage(message);
                };
            }.start();
        }
    }
    
    /**
     * Runs every WebView load for the activity, on the looper given to it in initValue.
     */
    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // What 0 loads the URL stored in the bundle by loadurl, and what 2 loads the
            // "javascript:" callback held in obj; any other value is ignored.
            switch (msg.what) {
            case 0:
                Bundle bundle = msg.getData();
                graghWebView.loadUrl(bundle.getString("url"));
                break;
            case 2:
            	LogUtils.logD(TAG, "获取报表统计项：" + msg.obj);
                graghWebView.loadUrl((String) msg.obj);
                break;
            }
        }
    }
}
