/*
 * Lets the user edit their nickname, starting from the value passed in the "data" intent extra.
 * Tapping the finish view checks that the text is not empty and that the device is online, then
 * runs modifyNickName on a new thread. That thread calls HelpMethodUtils.modifyUserInfo and, on
 * success, also updates the matching local contact row. The worker thread reaches the UI only
 * through handler messages: 1 shows a toast, 2 opens login, and 3 closes the screen.
 */
package nortavio.ExeApp.survey1;

import android.content.ContentValues;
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

//修改名字

public class ModifyNameActivity extends BaseActivity{
	
	private static final String TAG = "NameActivity";
	/**
	 * Set in onCreate and used as the Context for toasts, network checks and login, including from
	 * the worker thread.
	 */
	public static ModifyNameActivity instance=null;
	AppApplication app;
	
	TextView titleTextView;
	TextView cancelTextView;	//取消
	TextView menuTextView;	//完成
	
	EditText nameEditText;
	
	/**
	 * Created during activity construction, so messages posted here from the worker thread run on
	 * the main thread, where toasts and finish() are allowed.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case 1://提示
				ToastErrorUtils.Show(instance, msg.obj.toString());
				break;
			case 2://重新登录
				HelpMethodUtils.login(instance);
				break;
			case 3://完成
				finish();
				break;
			}
		}
	};
	
	View.OnClickListener onClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.cancelTextView:	//取消
				finish();
				break;
			case R.id.menuTextView:	//完成
				clickSave();
				break;
			}
		}
		
	};
	
	//加载Layout、UI、数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modifyname);
		instance=this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		titleTextView=(TextView)findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.user_name);
		
		cancelTextView=(TextView)findViewById(R.id.cancelTextView);
		cancelTextView.setVisibility(View.VISIBLE);
		cancelTextView.setText(R.string.cancel);
		cancelTextView.setOnClickListener(onClickListener);
		
		menuTextView=(TextView)findViewById(R.id.menuTextView);
		menuTextView.setVisibility(View.VISIBLE);
		menuTextView.setText(R.string.finish);
		menuTextView.setOnClickListener(onClickListener);
		
		nameEditText=(EditText)findViewById(R.id.nameEditText);
		
	}

	@Override
	public void initValue() {
		app=(AppApplication)getApplication();
		
		String nickName=getIntent().getStringExtra("data");
		nameEditText.setText(nickName);
		// Puts the cursor after the prefilled nickname.
		nameEditText.setSelection(nameEditText.getText().length());
	}

	private void clickSave(){
		// Only an exactly empty string is rejected; a name made only of spaces passes and is sent.
		if(nameEditText.getText().toString().equals("")){
			Toast.makeText(instance, getString(R.string.user_name_isnull), Toast.LENGTH_SHORT).show();
			return;
		}
		
		final String nickName=nameEditText.getText().toString();
		
		// Without a connection nothing is sent and the screen stays open.
		if(NetUtils.isConnect(instance)){
			new Thread(new Runnable(){
				@Override
				public void run() {
					modifyNickName(nickName);
				}
			}).start();
		}else{
			Toast.makeText(instance, getResources().getString(R.string.net_disconnect), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	//修改昵称
	private int modifyNickName(String nickName){
		String message;
		// The nickname goes in the first argument, with empty strings in the other two; only a
		// return of 1 counts as success, and any other value shows the failure toast.
		int rtn=HelpMethodUtils.modifyUserInfo(nickName, "", "", app, instance);
		if(rtn==1){
			message=getString(R.string.user_modify_success);
			HelpMethodUtils.sendMessage(1, message, handler);
			
			//联系人
			List<ContactsSqlData> contactsSqlDatas=DataSupport.where("USER=? and userName=?",app.USER,app.USER).find(ContactsSqlData.class);
			if(contactsSqlDatas.size()>0){
				ContentValues values=new ContentValues();
				values.put("nickName", nickName);
				DataSupport.update(ContactsSqlData.class, values, contactsSqlDatas.get(0).getId());
			}

			// Queued after the success toast, so the toast is shown before the screen closes.
			HelpMethodUtils.sendMessage(3, "",handler);
		}else{
			message=getString(R.string.user_modify_fail);
			HelpMethodUtils.sendMessage(1, message, handler);
		}
		return rtn;

	}
	
	
}
