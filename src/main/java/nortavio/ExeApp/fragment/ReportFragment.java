/*
 * Shows the current user's locally stored reports as a grouped list and, when the fragment's
 * activity is created, pulls custom report tables from the server into a local database. syncData
 * restores the saved sync cursor from the UpdateReportSqlData row and starts syncReportData, whose
 * background loop repeatedly calls getData. getData posts the cursor and passes the response to
 * checkResultData, which updates the shared cursor fields and the ISCALL flag, creates a table for
 * the theme and writes its rows; saveInDB then stores the cursor. Failures reach the UI thread as
 * handler messages.
 */
package nortavio.ExeApp.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import nortavio.ExeApp.adapter.ReportAdapter;
import nortavio.ExeApp.data.ReportSqlData;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.data.UpdateReportSqlData;
import nortavio.ExeApp.survey1.AppApplication;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.survey1.ReportDetailActivity;
import nortavio.ExeApp.survey1.ReportDtSearchActivity;
import nortavio.ExeApp.utils.AutoReportDB;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.NetThread;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.ToastErrorUtils;
import nortavio.ExeApp.utils.Urls;

public class ReportFragment extends BaseFragment {
	private static final String TAG = "ReportFragment";

	AppApplication app;
	ProgressDialog pd;

	ListView reportListView;
	ImageView reportMenuImageView;
	ReportAdapter reportAdapter;
	List<ReportSqlData> reportSqlDatas = new ArrayList<ReportSqlData>();

	AutoReportDB autoReportDB;

	// 同步标志
	String SYNSTARTDATE = "";
	/**
	 * Cursor sent with each request and overwritten from each response; when the server returns a
	 * different SYNDATETIME than a non-empty local one, THEMEIDLIST is cleared.
	 */
	String SYNDATETIME = "";
	/**
	 * Holds themes whose download finished (SYNCOUNT equal to SYNTATOL); it is sent back in each
	 * request and stored joined by ";".
	 */
	List<String> THEMEIDLIST = new ArrayList<String>();
	String THEMEID = "";
	/**
	 * Kept as strings; SYNCOUNT must be empty or parse as an int, because getData calls
	 * Integer.parseInt on it.
	 */
	String SYNCOUNT = "";
	String SYNTATOL = "";
	/**
	 * ISCALL starts true so the sync loop sends at least one request; checkResultData sets
	 * PARSEERROR on any exception so that round's cursor is not saved.
	 */
	boolean ISCALL = true;
	boolean PARSEERROR = false;

	/**
	 * Created on the main thread, so the sync thread posts here: what 1 shows msg.obj as an error
	 * toast, what 2 opens the login flow.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ToastErrorUtils.Show(getActivity(), msg.obj.toString());
				break;
			case 2:
				HelpMethodUtils.login(getActivity());
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_report, container, false);
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initUI must run first: initValue sets the adapter on the list view that initUI looks up.
		initUI();
		initValue();
	}

	@Override
	public void initUI() {
		reportListView = (ListView) getActivity().findViewById(
				R.id.reportListView);
		reportListView.setOnItemClickListener(onItemClickListener);
		reportMenuImageView = (ImageView) getActivity().findViewById(
				R.id.reportMenuImageView);
		reportMenuImageView.setOnClickListener(onClickListener);
	}

	@Override
	public void initValue() {
		app = (AppApplication) getActivity().getApplication();
		autoReportDB = new AutoReportDB();

		reportAdapter = new ReportAdapter(getActivity(), reportSqlDatas);
		reportListView.setAdapter(reportAdapter);

		syncData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the list from the database on each resume; reportAdapter already exists because
		// onActivityCreated runs before onResume.
		refreshData();
	}

	public void syncData() {
		// Only the first row matching the user with type '1' is used as the stored custom report
		// cursor.
		List<UpdateReportSqlData> datas = DataSupport.where(
				"USER=? and type='1'", app.USER).find(
				UpdateReportSqlData.class);
		if (datas.size() > 0) {
			UpdateReportSqlData data = datas.get(0);
			SYNSTARTDATE = data.getSynStartTime();
			SYNDATETIME = data.getSynDatetime();
			THEMEID = data.getThemeId();
			SYNCOUNT = data.getSynCount();
			SYNTATOL = data.getSynTotal();
			// themeIds is a ";"-joined string, e.g. "a;b" becomes [a, b]; the list is replaced
			// only when a non-empty value is stored.
			if (data.getThemeIds() != null && !data.getThemeIds().equals("")) {
				String[] themeIdArray = data.getThemeIds().split(";");
				THEMEIDLIST.clear();
				for (String id : themeIdArray) {
					THEMEIDLIST.add(id);
				}
			}
		}

		// syncReportData returns as soon as its thread starts, so refreshData shows what is stored
		// before the download ends.
		syncReportData();

		refreshData();
	}

	/**
	 * Groups rows by the key type#reportType (type "1" ignores reportType). Because an existing
	 * key is removed and put again, a group moves to the end whenever it gets a row, so groups end
	 * up ordered by their last row: keys 2#A, 2#B, 2#A give the order 2#B, 2#A.
	 */
	private void refreshData() {
		reportSqlDatas.clear();
		List<ReportSqlData> tmpReportSqlDatas = DataSupport
				.where("USER=?", app.USER).order("type desc")
				.find(ReportSqlData.class);
		if (tmpReportSqlDatas.size() > 0) {
			LinkedHashMap<String, ArrayList<ReportSqlData>> map = new LinkedHashMap<String, ArrayList<ReportSqlData>>();
			for (ReportSqlData reportSqlData : tmpReportSqlDatas) {
				String reportType = "";
				if (reportSqlData.getType().equals("1")) {
					reportType = reportSqlData.getType() + "# ";
				} else {
					if (reportSqlData.getReportType() != null
							&& !reportSqlData.getReportType().equals("")) {
						reportType = reportSqlData.getType() + "#"
								+ reportSqlData.getReportType();
					} else {
						reportType = reportSqlData.getType() + "# ";
					}
				}

				// The list is taken from the map when present, so adding to it extends that group.
				ArrayList<ReportSqlData> rsDatas = null;
				if (map.containsKey(reportType)) {
					rsDatas = map.get(reportType);
				} else {
					rsDatas = new ArrayList<ReportSqlData>();
				}

				// Only the first row added to each group is flagged as first; every later row is
				// flagged false.
				if (rsDatas.size() == 0) {
					reportSqlData.setFirst(true);
				} else {
					reportSqlData.setFirst(false);
				}

				rsDatas.add(reportSqlData);

				if (map.containsKey(reportType)) {
					map.remove(reportType);
				}
				map.put(reportType, rsDatas);
			}

			if (map.size() > 0) {
				for (String key : map.keySet()) {
					ArrayList<ReportSqlData> rsDatas = map.get(key);
					if (rsDatas.size() > 0) {
						reportSqlDatas.addAll(rsDatas);
					}
				}
			}
		}
		// The adapter was built over this same list instance, so clearing and refilling it and
		// then notifying is enough.
		reportAdapter.notifyDataSetChanged();
	}

	private void syncReportData() {

		// The dialog is shown before the connectivity check, so both branches must dismiss it.
		pd = ProgressDialog.show(getActivity(), "", getString(R.string.loading));

		if (NetUtils.isConnect(getActivity())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// rtn holds the last getData result: 1 success or normal end, 2 failure, 3
					// login needed. Each round without a parse error saves the cursor, so progress
					// is kept page by page.
					int rtn = 1;
					while (ISCALL) {
						rtn = getData();
						if (!PARSEERROR) {
							saveInDB();
						}
					}

					// Only the final round's code is reported: 3 posts message 2 (login), any
					// other non-1 value posts the failure text.
					if (rtn == 3) {
						HelpMethodUtils.sendMessage(2, "", handler);
					} else if (rtn != 1) {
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
			// With no network nothing is requested and the stored cursor is left unchanged.
			Toast.makeText(getActivity(), getString(R.string.net_disconnect), Toast.LENGTH_SHORT).show();
		}
	}

	private int getData() {
		// Returns 1, 2 or 3 as described in syncReportData, and sets ISCALL false on every path
		// that should end the loop.
		int i = 1;
		String ISNEEDTABLE = "0";
		// ISNEEDTABLE is "1" only when SYNCOUNT parses to a positive number; an empty SYNCOUNT
		// gives "0".
		if (!SYNCOUNT.equals("")) {
			if (Integer.parseInt(SYNCOUNT) > 0) {
				ISNEEDTABLE = "1";
			}
		}

		// Theme ids are quoted and comma-joined to fill the JSON array, e.g. [a, b] becomes
		// "a","b".
		String themeIds = "";
		if (THEMEIDLIST.size() > 0) {
			for (String themeId : THEMEIDLIST) {
				if (themeIds.equals("")) {
					themeIds += "\"" + themeId + "\"";
				} else {
					themeIds += ",\"" + themeId + "\"";
				}
			}
		}

		String postData = String
				.format("{\"SYNSTARTDATE\":\"%s\",\"SYNDATETIME\":\"%s\",\"ISNEEDTABLE\":\"%s\",\"THEMEIDLIST\":[%s],\"UPLOADTHEMEID\":{\"THEMEID\":\"%s\",\"SYNCOUNT\":\"%s\",\"SYNTATOL\":\"%s\"}}",
						SYNSTARTDATE, SYNDATETIME, ISNEEDTABLE, themeIds,
						THEMEID, SYNCOUNT, SYNTATOL);

		// TOKEN and AUTH are computed anew for every request from the application's CHECK, USER
		// and pwd.
		int TOKEN = app.getTOKEN();
		String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
		String url = Urls.SYNDEFINEREPORTDATA(app.USER, TOKEN + "", app.CHECK,
				AUTH);
		LogUtils.logD(TAG, "同步自定义报表接口postData【" + postData + "】url【" + url + "】");
		ResultStatusData resultStatusData = NetThread.submitPostData(url,
				postData);
		if (resultStatusData != null) {
			if (resultStatusData.getResponseCode() == 200) {
				if (resultStatusData.isNeedLogin()) {
					i = 3;
					ISCALL = false;
				} else {
					boolean isCheck = CheckUtils.checkRetCode(app,
							getActivity(), resultStatusData.getRetCode());
					if (isCheck) {
						String result = resultStatusData.getData();
						// An empty payload ends the loop while leaving the result 1, so it counts
						// as a normal finish.
						if (result == null || result.trim().equals("")) {
							ISCALL = false;
						} else {
							PARSEERROR = false;
							checkResultData(result);
							// checkResultData already cleared ISCALL on a parse error, so the loop
							// stops with result 2.
							if (PARSEERROR) {
								i = 2;
							}
						}
					} else {
						i = 2;
						ISCALL = false;
					}
				}
			} else {
				i = 2;
				ISCALL = false;
			}
		} else {
			i = 2;
			ISCALL = false;
		}
		return i;
	}

	/**
	 * Handles only the first REPORTDATA element per response. The cursor fields are updated before
	 * any table work, so a later exception leaves them changed in memory even though saveInDB is
	 * skipped. A missing key makes getJSONArray or getString throw, which is caught below as a
	 * parse error.
	 */
	private void checkResultData(String result) {
		try {
			JSONObject object = new JSONObject(result);

			JSONArray REPORTDATA = object.getJSONArray("REPORTDATA");
			if (REPORTDATA == null || REPORTDATA.length() == 0) {
				ISCALL = false;
				return;
			}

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
			if (!SYNDATETIME.equals("")) {
				if (!SYNDATETIME.equals(tmpTime)) {
					THEMEIDLIST.clear();
				}
			}
			SYNDATETIME = tmpTime;

			if (REPORTDATA.length() > 0) {
				THEMEID = REPORTDATA.getJSONObject(0).getString("THEMEID");
				// A theme counts as complete when the two strings match, e.g. SYNCOUNT "5" and
				// SYNTATOL "5".
				if (SYNCOUNT.equals(SYNTATOL)) {
					THEMEIDLIST.add(THEMEID);
				}

				JSONArray TABLESTRUCTURE = REPORTDATA.getJSONObject(0)
						.getJSONArray("TABLESTRUCTURE");
				JSONArray DATA = REPORTDATA.getJSONObject(0).getJSONArray(
						"DATA");
				JSONArray CONSTRAINT = REPORTDATA.getJSONObject(0)
						.getJSONArray("CONSTRAINT");
				// INT maps to INTEGER; DOUBLE, FLOAT and DECIMAL map to double (flag 0, numeric);
				// VARCHAR and CHAR keep their type with LENGTH, e.g. VARCHAR and "20" give
				// VARCHAR(20); any other type becomes text (flag 1). A LENGTH that is not an
				// integer throws.
				if (TABLESTRUCTURE.length() != 0) {
					String tableStru = "";
					HashMap<String, Integer> columnMap = new HashMap<String, Integer>();
					for (int i = 0; i < TABLESTRUCTURE.length(); i++) {
						String NAME = TABLESTRUCTURE.getJSONObject(i)
								.getString("NAME");
						String DATATYPE = TABLESTRUCTURE.getJSONObject(i)
								.getString("DATATYPE");
						String LENGTH = TABLESTRUCTURE.getJSONObject(i)
								.getString("LENGTH");
						// COMMENT must be present in every column entry, or getString throws and
						// the response fails.
						TABLESTRUCTURE.getJSONObject(i).getString("COMMENT");
						String quotedName = quoteIdentifier(NAME);
						if (DATATYPE.toUpperCase().equals("INT")) {
							tableStru += quotedName + " INTEGER, ";
							columnMap.put(NAME, 0);
						} else if (DATATYPE.toUpperCase().equals("DOUBLE")
								|| DATATYPE.toUpperCase().equals("FLOAT")
								|| DATATYPE.toUpperCase().equals("DECIMAL")) {
							tableStru += quotedName + " double, ";
							columnMap.put(NAME, 0);
						} else if (DATATYPE.toUpperCase().equals("VARCHAR")
								|| DATATYPE.toUpperCase().equals("CHAR")) {
							tableStru += quotedName + " " + DATATYPE + "("
									+ Integer.parseInt(LENGTH.trim()) + "),";
							columnMap.put(NAME, 1);
						} else {
							tableStru += quotedName + " text, ";
							columnMap.put(NAME, 1);
						}
					}
					if (tableStru.equals("")) {
						ISCALL = false;
						return;
					}

					String keys = "";
					if (CONSTRAINT.length() > 0) {
						for (int i = 0; i < CONSTRAINT.length(); i++) {
							if (keys.equals("")) {
								keys += quoteIdentifier(CONSTRAINT.getString(i));
							} else {
								keys += "," + quoteIdentifier(CONSTRAINT.getString(i));
							}
						}
					}
					String tableName = quoteIdentifier(THEMEID);
					// With constraints, PRIMARY KEY follows the column list's trailing comma;
					// without them, the trailing comma is stripped. Columns id INT and name
					// VARCHAR 10 with constraint id give create table if not exists "T"("id"
					// INTEGER, "name" VARCHAR(10),PRIMARY KEY("id")). An existing table with that
					// name is kept as it is.
					String sql = "create table if not exists " + tableName + "("
							+ (keys.equals("") ? tableStru.trim().replaceAll(",$", "")
									: tableStru + "PRIMARY KEY(" + keys + ")") + ")";
					LogUtils.logD(TAG, "创建自定义数据表表名【" + THEMEID + "】sql【"
							+ sql + "】");
					autoReportDB.createTable(sql);

					if (DATA.length() == 0) {
						ISCALL = false;
						return;
					}

					// Called once per row. Every column in the structure must exist in each row
					// object, or getString throws.
					for (int i = 0; i < DATA.length(); i++) {
						String columns = "";
						String values = "";

						JSONObject dataObj = DATA.getJSONObject(i);
						// Column and value lists are built in the same keySet pass, so they stay
						// aligned even though HashMap order is arbitrary.
						for (String column : columnMap.keySet()) {
							String value = dataObj.getString(column);
							if (columns.equals("")) {
								columns += quoteIdentifier(column);
							} else {
								columns += "," + quoteIdentifier(column);
							}

							// For numeric columns, JSON null becomes SQL null and parsable text is
							// normalized through BigDecimal, e.g. " 3.50 " becomes 3.50. Other
							// text is written as a quoted string with single quotes doubled.
							if (columnMap.get(column) == 0) {
								String literal;
								if (dataObj.isNull(column)) {
									literal = "null";
								} else {
									try {
										literal = new BigDecimal(value.trim())
												.toString();
									} catch (NumberFormatException nfe) {
										literal = "'" + value.replace("'", "''")
												+ "'";
									}
								}
								if (values.equals("")) {
									values += literal;
								} else {
									values += "," + literal;
								}
							} else {
								// escape quotes inside SQL string literals
								String literal = dataObj.isNull(column) ? "null"
										: "'" + value.replace("'", "''") + "'";
								if (values.equals("")) {
									values += literal;
								} else {
									values += "," + literal;
								}
							}
						}

						LogUtils.logD(TAG, "更新自定义数据表数据表名【" + THEMEID + "】列【"
								+ columns + "】值【" + values + "】");
						autoReportDB.update(tableName, columns, values);
					}
				} else {
					ISCALL = false;
				}
			}
		} catch (Exception e) {
			ISCALL = false;
			PARSEERROR = true;
			e.printStackTrace();
		}
	}

	/**
	 * Wraps a name in double quotes and doubles any embedded ones, e.g. a"b becomes "a""b".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Updates the user's type "1" cursor row, or inserts one if none exists. It stores themes
	 * joined with ";", the format that syncData splits.
	 */
	private void saveInDB() {
		List<UpdateReportSqlData> datas = DataSupport.where(
				"USER=? and type='1'", app.USER).find(
				UpdateReportSqlData.class);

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
			int rtn = DataSupport.update(UpdateReportSqlData.class, values,
					data.getId());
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

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes reportSqlDatas, the same list the adapter shows, so the clicked row
			// is passed as the "data" extra.
			ReportSqlData reportSqlData = reportSqlDatas.get(position);
			Intent intent = new Intent(getActivity(),
					ReportDetailActivity.class);
			intent.putExtra("data", reportSqlData);
			getActivity().startActivity(intent);
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reportMenuImageView:
				Intent intent = new Intent(getActivity(),
						ReportDtSearchActivity.class);
				// The search activity is opened with source 0.
				intent.putExtra("source", 0);
				startActivity(intent);
				break;
			}
		}
	};
}
