/*
 * Shows a single-choice role list and, on confirm, opens the main screen while closing this screen
 * and the user-info and login screens. Tapping a row marks only that row as chosen and redraws the
 * list.
 */
package nortavio.ExeApp.survey1;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nortavio.ExeApp.adapter.RoleAdapter;
import nortavio.ExeApp.data.RoleData;

public class RoleActivity extends BaseActivity {

	private static final String TAG = "RoleActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_role);

		super.onCreate(savedInstanceState);

	}

	TextView titleTextView;
	TextView backTextView;
	TextView menuTextView;
	Button sureButton;
	ListView roleListView;
	RoleAdapter roleAdapter;
	RoleData roleData;
	List<RoleData> roleDatas = new ArrayList<RoleData>();

	@Override
	public void initUI() {

		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.role_title);

		backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);

		sureButton = (Button) findViewById(R.id.sureButton);
		sureButton.setOnClickListener(onClickListener);

		roleListView = (ListView) findViewById(R.id.roleListView);
		// The adapter shares roleDatas, so flag changes made in the click listener show up after
		// notifyDataSetChanged.
		roleAdapter = new RoleAdapter(this, roleDatas);
		roleListView.setAdapter(roleAdapter);
		roleListView.setOnItemClickListener(onItemClickListener);

	}

	@Override
	public void initValue() {

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.backTextView:
				finish();
				break;

			case R.id.sureButton:
				SetRole();
				break;

			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Clears every other item's flag so at most one role is chosen, and remembers the
			// chosen item in roleData.
			for (int i = 0; i < roleDatas.size(); i++) {
				if (i == position) {
					roleData = roleDatas.get(i);
					roleDatas.get(i).setChoose(true);
				} else {
					roleDatas.get(i).setChoose(false);
				}
			}
			roleAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void SetRole() {

		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
		// Requires UsermsgActivity and LoginActivity to have set their static instances; each is
		// finished so back navigation from the main screen does not return to them.
		UsermsgActivity.instance.finish();
		LoginActivity.instance.finish();

	}

}
