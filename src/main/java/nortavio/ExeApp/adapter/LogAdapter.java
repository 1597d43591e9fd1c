/*
 * Supplies list rows for task run records, each showing the task name, a time and an image.
 * getView reuses recycled row views through a ViewHolder kept as the view's tag. It then looks up
 * the matching task record by user and task id with LitePal to find an icon file on disk, falling
 * back to a bundled drawable. The run status decides which time is shown, and any exception while
 * binding blanks both text fields.
 */
package nortavio.ExeApp.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.TaskSqlData;
import nortavio.ExeApp.data.TaskSqlRunData;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.utils.CommonUtils;

public class LogAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<TaskSqlRunData> taskSqlRunDatas;
	Context context;

	public LogAdapter(Context context, List<TaskSqlRunData> taskSqlRunDatas) {
		this.inflater = LayoutInflater.from(context);
		this.taskSqlRunDatas = taskSqlRunDatas;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count follows the list reference the caller passed in, since the constructor stores
		// that reference rather than building its own list.
		return taskSqlRunDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_log, null);
			viewHolder = new ViewHolder();
			viewHolder.taskNameTextView = (TextView) convertView
					.findViewById(R.id.taskNameTextView);
			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.timeTextView);
			viewHolder.taskImageView = (ImageView) convertView
					.findViewById(R.id.taskImageView);

			// Storing the holder as the tag lets the else branch below recover the child views of
			// a recycled row without another findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		TaskSqlRunData taskSqlRunData = taskSqlRunDatas.get(pos);

		try {

			// Starts false on every bind, so a recycled row that earlier showed a real icon still
			// falls back to the default drawable when this task has no usable icon.
			boolean isHave = false;

			List<TaskSqlData> list = DataSupport
					.where("USER=? and TASKID=?", taskSqlRunData.getUSER(),
							taskSqlRunData.getTaskId()).find(TaskSqlData.class);

			if (list.size() > 0) {

				// When several records share the user and task id, only the first one found is
				// used.
				TaskSqlData taskSqlData = list.get(0);

				// 如果有任务图片

				if (!TextUtils.isEmpty(taskSqlData.getIcon())) {
					String path = CommonUtils.getTaskQCSrcPath(context, taskSqlData.getTASKID(), "",
							taskSqlData.getIcon());
					// A record can name an icon whose file is not on disk; only an existing file
					// is decoded, otherwise isHave stays false and the default image is used.
					if (new File(path).exists()) {
						isHave = true;
						viewHolder.taskImageView.setImageBitmap(BitmapFactory.decodeFile(path));
					}
				}

			}

			// 如果没有任务图片
			if(!isHave){
				viewHolder.taskImageView
						.setImageBitmap(BitmapFactory.decodeResource(
								context.getResources(), R.drawable.demo));
			}

			viewHolder.taskNameTextView.setText(taskSqlRunData.getTaskName());

			// Status "2" shows the end time and every other status shows the upload time; a null
			// status throws here and the catch below blanks both texts.
			if (taskSqlRunData.getStatus().equals("2")) {
				viewHolder.timeTextView.setText(taskSqlRunData.getEndTime());
			} else {
				viewHolder.timeTextView.setText(taskSqlRunData.getUploadTime());
			}

		} catch (Exception e) {
			viewHolder.taskNameTextView.setText("");
			viewHolder.timeTextView.setText("");
		}

		return convertView;
	}

	class ViewHolder {
		TextView taskNameTextView, timeTextView;
		ImageView taskImageView;
	}

}
