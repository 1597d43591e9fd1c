/*
 * Builds today's run records (TaskSqlRunData) for a task (TaskSqlData) from its cycle and
 * timeDuration strings and stores them with LitePal's DataSupport. createTaskSqlRunData first
 * decides from the ";"-separated "type:values" cycle entries whether the task runs today. It then
 * walks each ";"-separated duration, creating a record when none exists for that user, task,
 * duration and date, and refreshing name and remark otherwise. createRepeatRunData instead makes
 * one record spanning from now to the latest end time. Both build records through createRunData.
 */
package nortavio.ExeApp.utils;

import android.content.ContentValues;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.TaskSqlData;
import nortavio.ExeApp.data.TaskSqlRunData;

public class CreateDataUtil {

	private static final String TAG = "CreateDataUtil";

	/**
	 * @Description: 创建执行时间段
	 */
	public static void createTaskSqlRunData(TaskSqlData taskSqlData)
			throws Exception {
		// 判断当前存字段cycle
		boolean isNeedCreateToday = true;
		String cycle = taskSqlData.getCycle();
		String timeDuration = taskSqlData.getTimeDuration();
		String[] durations = timeDuration.split(";");
		if (TextUtils.isEmpty(cycle)) {
			return;
		}
		String[] cycles = cycle.split(";");
		// 单一周期模式
		if (cycles.length == 1) {
			int type = Integer.parseInt(cycles[0].split(":")[0]);
			if (type == 1) {
				// 每天生成 设置最大查询日期
				ContentValues values = new ContentValues();
				// Type 1 rewrites the task row's own startTime and endTime to cover all of today,
				// then goes on to record creation below.
				values.put("startTime", TimeUtils.getNowDate() + " 00:00:00");
				values.put("endTime", TimeUtils.getNowDate() + " 23:59:59");
				DataSupport.update(TaskSqlData.class, values,
						taskSqlData.getId());
			} else if (type != 2) {
				// The -1 limit keeps a trailing empty field, so "4:" yields an empty days string
				// and returns without creating records.
				String days = cycles[0].split(":", -1)[1];
				if (TextUtils.isEmpty(days)) {
					return;
				}
				String[] runDays = days.split(",");
				// 检测每周模式
				if (type == 3) {
					String today = TimeUtils.getWeekDay();
					// 如果包含
					if (days.indexOf(today) == -1) {
						return;
					}
				}
				// 检测每月模式
				else if (type == 4) {
					String monthDay = TimeUtils.getMonthDay();
					// 如果包含
					boolean isHad = false;
					for (String m : runDays) {
						if (m.equals(monthDay)) {
							isHad = true;
							break;
						}
					}
					if (!isHad) {
						return;
					}
				}
			}
		} else if (cycles.length == 2) {
			String[] cy1 = cycles[0].split(":", -1);
			String[] cy2 = cycles[1].split(":", -1);
			String[] year = null;
			String[] child = null;
			if (cy1[0].equals("5")) {
				year = cy1;
				child = cy2;
			} else {
				year = cy2;
				child = cy1;
			}
			if (TextUtils.isEmpty(year[1])) {
				return;
			}
			String[] months = year[1].split(",");
			String month = TimeUtils.getMonthOfYear();
			// 如果包含
			boolean isHad = false;
			for (String m : months) {
				if (m.equals(month)) {
					isHad = true;
					break;
				}
			}
			// Today's month must be listed before the child filter is checked; child types other
			// than 3 or 4 add no filter.
			if (!isHad) {
				return;
			}
			if (child[0].equals("3")) {
				if (TextUtils.isEmpty(child[1])) {
					return;
				}
				String today = TimeUtils.getWeekDay();
				// 如果包含
				if (child[1].indexOf(today) == -1) {
					return;
				}
			} else if (child[0].equals("4")) {
				if (TextUtils.isEmpty(child[1])) {
					return;
				}
				String monthDay = TimeUtils.getMonthDay();
				String[] months2 = child[1].split(",");
				// 如果包含
				boolean isHad2 = false;
				for (String m : months2) {
					if (m.equals(monthDay)) {
						isHad2 = true;
						break;
					}
				}
				if (!isHad2) {
					return;
				}
			}
		}

		// 有效区间是否存在
		if (!isNeedCreateToday) {
			return;
		}
		if (durations.length == 0) {
			return;
		}
		String timeFormat = "yyyy-MM-dd HH:mm:ss";
		// 当前时间
		Date nowdate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
		String now = sdf.format(nowdate);
		// The current time is formatted to whole seconds and parsed back with the same pattern, so
		// it compares like the end times built from that pattern.
		nowdate = TimeUtils.String2Date(timeFormat, now);
		for (String duration : durations) {
			if (TextUtils.isEmpty(duration.trim())) {
				continue;
			}
			// At most one record per user, task, duration string and date is created; a second run
			// on the same day takes the update branch.
			List<TaskSqlRunData> query = DataSupport
					.where("USER = ? and taskId = ? and duration=? and currentDate=?",
							taskSqlData.getUSER(), taskSqlData.getTASKID(),
							duration, TimeUtils.getNowDate()).find(
							TaskSqlRunData.class);
			if (query == null || query.size() == 0) {
				// 创建记录
				String status = "0";

				// Example: "08:00:00-10:00:00,14:00:00-16:00:00" gives maxtime today 16:00:00, so
				// a run at 17:00:00 creates status "2", earlier runs status "0".
				String[] durs = duration.split(",");
				Date maxtime = null;
				for (String dur : durs) {
					String[] durtimes = dur.split("-");
					String needDurTime = TimeUtils.getNowDate() + " " + durtimes[1];
					Date durtime = TimeUtils.String2Date(timeFormat,needDurTime);
					if (maxtime == null) {
						maxtime = durtime;
					} else {
						if (durtime.getTime() > maxtime.getTime()) {
							maxtime = durtime;
						}
					}
				}
				if (nowdate.getTime() > maxtime.getTime()) {
					status = "2";
				}
				createRunData(taskSqlData, duration, status);
			} else {
				// An existing record only gets the task's current name and remark; its status and
				// times stay unchanged.
				ContentValues values = new ContentValues();
				values.put("taskName", taskSqlData.getTaskName());
				values.put("remark", taskSqlData.getRemark());
				DataSupport.update(TaskSqlRunData.class, values,
						query.get(0).getId());
			}

		}
	}

	/**
	 * Only the first comma piece of duration sets startTime and endTime, so
	 * "08:00:00-10:00:00,14:00:00-16:00:00" stores 08:00:00 to 10:00:00; the save result is
	 * logged, not returned.
	 */
	private static void createRunData(TaskSqlData taskSqlData, String duration,
			String status) {
		// 创建记录
		TaskSqlRunData taskSqlRunData = new TaskSqlRunData();
		taskSqlRunData.setUSER(taskSqlData.getUSER());
		taskSqlRunData.setTaskId(taskSqlData.getTASKID());
		taskSqlRunData.setTaskName(taskSqlData.getTaskName());
		taskSqlRunData.setType(taskSqlData.getType());
		taskSqlRunData.setDuration(duration);
		taskSqlRunData.setStatus(status);
		taskSqlRunData.setRemark(taskSqlData.getRemark());
		taskSqlRunData.setUploadStatus(0);
		taskSqlRunData.setUploadProgress(0);
		// 设置综合有效时间
		String[] drs = duration.split(",");
		String startTime = TimeUtils.getNowDate() + " " + (drs[0].split("-"))[0];
		String endTime =TimeUtils.getNowDate() + " " + (drs[0].split("-"))[1];
		taskSqlRunData.setStartTime(startTime);
		taskSqlRunData.setEndTime(endTime);

		taskSqlRunData.setRunId(System.currentTimeMillis() + "");
		taskSqlRunData.setCurrentDate(TimeUtils.getNowDate());
		taskSqlRunData.setPriority(taskSqlData.getPriority());
		boolean flag = taskSqlRunData.save();
		LogUtils.logD(TAG, "createRunData, 任务编号【"+taskSqlRunData.getTaskId()+"】"+"执行区间【"+duration+"】执行状态【"+status+"】执行结果【"+flag+"】");
	}

	/**
	 * Finds the latest end time over every piece of every duration and, if now is not past it,
	 * saves one status "0" record; at 09:30:15 with latest end 16:00:00 the duration is
	 * "09:30:15-16:00:00". No existence check is made, so each such call adds a record.
	 */
	public static void createRepeatRunData(TaskSqlData taskSqlData) {
		String timeDuration = taskSqlData.getTimeDuration();
		String[] durations = timeDuration.split(";");
		// 取出最大时间
		Date maxtime = null;
		String timeFormat = "yyyy-MM-dd HH:mm:ss";
		// 当前时间
		Date nowdate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
		String now = sdf.format(nowdate);
		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
		String nowTime = sdf1.format(nowdate);
		nowdate = TimeUtils.String2Date(timeFormat, now);
		for (String duration : durations) {
			if (TextUtils.isEmpty(duration.trim())) {
				continue;
			}
			String[] durs = duration.split(",");
			for (String dur : durs) {
				String[] durtimes = dur.split("-");
				String needDurTime = TimeUtils.getNowDate() + " " + durtimes[1];
				Date durtime = TimeUtils.String2Date(timeFormat, needDurTime);
				if (maxtime == null) {
					maxtime = durtime;
				} else {
					if (durtime.getTime() > maxtime.getTime()) {
						maxtime = durtime;
					}
				}
			}
		}
		// 创建区间从当前时间到最大时间
		if (nowdate.getTime() <= maxtime.getTime()) {
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
			String now2 = sdf2.format(maxtime);
			String duration2 = nowTime + "-" + now2;
			createRunData(taskSqlData, duration2, "0");
		}

	}

}
