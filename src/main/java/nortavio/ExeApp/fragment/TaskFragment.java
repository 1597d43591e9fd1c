/*
 * Shows the current user's task runs that are active right now in a grid and lets a tap start a
 * download, start an upload or open the run. On each resume, createTaskSqlRunDatas first retires
 * unfinished runs from earlier days and creates today's runs, and refreshRunDatas then rebuilds
 * taskSqlRunDatas from LitePal. refreshRunDatas keeps only runs whose time slot contains the
 * current moment, using getPositiveDatas, and sorts them. taskSqlRunDatas is the list the adapter
 * was built on, so it is cleared and refilled in place and never replaced. The click listener
 * reads the same list by position.
 */
package nortavio.ExeApp.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.adapter.TaskAdapter;
import nortavio.ExeApp.data.TaskSqlData;
import nortavio.ExeApp.data.TaskSqlRunData;
import nortavio.ExeApp.survey1.AppApplication;
import nortavio.ExeApp.survey1.DownDataService;
import nortavio.ExeApp.survey1.LongTaskActivity;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.survey1.UploadService;
import nortavio.ExeApp.utils.CreateDataUtil;
import nortavio.ExeApp.utils.DisplayUtil;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.ResolutionUtil;
import nortavio.ExeApp.utils.TimeUtils;

/**
 * 执行任务页面
 */
public class TaskFragment extends BaseFragment {
    private static final String TAG="TaskFragment";
    GridView taskGridView;
    TaskAdapter taskAdapter;
    AppApplication app;
    /**
     * Backing list owned by taskAdapter; refreshRunDatas mutates it in place, so reassigning it
     * would leave the adapter showing a stale list.
     */
    List<TaskSqlRunData> taskSqlRunDatas=new ArrayList<>();
    Gson gson = new Gson();
    /**
     * Cell width in pixels passed to TaskAdapter; the 200 default is overwritten by getImageSize
     * before the adapter is built.
     */
    int imageWidth = 200;

    /**
     * The service payload is keyed "0" and holds a single run-data id as a string (for a
     * download, the task id, which DownDataService fetches by). tmpMap is a
     * final alias of the same map so the dialog callbacks can reach it.
     */
    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final TaskSqlRunData taskSqlRunData=taskSqlRunDatas.get(position);
            //准备更新下载或者上传的数据
            HashMap<String,List<String>> map=new HashMap<>();
            List<String> runDataIds=new ArrayList<>();
            runDataIds.add(taskSqlRunData.getId()+"");
            map.put("0",runDataIds);
            final HashMap<String,List<String>> tmpMap=map;
            // A run whose task is not fully downloaded takes precedence over upload state; the
            // payload id is swapped for the task id here. With no network connection only the
            // toast appears and nothing is started.
            if(taskSqlRunData.getDownStatus()==0){//还没有下载完成
                runDataIds.set(0,taskSqlRunData.getTaskId());
                Toast.makeText(getActivity(),R.string.task_down_isnotcomplete,Toast.LENGTH_SHORT).show();
                if(NetUtils.isConnect(getActivity())){
                    if(NetUtils.isWifi(getActivity())){
                        Intent downIntent=new Intent(getActivity(),DownDataService.class);
                        downIntent.putExtra("data",map);
                        getActivity().startService(downIntent);
                    }else{
                        String str=getString(R.string.not_wifi_continue_down);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.note);
                        builder.setMessage(str);
                        builder.setNegativeButton(R.string.btn_sure,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent downIntent=new Intent(getActivity(),DownDataService.class);
                                        downIntent.putExtra("data",tmpMap);
                                        getActivity().startService(downIntent);
                                    }
                                });
                        builder.create().show();
                    }
                }
            }else if (taskSqlRunData.getUploadStatus() != 0) {//还没有上传完成
                Toast.makeText(getActivity(),R.string.task_upload_isuploading,Toast.LENGTH_SHORT).show();
                if(NetUtils.isConnect(getActivity())){
                    if(NetUtils.isWifi(getActivity())){
                        //当前在wifi状态中可以直接上传
                        Intent uploadIntent=new Intent(getActivity(),UploadService.class);
                        uploadIntent.putExtra("data",map);
                        getActivity().startService(uploadIntent);
                    }else{
                        //未处于wifi状态中就提示用户是否需要上传
                        String str=getString(R.string.not_wifi_continue_upload);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.note);
                        builder.setMessage(str);
                        builder.setNegativeButton(R.string.btn_sure,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent uploadIntent=new Intent(getActivity(),UploadService.class);
                                        uploadIntent.putExtra("data",tmpMap);
                                        getActivity().startService(uploadIntent);
                                    }
                                });
                        builder.create().show();
                    }
                }
            }else{//进入采集原始数据
                //跳转详情页面
                Intent intent=new Intent(getActivity(),LongTaskActivity.class);
                intent.putExtra("data",taskSqlRunDatas.get(position));
                startActivity(intent);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI must run first because initValue attaches the adapter to the taskGridView that
        // initUI looks up.
        initUI();
        initValue();
    }

    @Override
    public void initUI() {
        taskGridView= (GridView) getActivity().findViewById(R.id.taskGridView);
        taskGridView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void initValue() {
        // Computed before the adapter is constructed, because TaskAdapter receives imageWidth by
        // value.
        getImageSize();
        app= (AppApplication) getActivity().getApplication();
        taskAdapter=new TaskAdapter(getActivity(),taskSqlRunDatas,imageWidth);
        taskGridView.setAdapter(taskAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Creation runs before the refresh so that today's run rows exist when refreshRunDatas
        // queries them.
        createTaskSqlRunDatas();
        refreshRunDatas();
    }

    /**
     * 重新刷新有效数据
     */
    private void refreshRunDatas(){
        // Cleared up front, so if no task is valid now the grid is emptied by the
        // notifyDataSetChanged at the end.
        taskSqlRunDatas.clear();
        //获取当前时间处于有效期内的任务
        List<TaskSqlData> taskSqlDatas=DataSupport.where("USER = ? and startTime <= ? and endTime >= ? ",
                app.USER,TimeUtils.getNowTime(),TimeUtils.getNowTime()).find(TaskSqlData.class);
        // sb holds the quoted task ids and is used only for the log line and as the non-empty test
        // below; the query itself uses placeholders and bound arguments.
        StringBuilder sb=new StringBuilder();
        //查询条件中的占位符及参数
        StringBuilder placeholders=new StringBuilder();
        List<String> conditions=new ArrayList<>();
        if(taskSqlDatas.size()>0){
            for(int i=0;i<taskSqlDatas.size();i++){
                TaskSqlData taskSqlData=taskSqlDatas.get(i);
                if(i==0){
                    sb.append("'");
                    placeholders.append("?");
                }else{
                    sb.append(",'");
                    placeholders.append(",?");
                }
                sb.append(taskSqlData.getTASKID());
                sb.append("'");
                conditions.add(String.valueOf(taskSqlData.getTASKID()));
            }
        }
        LogUtils.logD(TAG,"任务编号："+sb.toString());
        if(!TextUtils.isEmpty(sb.toString())){
            //获取这些任务下的执行任务数据
            conditions.add(0,"USER=? and Status=? and taskId IN ("+placeholders.toString()+")");
            conditions.add(1,app.USER);
            conditions.add(2,"0");
            List<TaskSqlRunData> tmpTaskSqlRunDatas=DataSupport.where(conditions.toArray(new String[0]))
                    .find(TaskSqlRunData.class);
            LogUtils.logD(TAG,"执行任务数据:"+tmpTaskSqlRunDatas.size()+"");
            if(tmpTaskSqlRunDatas.size()>0){
                //获取出当前可执行的有效任务项
                List<TaskSqlRunData> runDatas=getPositiveDatas(tmpTaskSqlRunDatas,taskSqlDatas);
                //排序
                Comparator comp = new Comparator<TaskSqlRunData>() {
                    @Override
                    public int compare(TaskSqlRunData task1, TaskSqlRunData task2) {
                        int s=-1;
                        if(!task1.getPriority().equals(task2.getPriority())){
                            if(task1.getPriority().equals("1")){//紧急
                                s=-1;
                            }else{//普通
                                s=1;
                            }
                        }else{
                            if (task1.getMerProgress() != task2.getMerProgress()) {
                                if (task1.getMerProgress() > task2.getMerProgress()) {
                                    s = -1;
                                } else {
                                    s = 1;
                                }
                            } else {
                                if(task1.getDownStatus()!=task2.getDownStatus()){
                                    s=task1.getDownStatus()-task2.getDownStatus();
                                }else {
                                    s=task1.getUploadStatus()-task2.getUploadStatus();
                                }
                            }
                        }
                        return s;
                    }
                };
                if(runDatas.size()>0){
                    Collections.sort(runDatas,comp);
                }
                taskSqlRunDatas.addAll(runDatas);
            }
        }
        // Always called, including when nothing matched, so the grid reflects the cleared list.
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * 获取当前可执行的有效任务项
     * @param tmpTaskSqlRunDatas 有效的执行任务
     * @param taskSqlDatas 任务数据
     * @return 当前时间段内有效的执行任务
     */
    private List<TaskSqlRunData> getPositiveDatas(List<TaskSqlRunData> tmpTaskSqlRunDatas,
                                                  List<TaskSqlData> taskSqlDatas){
        List<TaskSqlRunData> runDatas=new ArrayList<>();
        for(TaskSqlRunData taskSqlRunData:tmpTaskSqlRunDatas){
            // Runs with upload status 2 are never shown.
            if(taskSqlRunData.getUploadStatus()==2){
                continue;
            }
            // The run's date is the date part of startTime, falling back to endTime. A run with
            // neither, or dated on another day, is skipped.
            String date="";
            if(!TextUtils.isEmpty(taskSqlRunData.getStartTime())){
                date=taskSqlRunData.getStartTime().split(" ")[0];
            }else if(!TextUtils.isEmpty(taskSqlRunData.getEndTime())){
                date=taskSqlRunData.getEndTime().split(" ")[0];
            }
            if(TextUtils.isEmpty(date)||!TimeUtils.getNowDate().equals(date)){
                continue;
            }
            if(TextUtils.isEmpty(taskSqlRunData.getDuration())){
                continue;
            }
            // duration is a comma-separated list of "from-to" times, each joined to the run's date
            // and parsed as "yyyy-MM-dd HH:mm:ss". For example,
            // "08:00:00-09:00:00,14:00:00-15:00:00" gives two slots.
            String[] durs=taskSqlRunData.getDuration().split(",");
            for(String dur:durs){
                if(TextUtils.isEmpty(dur)){
                    continue;
                }
                // A slot that fails to parse or compute (such as one missing "-") is caught and
                // logged, and the loop moves on to the next slot of the same run.
                try {
                    Date startTime=TimeUtils.String2Date("yyyy-MM-dd HH:mm:ss",date+" "+dur.split("-")[0]);
                    Date endTime=TimeUtils.String2Date("yyyy-MM-dd HH:mm:ss",date+" "+dur.split("-")[1]);
                    Date nowDate=new Date();
                    // Both slot bounds are inclusive; a slot that does not contain now is skipped.
                    if(nowDate.getTime()<startTime.getTime()||nowDate.getTime()>endTime.getTime()){
                        continue;
                    }
                    //当前任务项处于现在有效时间中，一定要算出当前时间处于当次时间段中的进度条
                    int d1= TimeUtils.getDiffSeconds(nowDate,startTime);
                    int d2=TimeUtils.getDiffSeconds(startTime,endTime);
                    // Computed in int arithmetic before widening, so the percentage is truncated.
                    // For example, d1=900 and d2=3600 give 25. The result is capped at 100. A d2
                    // of 0 throws, and the catch below handles it.
                    float merProgress=(d1*100)/d2;
                    if(merProgress>100){
                        merProgress=100;
                    }
                    taskSqlRunData.setMerProgress(merProgress);
                    // Copies download state from the TaskSqlData with the same task id. If there
                    // is no match, downStatus is left as it was on the row.
                    for(TaskSqlData taskSqlData:taskSqlDatas){
                        if(!taskSqlRunData.getTaskId().equals(taskSqlData.getTASKID())){
                            continue;
                        }
                        LogUtils.logD(TAG,"任务编号【"+taskSqlData.getTASKID()+"】下载状态:"+taskSqlData.isDown()+",下载进度:"+taskSqlData.getDownProcess());
                        if(taskSqlData.isDown()){
                            taskSqlRunData.setDownStatus(1);
                        }else{
                            taskSqlRunData.setDownStatus(0);
                            taskSqlRunData.setDownProgress((int)taskSqlData.getDownProcess());
                        }
                        break;
                    }
                    LogUtils.logD(TAG,"任务编号【"+taskSqlRunData.getTaskId()+"】执行任务编号【"+
                            taskSqlRunData.getId()+"】有效,紧急程度："+merProgress);
                    runDatas.add(taskSqlRunData);
                    // The first matching slot decides; later slots of the same run are not
                    // examined.
                    break;
                }catch(Exception e){
                    LogUtils.logD(TAG,"任务编号【"+taskSqlRunData.getTaskId()+"】执行任务编号【"+
                            taskSqlRunData.getId()+"】处理出错！");
                    e.printStackTrace();
                }

            }
        }
        return runDatas;
    }

    /**
     * 清空缓存执行数据
     */
    private void clearData(){
        Log.d(TAG,"清空用户【"+app.USER+"】任务执行数据缓存开始！");
        // Deletes every TaskSqlRunData row of the current user, whatever its status.
        DataSupport.deleteAll(TaskSqlRunData.class,"USER=?",app.USER);
        Log.d(TAG,"清空用户【"+app.USER+"】任务执行数据缓存完成！");
    }

    /**
     * 创建当天的任务执行数据
     */
    private void createTaskSqlRunDatas(){
        //把之前没做完的执行任务修改为未完成状态
        ContentValues values = new ContentValues();
        values.put("status","2");
        // Runs from earlier days still at status "0" become "2", which drops them from
        // refreshRunDatas because that query asks for Status "0".
        DataSupport.updateAll(TaskSqlRunData.class,values,"USER = ? and currentDate < ? and status=?",app.USER,TimeUtils.getNowDate(),"0");
        //获取当前时间处于有效期内的任务
        List<TaskSqlData> taskSqlDatas=DataSupport.where("USER = ? and startTime <= ? and endTime >= ? ",
                app.USER,TimeUtils.getNowTime(),TimeUtils.getNowTime()).find(TaskSqlData.class);
        if(taskSqlDatas.size()>0){
            for(TaskSqlData taskSqlData:taskSqlDatas){
                // Each task is created independently, so one failure is logged and the remaining
                // tasks are still processed.
                try{
                    CreateDataUtil.createTaskSqlRunData(taskSqlData);
                }catch(Exception e){
                    LogUtils.logD(TAG,"任务编号【"+taskSqlData.getTASKID()+"】执行数据创建失败！");
                }
            }
        }else{
            LogUtils.logD(TAG,"没有要创建的任务执行数据！");
        }
    }

    /**
     * Re-reads and re-sorts the list without creating new run rows.
     */
    public void refresh(){
        refreshRunDatas();
    }

    /**
     * 从原始资源文件中读取带有任务项的json数据
     */
    private String getQcJson() {
        InputStreamReader isr = null;
        try {
            // Reads the raw resource as UTF-8, appending a newline after every line read.
            InputStream inStream = getResources().openRawResource(R.raw.a);
            isr = new InputStreamReader(inStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader br = new BufferedReader(isr);
        String line;
        StringBuffer sb = new StringBuffer("");
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private void getImageSize(){
        // Screen width minus 125dp, split across four columns. For example, a 1080px screen where
        // dip2px returns 375 gives (1080-375)/4 = 176.
        int width=ResolutionUtil.getScreen(getActivity())- DisplayUtil.dip2px(getActivity(),125);
        imageWidth=width/4;
    }
}
