/*
 * Robolectric tests of the report tab, run against the test server the base class provides.
 * Logging in syncs the report list, opening the tab syncs each report's rows into local tables,
 * and the detail screen's WebView swaps JSON with Java through the "Survey" interface. The helpers
 * build on each other: reportsSynced, then tab, then open; after that pageCalls plays the page's
 * request and pushed reads the reply Java loads back. The search helpers drive the filter screen's
 * spinners and date wheels. submitTask saves and uploads an answer so that progress and search
 * results include it.
 */
package nortavio.ExeApp.survey1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nortavio.ExeApp.AppTestBase;
import nortavio.ExeApp.data.AccountData;
import nortavio.ExeApp.data.ReportSqlData;
import nortavio.ExeApp.data.StateReportSqlData;
import nortavio.ExeApp.data.TaskSqlData;
import nortavio.ExeApp.data.TaskSqlRunData;
import nortavio.ExeApp.data.UpdateReportSqlData;
import nortavio.ExeApp.time.utils.WheelView;
import nortavio.ExeApp.utils.SDUtils;
import nortavio.ExeApp.utils.SpUtils;
import nortavio.ExeApp.utils.TimeUtils;

public class ReportJobsTest extends AppTestBase {
	@Before
	public void wifi() {
		setNetwork(ConnectivityManager.TYPE_WIFI);
		SpUtils.setBooleanSp(app, "sp_guide", true);
	}

	/**
	 * Logs in and lets the version sync (GETREPORTLIST) fill the reports; it is done once the
	 * version is stored, which follows its refresh broadcast.
	 */
	private MainActivity reportsSynced() {
		login("alice", "alice123", "4821");
		MainActivity main = next(MainActivity.class);
		// Each poll runs the services started so far. The sync only counts as done when both
		// report rows exist and the account holds a nonzero report version.
		waitFor("report list", () -> {
			runStartedServices();
			return DataSupport.where("USER=?", "alice").find(ReportSqlData.class).size() == 2
					&& DataSupport.where("USER=?", "alice").find(AccountData.class).get(0).getReportVersion() != 0;
		});
		return main;
	}

	private MainActivity tab(MainActivity main) {
		click(main, R.id.contactsTextView);
		// The report tab's data sync shows a dialog, so the tab is ready only once the list view
		// exists and that dialog has closed.
		waitFor("report tab loaded", () -> main.findViewById(R.id.reportListView) != null && !ShadowDialog.getLatestDialog().isShowing());
		return main;
	}

	private MainActivity reportTab() {
		return tab(reportsSynced());
	}

	private int rows(String table) {
		// The table name is quoted so theme tables such as tb_visits are used as they stand. The
		// tests use this count to check how many rows a data sync stored.
		Cursor c = Connector.getDatabase().rawQuery("select count(*) from \"" + table + "\"", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void versionAndDataSyncFillTheReportTab() {
		MainActivity main = reportTab();
		// The type '1' row records the data sync of this user's count report. Its theme ids,
		// synced count and total of 3 match the three rows in tb_visits.
		UpdateReportSqlData cursor = DataSupport.where("USER=? and type='1'", "alice").find(UpdateReportSqlData.class).get(0);
		assertEquals("tb_visits", cursor.getThemeIds());
		assertEquals("3", cursor.getSynCount());
		assertEquals("3", cursor.getSynTotal());
		assertEquals(3, rows("tb_visits"));
		ListView list = (ListView) main.findViewById(R.id.reportListView);
		assertEquals(2, list.getAdapter().getCount());
	}

	/** Opens the report at the given row of the report tab; returns once its page is loading and its sync done. */
	private ReportDetailActivity open(MainActivity main, int row) {
		ListView list = (ListView) main.findViewById(R.id.reportListView);
		// The adapter fills after the tab loads, so the test waits for both rows before it clicks.
		waitFor("report rows", () -> list.getAdapter().getCount() == 2);
		shadowOf(list).performItemClick(row);
		ReportDetailActivity detail = next(ReportDetailActivity.class);
		// graghWebView is static and is read from the newest detail screen. The screen is ready
		// once it has loaded a URL and no dialog is showing.
		waitFor("page and sync", () -> shadowOf(ReportDetailActivity.graghWebView).getLastLoadedUrl() != null
				&& !ShadowDialog.getLatestDialog().isShowing());
		return detail;
	}

	/** The JSON of the next global.WebCall_CB(...) Java loads into the page, whose C is the one given. */
	private JSONObject pushed(int c) {
		// A one-slot array lets the lambda hand back the matched JSON.
		WebView web = ReportDetailActivity.graghWebView;
		String[] got = new String[1];
		waitFor("push " + c, () -> {
			String url = shadowOf(web).getLastLoadedUrl();
			if (url == null || !url.startsWith("javascript:global.WebCall_CB(")) return false;
			// The prefix "javascript:global.WebCall_CB(" is 29 characters long. Cutting from index
			// 29 to length-1 drops the prefix and the closing parenthesis and leaves the argument.
			got[0] = url.substring(29, url.length() - 1);
			// The reply may use single quotes, so they are turned into double quotes only for the
			// C check. The raw text is parsed as it is.
			return got[0].replace("'", "\"").contains("\"C\":" + c);
		});
		try {
			return new JSONObject(got[0]);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls Survey.WebCallJava as the page does (it asks for C 25000 when loaded). */
	private void pageCalls(String json) throws Exception {
		// Loading a blank page clears the last loaded URL, so pushed can only match a reply that
		// follows this call, not an older one with the same C.
		ReportDetailActivity.graghWebView.loadUrl("about:blank");
		Object survey = shadowOf(ReportDetailActivity.graghWebView).getJavascriptInterface("Survey");
		Method m = survey.getClass().getMethod("WebCallJava", String.class);
		// Android only exposes a method to page scripts if it carries @JavascriptInterface. The
		// check keeps this call in line with what the page can reach.
		assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
		m.setAccessible(true);
		m.invoke(survey, json);
	}

	@Test
	public void dataSyncStopsAndWarnsWhenTheServerFails() {
		MainActivity main = reportsSynced();
		// The server stops after the login sync, so only the tab's data sync fails. Its theme ids
		// then stay empty, because nothing was recorded as synced.
		server.stop();
		tab(main);
		waitFor("warning", () -> ShadowToast.showedToast(main.getString(R.string.sync_data_fail)));
		assertTrue(DataSupport.where("USER=? and type='1'", "alice").find(UpdateReportSqlData.class).get(0).getThemeIds().isEmpty());
	}

	@Test
	public void dataSyncOfAStaleSessionSendsTheUserToLogIn() {
		MainActivity main = reportsSynced();
		// Polling is stopped so that the tab's data sync is the request that meets the stale
		// session.
		stopMessagePolling();
		otherDeviceLogsIn("alice", "alice123", "4821");
		click(main, R.id.contactsTextView);
		Intent[] back = new Intent[1];
		waitFor("sent to log in", () -> (back[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), back[0].getComponent().getClassName());
		// A restart of MainActivity with mark 1 is how the app routes a stale session back to
		// login.
		assertEquals(1, back[0].getIntExtra("mark", 0));
	}

	@Test
	public void chartDrawsCountsAndATappedItemAsksForItsData() throws Exception {
		ReportDetailActivity detail = open(reportTab(), 1);
		// Row 1 is the count report, drawn by the ReportCount page.
		assertEquals("file:///android_asset/ReportCount.html", shadowOf(ReportDetailActivity.graghWebView).getLastLoadedUrl());
		pageCalls("{\"C\":25000}");
		JSONObject counts = pushed(25000);
		JSONArray items = counts.getJSONArray("GRAGHLIST").getJSONObject(0).getJSONArray("ITEMLIST");
		String all = items.toString();
		// ITEMNAME joins item id and name with '#'. ITEMDATA is the summed value as a float
		// string, 11.0 visits over the seeded rows.
		assertTrue(all, all.contains("{\"ITEMNAME\":\"visits#Visits\",\"ITEMDATA\":\"11.0\"}"));
		assertTrue(all, all.contains("{\"ITEMNAME\":\"issues#Issues\",\"ITEMDATA\":\"3.0\"}"));
		// C 25001 is a tapped chart item. It is answered with result 9000, then
		// ReportDtSearchActivity opens with postData naming the theme and item.
		pageCalls("{\"C\":25001,\"dimenType\":\"0\",\"itemId\":\"visits\",\"itemName\":\"Visits\"}");
		assertEquals(9000, pushed(25001).getInt("result"));
		ReportDtSearchActivity search = next(ReportDtSearchActivity.class);
		JSONObject post = new JSONObject(search.getIntent().getStringExtra("postData"));
		assertEquals("tb_visits", post.getString("ThemeId"));
		assertEquals("visits", post.getString("ItemId"));
	}

	@Test
	public void progressReportSyncsAndShowsTodaysTarget() throws Exception {
		// Row 0 is the progress report.
		open(reportTab(), 0);
		pageCalls("{\"C\":25000}");
		JSONArray days = pushed(25000).getJSONArray("ITEMLIST");
		// The last day in ITEMLIST is today. With no submissions yet, none of its 3 targets are
		// complete.
		JSONObject today = days.getJSONObject(days.length() - 1);
		assertEquals(TimeUtils.getNowTime().substring(0, 10), today.getString("DATE"));
		assertEquals("0", today.getString("ISCOMPLETE"));
		assertEquals("3", today.getString("NOCOMPLETE"));
		// The sync cursor for this report is stored under USER c1 with type '0'.
		List<UpdateReportSqlData> cursor = DataSupport.where("USER=? and type='0'", "c1").find(UpdateReportSqlData.class);
		assertEquals("1", cursor.get(0).getSynTotal());
		assertEquals(1, DataSupport.where("cusNo=? and themeId=?", "c1", "pg_t1").find(StateReportSqlData.class).size());
	}

	/** Picks a date on the DatePop wheels that the view opens, as a person would. */
	private void pickDate(Activity a, int id, String date) {
		click(a, id);
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		// The wheels are zero-based, with years counted from 1900. For 2024-05-01 the year wheel
		// is set to 124, the month wheel to 4 and the day wheel to 0.
		String[] ymd = date.split("-");
		((WheelView) pop.findViewById(R.id.year)).setCurrentItem(Integer.parseInt(ymd[0]) - 1900);
		((WheelView) pop.findViewById(R.id.month)).setCurrentItem(Integer.parseInt(ymd[1]) - 1);
		((WheelView) pop.findViewById(R.id.day)).setCurrentItem(Integer.parseInt(ymd[2]) - 1);
		pop.findViewById(R.id.submitButton).performClick();
	}

	private void select(Spinner spinner, String text) {
		// If several entries match, the last one stays selected; if none match, the selection is
		// unchanged.
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals(text))
				spinner.setSelection(i);
		// Idling lets selection listeners run, such as the one that fills the next area level.
		idleFor(10);
	}

	private ReportSearchActivity search(ReportDetailActivity detail, String dimen, String from, String to) {
		click(detail, R.id.menuImageView);
		ReportSearchActivity search = next(ReportSearchActivity.class);
		select((Spinner) search.findViewById(R.id.dimenSpinner), dimen);
		pickDate(search, R.id.starttimeTextView, from);
		pickDate(search, R.id.endtimeTextView, to);
		return search;
	}

	@Test
	public void searchFilterChangesWhatTheDetailShows() throws Exception {
		ReportDetailActivity detail = open(reportTab(), 1);
		// "时间" is the time dimension, charted per day over the picked range.
		ReportSearchActivity search = search(detail, "时间", "2024-05-01", "2024-05-02");
		LinearLayout areas = (LinearLayout) search.findViewById(R.id.areaLayout);
		select((Spinner) areas.getChildAt(0), "North");
		select((Spinner) areas.getChildAt(1), "Harbor");
		click(search, R.id.sureButton);
		assertTrue(search.isFinishing());
		// The search screen's result is handed to the detail screen the way startActivityForResult
		// would return it. The detail screen then pushes a fresh C 25000 chart on its own, with no
		// page call.
		shadowOf(detail).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		JSONArray graghs = pushed(25000).getJSONArray("GRAGHLIST");
		String all = graghs.toString();
		// North/Harbor rows give one item per day, 4 visits on the first day and 5 on the second.
		assertTrue(all, all.contains("{\"GRAGHNAME\":\"visits#Visits\",\"ITEMLIST\":[{\"ITEMNAME\":\"2024-05-01\",\"ITEMDATA\":\"4.0\"},{\"ITEMNAME\":\"2024-05-02\",\"ITEMDATA\":\"5.0\"}]}"));
	}

	/** The visits chart of the area dimension, with the given areas picked one level after another. */
	private String areaChart(ReportDetailActivity detail, String... picks) throws Exception {
		// "区划" is the area dimension, counted per child of the last picked area.
		ReportSearchActivity search = search(detail, "区划", "2024-05-01", "2024-05-02");
		LinearLayout areas = (LinearLayout) search.findViewById(R.id.areaLayout);
		for (int i = 0; i < picks.length; i++)
			select((Spinner) areas.getChildAt(i), picks[i]);
		click(search, R.id.sureButton);
		shadowOf(detail).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		return pushed(25000).getJSONArray("GRAGHLIST").toString();
	}

	@Test
	public void areaDimensionCountsOnlyThePickedAreaWhenChildNamesRepeat() throws Exception {
		// Adds area South (a2) with a child also named Harbor, plus a South/Harbor row of 7
		// visits. Counts for the two Harbors must stay under their own parents.
		reseed(seed -> {
			JsonArray levels = seed.getAsJsonArray("areas").get(0).getAsJsonObject().getAsJsonArray("AREALIST");
			levels.get(0).getAsJsonObject().getAsJsonArray("AREA").add(JsonParser.parseString(
					"{\"AREAID\":\"a2\",\"AREANAME\":\"South\",\"PARENTAREAID\":\"\",\"PARENTAREANAME\":\"South\"}"));
			levels.get(1).getAsJsonObject().getAsJsonArray("AREA").add(JsonParser.parseString(
					"{\"AREAID\":\"a21\",\"AREANAME\":\"Harbor\",\"PARENTAREAID\":\"a2\",\"PARENTAREANAME\":\"South.Harbor\"}"));
			seed.getAsJsonArray("reports").get(0).getAsJsonObject().getAsJsonArray("ROWS").add(JsonParser.parseString(
					"{\"ID\":\"4\",\"level1\":\"South\",\"level2\":\"Harbor\",\"SubmitDate\":\"2024-05-01 12:00:00\",\"visits\":\"7\",\"issues\":\"4\"}"));
		});
		MainActivity main = reportTab();
		String visits = "{\"GRAGHNAME\":\"visits#Visits\",\"ITEMLIST\":";
		String north = areaChart(open(main, 1), "North");
		// North shows Harbor 4 and Hill 2; South's 7 visits are not added to North's Harbor.
		assertTrue(north, north.contains(visits + "[{\"ITEMNAME\":\"Harbor\",\"ITEMDATA\":\"4.0\"},{\"ITEMNAME\":\"Hill\",\"ITEMDATA\":\"2.0\"}]}"));
		String south = areaChart(open(main, 1), "South");
		assertTrue(south, south.contains(visits + "[{\"ITEMNAME\":\"Harbor\",\"ITEMDATA\":\"7.0\"}]}"));
		String northHarbor = areaChart(open(main, 1), "North", "Harbor");
		assertTrue(northHarbor, northHarbor.contains(visits + "[{\"ITEMNAME\":\"Harbor\",\"ITEMDATA\":\"4.0\"}]}"));
	}

	@Test
	public void searchRefusesAStartAfterTheEndAndProgressSpansOverAMonth() {
		MainActivity main = reportTab();
		// A start after the end is refused by the count report.
		ReportSearchActivity search = search(open(main, 1), "时间", "2024-05-02", "2024-05-01");
		click(search, R.id.sureButton);
		assertFalse(search.isFinishing());
		assertEquals(search.getString(R.string.search_start_bigger_end), ShadowToast.getTextOfLatestToast());

		// The progress report (row 0) refuses a range longer than a month: 2024-05-01 to
		// 2024-06-02 goes over it.
		search = search(open(main, 0), "时间", "2024-05-01", "2024-06-02");
		click(search, R.id.sureButton);
		assertFalse(search.isFinishing());
		assertEquals(search.getString(R.string.search_bigger_one_month), ShadowToast.getTextOfLatestToast());
	}

	/** Submits task t1 with a picture: the answer LongTaskActivity saves, then the upload it starts. */
	private byte[] submitTask() throws Exception {
		// The task must be downloaded before a run row exists to answer.
		waitFor("task t1", () -> {
			runStartedServices();
			List<TaskSqlData> l = DataSupport.where("USER=? and TASKID=?", "alice", "t1").find(TaskSqlData.class);
			return !l.isEmpty() && l.get(0).isDown();
		});
		TaskSqlRunData run = DataSupport.where("USER=? and taskId=?", "alice", "t1").find(TaskSqlRunData.class).get(0);
		// The picture lives in the task's upload directory, and the answer's pic field points at
		// it.
		File pic = new File(SDUtils.getTaskUploadImageDir(app, "t1"), "shop.jpg");
		byte[] bytes = "a shop front".getBytes("UTF-8");
		Files.write(pic.toPath(), bytes);
		ContentValues values = new ContentValues();
		// One question, A.1, has a 2x2 block: labels in cells 0 and 2, the edit text "Corner shop"
		// in cell 1 and option 2 in cell 3.
		values.put("answer", "{\"cq\":[{\"lastQcId\":\"\",\"qcId\":\"A\",\"id\":\"A.1\",\"blockCount\":\"1\",\"groupId\":\"\","
				+ "\"title\":\"Shop details\",\"pic\":\"" + pic + "\",\"video\":\"\",\"record\":\"\",\"block\":[{\"title\":\"\",\"row\":\"2\","
				+ "\"col\":\"2\",\"entry\":[{\"cellAttr\":\"text\",\"textInputContent\":\"Shop name\"},{\"cellAttr\":\"editText\","
				+ "\"textInputContent\":\"Corner shop\",\"inputType\":\"text\"},{\"cellAttr\":\"text\",\"textInputContent\":\"Condition\"},"
				+ "{\"cellAttr\":\"option\",\"optionSelected\":\"2\",\"option\":[\"Good\",\"Fair\",\"Poor\"]}]}]}],\"record\":[],\"journal\":[]}");
		values.put("submitTime", TimeUtils.getNowTime());
		// Setting a submit time and upload status 1 marks the run as submitted, as the saving
		// screen would.
		values.put("uploadStatus", 1);
		DataSupport.update(TaskSqlRunData.class, values, run.getId());
		HashMap<String, List<String>> map = new HashMap<String, List<String>>();
		// UploadService's data extra maps key "0" to the ids of the runs to upload.
		map.put("0", new ArrayList<String>(Arrays.asList(run.getId() + "")));
		app.startService(new Intent(app, UploadService.class).putExtra("data", map));
		waitFor("upload", () -> {
			runStartedServices();
			// The test server reports DONE true in its state once the upload has finished.
			return server.state().toString().contains("\"DONE\":true");
		});
		return bytes;
	}

	private ListView results(ReportDtSearchActivity search) {
		ListView list = (ListView) search.findViewById(R.id.detailListView);
		// Results load in the background; two rows are expected.
		waitFor("results", () -> list.getAdapter().getCount() == 2);
		return list;
	}

	@Test
	public void submittedTaskIsFoundFromACellAndBySearchAndShownWithItsPicture() throws Exception {
		MainActivity main = reportTab();
		byte[] pic = submitTask();
		open(main, 0);
		String today = TimeUtils.getNowTime().substring(0, 10);
		pageCalls("{\"C\":25000}");
		JSONArray days = pushed(25000).getJSONArray("ITEMLIST");
		// After the submit, today's entry counts one completed task.
		assertEquals("1", days.getJSONObject(days.length() - 1).getString("ISCOMPLETE"));
		// dimenType 2 with a date as the item asks for the details of that day.
		pageCalls("{\"C\":25001,\"dimenType\":\"2\",\"itemId\":\"\",\"itemName\":\"" + today + "\"}");
		results(next(ReportDtSearchActivity.class));

		click(main, R.id.reportMenuImageView);
		ReportDtSearchActivity search = next(ReportDtSearchActivity.class);
		ListView list = (ListView) search.findViewById(R.id.detailListView);
		list.getAdapter().getView(0, null, list).performClick();
		idleFor(300);
		select((Spinner) search.findViewById(R.id.orgNameSpinner), "North Office");
		type(search, R.id.nameEditText, "Alice");
		pickDate(search, R.id.starttimeTextView, today);
		pickDate(search, R.id.endtimeTextView, today);
		LinearLayout areas = (LinearLayout) search.findViewById(R.id.areaLayout);
		select((Spinner) areas.getChildAt(0), "North");
		select((Spinner) areas.getChildAt(1), "Harbor");
		click(search, R.id.menuTextView);
		long end = System.currentTimeMillis() + 20000;
		// The answer is built on a worker thread, so the wait is in real time, up to 20 seconds,
		// until the handler has message 1 queued.
		while (!search.handler.hasMessages(1) && System.currentTimeMillis() < end)
			Thread.sleep(5);
		// the answer is parsed on a worker thread: until the list is told, its adapter holds what it showed
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// Row 1 is the submitted run.
		shadowOf(results(search)).performItemClick(1);

		ShowTaskDetailActivity shown = next(ShowTaskDetailActivity.class);
		// The thumbnail is written under the detail screen's min directory and must match the
		// uploaded bytes.
		File thumb = new File(SDUtils.getTaskDtUploadMinDir(shown), "shop.jpg");
		waitFor("thumbnail", thumb::exists);
		assertArrayEquals(pic, Files.readAllBytes(thumb.toPath()));
		assertEquals(1, shown.questionAdapter.getCount());
		// Cell 1 of block 0 is the edit text. The shown answer fills it and disables it.
		EditText name = (EditText) shown.questionAdapter.cqViewDatas.get("A.1").getBlock().get(0).getCellViewData().get(1).getView();
		assertEquals("Corner shop", name.getText().toString());
		assertFalse(name.isEnabled());
	}
}
