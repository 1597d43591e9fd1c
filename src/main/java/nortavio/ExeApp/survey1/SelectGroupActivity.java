/*
 * Lists the current user's groups from the local LitePal store and, when one is tapped, opens
 * MessageActivity for that group and closes itself. initUI binds the list view to an adapter over
 * the shared groupSqlDatas list. onResume refills that same list in place from the database and
 * notifies the adapter, so initUI and initValue (which sets app) must have run before the first
 * onResume.
 */
package nortavio.ExeApp.survey1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.adapter.SelectGroupAdapter;
import nortavio.ExeApp.data.GroupSqlData;
import nortavio.ExeApp.view.NoScrollListView;

public class SelectGroupActivity extends BaseActivity{

	private static final String TAG = "SelectGroupActivity";
	
	AppApplication app;
	public static SelectGroupActivity instance = null;
	
	TextView titleTextView;
	TextView backTextView;
	
	NoScrollListView groupListView;
	SelectGroupAdapter selectGroupAdapter;
	List<GroupSqlData> groupSqlDatas = new ArrayList<GroupSqlData>();
	
	HashMap<String, String> userList = new HashMap<String, String>();
	
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_selectgroup);
		instance = this;
		super.onCreate(savedInstanceState);

		
	}

	public void initUI() {

		titleTextView = (TextView)findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.select_group);

		backTextView = (TextView)findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);
		
		groupListView = (NoScrollListView)findViewById(R.id.groupListView);


		// The adapter holds groupSqlDatas itself, which is why onResume clears and refills that
		// list rather than assigning a new one.
		selectGroupAdapter = new SelectGroupAdapter(instance,groupSqlDatas);

		groupListView.setAdapter(selectGroupAdapter);

		groupListView.setOnItemClickListener(onItemClickListener);
		
		
		
		
	}


	public void initValue() {
		app = (AppApplication)getApplication();

	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int vId = v.getId();
			switch (vId) {

			case R.id.backTextView:
				/* 返回 */
				finish();
				break;
			}
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			GroupSqlData groupSqlData = groupSqlDatas.get(position);
			
			Intent intent = new Intent(instance, MessageActivity.class);
			
			intent.putExtra("sender", groupSqlData.getGroupName());
			String type="2";
			
			// Group type "0" is sent as message type "1"; any other group type is sent as "2".
			if(groupSqlData.getGroupType().equals("0")){
				type="1";
			}
			
			intent.putExtra("type", type);
			intent.putExtra("id", groupSqlData.getGroupId());
			
			startActivity(intent);
			// Finishing right after the launch takes the picker off the back stack, so going back
			// from MessageActivity skips it.
			finish();

		} 
	};
	
	public void onResume(){
		super.onResume();
		groupSqlDatas.clear();
		
			// Keeps only the current user's rows that are not marked deleted; a null isDelete
			// counts as not deleted.
			List<GroupSqlData> tmpGroupSqlDatas = DataSupport.where("USER=? and (isDelete is null or isDelete='0')", app.USER).find(GroupSqlData.class);
			if(tmpGroupSqlDatas.size()>0){
				groupSqlDatas.addAll(tmpGroupSqlDatas);
			}
		
		selectGroupAdapter.notifyDataSetChanged();
	}

	
	
		
}
