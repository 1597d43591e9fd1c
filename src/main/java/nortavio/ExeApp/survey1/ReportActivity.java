/*
 * Lists the current user's locally stored reports and, when the screen is created, pulls custom
 * report tables from a server in batches. initValue restores a saved sync cursor (start date, sync
 * time, current theme, count, total and finished theme ids) and calls syncReportData. That method
 * loops on a background thread over getData, which posts the cursor as JSON and passes the reply
 * to checkResultData. checkResultData creates a table named after the theme id and writes each row
 * through AutoReportDB; saveInDB then stores the updated cursor. The shared ISCALL and SYNCFAIL
 * flags decide when the loop stops and whether the cursor is saved, and handler carries errors and
 * re-login requests back to the UI thread.
 */
package nortavio.ExeApp.survey1;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import nortavio.ExeApp.adapter.ReportAdapter;
import nortavio.ExeApp.data.ReportSqlData;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.data.UpdateReportSqlData;
import nortavio.ExeApp.utils.AutoReportDB;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.NetThread;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.ToastErrorUtils;
import nortavio.ExeApp.utils.Urls;

public class ReportActivity extends BaseActivity {
	private static final String TAG = "ReportActivity";
	/**
	 * Set in onCreate and used as the Context for the adapter, dialogs, toasts and intents.
	 */
	public static ReportActivity instance = null;

	TextView titleTextView, backTextView;
	ListView reportListView;
	ProgressDialog pd;
	// 数据
	AppApplication app;
	ReportAdapter reportAdapter;
	/**
	 * refreshData clears and refills this same list object, so the adapter built on it in
	 * initValue keeps seeing the current rows.
	 */
	List<ReportSqlData> reportSqlDatas = new ArrayList<ReportSqlData>();
	// 网络
	String SYNSTARTDATE = "";
	String SYNDATETIME = "";
	/**
	 * Holds the theme ids whose batches are complete; saveInDB stores them joined with ';'.
	 */
	List<String> THEMEIDLIST = new ArrayList<String>();
	String THEMEID = "";
	String SYNCOUNT = "";
	String SYNTATOL = "";
	/**
	 * ISCALL true means another batch should be requested. SYNCFAIL is set when a reply could not
	 * be parsed, and it stops saveInDB for that batch.
	 */
	boolean ISCALL = true;
	boolean SYNCFAIL = false;
	AutoReportDB autoReportDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_report);
		instance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.report);
		backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);

		reportListView = (ListView) findViewById(R.id.reportListView);
		reportListView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void initValue() {
		app = (AppApplication) getApplication();
		autoReportDB = new AutoReportDB();
		reportAdapter = new ReportAdapter(instance, reportSqlDatas);
		reportListView.setAdapter(reportAdapter);

		// Only the first row of type '1' for this user is read, and saveInDB updates that same
		// row.
		List<UpdateReportSqlData> datas = DataSupport.where("USER=? and type='1'", app.USER).find(UpdateReportSqlData.class);
		if (datas.size() > 0) {
			UpdateReportSqlData data = datas.get(0);
			SYNSTARTDATE = data.getSynStartTime();
			SYNDATETIME = data.getSynDatetime();
			THEMEID = data.getThemeId();
			SYNCOUNT = data.getSynCount();
			SYNTATOL = data.getSynTotal();
			// Ids are stored ';'-joined, so "a;b" becomes the list [a, b]; a null or empty value
			// leaves the list empty.
			if (data.getThemeIds() != null && !data.getThemeIds().equals("")) {
				String[] srr = data.getThemeIds().split(";");
				THEMEIDLIST.clear();
				for (String id : srr) {
					THEMEIDLIST.add(id);
				}
			}
		}
		syncReportData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the report list from the local database each time the screen returns to the
		// foreground, while the server sync runs only once per creation.
		refreshData();
	}

	private void refreshData() {
		reportSqlDatas.clear();
		List<ReportSqlData> tmpReportSqlDatas = DataSupport.where("USER=?", app.USER).find(ReportSqlData.class);
		if (tmpReportSqlDatas.size() > 0) {
			reportSqlDatas.addAll(tmpReportSqlDatas);
		}
		reportAdapter.notifyDataSetChanged();
	}

	private void syncReportData() {
		// The dialog is shown before the connectivity check, so both the online and offline paths
		// dismiss it.
		pd = ProgressDialog.show(instance, getString(R.string.note), getString(R.string.loading));

		if (NetUtils.isConnect(instance)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					int rtn = 0;
					// The loop runs until getData or checkResultData clears ISCALL. The cursor is
					// saved after every batch, even a failed one, unless its data could not be
					// parsed, so a later sync resumes from the last state reached.
					while (ISCALL) {
						rtn = getData();
						if (!SYNCFAIL) {
							saveInDB();
						}
					}

					// rtn holds the result of the last getData call. A need-login reply also
					// returns 2, so it posts a failure toast as well as the login request.
					if (rtn != 1) {
						String message = getString(R.string.sync_data_fail);
						HelpMethodUtils.sendMessage(1, message, handler);
					}
					if (pd != null) {
						pd.dismiss();
					}
				}
			}).start();
		} else {
			if (pd != null) {
				pd.dismiss();
			}
			Toast.makeText(instance, getString(R.string.net_disconnect), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns 1 when a batch was stored or the server sent no data, and 2 on an HTTP failure, a
	 * need-login reply, a rejected return code or an unparsable reply. Every path that ends the
	 * sync clears ISCALL.
	 */
	private int getData() {
		String ISNEEDTABLE = "0";
		// The server is asked for the table structure only while a batch is in progress; for
		// example, SYNCOUNT "3" gives ISNEEDTABLE "1", and "" or "0" gives "0".
		if (!SYNCOUNT.equals("") && Integer.parseInt(SYNCOUNT) > 0) {
			ISNEEDTABLE = "1";
		}
		String themeIds = "";
		if (THEMEIDLIST.size() > 0) {
			// Builds the inside of a JSON array, so [t1, t2] becomes "t1","t2" with the quotes
			// included.
			for (String themeId : THEMEIDLIST) {
				if (themeIds.equals("")) {
					themeIds = themeIds + "\"" + themeId + "\"";
				} else {
					themeIds = themeIds + ",\"" + themeId + "\"";
				}
			}
		}
		String postData = String
				.format("{\"SYNSTARTDATE\":\"%s\",\"SYNDATETIME\":\"%s\",\"ISNEEDTABLE\":\"%s\",\"THEMEIDLIST\":[%s],\"UPLOADTHEMEID\":{\"THEMEID\":\"%s\",\"SYNCOUNT\":\"%s\",\"SYNTATOL\":\"%s\"}}",
						SYNSTARTDATE, SYNDATETIME, ISNEEDTABLE, themeIds, THEMEID, SYNCOUNT, SYNTATOL);

		int TOKEN = app.getTOKEN();
		// The auth value is derived from the check value, user, token and password, and the URL
		// carries all of them.
		String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
		String url = Urls.SYNDEFINEREPORTDATA(app.USER, TOKEN + "", app.CHECK, AUTH);

		LogUtils.logD(TAG, "同步自定义报表接口postData【" + postData + "】url【" + url + "】");

		ResultStatusData resultStatusData = NetThread.submitPostData(url, postData);
		if (resultStatusData != null && resultStatusData.getResponseCode() == 200) {
			if (resultStatusData.isNeedLogin()) {
				ISCALL = false;
				HelpMethodUtils.sendMessage(2, "", handler);
				return 2;
			} else {
				boolean isCheck = CheckUtils.checkRetCode(app, instance, resultStatusData.getRetCode());
				if (isCheck) {
					// 解析数据
					String result = resultStatusData.getData();
					// An empty body ends the loop but still counts as success, returning 1.
					if (result != null && !result.trim().equals("")) {
						// Cleared before each parse so a failure from an earlier batch does not
						// block saving this one.
						SYNCFAIL = false;
						checkResultData(result);
						if (SYNCFAIL) {
							return 2;
						}
					} else {
						ISCALL = false;
					}
					return 1;
				} else {
					ISCALL = false;
					return 2;
				}
			}
		} else {
			ISCALL = false;
			return 2;
		}
	}

	/**
	 * Only the first element of REPORTDATA is processed per reply. The cursor fields are updated
	 * before the table is built, so they advance even if a later step returns early.
	 */
	private void checkResultData(String result) {
		try {
			JSONObject object = new JSONObject(result);
			JSONArray REPORTDATA = object.getJSONArray("REPORTDATA");
			if (REPORTDATA == null || REPORTDATA.length() == 0) {
				ISCALL = false;
				return;
			} else {
				String isCall = object.getString("ISCALL");
				if (isCall.equals("1")) {
					ISCALL = true;
				} else {
					ISCALL = false;
				}

				SYNCOUNT = object.getString("SYNCOUNT");
				SYNTATOL = object.getString("SYNTATOL");
				SYNSTARTDATE = object.getString("SYNSTARTDATE");
				String tmpTime = object.getString("SYNDATETIME");
				// A changed server sync time starts a new round, so the finished list is reset; on
				// a first sync SYNDATETIME is empty and the list is kept.
				if (!SYNDATETIME.equals("") && !SYNDATETIME.equals(tmpTime)) {
					THEMEIDLIST.clear();
				}
				SYNDATETIME = tmpTime;
				if (REPORTDATA.length() > 0) {
					THEMEID = REPORTDATA.getJSONObject(0).getString("THEMEID");
					// A theme counts as finished when the count equals the total as strings; for
					// example "5" and "5" match, but "05" and "5" do not.
					if (SYNCOUNT.equals(SYNTATOL)) {
						THEMEIDLIST.add(THEMEID);
					}

					JSONArray TABLESTRUCTURE = REPORTDATA.getJSONObject(0).getJSONArray("TABLESTRUCTURE");
					JSONArray DATA = REPORTDATA.getJSONObject(0).getJSONArray("DATA");
					JSONArray CONSTRAINT = REPORTDATA.getJSONObject(0).getJSONArray("CONSTRAINT");
					if (TABLESTRUCTURE.length() == 0) {
						ISCALL = false;
						return;
					} else {
						// 创建表
						String tableStru = "";
						// Maps a column to 0 for numeric types or 1 for text-like types; the row
						// loop uses this to choose how each value is quoted.
						HashMap<String, Integer> columnMap = new HashMap<String, Integer>();
						for (int i = 0; i < TABLESTRUCTURE.length(); i++) {
							// 1 字段名称 NAME
							String NAME = TABLESTRUCTURE.getJSONObject(i).getString("NAME");
							// 2 数据类型
							String DATATYPE = TABLESTRUCTURE.getJSONObject(i).getString("DATATYPE");
							// 3 长度
							String LENGTH = TABLESTRUCTURE.getJSONObject(i).getString("LENGTH");
							// 4 注释
							TABLESTRUCTURE.getJSONObject(i).getString("COMMENT");
							// 数据类型float，double，decimal，char
							if (DATATYPE.toUpperCase().equals("INT")) {
								// For example, id INT and nm VARCHAR 20 build "id" INTEGER, "nm"
								// VARCHAR(20),. Unknown types fall back to text.
								tableStru = tableStru + quoteIdentifier(NAME) + " INTEGER, ";
								columnMap.put(NAME, 0);
							} else if (DATATYPE.toUpperCase().equals("DOUBLE") || DATATYPE.toUpperCase().equals("FLOAT") || DATATYPE.toUpperCase().equals("DECIMAL")) {
								tableStru = tableStru + quoteIdentifier(NAME) + " double, ";
								columnMap.put(NAME, 0);
							} else if (DATATYPE.toUpperCase().equals("VARCHAR") || DATATYPE.toUpperCase().equals("CHAR")) {
								// A non-numeric LENGTH throws here, which the catch turns into a
								// failed batch.
								tableStru = tableStru + quoteIdentifier(NAME) + " " + DATATYPE.toUpperCase() + "(" + Integer.parseInt(LENGTH.trim()) + ")," + "";
								columnMap.put(NAME, 1);
							} else {
								tableStru = tableStru + quoteIdentifier(NAME) + " text, ";
								columnMap.put(NAME, 1);
							}
						}
						// 创建表
						if (tableStru.equals("")) {
							ISCALL = false;
							return;
						}
						String keys = "";
						if (CONSTRAINT.length() > 0) {
							for (int i = 0; i < CONSTRAINT.length(); i++) {
								if (keys.equals("")) {
									keys = keys + quoteIdentifier(CONSTRAINT.getString(i));
								} else {
									keys = keys + "," + quoteIdentifier(CONSTRAINT.getString(i));
								}
							}
						}
						// With constraint id this gives create table if not exists "T"("id"
						// INTEGER, PRIMARY KEY("id")). Without constraints the trailing comma is
						// trimmed. An existing table keeps its old structure.
						String sql = "create table if not exists " + quoteIdentifier(THEMEID) + "("
								+ (keys.equals("") ? tableStru.trim().replaceAll(",$", "") : tableStru + "PRIMARY KEY(" + keys + ")") + ")";
						LogUtils.logD(TAG, "创建自定义数据表表名【" + THEMEID + "】sql【" + sql + "】");
						autoReportDB.createTable(sql);

						// 更新数据
						if (DATA.length() == 0) {
							ISCALL = false;
							return;
						} else {
							for (int i = 0; i < DATA.length(); i++) {
								String columns = "";
								String values = "";
								JSONObject dataObj = (JSONObject) DATA.getJSONObject(i);
								// Columns and values are appended in the same pass over the map,
								// so their order matches whatever order HashMap yields.
								Set set = columnMap.keySet();
								for (Object key : set) {
									String column = key.toString();
									// A row missing any structure column throws, and the whole
									// batch is marked failed.
									String value = dataObj.getString(column);
									if (columns.equals("")) {
										columns = columns + quoteIdentifier(column);
									} else {
										columns = columns + "," + quoteIdentifier(column);
									}
									if (columnMap.get(column) == 0) {
										String numericValue;
										// For numeric columns, JSON null becomes SQL NULL and a
										// number such as " -1.5e3 " is written bare as -1.5e3.
										// Anything else is quoted as text.
										if (dataObj.isNull(column)) {
											numericValue = "NULL";
										} else if (value.trim().matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?")) {
											numericValue = value.trim();
										} else {
											numericValue = quoteLiteral(value);
										}
										if (values.equals("")) {
											values = values + numericValue;
										} else {
											values = values + "," + numericValue;
										}
									} else {
										// 转义单引号，避免破坏SQL语句
										String quotedValue = quoteLiteral(value);
										if (values.equals("")) {
											values = values + quotedValue;
										} else {
											values = values + "," + quotedValue;
										}
									}
								}
								LogUtils.logD(TAG, "更新自定义数据表数据表名【" + THEMEID + "】列【" + columns + "】值【" + values + "】");
								// Called once per row, with the quoted table name and the matching
								// column and value lists.
								autoReportDB.update(quoteIdentifier(THEMEID), columns, values);
							}
						}
					}
				}

			}
		} catch (Exception e) {
			// Any parse or database exception ends the loop and sets SYNCFAIL, so the cursor from
			// this reply is not saved.
			ISCALL = false;
			SYNCFAIL = true;
			e.printStackTrace();
		}

	}

	/**
	 * Embedded double quotes are doubled, so a"b becomes "a""b".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Embedded single quotes are doubled, so O'Neil becomes 'O''Neil'.
	 */
	private static String quoteLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Writes the cursor into the user's type '1' row, updating the first one by id, or creates the
	 * row when none exists.
	 */
	private void saveInDB() {
		List<UpdateReportSqlData> datas = DataSupport.where("USER=? and type='1'", app.USER).find(UpdateReportSqlData.class);
		String themeIds = "";
		if (THEMEIDLIST.size() > 0) {
			for (int i = 0; i < THEMEIDLIST.size(); i++) {
				if (themeIds.equals("")) {
					themeIds += THEMEIDLIST.get(i);
				} else {
					themeIds += ";" + THEMEIDLIST.get(i);
				}
			}
		}
		if (datas.size() > 0) {
			UpdateReportSqlData data = datas.get(0);
			ContentValues values = new ContentValues();
			values.put("synDatetime", SYNDATETIME);
			values.put("themeIds", themeIds);
			values.put("synCount", SYNCOUNT);
			values.put("synTotal", SYNTATOL);
			values.put("synStartTime", SYNSTARTDATE);
			values.put("themeId", THEMEID);
			int rtn = DataSupport.update(UpdateReportSqlData.class, values, data.getId());
			LogUtils.logD(TAG, "更新最新同步报表数据表结果【" + rtn + "】");
		} else {
			UpdateReportSqlData data = new UpdateReportSqlData();
			data.setSynDatetime(SYNDATETIME);
			data.setThemeIds(themeIds);
			data.setThemeId(THEMEID);
			data.setSynCount(SYNCOUNT);
			data.setSynTotal(SYNTATOL);
			data.setSynStartTime(SYNSTARTDATE);
			data.setType("1");
			data.setUSER(app.USER);
			boolean flag = data.save();
			LogUtils.logD(TAG, "添加最新同步报表数据表结果【" + flag + "】");
		}
	}

	// handler
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ToastErrorUtils.Show(instance, msg.obj.toString());
				break;
			case 2:
				HelpMethodUtils.login(instance);
				break;
			default:
				break;
			}
		}
	};
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				finish();
				break;

			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes reportSqlDatas, the same list the adapter displays.
			ReportSqlData reportSqlData = reportSqlDatas.get(position);
			Intent intent = new Intent(instance, ReportDetailActivity.class);
			intent.putExtra("data", reportSqlData);
			startActivity(intent);

		}
	};

}
