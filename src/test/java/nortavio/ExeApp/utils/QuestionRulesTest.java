/*
 * Tests t1's questionnaire rules through the same login, download and open steps as the task
 * tests: the required-answer check on submit, a jump past A.2, a calculation, a malformed
 * expression, and a cycle that leaves out today. reseed edits the server's copy of t1, so it has
 * to run before receive downloads it. open types the shop name on A.1, and next picks the
 * condition and leaves the page, which runs A.1's action.
 */
package nortavio.ExeApp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import nortavio.ExeApp.AppTestBase;
import nortavio.ExeApp.data.TaskSqlData;
import nortavio.ExeApp.data.TaskSqlRunData;
import nortavio.ExeApp.qc.data.ResultCqData;
import nortavio.ExeApp.qc.data.ResultQcData;
import nortavio.ExeApp.survey1.LongTaskActivity;
import nortavio.ExeApp.survey1.MainActivity;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.survey1.UploadService;

/** The rules the questionnaire rests on, met through t1 (A.1 action "c=X1,Y2.2;n=c*10;if(c==3)goto A.E"). */
public class QuestionRulesTest extends AppTestBase {
	/**
	 * Set by receive; grid and open read it.
	 */
	ActivityController<MainActivity> main;

	@Before
	public void wifi() {
		setNetwork(ConnectivityManager.TYPE_WIFI);
		SpUtils.setBooleanSp(app, "sp_guide", true);
	}

	private static JsonObject t1(JsonObject seed) {
		return seed.getAsJsonArray("tasks").get(0).getAsJsonObject();
	}

	private void receive() {
		login("alice", "alice123", "4821");
		main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
		// Each poll runs the services started so far, then checks that t1 is stored and
		// downloaded. The checked exception is wrapped because the lambda cannot throw it.
		waitFor("t1 downloaded", () -> {
			try {
				runStartedServices();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			List<TaskSqlData> l = DataSupport.where("USER=? and TASKID=?", "alice", "t1").find(TaskSqlData.class);
			return !l.isEmpty() && l.get(0).isDown();
		});
		// Pausing and resuming reload the grid from the stored task.
		main.pause().resume();
	}

	private Intent started(Class<?> cls) {
		Intent[] found = new Intent[1];
		// Each poll consumes one started intent, so intents for other classes are lost.
		waitFor(cls.getSimpleName(), () -> (found[0] = shadowOf(app).getNextStartedActivity()) != null
				&& found[0].getComponent().getClassName().equals(cls.getName()));
		return found[0];
	}

	private GridView grid() {
		return (GridView) main.get().findViewById(R.id.taskGridView);
	}

	/** Opens t1, starts it if paged, and types the shop name. */
	private LongTaskActivity open(String name) {
		shadowOf(grid()).performItemClick(0);
		LongTaskActivity t = Robolectric.buildActivity(LongTaskActivity.class, started(LongTaskActivity.class)).setup().get();
		idleFor(100);
		if (t.findViewById(R.id.beginLayout).getVisibility() == View.VISIBLE)
			click(t, R.id.beginButton);
		idleFor(100);
		((EditText) t.questionAdapter.cqViewDatas.get("A.1").getBlock().get(0).getCellViewData().get(1).getView()).setText(name);
		return t;
	}

	/** Picks a condition on A.1 (0 Good, 1 Fair, 2 Poor) and goes on. */
	private void next(LongTaskActivity t, int condition) {
		((Spinner) t.questionAdapter.cqViewDatas.get("A.1").getBlock().get(0).getCellViewData().get(3).getView()).setSelection(condition);
		idleFor(100);
		click(t, R.id.nextQuestionTextView);
		idleFor(100);
	}

	private TaskSqlRunData run() {
		// Unlike the run lookup in the task tests, this takes alice's first run whatever its
		// status.
		return DataSupport.where("USER=?", "alice").find(TaskSqlRunData.class).get(0);
	}

	@Test
	public void unansweredRequiredQuestionStopsTheSubmit() throws Exception {
		reseed(s -> t1(s).addProperty("TYPE", "0"));
		receive();
		// An empty name leaves the required A.1 unanswered.
		LongTaskActivity t = open("");
		ListView list = (ListView) t.findViewById(R.id.answerListView);
		list.setSelection(list.getCount() - 1);
		idleFor(100);
		click(t, R.id.shortTaskSubmitButton);
		// The toast names A.1, and nothing is saved: upload status 0, no answer, and UploadService
		// is not started.
		assertEquals(String.format(app.getString(R.string.answer_not_complete), "A.1"), ShadowToast.getTextOfLatestToast());
		assertFalse(t.isFinishing());
		assertEquals(0, run().getUploadStatus());
		assertNull(run().getAnswer());
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null)
			assertFalse(service.getComponent().getClassName().equals(UploadService.class.getName()));
	}

	@Test
	public void jumpSkipsItsQuestions() {
		receive();
		LongTaskActivity t = open("Corner shop");
		// Index 2 is saved as option 3, so c == 3 and goto A.E ends the questionnaire before A.2
		// is built.
		next(t, 2);
		assertEquals(View.VISIBLE, t.findViewById(R.id.endLayout).getVisibility());
		List<ResultCqData> answered = new Gson().fromJson(run().getAnswer(), ResultQcData.class).getCq();
		assertEquals(1, answered.size());
		assertEquals("A.1", answered.get(0).getId());
		assertFalse(t.questionAdapter.cqViewDatas.containsKey("A.2"));
	}

	@Test
	public void calculationFillsItsValue() {
		receive();
		LongTaskActivity t = open("Corner shop");
		next(t, 1);
		// Index 1 is saved as option 2, so c is 2 and n = 2 * 10 = 20. Since c is not 3, there is
		// no jump and A.2 is shown.
		assertEquals(2, t.operMap.get("c").getIntValue());
		assertEquals(20, t.operMap.get("n").getIntValue());
		assertEquals(View.VISIBLE, t.findViewById(R.id.answerLayout).getVisibility());
		assertTrue(t.questionAdapter.cqViewDatas.containsKey("A.2"));
	}

	@Test
	public void badExpressionGivesItsMessageAndStaysOnThePage() throws Exception {
		reseed(s -> t1(s).getAsJsonObject("JSON").getAsJsonArray("cq").get(0).getAsJsonObject()
				.addProperty("action", "c=X1,Y2.2;n=c*/10;if(c==2)goto A.E"));
		receive();
		LongTaskActivity t = open("Corner shop");
		next(t, 1);
		assertEquals(String.format(app.getString(R.string.grammatical_errors), "c*/10"), ShadowToast.getTextOfLatestToast());
		assertFalse(t.operMap.containsKey("n"));
		assertEquals(View.VISIBLE, t.findViewById(R.id.answerLayout).getVisibility());
		assertFalse(t.questionAdapter.cqViewDatas.containsKey("A.2"));
	}

	@Test
	public void cycleOutsideTodayMakesNoRun() throws Exception {
		// Picks weekday "2" when today is "1", and "1" otherwise, so the cycle never names today.
		String otherDay = TimeUtils.getWeekDay().equals("1") ? "2" : "1";
		reseed(s -> t1(s).addProperty("CYCLE", "3:" + otherDay));
		receive();
		// No run row is made for the day, and the main grid stays empty.
		assertTrue(DataSupport.where("USER=?", "alice").find(TaskSqlRunData.class).isEmpty());
		assertEquals(0, grid().getAdapter().getCount());
	}
}
