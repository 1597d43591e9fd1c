/*
 * Binds each TaskSqlRunData in the list to a square cell showing the task name, an icon, a merge
 * progress bar and either a download or an upload progress bar. getView reuses inflated cells
 * through a ViewHolder kept in the view tag. It looks up the matching TaskSqlData row by user and
 * task id through LitePal to find the icon file, and falls back to a bundled drawable when there
 * is no row, no icon name or no file. An exception while binding is printed and clears the name
 * text.
 */
package nortavio.ExeApp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.TaskSqlData;
import nortavio.ExeApp.data.TaskSqlRunData;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.utils.BitmapUtils;
import nortavio.ExeApp.utils.CommonUtils;

public class TaskAdapter extends BaseAdapter {
    Context context;
    /**
     * Side length in pixels used both for the square cell layout and as the target size when
     * decoding bitmaps.
     */
    int imageWidth;
    LayoutInflater inflater;
    List<TaskSqlRunData> taskSqlRunDatas;
   	Gson gson=new Gson();

    public TaskAdapter(Context context, List<TaskSqlRunData> taskSqlRunDatas, int imageWidth) {
        inflater = LayoutInflater.from(context);
        this.taskSqlRunDatas = taskSqlRunDatas;
        this.context = context;
        this.imageWidth = imageWidth;
    }

    @Override
    public int getCount() {
        // The count comes from the list reference stored by the constructor, so the caller's later
        // changes to that list show up on the next layout pass.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a new cell; recycled cells get their cached
        // views back from the tag and skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null parent the root's XML layout params are not applied, so the cell's
            // square size comes from the explicit params set below.
            convertView = inflater.inflate(R.layout.item_task, null);
            viewHolder.taskItemTextView = convertView.findViewById(R.id.taskItemTextView);
            viewHolder.taskItemImageView = convertView.findViewById(R.id.taskItemImageView);
            viewHolder.taskRelativeLayout = convertView.findViewById(R.id.taskRelativeLayout);
            viewHolder.taskRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth));
            viewHolder.downProgressBar = convertView.findViewById(R.id.downProgressBar);
            // A maximum of 100 lets the stored progress values act as percentages.
            viewHolder.downProgressBar.setMax(100);
            viewHolder.uploadProgressBar = convertView.findViewById(R.id.uploadProgressBar);
            viewHolder.uploadProgressBar.setMax(100);
            viewHolder.merProgressBar = convertView.findViewById(R.id.merProgressBar);
            viewHolder.merProgressBar.setMax(100);
            viewHolder.downLinearLayout = convertView.findViewById(R.id.downLinearLayout);
            viewHolder.uploadLinearLayout = convertView.findViewById(R.id.uploadLinearLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TaskSqlRunData taskSqlRunData = taskSqlRunDatas.get(position);
        try {
            viewHolder.taskItemTextView.setText(taskSqlRunData.getTaskName());
            boolean flag = false;
            // Only the first matching row is used; an empty result leads to the default image.
            List<TaskSqlData> taskSqlDatas = DataSupport.where("USER=? and TASKID=?", taskSqlRunData.getUSER(), taskSqlRunData.getTaskId()).find(TaskSqlData.class);
            if (taskSqlDatas.size() > 0) {
                TaskSqlData taskSqlData = taskSqlDatas.get(0);
                if (!TextUtils.isEmpty(taskSqlData.getIcon())) {
                    // The path is built from the task id and the icon name, and the existence
                    // check keeps a missing file from being decoded.
                    String src = CommonUtils.getTaskQCSrcPath(context, taskSqlData.getTASKID(), "", taskSqlData.getIcon());
                    if (new File(src).exists()) {
                        flag = true;
                        Bitmap bitmap2 = BitmapUtils.decodeSampledBitmapFromPath(src, imageWidth, imageWidth);
                        viewHolder.taskItemImageView.setImageBitmap(bitmap2);
                    }
                }
            }
            // Every cell gets a fresh bitmap here or above, so a recycled cell never keeps the
            // previous task's icon.
            if (!flag) {
                Bitmap bitmap2 = BitmapUtils.decodeSampledBitmapFromResource(this.context.getResources(), R.drawable.demo, imageWidth, imageWidth);
                viewHolder.taskItemImageView.setImageBitmap(bitmap2);
            }
            // Below 65 the bar uses bar_color2, from 65 up bar_color1; the int cast on the next
            // line truncates, so 64.9 picks bar_color2 and shows as 64.
            if (taskSqlRunData.getMerProgress() < 65) {
                viewHolder.merProgressBar.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.bar_color2));
            } else {
                viewHolder.merProgressBar.setProgressDrawable(this.context.getResources().getDrawable(R.drawable.bar_color1));
            }
            viewHolder.merProgressBar.setProgress((int) taskSqlRunData.getMerProgress());
            // Download takes precedence: the upload row shows only when downStatus is not 0 and
            // uploadStatus is 1, otherwise both are hidden. Each branch sets both visibilities
            // because a recycled cell keeps its old state.
            if (taskSqlRunData.getDownStatus() == 0) {
                viewHolder.downLinearLayout.setVisibility(View.VISIBLE);
                viewHolder.uploadLinearLayout.setVisibility(View.GONE);
                viewHolder.downProgressBar.setProgress(taskSqlRunData.getDownProgress());
            } else if (taskSqlRunData.getUploadStatus() == 1) {
                viewHolder.downLinearLayout.setVisibility(View.GONE);
                viewHolder.uploadLinearLayout.setVisibility(View.VISIBLE);
                viewHolder.uploadProgressBar.setProgress(taskSqlRunData.getUploadProgress());
            } else {
                viewHolder.downLinearLayout.setVisibility(View.GONE);
                viewHolder.uploadLinearLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // A failure partway through binding leaves whatever image and bars were already set;
            // only the name is cleared.
            ex.printStackTrace();
            viewHolder.taskItemTextView.setText("");
        }
        return convertView;
    }

    /**
     * Caches the child views of one inflated cell so they are looked up once per cell.
     */
    class ViewHolder {
        TextView taskItemTextView;
        ImageView taskItemImageView;
        ProgressBar uploadProgressBar;
        ProgressBar merProgressBar;
        ProgressBar downProgressBar;
        LinearLayout taskRelativeLayout;
        LinearLayout downLinearLayout;
        LinearLayout uploadLinearLayout;
    }

}
