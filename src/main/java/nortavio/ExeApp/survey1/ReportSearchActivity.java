/*
 * Collects report search conditions from the user, rebuilds a previous search from them, and hands
 * them back to the caller as the activity result. initValue reads the report description from the
 * "data" extra, fills the dimension and granularity spinners, and builds one area spinner per area
 * level. It then restores an earlier "condition" map. Changing any area spinner clears the deeper
 * levels and refills the next one from the area JSON. clickSure validates the dates, which are
 * checked differently depending on the report type. It packs dimension, granularity, area and time
 * into a map of fixed keys and finishes with RESULT_OK.
 */
package nortavio.ExeApp.survey1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import nortavio.ExeApp.adapter.MyArrayAdapter;
import nortavio.ExeApp.data.ReportSqlData;
import nortavio.ExeApp.utils.DrawView;
import nortavio.ExeApp.utils.TimeUtils;
import nortavio.ExeApp.view.DatePop;

public class ReportSearchActivity extends BaseActivity {

	private static final String TAG = "ReportSearchActivity";

	/**
	 * Static so the static date helpers below can reach the current screen as a context.
	 */
	public static ReportSearchActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_reportsearch);

		instance = this;

		super.onCreate(savedInstanceState);

	}

	/**
	 * Static because clickDate is static and anchors the date popup to this view.
	 */
	static TextView titleTextView;
	TextView backTextView;
	Button sureButton;

	LinearLayout dimenLayout;
	LinearLayout styleLayout;
	LinearLayout areaLayout;
	LinearLayout timeLayout;

	Spinner dimenSpinner;
	Spinner styleSpinner;
	TextView starttimeTextView;
	TextView endtimeTextView;

	AppApplication app;

	ReportSqlData reportSqlData;
	JSONArray areaList;
	MyArrayAdapter dimenAdapter;
	MyArrayAdapter styleAdapter;

	/**
	 * Holds only the dimensions the report allows, so it can have zero to three entries and
	 * positions are not fixed.
	 */
	List<String> dimenOptions = new ArrayList<String>();
	List<String> styleOptions = new ArrayList<String>();
	/**
	 * Area spinners keyed by level number as a string, "1" for the top level; the same string is
	 * the spinner's tag read in spinnerSelect.
	 */
	Map<String, View> areaLevelMap = new HashMap<String, View>();
	/**
	 * Per level, "0" until the saved area for that level has been reselected, then "1", so the
	 * restore in spinnerSelect happens at most once per level.
	 */
	Map<String, String> areaLevelEnable = new HashMap<String, String>();
	int areaCount = 0;

	/**
	 * Conditions of the previous search as passed in, read again in spinnerSelect to restore area
	 * choices.
	 */
	HashMap<String, String> conditionmMap = new HashMap<String, String>();

	@Override
	public void initUI() {

		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.report_search);

		backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);

		sureButton = (Button) findViewById(R.id.sureButton);
		sureButton.setOnClickListener(onClickListener);

		dimenLayout = (LinearLayout) findViewById(R.id.dimenLayout);
		styleLayout = (LinearLayout) findViewById(R.id.styleLayout);
		areaLayout = (LinearLayout) findViewById(R.id.areaLayout);
		timeLayout = (LinearLayout) findViewById(R.id.timeLayout);

		dimenSpinner = (Spinner) findViewById(R.id.dimenSpinner);
		styleSpinner = (Spinner) findViewById(R.id.styleSpinner);
		starttimeTextView = (TextView) findViewById(R.id.starttimeTextView);
		starttimeTextView.setOnClickListener(onClickListener);
		endtimeTextView = (TextView) findViewById(R.id.endtimeTextView);
		endtimeTextView.setOnClickListener(onClickListener);

	}

	@Override
	public void initValue() {

		app=(AppApplication) getApplication();
		// Expects a "data" extra; a null value skips all report-specific setup below, leaving the
		// dimension spinner empty.
		reportSqlData = (ReportSqlData) getIntent().getExtras().get("data");

		styleOptions.add(getString(R.string.report_style_item1));
		styleOptions.add(getString(R.string.month));
		styleOptions.add(getString(R.string.year));
		// Granularity options are added in a fixed order: day, month, year.
		styleAdapter = new MyArrayAdapter(instance, styleOptions, 16);
		styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		styleSpinner.setAdapter(styleAdapter);

		if (reportSqlData != null) {

			areaCount = reportSqlData.getAreaCount();

			try {
				// A blank or unparsable area string leaves areaList null, and the area spinners
				// then offer only the "please select" entry.
				if (reportSqlData.getAreaList() != null && !reportSqlData.getAreaList().trim().equals("")) {
					areaList = new JSONArray(reportSqlData.getAreaList());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (reportSqlData.isShowItem()) {
				dimenOptions.add(getString(R.string.report_dimen_item1));
			}
			if (reportSqlData.isShowArea()) {
				dimenOptions.add(getString(R.string.report_dimen_item2));
			}
			if (reportSqlData.isShowDate()) {
				dimenOptions.add(getString(R.string.report_dimen_item3));
			}
			// Only type "0" lets the user pick a dimension; clickSure also checks the type to
			// choose which date rules apply.
			if (reportSqlData.getType().equals("0")) {
				dimenLayout.setVisibility(View.VISIBLE);
			} else {
				dimenLayout.setVisibility(View.GONE);
			}

			initAreaData();
		}

		dimenAdapter = new MyArrayAdapter(instance, dimenOptions, 16);
		dimenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dimenSpinner.setAdapter(dimenAdapter);
		/* 下拉菜单弹出的内容选项被选中后的监听 */
		dimenSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				String selectText = adapter.getItemAtPosition(position).toString();
				if (selectText.equals(getString(R.string.report_dimen_item3))) {
					styleLayout.setVisibility(View.VISIBLE);
				} else {
					styleLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {

			}
		});

		initSearchItems();
	}

	/**
	 * Draws areaCount spinners tagged "1" to areaCount, each starting with "please select". Only
	 * level 1 is filled here, from the AREALIST entry with LEVELID "1" in the first element of
	 * areaList. Deeper levels are filled later by spinnerSelect once a parent is chosen.
	 */
	private void initAreaData() {

		int areaCount = reportSqlData.getAreaCount();

		if (areaCount != 0) {
			for (int i = 1; i <= areaCount; i++) {
				String id = String.valueOf(i);
				List<String> options = new ArrayList<String>();
				options.add(getString(R.string.please_select));
				if (i == 1 && areaList != null && areaList.length() > 0) {

					try {
						JSONArray AREALIST = areaList.getJSONObject(0).getJSONArray("AREALIST");
						if (AREALIST.length() > 0) {
							for (int j = 0; j < AREALIST.length(); j++) {
								String LEVELID = AREALIST.getJSONObject(j).getString("LEVELID");
								if (LEVELID.equals("1")) {
									JSONArray AREA = AREALIST.getJSONObject(j).getJSONArray("AREA");
									if (AREA.length() > 0) {
										for (int k = 0; k < AREA.length(); k++) {
											String AREANAME = AREA.getJSONObject(k).getString("AREANAME");
											options.add(AREANAME);
										}
									}
									// Only the first entry for level 1 is used.
									break;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				View view = DrawView.drawSpinner(instance, areaLayout, true, options, id, onItemSelectedListener, 16);
				if (!areaLevelMap.containsKey(id)) {
					areaLevelMap.put(id, view);
				}
				areaLevelEnable.put(id, "0");
			}
		}
	}

	/**
	 * Restores a previous search from the "condition" extra. The map uses fixed keys and stored
	 * labels, translated back to this screen's labels before they are matched against the
	 * adapters.
	 */
	private void initSearchItems() {

		conditionmMap = (HashMap<String, String>) getIntent().getExtras().get("condition");

		if (conditionmMap != null && conditionmMap.size() != 0) {
			String dimen = conditionmMap.get("dimen");
			String style = conditionmMap.get("style");
			String area = conditionmMap.get("area");
			String time = conditionmMap.get("time");

			// The time value is "start#end"; clickSure pads an empty side with a space, so
			// split("#") still yields two parts and a blank part leaves that field unchanged.
			if (!time.trim().equals("")) {
				String starttime = time.split("#")[0];
				String endtime = time.split("#")[1];
				if (!starttime.trim().equals("")) {
					starttimeTextView.setText(starttime);
				}
				if (!endtime.trim().equals("")) {
					endtimeTextView.setText(endtime);
				}
			}

			if (dimen != null && !dimen.trim().equals("")) {
				// Stored dimension keys are translated to the current string resources so they
				// match the spinner entries regardless of display language.
				if (dimen.equals("统计项")) {
					dimen = getString(R.string.report_dimen_item1);
				} else if (dimen.equals("区划")) {
					dimen = getString(R.string.report_dimen_item2);
				} else if (dimen.equals("时间")) {
					dimen = getString(R.string.report_dimen_item3);
				}
				// Selecting the time dimension here fires the dimension listener, which shows the
				// granularity row.
				for (int i = 0; i < dimenAdapter.getCount(); i++) {
					if (dimenAdapter.getItem(i).toString().equals(dimen)) {
						dimenSpinner.setSelection(i);
						break;
					}
				}
			}

			if (style != null && !style.trim().equals("")) {
				if (style.equals("天")) {
					style = getString(R.string.report_style_item1);
				} else if (style.equals("月")) {
					style = getString(R.string.month);
				} else if (style.equals("年")) {
					style = getString(R.string.year);
				}
				for (int i = 0; i < styleAdapter.getCount(); i++) {
					if (styleAdapter.getItem(i).toString().equals(style)) {
						styleSpinner.setSelection(i);
						break;
					}
				}
			}
		}

	}

	/**
	 * Returns the area names of level currentLevel + 1 under the current selection. The selected
	 * names of levels 1..currentLevel are joined with "." into a path. An area matches when its
	 * PARENTAREANAME equals that path plus "." plus its own name. For example, with "A" chosen at
	 * level 1, a level-2 area "B" is offered when its PARENTAREANAME is "A.B". The result is empty
	 * when areaList is missing, the level is absent or the JSON cannot be read.
	 */
	private List<String> getAreaLevelData(int currentLevel) {
		List<String> options = new ArrayList<String>();

		if (areaList != null && areaList.length() != 0) {

			int nextLevel = currentLevel + 1;
			String tmpParent = "";
			if (currentLevel > 0) {
				for (int i = 1; i <= currentLevel; i++) {
					String levelId = String.valueOf(i);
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
				if (AREALIST.length() > 0) {
					for (int i = 0; i < AREALIST.length(); i++) {
						String LEVELID = AREALIST.getJSONObject(i).getString("LEVELID");
						if (LEVELID.equals(String.valueOf(nextLevel))) {
							JSONArray AREA = AREALIST.getJSONObject(i).getJSONArray("AREA");
							if (AREA.length() > 0) {
								for (int j = 0; j < AREA.length(); j++) {
									String AREANAME = AREA.getJSONObject(j).getString("AREANAME");
									String AREAID = AREA.getJSONObject(j).getString("AREAID");
									String PARENTAREAID = AREA.getJSONObject(j).getString("PARENTAREAID");
									String PARENTAREANAME = AREA.getJSONObject(j).getString("PARENTAREANAME");
									// With currentLevel 0 the path stays empty and every area of
									// level 1 is returned.
									if (tmpParent.equals("")) {
										options.add(AREANAME);
									} else {
										if (PARENTAREANAME.equals(tmpParent + "." + AREANAME)) {
											options.add(AREANAME);
										}
									}
								}
							}
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return options;
	}

	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
			spinnerSelect(adapter);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapter) {

		}
	};

	/**
	 * Runs for every area spinner selection. Every deeper spinner is reset to just "please
	 * select". Only the one directly below gets real options, and only when a real item was chosen
	 * at this level. For the spinner that changed, the matching part of the saved area path is
	 * reselected once, which in turn fires this listener again and fills the next level. So a
	 * saved path such as "A.B.C" is restored level by level.
	 */
	private void spinnerSelect(View spin) {
		Spinner spinner = (Spinner) spin;
		String s = spinner.getTag().toString();
		if (s != null && !s.equals("")) {
			int id = Integer.parseInt(s);
			String selectText = (String) spinner.getSelectedItem();
			int childCount = areaLayout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				// All children of areaLayout are assumed to be area spinners carrying their level
				// number as a tag.
				String tagString = areaLayout.getChildAt(i).getTag().toString();
				if (tagString == null || tagString.equals("")) {
					break;
				}
				int tag = Integer.parseInt(tagString);
				if (tag > id) {
					Spinner tmpSpinner = (Spinner) areaLayout.getChildAt(i);
					List<String> options = new ArrayList<String>();
					options.add(getString(R.string.please_select));
					if (!selectText.equals(getString(R.string.please_select))) {
						// Levels two or more below stay on "please select" because their parent
						// has no selection yet.
						if (tag == id + 1) {
							List<String> tmpOptions = getAreaLevelData(id);
							if (tmpOptions.size() > 0) {
								options.addAll(tmpOptions);
							}
						}
					}
					MyArrayAdapter adapter = new MyArrayAdapter(instance, options, 16);
					tmpSpinner.setAdapter(adapter);
				} else if (tag == id) {
					if (areaLevelEnable.containsKey(String.valueOf(id))) {
						if (areaLevelEnable.get(String.valueOf(id)).equals("0")) {
							if (conditionmMap != null && conditionmMap.size() > 0) {
								String area = conditionmMap.get("area");
								if (area != null && !area.trim().equals("")) {
									// Area path segments are separated by "." and index id - 1
									// holds this level's name; paths shorter than the level are
									// skipped.
									String arr[] = area.split("\\.");
									if(arr.length >= id){
										for (int j = 0; j < spinner.getCount(); j++) {
											if (spinner.getAdapter().getItem(j).toString().equals(arr[id - 1])) {
												spinner.setSelection(j);
												areaLevelEnable.put(String.valueOf(id), "1");
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	static DatePop datePop = new DatePop();
	/**
	 * Writes the picked date text into whichever view the popup was opened for.
	 */
	static DatePop.OnDateClickListener onDateClickListener = new DatePop.OnDateClickListener() {

		@Override
		public void onTime(String Time, View view) {
			TextView textView = (TextView) view;
			textView.setText(Time);
		}
	};

	private static void clickDate(View view) {
		datePop.setOnDateClickListener(onDateClickListener);
		// The final argument is passed unchanged to DatePop.
		datePop.showPop(instance, titleTextView, view, 1);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				finish();
				break;
			case R.id.sureButton:
				clickSure();
				break;
			case R.id.starttimeTextView:
				clickDate(starttimeTextView);
				break;
			case R.id.endtimeTextView:
				clickDate(endtimeTextView);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Validates the inputs and returns the conditions to the caller; any failed check shows a
	 * toast and keeps the screen open. For type "0", date checks apply only when the time
	 * dimension is chosen. Then both dates are required and the end must be strictly after the
	 * start. For other types, a single start date is checked against today, and a start with an
	 * end may span at most one calendar month.
	 */
	private void clickSure() {

		HashMap<String, String> conditionMap = new HashMap<String, String>();

		String startTime = starttimeTextView.getText().toString();
		String endTime = endtimeTextView.getText().toString();

		if (reportSqlData.getType().equals("0")) {

			String dimenSelectText = (String) dimenSpinner.getSelectedItem();
			if (dimenSelectText.equals(getString(R.string.report_dimen_item1))) {
				// Stored values are fixed keys independent of the display language, matching the
				// translation in initSearchItems.
				conditionMap.put("dimen", "统计项");
			} else if (dimenSelectText.equals(getString(R.string.report_dimen_item2))) {
				conditionMap.put("dimen", "区划");
			} else if (dimenSelectText.equals(getString(R.string.report_dimen_item3))) {
				conditionMap.put("dimen", "时间");
				String styleSelectText = (String) styleSpinner.getSelectedItem();
				if (styleSelectText.equals(getString(R.string.report_style_item1))) {
					conditionMap.put("style", "天");
				} else if (styleSelectText.equals(getString(R.string.month))) {
					conditionMap.put("style", "月");
				} else if (styleSelectText.equals(getString(R.string.year))) {
					conditionMap.put("style", "年");
				}

				if (startTime.equals("")) {

					Toast.makeText(instance, getString(R.string.search_please_select_starttime), Toast.LENGTH_SHORT).show();
					return;

				}

				if (endTime.equals("")) {

					Toast.makeText(instance, getString(R.string.search_please_select_endtime), Toast.LENGTH_SHORT).show();
					return;

				}

				Date startDate = TimeUtils.String2Date("yyyy-MM-dd", startTime);

				Date endDate = TimeUtils.String2Date("yyyy-MM-dd", endTime);

				// Equal start and end dates are rejected as well, because after() is strict.
				if (!endDate.after(startDate)) {

					Toast.makeText(instance, getString(R.string.search_start_bigger_end), Toast.LENGTH_SHORT).show();
					return;

				}

			}

		} else {

			if (!startTime.equals("") && !endTime.equals("")) {

				Date startDate = TimeUtils.String2Date("yyyy-MM-dd", startTime);

				Calendar c = Calendar.getInstance();
				c.setTime(startDate);
				// Upper bound is one calendar month after the start: starting on day 10 of a month
				// allows an end up to day 10 of the next month, and day 11 is rejected.
				c.add(Calendar.MONTH, 1);
				Date nextDate = c.getTime();

				Date endDate = TimeUtils.String2Date("yyyy-MM-dd", endTime);

				if (!endDate.after(startDate)) {

					Toast.makeText(instance, getString(R.string.search_start_bigger_end), Toast.LENGTH_SHORT).show();
					return;

				}

				if (endDate.after(nextDate)) {

					Toast.makeText(instance, getString(R.string.search_bigger_one_month), Toast.LENGTH_SHORT).show();
					return;

				}

			} else if (!startTime.equals("") && endTime.equals("")) {

				Date startDate = TimeUtils.String2Date("yyyy-MM-dd", startTime);

				// without an end time, today is used as the end of the range
				Calendar c = Calendar.getInstance();
				Date endDate = c.getTime();
				endTime = TimeUtils.date2String(endDate, "yyyy-MM-dd");
				// Formatting and reparsing drops today's time of day, so the month check compares
				// whole days like the user-picked case; the filled-in end date is also sent back
				// in the time condition.
				endDate = TimeUtils.String2Date("yyyy-MM-dd", endTime);

				c.setTime(startDate);
				c.add(Calendar.MONTH, 1);
				Date nextDate = c.getTime();

				if (endDate.after(nextDate)) {

					Toast.makeText(instance, getString(R.string.search_bigger_one_month), Toast.LENGTH_SHORT).show();
					return;

				}

			} else if (startTime.equals("") && !endTime.equals("")) {

				Toast.makeText(instance, getString(R.string.search_please_select_starttime), Toast.LENGTH_SHORT).show();
				return;

			}

		}

		if (areaCount > 0) {

			String areaCondition = "";

			// Levels left on "please select" are skipped, so choosing "A" then "B" yields "A.B",
			// and with nothing chosen no "area" key is written.
			for (int i = 1; i <= areaCount; i++) {
				String id = String.valueOf(i);
				if (areaLevelMap.containsKey(id)) {
					Spinner spinner = (Spinner) areaLevelMap.get(id);
					String selectText = (String) spinner.getSelectedItem();
					if (!selectText.equals(getString(R.string.please_select))) {
						if (areaCondition.equals("")) {
							areaCondition += selectText;
						} else {
							areaCondition += "." + selectText;
						}
					}
				}
			}

			if (!areaCondition.equals("")) {
				conditionMap.put("area", areaCondition);
			}

		}

		// An empty side becomes a space so "start#end" always splits into two parts when the
		// caller reads it back.
		if (startTime.equals("")) {
			startTime = " ";
		}

		if (endTime.equals("")) {
			endTime = " ";
		}

		String timeCondition = startTime + "#" + endTime;
		conditionMap.put("time", timeCondition);

		// The incoming intent is returned with its other extras and a replaced "condition" map.
		Intent intent = getIntent();
		intent.putExtra("condition", conditionMap);
		setResult(RESULT_OK, intent);
		finish();

	}

}
