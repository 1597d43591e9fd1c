/*
 * Shows the current user's workflow applications in an unsolved tab and a solved tab, reading them
 * from the local LitePal table and keeping that table in step with the server. Each onResume runs
 * getSolveData on a worker thread, which inserts or updates ApplySqlData rows. It then posts
 * message 1 so the handler redraws, on the main thread, whichever tab isUnSolved names. Tab clicks
 * call clickUnsolved or clickSolved, which set isUnSolved and reload applySqlDatas, the list the
 * adapter shares, through refreshData. Tapping a row opens ApplyDetailActivity with that row and
 * its first matching FlowSqlData.
 */
package nortavio.ExeApp.survey1;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import nortavio.ExeApp.adapter.FlowApplyAdapter;
import nortavio.ExeApp.data.ApplySqlData;
import nortavio.ExeApp.data.FlowSqlData;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.NetThread;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.Urls;
import nortavio.ExeApp.view.NoScrollListView;

/**待解决
 *
 */
public class BeSolveActivity extends BaseActivity{
    /**
     * Set in onCreate and used as the Context for dialogs, toasts and utility calls, including
     * calls made from the worker thread started in onResume.
     */
    public static BeSolveActivity instance = null;
    private static final String TAG = "BeSolveActivity";

    TextView titleTextView;
    TextView backTextView;
    ProgressDialog pd;
    AppApplication app;
    NoScrollListView detailListView;
    FlowApplyAdapter flowApplyAdapter;
    Gson gson = new Gson();
    LinearLayout unsolvedLayout;
    LinearLayout solvedLayout;
    TextView unsolvedTextView;
    TextView solvedTextView;
    View unsolvedView;
    View solvedView;

    /**
     * The exact list object handed to FlowApplyAdapter; refreshData clears and refills it in
     * place, so reassigning it would leave the adapter showing the old list.
     */
    List<ApplySqlData> applySqlDatas = new ArrayList<ApplySqlData>();
    /**
     * Names the tab on show: "1" for unsolved, "0" for solved. It is the opposite of the stored
     * type column, so the unsolved tab reads rows of type "0". It is also passed on to
     * ApplyDetailActivity.
     */
    String isUnSolved = "1";

    /**
     * Created with the activity on the main thread, so messages posted from the worker thread are
     * handled on the UI thread. What 1 redraws the current tab from the freshly synced table; what
     * 2 shows msg.obj as a toast.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if(isUnSolved.equals("1")){
                        clickUnsolved();
                    } else {
                        clickSolved();
                    }
                    break;
                case 2:
                    Toast.makeText(instance, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.unsolvedLayout:
                    clickUnsolved();
                    break;
                case R.id.solvedLayout:
                    clickSolved();
                    break;
                case R.id.backTextView:
                    finish();
                    break;
            }
        }
    };

    /**
     * Looks up the flow template for the tapped application by templateID and user; when none is
     * stored, null goes out as the "data" extra. The progress dialog is shown and dismissed within
     * this same call, around the synchronous query.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            pd = ProgressDialog.show(instance, getString(R.string.note), getString(R.string.loading));

            ApplySqlData applySqlData = applySqlDatas.get(position);
            List<FlowSqlData> flowSqlDatas = DataSupport.where("templateID=? and USER=?", applySqlData.getTemplateID(), app.USER).find(FlowSqlData.class);
            FlowSqlData flowSqlData = null;
            // Only the first match is used when several rows share the template and user.
            if(flowSqlDatas.size() > 0){
                flowSqlData = flowSqlDatas.get(0);
            }

            if(pd != null){
                pd.dismiss();
            }

            Intent intent = new Intent(BeSolveActivity.this, ApplyDetailActivity.class);
            intent.putExtra("data", flowSqlData);
            intent.putExtra("applyData",applySqlData);
            intent.putExtra("type", 1);
            intent.putExtra("isUnSolved", isUnSolved);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_besolved);
        instance = this;

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI() {
        titleTextView = (TextView)findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.work_solve);

        backTextView = (TextView)findViewById(R.id.backTextView);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(onClickListener);

        detailListView = (NoScrollListView)findViewById(R.id.detailListView);

        unsolvedLayout = (LinearLayout)findViewById(R.id.unsolvedLayout);
        unsolvedLayout.setOnClickListener(onClickListener);
        solvedLayout = (LinearLayout)findViewById(R.id.solvedLayout);
        solvedLayout.setOnClickListener(onClickListener);

        unsolvedTextView = (TextView)findViewById(R.id.unsolvedTextView);
        solvedTextView = (TextView)findViewById(R.id.solvedTextView);

        unsolvedView = findViewById(R.id.unsolvedView);
        solvedView = findViewById(R.id.solvedView);
    }

    @Override
    public void initValue() {
        app = (AppApplication)getApplication();

        flowApplyAdapter = new FlowApplyAdapter(this, applySqlDatas);
        detailListView.setAdapter(flowApplyAdapter);
        detailListView.setOnItemClickListener(onItemClickListener);

        clickUnsolved();
    }

    @Override
    protected void onResume() {
        super.onResume();

        final ProgressDialog loadingDialog = ProgressDialog.show(instance, "", getString(R.string.loading));
        pd = loadingDialog;
        if (NetUtils.isConnect(instance)) {
            // 网络可用
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Blocking network and database work; message 1 is posted only after it
                    // returns, so the redraw sees the rows it wrote, and the redraw still happens
                    // when the request changed nothing.
                    getSolveData();
                    loadingDialog.dismiss();
                    HelpMethodUtils.sendMessage(1, "", handler);
                }
            }).start();
        } else {
            if (pd != null) {
                pd.dismiss();
            }
        }
    }

    /**
     * Marks the unsolved tab as selected and disabled and the solved tab as clickable, then
     * reloads rows of type "0". Setting isUnSolved here lets the handler's message 1 redraw the
     * same tab after a sync.
     */
    private void clickUnsolved(){
        unsolvedTextView.setEnabled(false);
        unsolvedTextView.setSelected(true);
        solvedTextView.setEnabled(true);
        solvedTextView.setSelected(false);

        unsolvedView.setEnabled(false);
        unsolvedView.setSelected(true);
        solvedView.setEnabled(true);
        solvedView.setSelected(false);

        isUnSolved = "1";

        refreshData("0");
    }

    /**
     * The solved tab becomes selected and disabled, isUnSolved becomes "0", and rows of type "1"
     * are loaded.
     */
    private void clickSolved(){
        unsolvedTextView.setEnabled(true);
        unsolvedTextView.setSelected(false);
        solvedTextView.setEnabled(false);
        solvedTextView.setSelected(true);

        unsolvedView.setEnabled(true);
        unsolvedView.setSelected(false);
        solvedView.setEnabled(false);
        solvedView.setSelected(true);

        isUnSolved = "0";

        refreshData("1");
    }

    /**
     * Reloads applySqlDatas from the table for the current user with isfirstme '0' and the given
     * type, sorted by templateID ascending and, within a template, by processtime descending. Only
     * the unsolved load (type "0") touches app.flowIsShowPoint, setting "1" when rows exist and
     * "0" when none do, then calling app.setAccount. For example, clickSolved passes "1", so the
     * flag keeps whatever the last unsolved load set.
     */
    private void refreshData(String type){
        applySqlDatas.clear();

        List<ApplySqlData> tmpApplySqlDatas = DataSupport.where("USER=? and isfirstme='0' and type=?", app.USER, type).order("templateID asc, processtime desc").find(ApplySqlData.class);
        if (tmpApplySqlDatas.size() > 0) {
            if (type.equals("0")) {
                app.flowIsShowPoint = "1";
                app.setAccount();
            }
            applySqlDatas.addAll(tmpApplySqlDatas);
            for (ApplySqlData applySqlData:tmpApplySqlDatas) {
                LogUtils.logD(TAG, "流程编号【" + applySqlData.getTemplateID() + "】流程名称【" +
                        applySqlData.getTemplateName() + "】申请编号【" +applySqlData.getApplyId() + "】添加时间【" + applySqlData.getAddtime() + "】");
            }
        } else {
            if (type.equals("0")) {
                app.flowIsShowPoint = "0";
                app.setAccount();
            }
        }
        // Needed because the list was changed in place; without it the list view keeps its old row
        // count.
        flowApplyAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches both lists from the server and merges them into ApplySqlData. It returns a map from
     * each icon file path not yet on disk to the templateID of the first item that used it. The
     * map is empty when the response is null or not 200, when a login is needed or when the
     * ret-code check fails; a parsing error stops it growing at that point. It is called from the
     * worker thread in onResume.
     */
    private Map<String, String> getSolveData(){
        LogUtils.logD(TAG, "获取待处理数据...");
        Map<String, String> srcList = new HashMap<String, String>();

        int TOKEN = app.getTOKEN();
        // The same TOKEN value goes into both AUTH and the request URL.
        String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);

        String url = Urls.GETSUSPENDLIST(app.USER, TOKEN+"", app.CHECK, AUTH);
        ResultStatusData resultStatusData = NetThread.GetData(url);
        if(resultStatusData != null && resultStatusData.getResponseCode() == 200) {
            // When the server asks for a new login, the toast is posted through the handler
            // because this runs on the worker thread. login() then opens MainActivity with mark 1
            // and this screen finishes; no rows are touched.
            if (resultStatusData.isNeedLogin()) {
                String message = getString(R.string.token_error_please_login);
                HelpMethodUtils.sendMessage(2, message, handler);

                login();

                finish();
            } else {
                // Parsing goes ahead only for a ret code that CheckUtils accepts; otherwise
                // nothing is written and the map comes back empty.
                boolean isCheck = CheckUtils.checkRetCode(app, instance, resultStatusData.getRetCode());
                if (isCheck) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultStatusData.getData());
                        // getJSONArray throws if either key is missing, which drops into the catch
                        // below before any row is written.
                        JSONArray UNSOLVELIST = jsonObject.getJSONArray("UNSOLVELIST");
                        JSONArray SOLVELIST = jsonObject.getJSONArray("SOLVELIST");

                        // The user's rows with isfirstme '0' are read once, before both loops.
                        // Each server item is matched against this snapshot by APPLYID with a
                        // linear scan, so rows inserted by the loops are not in it.
                        List<ApplySqlData> tmpApplySqlDatas = DataSupport.where("USER=? and isfirstme='0'", app.USER).find(ApplySqlData.class);

                        if (UNSOLVELIST.length() > 0) {
                            for (int i = 0; i < UNSOLVELIST.length(); i++) {
                                // Every field is read with getString, so an item missing any of
                                // these keys throws and ends the whole sync there; rows saved for
                                // earlier items stay.
                                String applyId = UNSOLVELIST.getJSONObject(i).getString("APPLYID");
                                String templateId = UNSOLVELIST.getJSONObject(i).getString("TEMPLATEID");
                                String templateName = UNSOLVELIST.getJSONObject(i).getString("TEMPLATENAME");
                                String icon = UNSOLVELIST.getJSONObject(i).getString("ICON");
                                String status = UNSOLVELIST.getJSONObject(i).getString("STATUS");
                                String submitTime = UNSOLVELIST.getJSONObject(i).getString("SUBMITTIME");
                                String name = UNSOLVELIST.getJSONObject(i).getString("NAME");

                                ApplySqlData tmpApplySqlData = null;
                                if (tmpApplySqlDatas.size() > 0) {
                                    for (ApplySqlData applySqlData : tmpApplySqlDatas) {
                                        if (applySqlData.getApplyId().equals(applyId)) {
                                            tmpApplySqlData = applySqlData;
                                            break;
                                        }
                                    }
                                }

                                // Collects icons not yet on disk; containsKey keeps the first
                                // templateID when two items produce the same path, so such items
                                // give one entry.
                                String path = CommonUtils.getFlowQCSrcPath(instance, templateId, "", icon);
                                if (!new File(path).exists()) {
                                    if (!srcList.containsKey(path)) {
                                        srcList.put(path, templateId);
                                    }
                                }

                                // A new row starts with uploadStatus "2", isfirstme false and type
                                // "0", with the submit time stored as processtime.
                                if (tmpApplySqlData == null) {
                                    tmpApplySqlData = new ApplySqlData();

                                    tmpApplySqlData.setApplyId(applyId);
                                    tmpApplySqlData.setTemplateID(templateId);
                                    tmpApplySqlData.setTemplateName(templateName);
                                    tmpApplySqlData.setIcon(icon);
                                    tmpApplySqlData.setUploadStatus("2");
                                    tmpApplySqlData.setStatus(status);
                                    tmpApplySqlData.setProcesstime(submitTime);
                                    tmpApplySqlData.setUSER(app.USER);
                                    tmpApplySqlData.setIsfirstme(false);
                                    tmpApplySqlData.setType("0");
                                    tmpApplySqlData.setAddUser(name);
                                    tmpApplySqlData.save();
                                } else {
                                    // An existing row has only its status, processtime, icon and
                                    // type refreshed, so its templateName and addUser keep their
                                    // stored values. Writing type "0" moves a row that had been
                                    // solved back to the unsolved tab.
                                    ContentValues values = new ContentValues();
                                    values.put("status", status);
                                    values.put("processtime", submitTime);
                                    values.put("icon", icon);
                                    values.put("type", "0");

                                    DataSupport.update(ApplySqlData.class, values, tmpApplySqlData.getId());
                                }
                            }
                        }

                        // Same merge as above with type "1", except that processtime comes from
                        // DEPOSETIME instead of SUBMITTIME. An application listed here that was
                        // stored as unsolved has its type set to "1" and moves to the solved tab.
                        if (SOLVELIST.length() > 0) {
                            for (int i = 0; i < SOLVELIST.length(); i++) {
                                String applyId = SOLVELIST.getJSONObject(i).getString("APPLYID");
                                String templateId = SOLVELIST.getJSONObject(i).getString("TEMPLATEID");
                                String templateName = SOLVELIST.getJSONObject(i).getString("TEMPLATENAME");
                                String icon = SOLVELIST.getJSONObject(i).getString("ICON");
                                String status = SOLVELIST.getJSONObject(i).getString("STATUS");
                                String submitTime = SOLVELIST.getJSONObject(i).getString("DEPOSETIME");
                                String name = SOLVELIST.getJSONObject(i).getString("NAME");

                                ApplySqlData tmpApplySqlData = null;
                                if (tmpApplySqlDatas.size() > 0) {
                                    for (ApplySqlData applySqlData : tmpApplySqlDatas) {
                                        if (applySqlData.getApplyId().equals(applyId)) {
                                            tmpApplySqlData = applySqlData;
                                            break;
                                        }
                                    }
                                }

                                String path = CommonUtils.getFlowQCSrcPath(instance, templateId, "", icon);
                                if (!new File(path).exists()) {
                                    if (!srcList.containsKey(path)) {
                                        srcList.put(path, templateId);
                                    }
                                }

                                if (tmpApplySqlData == null) {
                                    tmpApplySqlData = new ApplySqlData();

                                    tmpApplySqlData.setApplyId(applyId);
                                    tmpApplySqlData.setTemplateID(templateId);
                                    tmpApplySqlData.setTemplateName(templateName);
                                    tmpApplySqlData.setIcon(icon);
                                    tmpApplySqlData.setUploadStatus("2");
                                    tmpApplySqlData.setStatus(status);
                                    tmpApplySqlData.setProcesstime(submitTime);
                                    tmpApplySqlData.setUSER(app.USER);
                                    tmpApplySqlData.setIsfirstme(false);
                                    tmpApplySqlData.setType("1");
                                    tmpApplySqlData.setAddUser(name);
                                    tmpApplySqlData.save();
                                } else {
                                    ContentValues values = new ContentValues();
                                    values.put("status", status);
                                    values.put("processtime", submitTime);
                                    values.put("icon", icon);
                                    values.put("type", "1");

                                    DataSupport.update(ApplySqlData.class, values, tmpApplySqlData.getId());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parsing error lands here; rows already saved remain, and the map
                        // keeps the icons gathered so far.
                        e.printStackTrace();
                        LogUtils.logD(TAG, "JSON解析失败！");
                    }
                }
            }
        }

        // Rows for applications missing from both lists are left in the table unchanged.
        return srcList;
    }

    /**
     * Sends the user back to MainActivity with mark 1 and finishes this screen.
     */
    private void login(){
        Intent intent = new Intent(instance, MainActivity.class);
        intent.putExtra("mark", 1);
        startActivity(intent);
        finish();
    }

}
