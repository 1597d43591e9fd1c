/*
 * Shows report detail rows in a list and, when the "source" extra is 0 or missing, lets the user
 * filter them with an organization spinner, a name field, a date range and a chain of area
 * spinners. initUI binds the views and the list adapter. initValue then either builds the search
 * controls or at once posts the intent's "postData" to the item-detail service. Both fetches run
 * on a plain worker thread that puts the app's token and an AUTH value in the URL, parses the DATA
 * array and hands the rows to the main-thread handler, which replaces the list contents. The
 * showView flag records whether the list or the search form is visible, and the back and confirm
 * buttons switch between them.
 */
package nortavio.ExeApp.survey1;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import nortavio.ExeApp.adapter.MyArrayAdapter;
import nortavio.ExeApp.adapter.ReportDtSearchAdapter;
import nortavio.ExeApp.data.ReportDtSearchData;
import nortavio.ExeApp.data.ReportSqlData;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.DisplayUtil;
import nortavio.ExeApp.utils.DrawView;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.NetThread;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.TimeUtils;
import nortavio.ExeApp.utils.Urls;
import nortavio.ExeApp.view.DatePop;
import nortavio.ExeApp.view.DatePop.OnDateClickListener;

public class ReportDtSearchActivity extends BaseActivity {
	private final static String TAG = "ReportDtSearchActivity";
	/**
	 * Set in onCreate, so it holds the most recently created instance; the static clickDate and
	 * the worker threads use it as the context.
	 */
	public static ReportDtSearchActivity instance = null;
	
	/**
	 * Static so the static clickDate can pass it to DatePop.showPop; initUI sets it.
	 */
	static TextView titleTextView;
	
	AppApplication app;
	TextView backTextView, menuTextView;
	Gson gson = new Gson();
	
	List<ReportDtSearchData> reportDtSearchDatas = new ArrayList<ReportDtSearchData>();
	ListView detailListView;
	LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * layoutParams1 sizes the header's search text; layoutParams2 is shared by headLayout and the
	 * search bar inside it.
	 */
	LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	
	LinearLayout headLayout, detailLayout, searchLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view and instance are set first because initUI looks up views with
		// findViewById and passes instance to the adapter.
		setContentView(R.layout.activity_reportdtsearch);
		instance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.report_detail_list);
		backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);
		menuTextView = (TextView) findViewById(R.id.menuTextView);
		menuTextView.setOnClickListener(onClickListener);
		
		detailLayout = (LinearLayout) findViewById(R.id.detailLayout);
		searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
		
		detailListView = (ListView) findViewById(R.id.detailListView);
		dtSearchAdapter = new ReportDtSearchAdapter(instance, reportDtSearchDatas);
		detailListView.setAdapter(dtSearchAdapter);
		detailListView.setOnItemClickListener(onItemClickListener);
		
		orgNameSpinner = (Spinner) findViewById(R.id.orgNameSpinner);
		areaLayout = (LinearLayout) findViewById(R.id.areaLayout);
		nameEditText = (EditText) findViewById(R.id.nameEditText);
		starttimeTextView = (TextView) findViewById(R.id.starttimeTextView);
		starttimeTextView.setOnClickListener(onClickListener);
		endtimeTextView = (TextView) findViewById(R.id.endtimeTextView);
		endtimeTextView.setOnClickListener(onClickListener);
	}

	ProgressDialog pd;
	@Override
	public void initValue() {
		app = (AppApplication) getApplication();
		// 0, or a missing extra, selects search mode; any other value shows the rows for the
		// "postData" extra, with an empty header.
		source = getIntent().getIntExtra("source", 0);
		initHeader();
		
		if (source==0) {
			try {
				initSearchItemsData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			getItemDetail();
		}
	}
	
	private void getItemDetail() {
		final String postData = getIntent().getStringExtra("postData");
		// Without a connection the dialog is only closed and the list stays empty.
		pd = ProgressDialog.show(instance, "", getString(R.string.loading));
		if (NetUtils.isConnect(instance)) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					getItemDetailList(postData);
					if (pd!=null) pd.dismiss();
				}
			}).start();
		} else {
			if (pd!=null) pd.dismiss();
		}
	}

	private void getItemDetailList(String postData) {
		int TOKEN = app.getTOKEN();
		// A fresh token and an AUTH value built from CHECK, USER, the token and pwd go into the
		// URL; the body is the postData string unchanged.
		String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
		String url = Urls.GETITEMDETAIL(app.USER, "" + TOKEN, app.CHECK, AUTH);
		ResultStatusData resultStatusData = NetThread.submitPostData(url, postData);
		// Rows are only shown when the response is non-null, is HTTP 200, does not ask for login
		// and its return code passes CheckUtils; otherwise nothing is sent and the list keeps its
		// rows.
		if (resultStatusData!=null) {
			if (resultStatusData.getResponseCode()==HttpsURLConnection.HTTP_OK && !resultStatusData.isNeedLogin()) {
				boolean isCheck = CheckUtils.checkRetCode(app, instance, resultStatusData.getRetCode());
				if (isCheck) {
					try {
						// Runs on a worker thread. The rows are parsed into a new list, so a parse
						// failure leaves the shown list as it was, and no refresh message is sent.
						List<ReportDtSearchData> datas = new ArrayList<ReportDtSearchData>();
						JSONObject resultData = new JSONObject(resultStatusData.getData());
						JSONArray data = resultData.getJSONArray("DATA");
						if (data.length()>0) {
							for (int i = 0; i < data.length(); i++) {
								// Each element is read back as a JSON string and mapped by Gson
								// onto ReportDtSearchData; an empty DATA array still sends message
								// 1 and so clears the list.
								ReportDtSearchData tmpData = gson.fromJson(data.getString(i), ReportDtSearchData.class);
								datas.add(tmpData);
							}
						}
						// Message 1 makes the handler put the rows in the list and call
						// notifyDataSetChanged on the main thread.
						handler.obtainMessage(1, datas).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						LogUtils.logD(TAG, "JSON解析失败！");
					}
				}
			}
		}
	}

	/**
	 * The header is always added as the list's first row, even when it is empty in detail mode, so
	 * item positions are shifted by one; onItemClickListener relies on that.
	 */
	private void initHeader() {
		headLayout = new LinearLayout(instance);
		if (source==0) {
			headLayout.setOrientation(LinearLayout.VERTICAL);
			headLayout.setBackgroundColor(getResources().getColor(R.color.light_gray));
			headLayout.setLayoutParams(layoutParams2);
			headLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// After a 200 ms delay the search form replaces the list; showView 1 makes
					// back return to the list instead of finishing.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							searchLayout.setVisibility(View.VISIBLE);
							detailLayout.setVisibility(View.GONE);
							menuTextView.setVisibility(View.VISIBLE);
							menuTextView.setText(getString(R.string.text_sure));
							titleTextView.setText(getString(R.string.report_detail_search));
							showView = 1;
						}
					}, 200);
				}
			});
			
			// This local searchLayout is only the tappable bar inside the header; it hides the
			// field of the same name, which the click runnable above uses.
			LinearLayout searchLayout = new LinearLayout(instance);
			searchLayout.setOrientation(LinearLayout.HORIZONTAL);
			searchLayout.setGravity(Gravity.CENTER);
			int paddingpx = DisplayUtil.dip2px(instance, 5);
			int marginpx = DisplayUtil.dip2px(instance, 10);
			int imagepx = DisplayUtil.dip2px(instance, 12);
			searchLayout.setPadding(paddingpx, paddingpx, paddingpx, paddingpx);
			searchLayout.setBackground(getResources().getDrawable(R.drawable.xml_bg_white_broad_gray));
			// layoutParams2 is the same object given to headLayout above, so these margins are set
			// for both views.
			layoutParams2.setMargins(marginpx, marginpx, marginpx, marginpx);
			searchLayout.setLayoutParams(layoutParams2);
			
			ImageView searchImg = new ImageView(instance);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imagepx, imagepx);
			params.setMargins(0, 0, paddingpx, 0);
			searchImg.setLayoutParams(params);
			searchImg.setImageDrawable(getResources().getDrawable(R.drawable.search));
			searchImg.setScaleType(ScaleType.FIT_CENTER);
			searchLayout.addView(searchImg);
			
			TextView searchText = new TextView(instance);
			searchText.setText(getString(R.string.search));
			searchText.setTextSize(12);
			searchText.setLayoutParams(layoutParams1);
			searchLayout.addView(searchText);
			
			headLayout.addView(searchLayout);
		}
		detailListView.addHeaderView(headLayout);
	}

	/**
	 * Fills the organization spinner from the account's org list and creates one area spinner per
	 * AREALIST entry from the area JSON stored for this user. Only the entry whose LEVELID is "1"
	 * gets its options here; the others hold just the placeholder until spinnerSelect fills them.
	 */
	private void initSearchItemsData() throws Exception {
		app.getAccount();
		String orgList = app.accountData.getOrgList();
		orgOptions.clear();
		orgMap.clear();
		// Index 0 is always the placeholder, which clickSure treats as no organization.
		orgOptions.add(getString(R.string.please_select));
		
		if (orgList!=null && !orgList.trim().equals("")) {
			JSONArray ORGLIST = new JSONArray(orgList);
			if (ORGLIST.length()>0) {
				for (int i = 0; i < ORGLIST.length(); i++) {
					String ORGID = ORGLIST.getJSONObject(i).getString("ORGID");
					String ORGNAME = ORGLIST.getJSONObject(i).getString("ORGNAME");
					// orgMap maps the shown name back to its ORGID; with a duplicate name the
					// later ORGID wins while the name appears twice in the spinner.
					orgMap.put(ORGNAME, ORGID);
					orgOptions.add(ORGNAME);
				}
			}
		}
		orgNameAdapter = new MyArrayAdapter(instance, orgOptions, 16);
		orgNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		orgNameSpinner.setAdapter(orgNameAdapter);
		
		// Only the first stored row for the user is used, and only the first object of its
		// AreaList array.
		List<ReportSqlData> reportSqlDatas = DataSupport.where("USER=?", app.USER).find(ReportSqlData.class);
		if (reportSqlDatas.size()!=0) {
			if (reportSqlDatas.get(0).getAreaList()!=null && !reportSqlDatas.get(0).getAreaList().trim().equals("")) {
				areaList = new JSONArray(reportSqlDatas.get(0).getAreaList());
				JSONArray AREALIST = areaList.getJSONObject(0).getJSONArray("AREALIST");
				if (AREALIST.length()!=0) {
					for (int i = 0; i < AREALIST.length(); i++) {
						// The loop index as a string is passed to drawSpinner as the id and is the
						// areaLevelMap key; spinnerSelect, getAreaLevelData and clickSure look
						// levels up by it.
						String id = i+"";
						List<String> options = new ArrayList<String>();
						options.add(getString(R.string.please_select));
						if (AREALIST.getJSONObject(i).getString("LEVELID").equals("1")) {
							JSONArray AREA = AREALIST.getJSONObject(i).getJSONArray("AREA");
							if (AREA.length()>0) {
								for (int j = 0; j < AREA.length(); j++) {
									String AREANAME = AREA.getJSONObject(j).getString("AREANAME");
									options.add(AREANAME);
								}
							}
						}
						View view = DrawView.drawSpinner(instance, areaLayout, true, options, id, onItemSelectedListener, 16);
						if (!areaLevelMap.containsKey(id)) {
							areaLevelMap.put(id, view);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the area names for the spinner after currentLevel. The code pairs spinner index k
	 * with LEVELID k+1, so it looks for LEVELID currentLevel+2. The selections of spinners
	 * 0..currentLevel are joined with dots into tmpParent, and an area is kept when its
	 * PARENTAREANAME equals tmpParent, a dot and its own AREANAME. Example: currentLevel 0 with
	 * "A" chosen gives tmpParent "A", looks up LEVELID "2" and keeps area "B" only if its
	 * PARENTAREANAME is "A.B".
	 */
	private List<String> getAreaLevelData(int currentLevel) {
		List<String> options = new ArrayList<String>();
		if (areaList==null || areaList.length()==0)
			return options;
		int nextLevel = currentLevel + 1;
		String tmpParent = "";
		// With currentLevel -1, or with no matching spinners, tmpParent stays empty and every area
		// of the level is returned.
		if (currentLevel>-1) {
			for (int i = 0; i <= currentLevel; i++) {
				String levelId = i+"";
				if (areaLevelMap.containsKey(levelId)) {
					Spinner spinner = (Spinner) areaLevelMap.get(levelId);
					String selectText = (String) spinner.getSelectedItem();
					if (tmpParent.equals("")) {
						tmpParent += selectText;
					} else {
						tmpParent += "." + selectText;
					}
				}
			}
		}
		
		try {
			JSONArray AREALIST = areaList.getJSONObject(0).getJSONArray("AREALIST");
			if (AREALIST.length()>0) {
				for (int i = 0; i < AREALIST.length(); i++) {
					String LEVELID = AREALIST.getJSONObject(i).getString("LEVELID");
					if (LEVELID.equals((nextLevel+1) + "")) {
						JSONArray AREA = AREALIST.getJSONObject(i).getJSONArray("AREA");
						if (AREA.length()>0) {
							for (int j = 0; j < AREA.length(); j++) {
								String AREANAME = AREA.getJSONObject(j).getString("AREANAME");
								AREA.getJSONObject(j).getString("AREAID");
								AREA.getJSONObject(j).getString("PARENTAREAID");
								String PARENTAREANAME = AREA.getJSONObject(j).getString("PARENTAREANAME");
								if (tmpParent.equals("")) {
									options.add(AREANAME);
								} else if (PARENTAREANAME.equals(tmpParent + "." + AREANAME)) {
									options.add(AREANAME);
								}
							}
						}
						// Only the first entry with the wanted LEVELID is read.
						break;
					}
				}
			}
		} catch (Exception e) {
			// On a JSON error the names collected so far are returned.
			e.printStackTrace();
		}
		return options;
	}
	
	/**
	 * Runs on every area spinner selection. Each spinner with a higher tag is reset to just the
	 * placeholder; only the one directly below (tag id+1) also gets the children of the chosen
	 * path, and only when a real item was chosen. Example with tags 0, 1, 2: choosing "A" on 0
	 * gives spinner 1 the placeholder plus A's children and spinner 2 only the placeholder;
	 * choosing the placeholder on 0 leaves both with only the placeholder.
	 */
	private void spinnerSelect(View view) {
		Spinner spinner = ((Spinner)view);
		String s = spinner.getTag().toString();
		if (s==null || s.equals("")) return;
		int id = Integer.parseInt(s);
		String selectText = (String) spinner.getSelectedItem();
		int childCount = areaLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			String tagString = areaLayout.getChildAt(i).getTag().toString();
			// A child with an empty tag stops the scan of the children after it.
			if (tagString==null || tagString.equals("")) break;
			int tag = Integer.parseInt(tagString);
			if (tag>id) {
				Spinner tmpSpinner = (Spinner) areaLayout.getChildAt(i);
				List<String> options = new ArrayList<String>();
				options.add(getString(R.string.please_select));
				if (!selectText.equals(getString(R.string.please_select))) {
					if (tag==id+1) {
						List<String> tmpOptions = getAreaLevelData(id);
						if (tmpOptions.size()>0) {
							options.addAll(tmpOptions);
						}
					}
				}
				
				MyArrayAdapter adapter = new MyArrayAdapter(instance, options, 16);
				tmpSpinner.setAdapter(adapter);
			}
		}
	}
	
	/**
	 * Builds the filter body from the search form, switches back to the list and fetches the
	 * matching rows.
	 */
	private void clickSure() {
		String orgId = "";
		String orgSelectText = (String) orgNameSpinner.getSelectedItem();
		// The placeholder or a name missing from orgMap leaves orgId empty.
		if (!orgSelectText.equals(getString(R.string.please_select)) && orgMap.containsKey(orgSelectText))
			orgId = orgMap.get(orgSelectText);
		String name = nameEditText.getText().toString();
		// escape the free text so it cannot break the JSON body
		name = JSONObject.quote(name);
		// JSONObject.quote also wraps the text in double quotes, which the template below supplies
		// itself, so they are cut off; e.g. a"b becomes "a\"b" and then a\"b.
		name = name.substring(1, name.length() - 1);
		String startTime = starttimeTextView.getText().toString();
		if (!startTime.equals("")) {
			// The dates become whole days, start at 00:00:00 and end at 23:59:59, so the same day
			// chosen for both passes the check below.
			startTime += " 00:00:00";
		}
		String endTime = endtimeTextView.getText().toString();
		if (!endTime.equals("")) {
			endTime += " 23:59:59";
		}
		if (!startTime.equals("") && !endTime.equals("")) {
			Date startDate = TimeUtils.String2Date("yyyy-MM-dd HH:mm:ss", startTime);
			Date endDate = TimeUtils.String2Date("yyyy-MM-dd HH:mm:ss", endTime);
			// When both dates are set and the end is not after the start, a toast is shown and the
			// form stays open with no request sent.
			if (!endDate.after(startDate)) {
				Toast.makeText(instance, getString(R.string.search_start_bigger_end), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		String area = "";
		// The non-placeholder selections of levels 0, 1, ... are joined with dots, e.g. "A.B"; a
		// level left on the placeholder is omitted from the path.
		for (int i = 0; i < areaLevelMap.size(); i++) {
			String id = i+"";
			if (areaLevelMap.containsKey(id)) {
				String selectText = (String) (((Spinner)areaLevelMap.get(id)).getSelectedItem());
				if (!selectText.equals(getString(R.string.please_select))) {
					if (area.equals("")) {
						area += selectText;
					} else {
						area += "." + selectText;
					}
				}
			}
		}
		// AreaLevel is always sent empty, and any unset filter goes out as an empty string.
		final String postData =  String.format("{\"OrgID\":\"%s\",\"Name\":\"%s\",\"StartTime\":\"%s\",\"EndTime\":\"%s\",\"AreaLevel\":\"\",\"Area\":\"%s\"}", orgId, name, startTime, endTime, area);
		
		detailLayout.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
		menuTextView.setVisibility(View.GONE);
		titleTextView.setText(getString(R.string.report_detail_list));
		showView = 0;
		
		pd = ProgressDialog.show(instance, "", getString(R.string.loading));
		// Without a connection the dialog is closed and the list keeps its previous rows.
		if (NetUtils.isConnect(instance)) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					getReportDetailList(postData);
					if (pd!=null) pd.dismiss();
				}
			}).start();
		} else {
			if (pd!=null) pd.dismiss();
		}
	}
	
	/**
	 * Same flow as getItemDetailList, but posts the clickSure filters to the report-detail URL;
	 * message 1 replaces the list.
	 */
	private void getReportDetailList(String postData) {
		int TOKEN = app.getTOKEN();
		String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
		String url = Urls.GETREPORTDETAIL(app.USER, "" + TOKEN, app.CHECK, AUTH);
		ResultStatusData resultStatusData = NetThread.submitPostData(url, postData);
		if (resultStatusData!=null) {
			if (resultStatusData.getResponseCode()==HttpsURLConnection.HTTP_OK && !resultStatusData.isNeedLogin()) {
				boolean isCheck = CheckUtils.checkRetCode(app, instance, resultStatusData.getRetCode());
				if (isCheck) {
					try {
						List<ReportDtSearchData> datas = new ArrayList<ReportDtSearchData>();
						JSONObject resultData = new JSONObject(resultStatusData.getData());
						JSONArray data = resultData.getJSONArray("DATA");
						if (data.length()>0) {
							for (int i = 0; i < data.length(); i++) {
								ReportDtSearchData tmpData = gson.fromJson(data.getString(i), ReportDtSearchData.class);
								datas.add(tmpData);
							}
						}
						handler.obtainMessage(1, datas).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						LogUtils.logD(TAG, "JSON解析失败！");
					}
				}
			}
		}
	}
	
	/**
	 * One DatePop shared by every instance through the static clickDate.
	 */
	static DatePop datePop = new DatePop();
	
	ReportDtSearchAdapter dtSearchAdapter;
	Spinner orgNameSpinner;
	LinearLayout areaLayout;
	EditText nameEditText; 
	TextView starttimeTextView, endtimeTextView;
	JSONArray areaList;
	
	int showView = 0; //0：显示列表，1：显示搜索条件
	/**
	 * Copied from the intent in initValue; 0 means search mode.
	 */
	int source = 0;
	MyArrayAdapter orgNameAdapter;
	List<String> orgOptions = new ArrayList<String>();
	LinkedHashMap<String, String> orgMap = new LinkedHashMap<String, String>();
	/**
	 * Maps each level index string to its area spinner; filled in initSearchItemsData.
	 */
	Map<String, View> areaLevelMap = new HashMap<String, View>();
	
	/**
	 * what 1 shows the rows in msg.obj in the list, and what 2 shows msg.obj as a toast.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The handler is created with the activity on the main thread, so the adapter is
				// only touched there; clear and addAll keep the same list object the adapter was
				// given.
				reportDtSearchDatas.clear();
				reportDtSearchDatas.addAll((List<ReportDtSearchData>) msg.obj);
				dtSearchAdapter.notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(instance, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
		
	};
	
	OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
			// The AdapterView passed here is the spinner itself, whose tag gives its level.
			spinnerSelect(adapter);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapter) {
			
		}
	};
	
	OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				// In list mode back closes the activity; in search mode it returns to the list
				// after 200 ms without sending a search.
				if (showView==0) {
					finish();
				} else if (showView==1) {
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							searchLayout.setVisibility(View.GONE);
							detailLayout.setVisibility(View.VISIBLE);
							menuTextView.setVisibility(View.GONE);
							titleTextView.setText(getString(R.string.report_detail_list));
							showView = 0;
						}
					}, 200);
				}
				break;
			case R.id.starttimeTextView:
				clickDate(starttimeTextView);
				break;
			case R.id.endtimeTextView:
				clickDate(endtimeTextView);
				break;
			// menuTextView is the confirm button, shown only while the search form is visible.
			case R.id.menuTextView:
				clickSure();
				break;

			default:
				break;
			}
		}
	};
	
	OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the header, so data row n sits at position n+1; e.g. position 3 opens
			// reportDtSearchDatas.get(2).
			if (position>0) {
				Intent intent = new Intent(instance, ShowTaskDetailActivity.class);
				intent.putExtra("data", reportDtSearchDatas.get(position-1));
				startActivity(intent);
			}
		}
		
	};
	
	/**
	 * Writes the picked time into the TextView it is given, the start or end field; clickSure
	 * appends a time and parses the result as yyyy-MM-dd HH:mm:ss, so it expects a date in that
	 * form.
	 */
	static OnDateClickListener onDateClickListener = new OnDateClickListener() {
		
		@Override
		public void onTime(String Time, View view) {
			TextView textView = (TextView) view;
			textView.setText(Time);
		}
	};
	
	/**
	 * Uses the static instance, titleTextView and datePop; the tapped field is passed to showPop,
	 * and onTime writes into the view it receives.
	 */
	private static void clickDate(View view) {
		datePop.setOnDateClickListener(onDateClickListener);
		datePop.showPop(instance, titleTextView, view, 1);
	}
}
