/*
 * Edits the current user's e-mail address, starting from the value passed in the "data" extra.
 * Saving checks that the field is not empty and that a network is available, and asks for
 * confirmation on a non-Wi-Fi connection. The request then runs on a new thread. Results come back
 * through the handler, which shows messages and closes the page on the UI thread. On success the
 * user's own ContactsSqlData row is updated locally.
 */
package nortavio.ExeApp.survey1;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.ContactsSqlData;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.ToastErrorUtils;

/*
 * 个人信息页面，点击了部分修改电子邮箱 
 * */

public class ModifyEmailActivity extends BaseActivity {
	private static final String TAG = "EmailActivity";
	public static ModifyEmailActivity instance = null;

	AppApplication app;
	TextView titleTextView;
	EditText emailEditText;
	TextView cancelTextView;
	TextView menuTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modifyemail);
		instance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.user_email);
		cancelTextView = (TextView) findViewById(R.id.cancelTextView);
		cancelTextView.setVisibility(View.VISIBLE);
		cancelTextView.setText(R.string.cancel);
		cancelTextView.setOnClickListener(onClickListener);
		menuTextView = (TextView) findViewById(R.id.menuTextView);
		menuTextView.setVisibility(View.VISIBLE);
		menuTextView.setText(R.string.finish);
		menuTextView.setOnClickListener(onClickListener);

		emailEditText = (EditText) findViewById(R.id.emailEditText);
		// initValue overwrites this with the "data" extra, and with an empty field if no extra was
		// given.
		emailEditText.setText("user@mail.example");

	}

	@Override
	public void initValue() {
		app = (AppApplication) getApplication();
		String email = getIntent().getStringExtra("data");
		emailEditText.setText(email);
		//移动光标到末尾
		emailEditText.setSelection(emailEditText.getText().length());
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancelTextView:
				finish();
				break;
			case R.id.menuTextView:
				clickSave();
				break;
			default:
				break;
			}
		}
	};

	// 点击了保存按钮，修改电子邮箱地址
	private void clickSave() {
		
		// An empty field blocks the save with a message and sends no request.
		if (emailEditText.getText().toString().equals("")) {
			Toast.makeText(instance, getString(R.string.user_telephone_isnull),
					Toast.LENGTH_SHORT).show();
		} else {
			final String email = emailEditText.getText().toString();
			if (NetUtils.isConnect(instance)) {
				if (NetUtils.isWifi(instance)) {
					// modifyUserInfo is called off the main thread; every UI effect of the result
					// goes through the handler.
					new Thread(new Runnable() {
						public void run() {						
							modifyEmail(email);
						}
					}).start();
				} else {
					String str = getString(R.string.not_wifi_continue_submit);
					AlertDialog.Builder builder2 = new AlertDialog.Builder(
							instance);
					builder2.setTitle(R.string.note);
					builder2.setMessage(str);
					// Only this button is set on the dialog, so dismissing it without tapping
					// leaves the address unsaved.
					builder2.setNegativeButton(R.string.btn_sure,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new Thread(new Runnable() {
										public void run() {
											modifyEmail(email);
										}
									}).start();
								}
							});
					builder2.create().show();
				}
			} else {
				Toast.makeText(instance,
						getResources().getString(R.string.net_disconnect),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Runs on a worker thread. A return value of 1 from modifyUserInfo counts as success; any
	 * other value shows the failure message and keeps the page open.
	 */
	private int modifyEmail(String email) {

		int rtn = HelpMethodUtils.modifyUserInfo("", "", email, app, instance);
		String str;
		if (rtn == 1) {
			str = getString(R.string.user_modify_success);
			HelpMethodUtils.sendMessage(1, str,
					handler);
			// The row where both USER and userName equal the logged-in user is the user's own
			// contact entry; if none exists, only the server copy changes.
			List<ContactsSqlData> contactsSqlDatas = DataSupport.where(
					"USER=? and userName=?", app.USER, app.USER).find(
					ContactsSqlData.class);
			if (contactsSqlDatas.size() > 0) {
				ContentValues values = new ContentValues();
				values.put("email", email);				
				DataSupport.update(ContactsSqlData.class, values, contactsSqlDatas.get(0).getId());
			}
			// Queued after the success toast message, so the message is shown before the page
			// closes.
			HelpMethodUtils.sendMessage(3, "", handler);
		} else {
			str = getString(R.string.user_modify_fail);
			HelpMethodUtils.sendMessage(1, str,
					handler);
		}
		return rtn;
	}
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may show toasts and call finish. what 1 shows msg.obj, 2 returns to login, 3
	 * closes the page.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 提示信息
				ToastErrorUtils.Show(instance, msg.obj.toString());
				break;

			case 2: // 重新登录
				HelpMethodUtils.login(instance);
				break;
				
			case 3: // 关闭页面
				finish();
				break;
			default:
				break;
			}
		}

	};
}
