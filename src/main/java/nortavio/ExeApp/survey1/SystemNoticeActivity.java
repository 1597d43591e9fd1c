/*
 * Shows the current user's type '3' notices from the local LitePal store, marks them read, and
 * opens SystemReplyActivity for a tapped notice. refreshData runs on every resume and on each
 * publicrefresh broadcast. It reloads the shared noticeSqlDatas list in place, updates the title
 * count, scrolls to the newest row and broadcasts messagepoint. initValue must run before the
 * first resume, because refreshData uses app and the adapter created there; the receiver
 * registered there is removed in onDestroy.
 */
package nortavio.ExeApp.survey1;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.adapter.SystemNoticeAdapter;
import nortavio.ExeApp.data.NoticeSqlData;
import nortavio.ExeApp.utils.DisplayUtil;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.ResolutionUtil;

public class SystemNoticeActivity extends BaseActivity{
	private static final String TAG = "SystemNoticeActivity";
	
	AppApplication app;
	public static SystemNoticeActivity instance = null;
	
	TextView titleTextView;
	TextView backTextView;
	ListView notiListView;
	SystemNoticeAdapter systemNoticeAdapter;
	
	List<NoticeSqlData> noticeSqlDatas = new ArrayList<NoticeSqlData>();
	int imageWidth = 200;
	
	private void getImageSize(){
		// Half of the screen less a 70dp margin; the adapter receives it as the image width.
		int width = ResolutionUtil.getScreen(instance) - DisplayUtil.dip2px(instance, 70);// 壁纸侧边偏移量
		imageWidth = width/2;
	} 
	
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_systemnotice);
		instance = this;
		super.onCreate(savedInstanceState);

		
	}

	public void initUI() {

		titleTextView = (TextView)findViewById(R.id.titleTextView);
		backTextView = (TextView)findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);
		notiListView = (ListView)findViewById(R.id.notiListView);
		notiListView.setOnItemClickListener(onItemClickListener);
	}


	public void initValue() {
		app = (AppApplication)getApplication();
		getImageSize();
		setBroadcastReceiver();
		systemNoticeAdapter = new SystemNoticeAdapter(instance,noticeSqlDatas,imageWidth,0);
		notiListView.setAdapter(systemNoticeAdapter);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			switch (vId) {
			case R.id.backTextView:
				finish();
				break;
			}
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NoticeSqlData noticeSqlData = noticeSqlDatas.get(position);
			Intent intent = new Intent(instance, SystemReplyActivity.class);
			intent.putExtra("data", noticeSqlData);
			startActivity(intent);
		} 
	};
	
	protected void onResume(){
		super.onResume();
		refreshData();
	}
	
	private void refreshData(){
		noticeSqlDatas.clear();
		List<NoticeSqlData> tmpDatas = DataSupport.where("USER=? and type='3'",app.USER).find(NoticeSqlData.class);
		
		// Counts every matching notice, read or not, because the mark-read update runs afterwards.
		// For example, 150 rows show "(99+)" and 5 rows show "(5)".
		if(tmpDatas.size()>99){
			titleTextView.setText(getString(R.string.system_notice)+"(99+)");
		}else{
			titleTextView.setText(getString(R.string.system_notice)+"("+tmpDatas.size()+")");
		}
		if(tmpDatas.size()>0){
			noticeSqlDatas.addAll(tmpDatas);
		}
		
		ContentValues values = new ContentValues();
		values.put("isRead", "1");
		// Marks all of the user's type '3' notices as read in the database, after the list and
		// title have been filled.
		DataSupport.updateAll(NoticeSqlData.class, values, "USER=? and type='3'",app.USER);
		
		systemNoticeAdapter.notifyDataSetChanged();
		
		if(noticeSqlDatas.size()>0){
			// Moves to the last row once the adapter has been notified of the new data.
			notiListView.setSelection(notiListView.getCount()-1);
		}
		Intent broadIntent = new Intent();
    	// The messagepoint broadcast is sent only after the mark-read update.
    	broadIntent.setAction("nortavio.ExeApp.survey1.messagepoint");
    	sendBroadcast(broadIntent);
		
	}
	
	private void setBroadcastReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("nortavio.ExeApp.survey1.publicrefresh");
		registerReceiver(myBroadcastReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastReceiver != null) {
			unregisterReceiver(myBroadcastReceiver);
		}
		// Clears the static reference only while it still points at this activity, so a newer
		// instance is not lost.
		if (instance == this) {
			instance = null;
		}
	}
	
	
	
	
	MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
	
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.logD(TAG, "收到广播:"+intent.getAction());
			// Only the publicrefresh action, the one the filter registers, triggers a reload,
			// which runs on the main thread.
			if(intent.getAction().equals("nortavio.ExeApp.survey1.publicrefresh")){
				refreshData();
			}
		}

	}
		
}
