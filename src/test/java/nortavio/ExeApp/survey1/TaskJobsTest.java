/*
 * Drives the survey app end to end under Robolectric as user alice, from login through downloading
 * task t1 to answering it, attaching media and a location fix, and uploading it. Results are
 * checked in the local LitePal tables and in the test server's state. The helpers build on each
 * other: receive sets the shared main controller, open uses that controller to tap t1's tile and
 * build the LongTaskActivity, and fillA1, fillA2, media, popup and result then act on that
 * activity. Most tests call receive first, because task, run, grid and open all assume t1 is
 * stored and main is set.
 */
package nortavio.ExeApp.survey1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nortavio.ExeApp.AppTestBase;
import nortavio.ExeApp.data.QuestionNumberData;
import nortavio.ExeApp.data.TaskSqlData;
import nortavio.ExeApp.data.TaskSqlRunData;
import nortavio.ExeApp.qc.data.CellViewData;
import nortavio.ExeApp.qc.data.ResultCellData;
import nortavio.ExeApp.qc.data.ResultCqData;
import nortavio.ExeApp.qc.data.ResultQcData;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.SpUtils;

public class TaskJobsTest extends AppTestBase {
	/**
	 * Main screen controller, set by receive; grid, tile and open read it, so they only work after
	 * receive has run.
	 */
	ActivityController<MainActivity> main;

	/**
	 * Runs before every test: the network is wifi and the sp_guide preference is stored as true.
	 */
	@Before
	public void wifi() {
		setNetwork(ConnectivityManager.TYPE_WIFI);
		SpUtils.setBooleanSp(app, "sp_guide", true);
	}

	/** Logs in as alice and runs the services the main screen starts until t1 is downloaded. */
	private void receive() {
		login("alice", "alice123", "4821");
		// The login flow records MainActivity's start intent, and the controller is built from
		// that same intent, since Robolectric records starts without launching them.
		main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
		// Both conditions are needed because task() returns null until the row exists.
		runServicesUntil("t1 downloaded", () -> task() != null && task().isDown());
		idleFor(100);
	}

	/** The next started activity of the class, skipping others (camera, scanner, ...). */
	private Intent started(Class<?> cls) {
		// A one-element array lets the lambda hand back the intent it matched, since a lambda can
		// only capture effectively final locals.
		Intent[] found = new Intent[1];
		// Each poll takes one intent off the started queue. Non-matching intents are dropped for
		// good, including implicit ones with no component such as camera or scanner requests, so a
		// later call can no longer see them.
		waitFor(cls.getSimpleName(), () -> (found[0] = shadowOf(app).getNextStartedActivity()) != null
				&& found[0].getComponent() != null && found[0].getComponent().getClassName().equals(cls.getName()));
		return found[0];
	}

	/**
	 * Drains started services until one of the class is found and returns true. Services queued
	 * after the match stay for later calls. Returns false once the queue is empty.
	 */
	private boolean startedService(Class<?> cls) {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null)
			if (i.getComponent().getClassName().equals(cls.getName()))
				return true;
		return false;
	}

	private TaskSqlData task() {
		// Filters on both user and task id, and takes the first row when several match.
		List<TaskSqlData> l = DataSupport.where("USER=? and TASKID=?", "alice", "t1").find(TaskSqlData.class);
		return l.isEmpty() ? null : l.get(0);
	}

	private TaskSqlRunData run() {
		// The first run of alice whose status is not "2"; get(0) throws IndexOutOfBoundsException
		// if there is none.
		return DataSupport.where("USER=? and status!=?", "alice", "2").find(TaskSqlRunData.class).get(0);
	}

	private ResultCqData answer(String cq) {
		// The run's answer column holds the whole result as JSON and is parsed afresh on each
		// call, so it shows what was last saved. Returns null if question cq has no saved answer.
		for (ResultCqData r : new Gson().fromJson(run().getAnswer(), ResultQcData.class).getCq())
			if (r.getId().equals(cq))
				return r;
		return null;
	}

	private GridView grid() {
		return (GridView) main.get().findViewById(R.id.taskGridView);
	}

	private View tile() {
		// Builds the first tile fresh, with no recycled view, so it reflects the adapter's current
		// data rather than what is laid out on screen.
		return grid().getAdapter().getView(0, null, grid());
	}

	/** Back on the main screen (which reloads its tiles), taps the task. */
	private LongTaskActivity open() {
		main.pause().resume();
		shadowOf(grid()).performItemClick(0);
		// The tile click only records a start intent, so the activity is built from that intent by
		// hand.
		LongTaskActivity t = Robolectric.buildActivity(LongTaskActivity.class, started(LongTaskActivity.class)).setup().get();
		idleFor(100);
		return t;
	}

	private CellViewData cell(LongTaskActivity t, String cq, int i) {
		// Cell i of the first block of question cq, as the question adapter laid it out. On A.1,
		// cell 1 is the name field and cell 3 is the condition spinner.
		return t.questionAdapter.cqViewDatas.get(cq).getBlock().get(0).getCellViewData().get(i);
	}

	/** Starts the questionnaire if needed, types the shop name, picks a condition (0 Good, 1 Fair, 2 Poor) and goes on. */
	private void fillA1(LongTaskActivity t, String name, int condition) {
		// The begin screen may already be gone on a reopened task, so the button is only pressed
		// when it is visible.
		if (t.findViewById(R.id.beginLayout).getVisibility() == View.VISIBLE)
			click(t, R.id.beginButton);
		idleFor(100);
		((EditText) cell(t, "A.1", 1).getView()).setText(name);
		((Spinner) cell(t, "A.1", 3).getView()).setSelection(condition);
		idleFor(100);
		// Leaving A.1 runs its rules. With condition 2 the questionnaire jumps straight to the end
		// page instead of A.2, as answerCardShowsAnsweredUnansweredSkippedAndJumpsBack relies on.
		click(t, R.id.nextQuestionTextView);
		idleFor(100);
	}

	/** On page A.2: picks "Closed", a date from the wheel, and adds the photo, video, recording and fix it needs. */
	private void fillA2(LongTaskActivity t) throws Exception {
		answerA2(t);
		// The fix is given last, so the page's location request gets 22.5, 114.1, which tests read
		// back as "22.5,114.1".
		locate(t, 22.5, 114.1);
	}

	/** fillA2 without the fix. */
	private void answerA2(LongTaskActivity t) throws Exception {
		cell(t, "A.2", 1).getView().performClick();
		// Cell 4 opens the date wheel, and the submit button in its popup confirms the date;
		// everyCellTypeIsAnsweredPageByPage expects today's date.
		cell(t, "A.2", 4).getView().performClick();
		popup(R.id.submitButton);
		// No camera runs. The test writes a JPEG to CameraPath and replies RESULT_OK with no data,
		// so the photo is taken from that path.
		media(t, R.id.takeLayout);
		picture(new File(LongTaskActivity.CameraPath));
		result(t, null);
		media(t, R.id.videoLayout);
		// peek leaves the video request queued so that result() below can answer it. The screen
		// chose the output file and passed it as videoPath.
		IntentForResult video = shadowOf(t).peekNextStartedActivityForResult();
		String path = video.intent.getStringExtra("videoPath");
		// An empty file is created at that path so the attachment exists on disk.
		new FileOutputStream(path).close();
		// The reply copies the request intent and adds the same path under "path".
		result(t, new Intent(video.intent).putExtra("path", path));
		media(t, R.id.recordLayout);
		// The recording is confirmed from its own popup; no activity result is involved.
		popup(R.id.okRecordImageView);
	}

	private void popup(int id) {
		// Uses the latest popup the app showed, so call it right after the click that opens it.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		idleFor(100);
	}

	/** Opens the add-media popup of the page's last question and picks one kind. */
	private void media(LongTaskActivity t, int kind) {
		ListView list = (ListView) t.findViewById(R.id.answerListView);
		// getChildAt counts only rows that are laid out, so this is the last visible question row,
		// not necessarily the page's last row overall.
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.addSrcImageView).performClick();
		popup(kind);
	}

	/** Answers the activity the screen started for a result, as the device would. */
	private void result(Activity a, Intent data) {
		// Answers the oldest pending for-result request, so replies must follow the order in which
		// the screen made the requests. A null data intent is passed through unchanged.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
		idleFor(100);
	}

	private void locate(Context c, double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// The shadow LocationManager passes the fix to the listeners registered for the GPS
		// provider.
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idleFor(100);
	}

	private static File picture(File f) throws Exception {
		// The parent folders are made first, because ImageIO.write cannot create a file in a
		// missing directory.
		f.getParentFile().mkdirs();
		// A new BufferedImage is all black, so this writes a small valid 40x30 JPEG.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	private JsonObject sample() {
		// The first server sample marked DONE, or null while none has arrived, so it can serve as
		// a polling condition.
		for (JsonElement e : server.state().getAsJsonArray("samples"))
			if (e.getAsJsonObject().get("DONE").getAsBoolean())
				return e.getAsJsonObject();
		return null;
	}

	@Test
	public void receiveShowsTodaysTaskAndSendsLocalIdsNextTime() {
		receive();
		// Both of t1's resources were fetched into its folder.
		assertTrue(new File(CommonUtils.getTaskQCSrcPath(app, "t1", "", "pic.png")).exists());
		assertTrue(new File(CommonUtils.getTaskQCSrcPath(app, "t1", "", "icon.png")).exists());
		assertEquals(1, grid().getAdapter().getCount());
		assertEquals("Shop inspection", ((TextView) tile().findViewById(R.id.taskItemTextView)).getText().toString());
		// A hidden progress row means the tile treats the download as complete.
		assertEquals(View.GONE, tile().findViewById(R.id.downLinearLayout).getVisibility());
		// The server's first notice refers to t1 and has been acknowledged.
		JsonObject notice = server.state().getAsJsonArray("notices").get(0).getAsJsonObject();
		assertEquals("t1", notice.get("REF").getAsString());
		assertTrue(notice.get("ACK").getAsBoolean());
		// the next start sends t1 as a local task, so the server makes no new notice for it
		Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		// Waiting for DownService shows that the second start-up has gone as far as requesting the
		// notice list.
		waitFor("notice list", () -> startedService(DownService.class));
		// Counts TYPE "0" notices. The count must still be 2, so the second start added none.
		int taskNotices = 0;
		for (JsonElement n : server.state().getAsJsonArray("notices"))
			if (n.getAsJsonObject().get("TYPE").getAsString().equals("0"))
				taskNotices++;
		assertEquals(2, taskNotices);
	}

	@Test
	public void tappingAnUnfinishedDownloadFinishesIt() {
		receive();
		// what a download cut off halfway leaves: a file missing and the task at 50%
		File pic = new File(CommonUtils.getTaskQCSrcPath(app, "t1", "", "pic.png"));
		pic.delete();
		ContentValues cut = new ContentValues();
		cut.put("isDown", "0");
		cut.put("downProcess", 50);
		// Updates by t1's row id, so only this task is marked half downloaded.
		DataSupport.update(TaskSqlData.class, cut, task().getId());
		// Resuming rebuilds the tile from the edited row, so it shows the progress row at 50.
		main.pause().resume();
		assertEquals(View.VISIBLE, tile().findViewById(R.id.downLinearLayout).getVisibility());
		assertEquals(50, ((ProgressBar) tile().findViewById(R.id.downProgressBar)).getProgress());
		shadowOf(grid()).performItemClick(0);
		// The tap shows the not-complete toast instead of opening the task.
		assertEquals(app.getString(R.string.task_down_isnotcomplete), ShadowToast.getTextOfLatestToast());
		// The tap restarts the download, and services run until the row is marked downloaded
		// again.
		runServicesUntil("download again", () -> task().isDown());
		assertTrue(pic.exists());
	}

	@Test
	public void tappingAnUnsentTaskUploadsIt() {
		receive();
		LongTaskActivity t = open();
		fillA1(t, "Corner shop", 2);
		// With no network (-1), ending cannot upload. The screen still closes, and the run stays
		// at upload status 1.
		setNetwork(-1);
		click(t, R.id.overAnswerButton);
		assertTrue(t.isFinishing());
		assertEquals(1, run().getUploadStatus());
		main.pause().resume();
		assertEquals(View.VISIBLE, tile().findViewById(R.id.uploadLinearLayout).getVisibility());
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// With wifi back, tapping the tile retries the upload and shows the uploading toast.
		shadowOf(grid()).performItemClick(0);
		assertEquals(app.getString(R.string.task_upload_isuploading), ShadowToast.getTextOfLatestToast());
		runServicesUntil("upload", () -> sample() != null);
		assertTrue(sample().get("ANSWER").getAsString().contains("Corner shop"));
	}

	@Test
	public void endingOnAMobileNetworkWaitsForTheUploadAnswer() {
		receive();
		LongTaskActivity t = open();
		fillA1(t, "Corner shop", 2);
		// On a mobile network, ending asks first, so the screen stays open until the dialog is
		// answered.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		click(t, R.id.overAnswerButton);
		assertFalse(t.isFinishing());
		// After the negative button, UploadService is started and the screen finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleFor(100);
		assertTrue(startedService(UploadService.class));
		assertTrue(t.isFinishing());
	}

	@Test
	public void everyCellTypeIsAnsweredPageByPage() throws Exception {
		receive();
		LongTaskActivity t = open();
		fillA1(t, "Corner shop", 1);
		assertEquals(View.VISIBLE, t.findViewById(R.id.answerLayout).getVisibility());
		fillA2(t);
		// Cell 5 opens a time picker confirmed through its popup; cell 6 only needs one click.
		cell(t, "A.2", 2).getView().performClick();
		cell(t, "A.2", 5).getView().performClick();
		popup(R.id.submitButton);
		cell(t, "A.2", 6).getView().performClick();
		((ViewGroup) cell(t, "A.2", 7).getView().getParent()).getChildAt(1).performClick();
		result(t, new Intent().putExtra("result", "CODE-42"));
		click(t, R.id.nextQuestionTextView);
		assertEquals(View.VISIBLE, t.findViewById(R.id.endLayout).getVisibility());
		List<ResultCellData> a1 = answer("A.1").getBlock().get(0).getEntry(), a2 = answer("A.2").getBlock().get(0).getEntry();
		assertEquals("Shop name", a1.get(0).getTextInputContent());
		assertEquals("Corner shop", a1.get(1).getTextInputContent());
		// Spinner index 1, picked by fillA1, is saved as "2", one higher.
		assertEquals("2", a1.get(3).getOptionSelected());
		assertEquals("2", a2.get(0).getRadioSelected());
		assertEquals("1", a2.get(1).getRadioSelected());
		assertEquals("1", a2.get(2).getCheckSelected());
		assertEquals(nortavio.ExeApp.utils.TimeUtils.getNowDate(), a2.get(4).getTextInputContent());
		// Only the HH:mm shape is checked, because the value depends on the clock.
		assertTrue(a2.get(5).getTextInputContent().matches("\\d\\d:\\d\\d"));
		assertEquals("1", a2.get(6).getCheckSortSelected());
		assertEquals("CODE-42", a2.get(7).getTextInputContent());
	}

	@Test
	public void photosVideoRecordingAndFixAttachToTheQuestion() throws Exception {
		receive();
		LongTaskActivity t = open();
		fillA1(t, "Corner shop", 1);
		media(t, R.id.picLayout);
		// A gallery pick: the reply's data is a file URI of a JPEG written to the cache folder.
		result(t, new Intent().setData(Uri.fromFile(picture(new File(app.getCacheDir(), "gallery.jpg")))));
		fillA2(t);
		List<String> srcs = t.cqDatas.get(0).getUploadSrcs();
		// Four sources: the gallery photo plus the camera photo, the video and the recording from
		// fillA2, all present on disk.
		assertEquals(4, srcs.size());
		for (String s : srcs)
			assertTrue(s, new File(s).exists());
		ListView list = (ListView) t.findViewById(R.id.answerListView);
		GridView thumbs = (GridView) list.getChildAt(0).findViewById(R.id.actGridView);
		assertEquals(4, thumbs.getAdapter().getCount());
		// The fourth thumbnail opens a player popup with a progress bar. The first one opens
		// ZoomImageActivity with its path.
		shadowOf((AdapterView<?>) thumbs).performItemClick(3);
		assertNotNull(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.playProgressBar));
		shadowOf((AdapterView<?>) thumbs).performItemClick(0);
		assertEquals(srcs.get(0), started(ZoomImageActivity.class).getStringExtra("path"));
		click(t, R.id.nextQuestionTextView);
		ResultCqData a2 = answer("A.2");
		// Both photos are stored in pic, separated by commas.
		assertEquals(2, a2.getPic().split(",").length);
		assertTrue(a2.getVideo().endsWith(".mp4"));
		assertTrue(a2.getRecord().endsWith(".mp3"));
		assertEquals("22.5,114.1", a2.getGps());
	}

	@Test
	public void noFixInTenSecondsKeepsThePageUntilARealOne() throws Exception {
		receive();
		LongTaskActivity t = open();
		fillA1(t, "Corner shop", 1);
		answerA2(t);
		click(t, R.id.nextQuestionTextView);
		// Without a fix, the page waits for one. After ten seconds of idle time the timeout toast
		// appears and the end page is not shown.
		idleFor(10000);
		assertEquals(t.getString(R.string.localization_timeout), ShadowToast.getTextOfLatestToast());
		assertFalse(t.findViewById(R.id.endLayout).getVisibility() == View.VISIBLE);
		// A second attempt asks for a fix again, and the simulated fix then lets the page advance.
		click(t, R.id.nextQuestionTextView);
		locate(t, 22.5, 114.1);
		assertEquals(View.VISIBLE, t.findViewById(R.id.endLayout).getVisibility());
		assertEquals("22.5,114.1", answer("A.2").getGps());
	}

	@Test
	public void aResourceCutOffMidwayIsNotKeptAsDownloaded() {
		File dir = new File(app.getCacheDir(), "res");
		// A stream that returns at most 10 bytes on its first read and throws on every later read,
		// like a connection dropped midway.
		java.io.InputStream cut = new java.io.FilterInputStream(new java.io.ByteArrayInputStream(new byte[100])) {
			int reads;

			@Override
			public int read(byte[] b, int off, int len) throws java.io.IOException {
				if (reads++ > 0)
					throw new java.io.IOException("connection reset");
				return super.read(b, off, 10);
			}
		};
		nortavio.ExeApp.common.FileUtils files = new nortavio.ExeApp.common.FileUtils();
		files.setSDPATH("");
		// A failed write returns null and leaves no partial pic.png behind.
		assertEquals(null, files.writer2SDFromInput(dir + File.separator, "pic.png", cut));
		assertFalse(new File(dir, "pic.png").exists());
	}

	@Test
	public void answerCardShowsAnsweredUnansweredSkippedAndJumpsBack() {
		receive();
		LongTaskActivity t = open();
		click(t, R.id.beginButton);
		// The card's statuses in question order: "0 1" right after starting, "0 2" once A.1 is
		// filled and the jump has ended the questionnaire.
		assertEquals("0 1", card(t).status);
		fillA1(t, "Corner shop", 2);
		assertEquals(View.VISIBLE, t.findViewById(R.id.endLayout).getVisibility());
		Card card = card(t);
		assertEquals("0 2", card.status);
		shadowOf((AdapterView<?>) card.nav.findViewById(R.id.questionNumberGridView)).performItemClick(0);
		// The card's result is handed back to the task screen by hand. The task screen then
		// returns to A.1 with the typed name kept.
		shadowOf(t).receiveResult(card.asked, shadowOf(card.nav).getResultCode(), shadowOf(card.nav).getResultIntent());
		assertEquals(View.VISIBLE, t.findViewById(R.id.answerLayout).getVisibility());
		assertEquals("Corner shop", ((EditText) cell(t, "A.1", 1).getView()).getText().toString());
	}

	/**
	 * What card() gathers: the card activity, the intent that requested it, and the statuses of
	 * its grid items separated by spaces.
	 */
	static class Card {
		NavigationActivity nav;
		Intent asked;
		String status = "";
	}

	/**
	 * Opens the answer card from the navigation button, builds NavigationActivity from the
	 * for-result intent, and joins each grid item's status.
	 */
	private Card card(LongTaskActivity t) {
		click(t, R.id.navigationTextView);
		Card c = new Card();
		c.asked = shadowOf(t).getNextStartedActivityForResult().intent;
		c.nav = Robolectric.buildActivity(NavigationActivity.class, c.asked).setup().get();
		GridView g = (GridView) c.nav.findViewById(R.id.questionNumberGridView);
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			c.status += (i > 0 ? " " : "") + ((QuestionNumberData) g.getAdapter().getItem(i)).getStatus();
		return c;
	}

	@Test
	public void leavingAndComingBackKeepsTheAnswers() throws Exception {
		receive();
		LongTaskActivity t = open();
		fillA1(t, "Corner shop", 1);
		fillA2(t);
		click(t, R.id.nextQuestionTextView);
		// Back from the end page closes the task screen. Reopening must restore page 2 and A.2's
		// choice without asking for a new fix.
		click(t, R.id.backTextView);
		assertTrue(t.isFinishing());
		t = open();
		assertEquals(View.VISIBLE, t.findViewById(R.id.answerLayout).getVisibility());
		assertEquals("2", ((TextView) t.findViewById(R.id.cuPageTextView)).getText().toString());
		assertEquals("1", cell(t, "A.2", 1).getRadioSelected());
		click(t, R.id.nextQuestionTextView);
		assertEquals(View.VISIBLE, t.findViewById(R.id.endLayout).getVisibility());
		assertEquals("22.5,114.1", answer("A.2").getGps());
		assertEquals("Corner shop", answer("A.1").getBlock().get(0).getEntry().get(1).getTextInputContent());
	}

	@Test
	public void wholeQuestionnaireIsAnsweredAndSubmittedAtOnce() throws Exception {
		// TYPE "0" makes t1 a single page that lists both questions and is submitted with one
		// button.
		reseed(s -> s.getAsJsonArray("tasks").get(0).getAsJsonObject().addProperty("TYPE", "0"));
		receive();
		LongTaskActivity t = open();
		assertEquals(2, t.cqDatas.size());
		((EditText) cell(t, "A.1", 1).getView()).setText("Corner shop");
		ListView list = (ListView) t.findViewById(R.id.answerListView);
		// Scrolls to the last row so A.2's row is laid out, because media() uses the last visible
		// child.
		list.setSelection(list.getCount() - 1);
		idleFor(100);
		fillA2(t);
		click(t, R.id.shortTaskSubmitButton);
		assertTrue(t.isFinishing());
		assertEquals(1, run().getUploadStatus());
		assertTrue(startedService(UploadService.class));
		assertEquals("Corner shop", answer("A.1").getBlock().get(0).getEntry().get(1).getTextInputContent());
	}

	@Test
	public void submittedTaskIsUploadedAndListedInTheLog() throws Exception {
		// a second, already missed slot of the day gives the log's overtime tab its entry
		reseed(s -> s.getAsJsonArray("tasks").get(0).getAsJsonObject().addProperty("TIMEDURATION", "00:00:00-00:00:00;00:00:00-23:59:59"));
		receive();
		LongTaskActivity t = open();
		fillA1(t, "Corner shop", 0);
		fillA2(t);
		click(t, R.id.nextQuestionTextView);
		click(t, R.id.overAnswerButton);
		// Upload status 2 marks the run as uploaded.
		runServicesUntil("upload", () -> run().getUploadStatus() == 2);
		JsonObject sample = sample();
		assertEquals(run().getRunId(), sample.get("SAMPLEID").getAsString());
		assertTrue(sample.get("ANSWER").getAsString().contains("Corner shop"));
		// fillA2 adds a camera photo, a video and a recording, so the sample carries three files.
		assertEquals(3, sample.getAsJsonArray("FILES").size());
		String pic = answer("A.2").getPic();
		// The server keeps the camera photo byte for byte under alice/t1/ and the run id.
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File(pic).toPath()),
				server.stored("task", "alice/t1/" + run().getRunId(), CommonUtils.getSrcName(pic))));
		idleFor(100);
		// Once t1 is uploaded, no tile is left on the main grid.
		assertEquals(0, grid().getAdapter().getCount());
		click(main.get(), R.id.moreTextView);
		idleFor(100);
		click(main.get(), R.id.logLayout);
		LogActivity log = Robolectric.buildActivity(LogActivity.class, started(LogActivity.class)).setup().get();
		ListView list = (ListView) log.findViewById(R.id.logListView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(run().getUploadTime(), logTime(list));
		click(log, R.id.overtimeLayout);
		assertEquals(1, list.getAdapter().getCount());
		// The overtime tab lists today's missed 00:00:00 slot.
		assertEquals(nortavio.ExeApp.utils.TimeUtils.getNowDate() + " 00:00:00", logTime(list));
	}

	/**
	 * Time text of the first log row, built fresh from the adapter.
	 */
	private static String logTime(ListView list) {
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.timeTextView)).getText().toString();
	}
}
