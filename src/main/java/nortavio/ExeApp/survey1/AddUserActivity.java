/*
 * Screen for picking contacts from the local database for the logged-in user. onResume rebuilds
 * the list, taking each row's selection type from the "userList" map in the launching intent. A
 * tap toggles an entry between types 0 and 1 and refreshes the count on the confirm button. Saving
 * merges the selections into a new map and returns it to the caller with result code 1. Because
 * BaseActivity.onCreate calls initUI, the layout must be set before super.onCreate.
 */
package nortavio.ExeApp.survey1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.adapter.GroupSelectUserAdapter;
import nortavio.ExeApp.data.ContactsSqlData;
import nortavio.ExeApp.data.GroupSelectUserData;

public class AddUserActivity extends BaseActivity {
	private static final String TAG = "AddUserActivity";
	/**
	 * Static reference to the live screen; onDestroy clears it only while it still points to this
	 * instance, so a newer instance stays registered.
	 */
	public static AddUserActivity instance = null;

	// 数据层
	List<GroupSelectUserData> groupUserDatas = new ArrayList<GroupSelectUserData>();

	// UI
	TextView titleTextView;
	TextView cancelTextView;
	TextView menuTextView;

	ListView userListView;

	GroupSelectUserAdapter groupUserAdapter;

	AppApplication app;

	/**
	 * Maps username to a type string ("0", "1" or "2"), read from the intent on each resume.
	 */
	HashMap<String, String> userList = new HashMap<String, String>();

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancelTextView:
				AddUserActivity.this.finish();
				break;
			case R.id.menuTextView:
				clickSave();
				break;
			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ImageView selectImageView = (ImageView) view
					.findViewById(R.id.selectImageView);
			// Only types 0 and 1 toggle; an entry of type 2 keeps its type and icon when tapped.
			if (groupUserDatas.get(position).getType() == 0) {
				groupUserDatas.get(position).setType(1);
				selectImageView.setImageDrawable(getResources().getDrawable(
						R.drawable.select));
			} else if (groupUserDatas.get(position).getType() == 1) {
				groupUserDatas.get(position).setType(0);
				selectImageView.setImageDrawable(getResources().getDrawable(
						R.drawable.unselect));
			}
			menuTextView.setText("确定(" + GetSelectCount() + ")");
			groupUserAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 加载布局
		setContentView(R.layout.activity_adduser);
		// setContentView runs before super.onCreate because the base class calls initUI from
		// there, and initUI looks up views in this layout.
		instance = this;

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化UI事件
	 */
	@Override
	public void initUI() {
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.select_user);
		cancelTextView = (TextView) findViewById(R.id.cancelTextView);
		cancelTextView.setVisibility(View.VISIBLE);
		cancelTextView.setText(R.string.cancel);
		cancelTextView.setOnClickListener(onClickListener);

		menuTextView = (TextView) findViewById(R.id.menuTextView);
		menuTextView.setVisibility(View.VISIBLE);
		menuTextView.setOnClickListener(onClickListener);

		userListView = (ListView) findViewById(R.id.userListView);
		groupUserAdapter = new GroupSelectUserAdapter(this, groupUserDatas);
		userListView.setAdapter(groupUserAdapter);
		userListView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * 初始化程序参数
	 */
	@Override
	public void initValue() {
		app = (AppApplication) getApplication();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Cleared first so repeated resumes do not append the same contacts twice.
		groupUserDatas.clear();

		Intent intent = getIntent();
		// The caller must put a "userList" map in the intent extras, or this line fails.
		userList = (HashMap<String, String>) intent.getExtras()
				.get("userList");

		// Contacts owned by the current user, excluding the user's own entry and keeping only rows
		// with isBelongMe='1'.
		List<ContactsSqlData> contactsSqlDatas = DataSupport.where(
				"USER=? and userName!=? and isBelongMe='1'", app.USER, app.USER)
				.find(ContactsSqlData.class);
		if (contactsSqlDatas.size() > 0) {
			for (ContactsSqlData contactsSqlData : contactsSqlDatas) {
				// A contact whose username is a key in userList takes that value as its type (e.g.
				// "1" shows as selected); any other contact starts at type 0.
				if (userList.size() > 0) {
					boolean isIn = false;
					for (String key : userList.keySet()) {
						if (key.equals(contactsSqlData.getUserName())) {
							isIn = true;
							GroupSelectUserData selectUserData = new GroupSelectUserData();
							selectUserData.setName(contactsSqlData.getName());
							selectUserData.setUsername(contactsSqlData
									.getUserName());
							// Integer.parseInt throws NumberFormatException if a map value is not
							// numeric.
							selectUserData
									.setType(Integer.parseInt(userList.get(key)));
							selectUserData.setImage(contactsSqlData.getImage());
							groupUserDatas.add(selectUserData);
							break;
						}
					}
					if (!isIn) {
						GroupSelectUserData selectUserData = new GroupSelectUserData();
						selectUserData.setName(contactsSqlData.getName());
						selectUserData.setUsername(contactsSqlData.getUserName());
						selectUserData.setType(0);
						selectUserData.setImage(contactsSqlData.getImage());
						groupUserDatas.add(selectUserData);
					}
				} else {
					GroupSelectUserData selectUserData = new GroupSelectUserData();
					selectUserData.setName(contactsSqlData.getName());
					selectUserData.setUsername(contactsSqlData.getUserName());
					selectUserData.setType(0);
					selectUserData.setImage(contactsSqlData.getImage());
					groupUserDatas.add(selectUserData);
				}
			}
		}
		menuTextView.setText("确定(" + GetSelectCount() + ")");
		groupUserAdapter.notifyDataSetChanged();
	}

	/**
	 * The result keeps each incoming entry of type "2", then adds each listed contact whose type
	 * is not 2. Example: incoming {a:"2", b:"1"} with list a=2, b=0, c=1 gives {a:"2", b:"0",
	 * c:"1"}. Incoming entries of type 0 or 1 that are not in the list are dropped.
	 */
	private void clickSave() {
		HashMap<String, String> tmpUserList = new HashMap<String, String>();

		for (String key : userList.keySet()) {
			if (userList.get(key).equals("2")) {
				tmpUserList.put(key, userList.get(key));
			}
		}
		
		if (groupUserDatas.size() > 0) {
			for (GroupSelectUserData selectUserData : groupUserDatas) {
				if (selectUserData.getType() != 2) {
					tmpUserList.put(selectUserData.getUsername(),
							selectUserData.getType() + "");
				}
			}
		}
		Intent intent = getIntent();
		intent.putExtra("userList", tmpUserList);
		// The same launching intent is returned, with "userList" overwritten, under result code 1.
		setResult(1, intent);
		finish();
	}

	/**
	 * Counts only entries of type 1, so type 2 entries never appear in the confirm label.
	 */
	private int GetSelectCount() {
		int result = 0;
		if (groupUserDatas.size() > 0) {
			for (int i = 0; i < groupUserDatas.size(); i++) {
				if (groupUserDatas.get(i).getType() == 1) {
					result++;
				}
			}
		}
		return result;
	}
}
