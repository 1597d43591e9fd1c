/*
 * End-to-end Robolectric tests of the approval flow that drive real screens against the backend
 * server: templates fill the work grid, an applicant fills and sends a form, an approver handles
 * it, an application made offline is sent again, and a stale session ends in a new login. Users
 * are switched by main, which closes the screen kept in open before logging the next user in.
 * Results are checked both on screen and in the server's JSON state, mainly its "applies" and
 * "notices".
 */
package nortavio.ExeApp.survey1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import nortavio.ExeApp.AppTestBase;
import nortavio.ExeApp.data.ApplySqlData;
import nortavio.ExeApp.data.FlowSqlData;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.SpUtils;

public class FlowJobsTest extends AppTestBase {
	/**
	 * Main screen of the user logged in last, or null; main closes it before the next login, so
	 * two users' main screens are never open together.
	 */
	private ActivityController<MainActivity> open;

	@Before
	public void wifi() {
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// Set before any screen starts, for every test in this class.
		SpUtils.setBooleanSp(app, "sp_guide", true);
	}

	/** From the start: logs in, runs the started services until the templates are in, opens the work tab. */
	private ActivityController<MainActivity> work(String user, String pwd, String code) {
		ActivityController<MainActivity> main = main(user, pwd, code);
		// Services are run inside the wait because the login only queues them; a downloaded
		// template appears as a FlowSqlData row with isDown '1'.
		waitFor("templates", () -> {
			runStartedServices();
			return !DataSupport.where("USER=? and isDown='1'", user).find(FlowSqlData.class).isEmpty();
		});
		click(main.get(), R.id.workTextView);
		idleFor(100);
		return main;
	}

	/**
	 * Closes the app of the previous user, if any, then from the start logs in and opens the main
	 * screen; the services it starts are not run yet.
	 */
	private ActivityController<MainActivity> main(String user, String pwd, String code) {
		// Order matters: the poller is stopped first, its last round is allowed to finish and
		// deliver, and only then is the old screen torn down.
		if (open != null) {
			// Kept before stopMessagePolling clears the static field, so the wait can still watch
			// its isThread flag.
			DownMessageService poller = DownMessageService.instance;
			stopMessagePolling();
			// the last poll round ends and what it broadcast reaches the screen before it closes, as on a device
			waitFor("last poll round", () -> poller == null || !poller.isThread);
			idleFor(0);
			open.pause().stop().destroy();
		}
		// Drops screens started earlier, so the next() inside login takes this login's intents and
		// not a leftover one.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		login(user, pwd, code);
		return open = screen(MainActivity.class);
	}

	/** Like next(), but keeps the controller so the screen can be paused and resumed. */
	private <T extends Activity> ActivityController<T> screen(Class<T> expected) {
		Intent[] found = new Intent[1];
		waitFor(expected.getSimpleName(), () -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), found[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, found[0]).setup();
	}

	/**
	 * Taps the first template of the work grid and fills in its form on screen, one step after
	 * another: the reason, 3 days, urgent. Returns the form screen.
	 */
	private ApplyFlowActivity fill(MainActivity main, String reason) {
		GridView grid = main.findViewById(R.id.workGridView);
		// A real row view is passed, so the grid's click handler receives what a tap would
		// deliver.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		ApplyFlowActivity form = next(ApplyFlowActivity.class);
		ListView list = form.findViewById(R.id.answerListView);
		views(list, EditText.class).get(0).setText(reason);
		idleFor(100);
		// Position 2 of the first spinner is what the server later records as optionSelected "3".
		views(list, Spinner.class).get(0).setSelection(2);
		idleFor(100);
		views(list, CheckBox.class).get(0).performClick();
		idleFor(100);
		return form;
	}

	private JsonObject onlyApply() {
		JsonObject applies = server.state().getAsJsonObject("applies");
		// Null when there are no applies or several, so a second apply makes sent() false instead
		// of one being picked.
		return applies.size() == 1 ? applies.entrySet().iterator().next().getValue().getAsJsonObject() : null;
	}

	private boolean sent() {
		// Each check also runs any newly started service, because the upload runs in a service
		// that the test has to start itself.
		runStartedServices();
		JsonObject a = onlyApply();
		return a != null && a.get("DONE").getAsBoolean();
	}

	/** True once the user's new-apply notice (type 2) has been fetched and acknowledged. */
	private boolean noticeTaken(String user) {
		// Only the user's first type-2 notice is looked at, and its ACK flag decides the result.
		for (JsonElement n : server.state().getAsJsonArray("notices")) {
			JsonObject o = n.getAsJsonObject();
			if (o.get("USER").getAsString().equals(user) && o.get("TYPE").getAsString().equals("2"))
				return o.get("ACK").getAsBoolean();
		}
		return false;
	}

	/** Waits until the list holds n rows and returns the first one drawn. */
	private View row(Activity screen, int listId, int n) {
		ListView list = screen.findViewById(listId);
		waitFor(n + " rows", () -> list.getAdapter().getCount() == n);
		// With n 0 the wait confirms the list is empty, and no row is drawn.
		return n == 0 ? null : list.getAdapter().getView(0, null, list);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add((T) root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void templatesFillTheWorkGrid() {
		MainActivity main = work("alice", "alice123", "4821").get();
		GridView grid = main.findViewById(R.id.workGridView);
		// Four cells, the last one blank; tapping the blank cell must start nothing.
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("Leave request", text(grid.getAdapter().getView(0, null, grid), R.id.flowItemTextView));
		assertTrue(new File(CommonUtils.getFlowQCSrcPath(app, "f1", "", "icon.png")).exists());
		View blank = grid.getAdapter().getView(3, null, grid);
		assertEquals("", text(blank, R.id.flowItemTextView));
		grid.performItemClick(blank, 3, 0);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void newApplicationIsFilledSentAndListed() {
		MainActivity main = work("alice", "alice123", "4821").get();
		click(fill(main, "Family visit"), R.id.submitButton);
		waitFor("upload", this::sent);
		JsonObject apply = onlyApply();
		// The server routes the apply to bob, and the answer JSON carries each of the three fields
		// filled in.
		assertEquals("bob", apply.get("HANDLER").getAsString());
		assertTrue(apply.get("ANSWER").getAsString().contains("\"textInputContent\":\"Family visit\""));
		assertTrue(apply.get("ANSWER").getAsString().contains("\"optionSelected\":\"3\""));
		assertTrue(apply.get("ANSWER").getAsString().contains("\"checkSelected\":\"1\""));
		click(main, R.id.sendTaskTextView);
		View row = row(next(HasSendActivity.class), R.id.sendListView, 1);
		assertEquals("Alice Wong的Leave request", text(row, R.id.nameTextView));
		assertEquals("审批中", text(row, R.id.stateTextView));
	}

	@Test
	public void unansweredRequiredQuestionStopsTheSubmit() {
		MainActivity main = work("alice", "alice123", "4821").get();
		// A reason made only of blanks counts as unanswered, so the submit is refused with a
		// toast, nothing is stored and no upload service starts.
		ApplyFlowActivity form = fill(main, "  ");
		click(form, R.id.submitButton);
		assertEquals("第A.1题有必答项未填写", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertTrue(DataSupport.where("USER=?", "alice").find(ApplySqlData.class).isEmpty());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void applicationMadeOfflineIsSentAgainFromTheSentList() {
		MainActivity main = work("alice", "alice123", "4821").get();
		ApplyFlowActivity form = fill(main, "Family visit");
		// Offline, the form still closes and keeps the apply on the phone but starts no upload;
		// the sent list then shows it as not uploaded.
		setNetwork(-1);
		click(form, R.id.submitButton);
		assertTrue(form.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
		click(main, R.id.sendTaskTextView);
		HasSendActivity sentList = next(HasSendActivity.class);
		View row = row(sentList, R.id.sendListView, 1);
		assertEquals("未上传", text(row, R.id.stateTextView));
		// The network comes back before the tap, so tapping the row sends the apply again.
		setNetwork(ConnectivityManager.TYPE_WIFI);
		((ListView) sentList.findViewById(R.id.sendListView)).performItemClick(row, 0, 0);
		waitFor("upload", this::sent);
		waitFor("listed as sent", () -> "审批中".equals(text(row(sentList, R.id.sendListView, 1), R.id.stateTextView)));
	}

	@Test
	public void approverRejectsWithARemarkAndTheApplicantSeesIt() {
		click(fill(work("alice", "alice123", "4821").get(), "Family visit"), R.id.submitButton);
		waitFor("upload", this::sent);

		// bob's login downloads his notices; the wait makes sure the new-apply notice was fetched
		// and acknowledged before the dot is checked.
		ActivityController<MainActivity> bob = work("bob", "bob456", "7305");
		waitFor("new-apply notice taken", () -> noticeTaken("bob"));
		// bob's main screen is paused while other screens are in front of it and resumed only to
		// read the unread dot, as on a device.
		bob.pause();
		click(bob.get(), R.id.solveTaskTextView);
		ActivityController<BeSolveActivity> solve = screen(BeSolveActivity.class);
		View row = row(solve.get(), R.id.detailListView, 1);
		assertEquals("Alice Wong的Leave request", text(row, R.id.nameTextView));
		bob.resume();
		assertEquals(View.VISIBLE, bob.get().findViewById(R.id.flowUnReadImageView).getVisibility());
		bob.pause();

		((ListView) solve.get().findViewById(R.id.detailListView)).performItemClick(row, 0, 0);
		solve.pause();
		ApplyDetailActivity detail = next(ApplyDetailActivity.class);
		ListView answer = detail.findViewById(R.id.answerListView);
		waitFor("form", () -> !views(answer, EditText.class).isEmpty());
		EditText reason = views(answer, EditText.class).get(0);
		assertEquals("Family visit", reason.getText().toString());
		// The approver sees the applicant's answers read-only.
		assertFalse(reason.isEnabled());
		assertEquals(2, views(answer, Spinner.class).get(0).getSelectedItemPosition());
		assertEquals("alice", text(row(detail, R.id.detailListView, 1), R.id.nameTextView));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.processLayout).getVisibility());

		click(detail, R.id.applySubmitButton);
		// A submit without a verdict only shows a toast.
		assertEquals("请选择通过或不通过", ShadowToast.getTextOfLatestToast());
		click(detail, R.id.passCheckBox);
		click(detail, R.id.nopassCheckBox);
		// The two boxes exclude each other: checking nopass clears pass.
		assertFalse(((CheckBox) detail.findViewById(R.id.passCheckBox)).isChecked());
		// The quotes check that the remark survives the round trip unchanged, as asserted at the
		// end.
		type(detail, R.id.remarkEditText, "Busy week, \"next\" one is fine");
		click(detail, R.id.applySubmitButton);
		waitFor("handled", detail::isFinishing);
		// A rejection leaves STATUS "2" on the server.
		assertEquals("2", onlyApply().get("STATUS").getAsString());

		solve.resume();
		click(solve.get(), R.id.solvedLayout);
		waitFor("solved", () -> "已完成".equals(text(row(solve.get(), R.id.detailListView, 1), R.id.stateTextView)));
		click(solve.get(), R.id.unsolvedLayout);
		// With n 0 this checks that the unsolved tab is now empty.
		row(solve.get(), R.id.detailListView, 0);
		bob.resume();
		// With nothing pending, the unread dot is gone on resume.
		assertEquals(View.GONE, bob.get().findViewById(R.id.flowUnReadImageView).getVisibility());

		// Switching back to alice closes bob's main screen through main.
		MainActivity alice = work("alice", "alice123", "4821").get();
		click(alice, R.id.sendTaskTextView);
		HasSendActivity sentList = next(HasSendActivity.class);
		row = row(sentList, R.id.sendListView, 1);
		waitFor("done", () -> "已完成".equals(text(row(sentList, R.id.sendListView, 1), R.id.stateTextView)));
		((ListView) sentList.findViewById(R.id.sendListView)).performItemClick(row, 0, 0);
		ApplyDetailActivity result = next(ApplyDetailActivity.class);
		// The applicant gets no verdict controls, and the process list holds her own row, shown as
		// 我, then bob's verdict with its remark.
		assertEquals(View.GONE, result.findViewById(R.id.processLayout).getVisibility());
		row(result, R.id.detailListView, 2);
		ListView process = result.findViewById(R.id.detailListView);
		assertEquals("我", text(process.getAdapter().getView(0, null, process), R.id.nameTextView));
		View verdict = process.getAdapter().getView(1, null, process);
		assertEquals("Bob Lee", text(verdict, R.id.nameTextView));
		assertEquals("不通过", text(verdict, R.id.stateTextView));
		assertEquals("Busy week, \"next\" one is fine", text(verdict, R.id.remarkTextView));
	}

	/** alice sends an application; bob logs in and, before any download, opens it from his pending list. */
	private ApplyDetailActivity pendingForBob() {
		click(fill(work("alice", "alice123", "4821").get(), "Family visit"), R.id.submitButton);
		waitFor("upload", this::sent);
		MainActivity bob = main("bob", "bob456", "7305").get();
		click(bob, R.id.workTextView);
		idleFor(100);
		click(bob, R.id.solveTaskTextView);
		BeSolveActivity solve = next(BeSolveActivity.class);
		((ListView) solve.findViewById(R.id.detailListView)).performItemClick(row(solve, R.id.detailListView, 1), 0, 0);
		ApplyDetailActivity detail = next(ApplyDetailActivity.class);
		ListView answer = detail.findViewById(R.id.answerListView);
		waitFor("form", () -> !views(answer, EditText.class).isEmpty());
		return detail;
	}

	@Test
	public void approverWithoutTheTemplateGetsItWithTheApplication() {
		ListView answer = pendingForBob().findViewById(R.id.answerListView);
		assertEquals("Family visit", views(answer, EditText.class).get(0).getText().toString());
		// Opening the apply stores exactly one copy of its template for bob.
		assertEquals(1, DataSupport.where("USER=? and templateID=?", "bob", "f1").find(FlowSqlData.class).size());
	}

	@Test
	public void approvalAfterTheSessionEndedTakesTheApproverToLogIn() {
		ApplyDetailActivity detail = pendingForBob();
		// Done after the detail screen is open, so only the submit meets the stale session.
		otherDeviceLogsIn("bob", "bob456", "7305");
		click(detail, R.id.passCheckBox);
		click(detail, R.id.applySubmitButton);
		Intent[] back = new Intent[1];
		waitFor("sent to log in", () -> (back[0] = shadowOf(app).getNextStartedActivity()) != null);
		// The app goes to MainActivity with mark 1 and the detail screen closes; the server STATUS
		// stays "1", not the "2" that a recorded rejection gives.
		assertEquals(MainActivity.class.getName(), back[0].getComponent().getClassName());
		assertEquals(1, back[0].getIntExtra("mark", 0));
		assertTrue(detail.isFinishing());
		assertEquals("1", onlyApply().get("STATUS").getAsString());
	}
}
