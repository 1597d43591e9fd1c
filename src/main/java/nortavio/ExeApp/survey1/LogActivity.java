/*
 * Task log screen with two tabs over the current user's TaskSqlRunData rows whose status is not
 * "0". The rows are loaded once in initValue, ordered by upload time, and each tab click refilters
 * them into the list the adapter displays: the first tab keeps every status other than "2", the
 * second keeps status "2" and sorts it by end time.
 */
package nortavio.ExeApp.survey1;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.adapter.LogAdapter;
import nortavio.ExeApp.data.TaskSqlRunData;
import nortavio.ExeApp.utils.TimeUtils;

/**
 * 任务日志
 */
public class LogActivity extends BaseActivity {
	private static final String TAG = "LogActivity";
	/**
	 * Static handle to the live screen; onDestroy clears it only while it still points to this
	 * instance.
	 */
	public static LogActivity instance = null;

	AppApplication app;
	TextView titleTextView;
	TextView backTextView;
	LinearLayout completeLayout;
	TextView completeTextView;
	View completeView;
	LinearLayout overtimeLayout;
	TextView overtimeTextView;
	View overtimeView;
	ListView logListView;
	LogAdapter logAdapter;

	/**
	 * The exact list handed to LogAdapter; refreshData clears and refills it in place, since
	 * assigning a new list would leave the adapter showing the old one.
	 */
	List<TaskSqlRunData> taskSqlRunDatas = new ArrayList<TaskSqlRunData>();
	/**
	 * Unfiltered source rows, queried once; switching tabs filters this list without touching the
	 * database again.
	 */
	List<TaskSqlRunData> runDatas = new ArrayList<TaskSqlRunData>();
	
	/**
	 * Orders by end time ascending; an empty end time sorts ahead of any non-empty one, and equal
	 * strings compare as 0. For two filled times the later one returns 1 and goes after, otherwise
	 * -1 is kept. Both values must parse with the "yyyy-MM-dd HH:mm:ss" pattern.
	 */
	Comparator<TaskSqlRunData> comparator = new Comparator<TaskSqlRunData>() {
		@Override
		public int compare(TaskSqlRunData task1, TaskSqlRunData task2) {
			int result = -1;
			if(!task1.getEndTime().equals(task2.getEndTime())) {
				if(task1.getEndTime().equals("")) {
					result = -1;
				} else if(task2.getEndTime().equals("")) {
					result = 1;
				} else {
					String format = "yyyy-MM-dd HH:mm:ss";
					Date date1 = TimeUtils.String2Date(format, task1.getEndTime());
					Date date2 = TimeUtils.String2Date(format, task2.getEndTime());
					if(date1.after(date2)) {
						result = 1;
					}
				}
			} else {
				result = 0;
			}
			return result;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_log);
		instance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Checking identity keeps a newer LogActivity's static reference from being wiped by an
		// older one being destroyed.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void initUI() {
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.completelog);
		backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);

		completeTextView = (TextView) findViewById(R.id.completeTextView);
		overtimeTextView = (TextView) findViewById(R.id.overtimeTextView);
		logListView = (ListView) findViewById(R.id.logListView);
		completeLayout = (LinearLayout) findViewById(R.id.completeLayout);
		completeLayout.setOnClickListener(onClickListener);
		overtimeLayout = (LinearLayout) findViewById(R.id.overtimeLayout);
		overtimeLayout.setOnClickListener(onClickListener);
		completeView = (View) findViewById(R.id.completeView);
		overtimeView = (View) findViewById(R.id.overtimeView);
	}

	@Override
	public void initValue() {

		app = (AppApplication) getApplication();

		logAdapter = new LogAdapter(instance, taskSqlRunDatas);
		logListView.setAdapter(logAdapter);

		// Status is compared as a quoted string, so only rows stored as the text '0' are excluded.
		runDatas = DataSupport
				.where("USER=? and status!='0'", app.USER)
				.order("uploadTime").find(TaskSqlRunData.class);
		
		ClickComplete();

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.backTextView:
				finish();
				break;
			case R.id.completeLayout:
				ClickComplete();
				break;
			case R.id.overtimeLayout:
				ClickOvertime();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Type "0" keeps rows whose status is not "2", in the uploadTime order of runDatas; any other
	 * type keeps only status "2". An empty runDatas leaves the list empty and the adapter is still
	 * notified.
	 */
	private void refreshData(String type) {
		taskSqlRunDatas.clear();
		if (runDatas.size() > 0) {
			for (TaskSqlRunData data : runDatas) {
				if (type.equals("0")) {
					if (!data.getStatus().equals("2")) {
						taskSqlRunDatas.add(data);
					}
				} else {
					if (data.getStatus().equals("2")) {
						taskSqlRunDatas.add(data);
					}
				}
			}
		}
		if(type.equals("1")) { // 只对状态为2的列表按结束时间排序
			Collections.sort(taskSqlRunDatas, comparator);
		}
		logAdapter.notifyDataSetChanged();
	}

	private void ClickComplete() {
		// The chosen tab's text and indicator are marked selected and disabled, the other tab's
		// enabled and unselected; ClickOvertime mirrors this.
		completeTextView.setEnabled(false);
		completeTextView.setSelected(true);
		overtimeTextView.setEnabled(true);
		overtimeTextView.setSelected(false);

		completeView.setEnabled(false);
		completeView.setSelected(true);
		overtimeView.setEnabled(true);
		overtimeView.setSelected(false);
		refreshData("0");
	}

	private void ClickOvertime() {
		overtimeTextView.setEnabled(false);
		overtimeTextView.setSelected(true);
		completeTextView.setEnabled(true);
		completeTextView.setSelected(false);

		completeView.setEnabled(true);
		completeView.setSelected(false);
		overtimeView.setEnabled(false);
		overtimeView.setSelected(true);
		refreshData("1");
	}

}
