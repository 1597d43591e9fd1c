/*
 * Lists the workflow applications the current user started, which are kept in a local LitePal
 * table, and keeps that list in step with the server. On each resume a background thread fetches
 * the server's sponsor list, inserts or updates the matching local rows and downloads any missing
 * flow icons. It then posts message 1 so the main thread rereads the table. Tapping a row
 * resubmits it through UploadService when it is not yet uploaded, and otherwise opens its detail
 * screen. A broadcast receiver turns upload outcomes into toasts and refreshes the list after a
 * successful upload.
 */
package nortavio.ExeApp.survey1;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class HasSendActivity extends BaseActivity {
	public static HasSendActivity instance = null;
	
	private static final String TAG = "HasSendActivity";
	NoScrollListView sendListView;
	FlowApplyAdapter flowApplyAdapter;
	TextView titleTextView, backTextView;
	ProgressDialog pd;
	Gson gson = new Gson();
	List<ApplySqlData> applySqlDatas = new ArrayList<ApplySqlData>();
	/**
	 * Carries work from background threads to the main thread: what 1 rereads the local list and
	 * what 2 shows msg.obj as a toast, because a worker thread may not touch the UI.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				refreshData();
				break;
			case 2:
				Toast.makeText(instance, msg.obj.toString(),Toast.LENGTH_SHORT).show();   
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_hassend);
		instance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.work_send);
		backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);
		sendListView = (NoScrollListView) findViewById(R.id.sendListView);
	}

	@Override
	public void initValue() {
		app = (AppApplication) getApplication();
		flowApplyAdapter = new FlowApplyAdapter(this, applySqlDatas);
		sendListView.setAdapter(flowApplyAdapter);
		sendListView.setOnItemClickListener(onItemClickListener);
		// The receiver is registered here and unregistered in onDestroy, and the list is filled
		// from local data at once so stored rows show without waiting for the network sync started
		// in onResume.
		setBroadcastReceiver();
		refreshData();
	}
	
	AppApplication app;
	private void setBroadcastReceiver(){
		// 注册广播，监听登录及上传状态
		IntentFilter filter = new IntentFilter();
		filter.addAction("nortavio.ExeApp.survey1.login");
		filter.addAction("nortavio.ExeApp.survey1.upload");
		filter.addAction("nortavio.ExeApp.survey1.text.uploadfail");
		filter.addAction("nortavio.ExeApp.survey1.src.uploadfail");
		filter.addAction("nortavio.ExeApp.survey1.uploadfail");
		filter.addAction("nortavio.ExeApp.survey1.uploadsuccess");
		filter.addAction("nortavio.ExeApp.survey1.srclost");
		registerReceiver(myBroadcastReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that was never registered throws, so the call is wrapped to
		// keep destruction from failing.
		try {
			if(myBroadcastReceiver!=null){
				unregisterReceiver(myBroadcastReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This dialog is dismissed on the worker thread after the sync and the icon downloads, or
		// right away when there is no connection.
		final ProgressDialog loadingDialog = ProgressDialog.show(instance, "", getString(R.string.loading));
		pd = loadingDialog;
        if(NetUtils.isConnect(instance)){
            //开启线程获取我发起的流程的图标
            new Thread(new Runnable() {    
                @Override    
                public void run() {
    		        //请求我发起的流程集合，下载本地不存在的流程图标
    				Map<String, String> srcList = getSendData();
    				if(srcList.size()>0){
        				// Keys are local icon paths and values are their template IDs. Each
        				// download is tried on its own, so one failure is logged and the rest
        				// still run, and a status other than 1 counts as failed.
        				for(String qc : srcList.keySet()){
        					try {
								int fileStatus = HelpMethodUtils.getSrc(instance, "EXEAPP_ICHECK_GETFLOWRESOURCE", qc, "1", "TEMPLATEID", srcList.get(qc), app);
								if(fileStatus!=1){
									Log.d(TAG,"流程编号【"+srcList.get(qc)+"】图标资源【"+qc+"】下载失败！");
        						}
        					} catch (Exception e) {
        						e.printStackTrace();
								Log.d(TAG,"流程编号【"+srcList.get(qc)+"】图标资源【"+qc+"】下载失败！");
        					}
        				}
    				}
    				loadingDialog.dismiss();
    				HelpMethodUtils.sendMessage(1, "send", handler);
                }    
            }).start();
        }else{
			if(pd!=null){
				pd.dismiss();
			}
        }
	}
	
	private void refreshData(){
		// The list is cleared and refilled in place because the adapter was built on this same
		// list object; replacing it would leave the adapter showing the old rows.
		applySqlDatas.clear();
		// Only rows for the logged-in user that this user started are shown, grouped by template
		// ID ascending, with the newest processing time first within each template.
		List<ApplySqlData> tmpApplySqlDatas = DataSupport.where("USER=? and isfirstme='1'",app.USER).order("templateID asc, processtime desc").find(ApplySqlData.class);
		if(tmpApplySqlDatas.size()>0){
			applySqlDatas.addAll(tmpApplySqlDatas);
	        for(ApplySqlData applySqlData : tmpApplySqlDatas){
				LogUtils.logD(TAG, "流程编号【"+applySqlData.getTemplateID()+"】流程名称【"+applySqlData.getTemplateName()+"】申请编号【"+applySqlData.getApplyId()+"】添加时间【"+applySqlData.getAddtime()+"】");
	        }
		}
		flowApplyAdapter.notifyDataSetChanged();
	}
	
	OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ProgressDialog pd = ProgressDialog.show(instance, HasSendActivity.this.getString(R.string.note), HasSendActivity.this.getString(R.string.loading));
            //获取将要进入详情界面的实体数据applySqlData
			final ApplySqlData applySqlData = applySqlDatas.get(position);
			// Status "2" is how getSendData saves rows that came from the server, so any other
			// status means the local submission has not succeeded yet, and tapping resubmits it
			// instead of opening details.
			if(!applySqlData.getUploadStatus().equals("2")){//未提交成功的数据重新上传
				int netStatus = NetUtils.getNetStatus(instance);
				final HashMap<String, List<String>> tmpMap;
				// UploadService receives a map from key "1" to a list holding this row's database
				// ID. tmpMap is a final alias so the dialog's click listener can capture it.
				HashMap<String, List<String>> map = new HashMap<String, List<String>>();
				List<String> runDataIds = new ArrayList<String>();
				runDataIds.add(applySqlData.getId()+"");
				map.put("1", runDataIds);
				tmpMap = map;
				// Network status 1 uploads immediately, status 2 first shows the
				// not_wifi_continue_submit prompt and uploads only when confirmed, and any other
				// value only reports the disconnection.
				if(netStatus == 1){
					Toast.makeText(instance, HasSendActivity.this.getString(R.string.work_data_uploading),Toast.LENGTH_LONG).show();
					Intent uploadIntent = new Intent(instance,UploadService.class);
					uploadIntent.putExtra("data", map);
					startService(uploadIntent);
				} else if(netStatus == 2){
					String str = HasSendActivity.this.getString(R.string.not_wifi_continue_submit);
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					builder.setTitle(R.string.note);
					builder.setMessage(str);
					builder.setNegativeButton(R.string.btn_sure,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									Intent uploadIntent = new Intent(instance,UploadService.class);
									uploadIntent.putExtra("data", tmpMap);
									startService(uploadIntent);
								}
					});
					builder.create().show();
				}else{
					Toast.makeText(instance, HasSendActivity.this.getString(R.string.net_disconnect),Toast.LENGTH_LONG).show();
				}
				if(pd!=null){
					pd.dismiss();
				}
			}else{
				// Uses the first stored flow definition for the row's template; if none exists for
				// this user, the dialog closes and nothing opens.
				List<FlowSqlData> flowSqlDatas = DataSupport.where("templateID=? and USER=?",applySqlData.getTemplateID(),app.USER).find(FlowSqlData.class);
				if(pd!=null){
					pd.dismiss();
				}
				if(flowSqlDatas.size()>0){
					Intent intent = new Intent(HasSendActivity.this,ApplyDetailActivity.class);
					intent.putExtra("data", flowSqlDatas.get(0));
					intent.putExtra("applyData", applySqlData);
					intent.putExtra("type", 0);
					intent.putExtra("isUnSolved", "0");
					HasSendActivity.this.startActivity(intent);
				}
			}
		}
	};

	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				HasSendActivity.this.finish();
			default:
				break;
			}
		};
	};

	private Map<String, String> getSendData(){
		Map<String, String> srcList = new HashMap<String, String>();
		// The auth value is built by MD5Utils.getAUTH from the check code, user, token and
		// password. The same token is also sent in the URL, so both must come from this single
		// getTOKEN call.
		int TOKEN = app.getTOKEN();
		String AUTH = MD5Utils.getAUTH(app.CHECK,app.USER, TOKEN,app.pwd);
		String url = Urls.GETSPONSORLIST(app.USER, TOKEN + "",app.CHECK, AUTH);
		ResultStatusData resultStatusData = NetThread.GetData(url);
		if(resultStatusData!=null&&resultStatusData.getResponseCode()==200){
			// An expired session is reported through the handler because this runs off the main
			// thread, and then the user is sent to MainActivity and this screen closes.
			if(resultStatusData.isNeedLogin()){
				String message = getString(R.string.token_error_please_login);
				HelpMethodUtils.sendMessage(2, message, handler);
				login();
				this.finish();
			}else{
				boolean isCheck = CheckUtils.checkRetCode(app, instance, resultStatusData.getRetCode());
				if(isCheck){
					//解析接口返回的发起流程列表，新增或更新本地申请数据
					try {
						JSONObject jsonObject = new JSONObject(resultStatusData.getData());
						JSONArray SPONSORLIST = jsonObject.getJSONArray("SPONSORLIST");
						if(SPONSORLIST.length()>0){
							// Existing rows are loaded once and searched linearly for each server
							// entry, so matching is by APPLYID and not by local ID.
							List<ApplySqlData> tmpApplySqlDatas = DataSupport.where("USER=? and isfirstme='1'",app.USER).find(ApplySqlData.class);
							for(int i = 0;i<SPONSORLIST.length();i++){
								String applyId = SPONSORLIST.getJSONObject(i).getString("APPLYID");
								String templateId = SPONSORLIST.getJSONObject(i).getString("TEMPLATEID");
								String templateName = SPONSORLIST.getJSONObject(i).getString("TEMPLATENAME");
								String icon = SPONSORLIST.getJSONObject(i).getString("ICON");
								String status = SPONSORLIST.getJSONObject(i).getString("STATUS");
								String submitTime = SPONSORLIST.getJSONObject(i).getString("SUBMITTIME");
		                        ApplySqlData tmpApplySqlData = null;
		                        if(tmpApplySqlDatas.size()>0){
			            			for(ApplySqlData applySqlData : tmpApplySqlDatas){
			            				if(applySqlData.getApplyId().equals(applyId)){
			            					tmpApplySqlData = applySqlData;
			            					break;
			            				}
			            			}
		                        }
								// Missing icons are collected by path, so several applications
								// that share one icon trigger a single download.
								String path = CommonUtils.getFlowQCSrcPath(instance, templateId, "", icon);
								if(!new File(path).exists()){
									if(!srcList.containsKey(path)){
										srcList.put(path,templateId);
									}
								}
								// New server entries are saved as uploaded (status "2") and as
								// started by this user, so refreshData lists them and the tap
								// handler opens their details. Known rows only get their status,
								// time, icon and addUser updated by local ID.
								if(tmpApplySqlData==null){
					                tmpApplySqlData = new ApplySqlData();
					                tmpApplySqlData.setApplyId(applyId);
					                tmpApplySqlData.setTemplateID(templateId);
					                tmpApplySqlData.setTemplateName(templateName);
					                tmpApplySqlData.setIcon(icon);
					                tmpApplySqlData.setUploadStatus("2");
					                tmpApplySqlData.setStatus(status);
					                tmpApplySqlData.setProcesstime(submitTime);
					                tmpApplySqlData.setUSER(app.USER);
					                tmpApplySqlData.setAddUser(app.USER);
					                tmpApplySqlData.setIsfirstme(true);
					                tmpApplySqlData.save();
								}else{
				    				ContentValues values = new ContentValues();
				    				values.put("status", status);
				    				values.put("processtime", submitTime);
				    				values.put("icon", icon);
				    				values.put("addUser", app.USER);
				    				DataSupport.update(
				    					ApplySqlData.class,
				    					values,
				    					tmpApplySqlData.getId()
				    				);
								}
							}
						}
					} catch (Exception e) {
						// A parse or database failure stops the loop; rows saved before it stay,
						// and the icons collected so far are still returned.
						e.printStackTrace();
						LogUtils.logD(TAG, "JSON解析失败！");
					}
				}
			}
		}
		// The map is empty when the request fails, the response code is not 200, login is needed
		// or the return-code check fails.
		return srcList;
	}
	
	/**
	 * Opens MainActivity with mark set to 1 and closes this screen; getSendData calls this from
	 * the worker thread when the token has expired.
	 */
	private void login(){
		Intent intent = new Intent(instance, MainActivity.class);
		intent.putExtra("mark", 1);
		startActivity(intent);
		this.finish();
	}

	MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
	class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Of the registered actions, login and upload are only logged. The four failure
			// actions each show a toast, and success also rereads the local list.
			LogUtils.logD(TAG, "收到广播:"+intent.getAction());
			if(intent.getAction().equals("nortavio.ExeApp.survey1.text.uploadfail")){//上传文本流程数据失败
				Toast.makeText(instance, getString(R.string.status_18),Toast.LENGTH_SHORT).show();
			}else if(intent.getAction().equals("nortavio.ExeApp.survey1.src.uploadfail")){//上传流程数据资源失败
				Toast.makeText(instance, getString(R.string.status_20),Toast.LENGTH_SHORT).show();
			}else if(intent.getAction().equals("nortavio.ExeApp.survey1.srclost")){//流程数据提交的资源不存在
				Toast.makeText(instance, getString(R.string.resource_lost),Toast.LENGTH_SHORT).show();
			}else if(intent.getAction().equals("nortavio.ExeApp.survey1.uploadfail")){//上传失败
				Toast.makeText(instance, getString(R.string.status_25),Toast.LENGTH_SHORT).show();
			}else if(intent.getAction().equals("nortavio.ExeApp.survey1.uploadsuccess")){//本地流程数据上传成功
				Toast.makeText(instance, getString(R.string.work_data_upload_complete),Toast.LENGTH_SHORT).show();
                refreshData();
			}
		}
	}
}
