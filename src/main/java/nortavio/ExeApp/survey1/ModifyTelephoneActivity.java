/*
 * Lets the user edit their telephone number, prefilled from the "data" intent extra. Tapping the
 * finish view rejects empty input and checks the network. On Wi-Fi it sends at once; otherwise a
 * dialog asks for confirmation first. The request runs on a new thread through
 * HelpMethodUtils.modifyUserInfo. On success the number is also written to the user's own local
 * contact row. The worker thread reports through the handler: 1 shows a toast, 2 opens login, and
 * 3 closes the screen.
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

//修改电话号码Activity

public class ModifyTelephoneActivity extends BaseActivity{
	
	private static final String TAG = "TelephoneActivity";
	/**
	 * Set in onCreate and used as the Context for toasts, dialogs and network checks, including
	 * from the worker thread.
	 */
	public static ModifyTelephoneActivity instance=null;
	AppApplication app;
	
	TextView titleTextView;
	TextView cancelTextView;	//取消
	TextView menuTextView;	//完成
	
	EditText telephoneEditText;
	
	/**
	 * Created during activity construction, so messages from the worker thread are handled on the
	 * main thread.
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
		setContentView(R.layout.activity_modifytelephone);
		instance=this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		titleTextView=(TextView)findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.user_telephone);
		
		cancelTextView=(TextView)findViewById(R.id.cancelTextView);
		cancelTextView.setVisibility(View.VISIBLE);
		cancelTextView.setText(R.string.cancel);
		cancelTextView.setOnClickListener(onClickListener);
		
		menuTextView=(TextView)findViewById(R.id.menuTextView);
		menuTextView.setVisibility(View.VISIBLE);
		menuTextView.setText(R.string.finish);
		menuTextView.setOnClickListener(onClickListener);
		
		telephoneEditText=(EditText)findViewById(R.id.telephoneEditText);
	}

	@Override
	public void initValue() {
		app=(AppApplication)getApplication();
		
		String telephone=getIntent().getStringExtra("data");
		telephoneEditText.setText(telephone);
		// Places the cursor after the prefilled number.
		telephoneEditText.setSelection(telephoneEditText.getText().length());
	}

	private void clickSave(){
		// Only an exactly empty string is rejected; no format check is applied to the number.
		if(telephoneEditText.getText().toString().equals("")){
			Toast.makeText(instance, getString(R.string.user_telephone_isnull), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Final so that both the direct thread and the dialog callback can capture it.
		final String telephone=telephoneEditText.getText().toString();
		if(NetUtils.isConnect(instance)){
			if(NetUtils.isWifi(instance)){
				//Wifi条件下
				new Thread(new Runnable(){
					@Override
					public void run() {
						modifyTelephone(telephone);
					}
				}).start();
			}else{
				//非 Wifi条件下
				String str=getString(R.string.not_wifi_continue_submit);
				AlertDialog.Builder builder=new AlertDialog.Builder(instance);
				builder.setTitle(R.string.note);
				builder.setMessage(str);
				// Only the confirm button is set, so dismissing the dialog sends nothing.
				builder.setNegativeButton(R.string.btn_sure, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable(){
							@Override
							public void run() {
								modifyTelephone(telephone);
							}
						}).start();
					}
				});
				builder.create().show();
			}
		}else{
			// When offline, nothing is sent and the screen stays open.
			Toast.makeText(instance, getResources().getString(R.string.net_disconnect), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	//修改电话号码
	private int modifyTelephone(String telephone){
		String message;
		// The telephone goes in the second argument, with empty strings in the others; only a
		// return of 1 is treated as success.
		int rtn= HelpMethodUtils.modifyUserInfo("", telephone, "", app, instance);
		if(rtn==1){
			message=getString(R.string.user_modify_success);
			HelpMethodUtils.sendMessage(1, message, handler);

			//联系人
			List<ContactsSqlData> contactsSqlDatas=DataSupport.where("USER=? and userName=?",app.USER,app.USER).find(ContactsSqlData.class);
			if(contactsSqlDatas.size()>0){
				ContentValues values=new ContentValues();
				values.put("telephone", telephone);
				DataSupport.update(ContactsSqlData.class, values, contactsSqlDatas.get(0).getId());
			}
			
			// Posted after the success toast, so the toast appears before the screen closes.
			HelpMethodUtils.sendMessage(3, "",handler);
		}else{
			message=getString(R.string.user_modify_fail);
			HelpMethodUtils.sendMessage(1, message, handler);
		}
		return rtn;
	}
	
	
}
