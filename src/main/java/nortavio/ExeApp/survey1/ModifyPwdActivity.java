/*
 * Changes the signed-in user's password. The old password is checked against the locally stored
 * AccountData row for app.USER. The new password is checked for a match with the confirmation and
 * for its allowed pattern. When the device is not on Wi-Fi, a dialog asks the user to confirm
 * first. modifyPwd then runs on a new thread, signs the request with the current password, and
 * wraps the new one in a two-pass Base64 encoding. On success it stores the new password both in
 * the local row and in app.pwd. Results reach the UI through the handler: 1 shows a toast, 2 opens
 * login, and 3 closes the screen.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.AccountData;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.MyBase64;
import nortavio.ExeApp.utils.NetThread;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.ToastErrorUtils;
import nortavio.ExeApp.utils.Urls;

//设置-修改密码

public class ModifyPwdActivity extends BaseActivity{
	
	private static final String TAG = "ModifyPwdActivity";
	
	public static ModifyPwdActivity instance=null;
	AppApplication app;
	
	/**
	 * Loaded in initValue and stays null when no account row exists for app.USER; in that case
	 * clickSave does nothing.
	 */
	AccountData accountData;
	
	TextView titleTextView;
	TextView backTextView;	//返回
	TextView menuTextView;	//完成
	
	EditText oldpwdEditText, newpwdEditText, surepwdEditText;
	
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
			}
		}
	};
	
	View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.backTextView:	//返回
				finish();
				break;
			case R.id.menuTextView:	//完成
				clickSave();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modifypwd);
		instance=this;
		super.onCreate(savedInstanceState);
	}
	
	//加载布局、UI、数据
	
	@Override
	public void initUI() {
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.user_modifypwd);
		
		backTextView = (TextView)findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);
		
		oldpwdEditText = (EditText)findViewById(R.id.oldpwdEditText);
		newpwdEditText = (EditText)findViewById(R.id.newpwdEditText);
		surepwdEditText = (EditText)findViewById(R.id.surepwdEditText);
		
		menuTextView = (TextView)findViewById(R.id.menuTextView);
		menuTextView.setVisibility(View.VISIBLE);
		menuTextView.setText(R.string.finish);
		menuTextView.setOnClickListener(onClickListener);
		
	}

	@Override
	public void initValue() {
		app = (AppApplication)getApplication();
		
		// Only the first matching row is used.
		List<AccountData> accountDatas = DataSupport.where("USER=?", app.USER).find(AccountData.class);
		if(accountDatas.size()>0){
			accountData = accountDatas.get(0);	
		}
	}
	
	//完成密码的修改
	private void clickSave(){
		if(accountData==null) return;
		String oldPwd= oldpwdEditText.getText().toString();
		// The checks run in a fixed order: old empty, new empty, confirmation empty, old password
		// wrong, new and confirmation differ, pattern fails, then offline. The first one that
		// fails shows its own toast and stops the save.
		if(oldPwd.equals("")){//判断输入内容是否有空的
			Toast.makeText(instance, getString(R.string.user_please_input_oldpwd), Toast.LENGTH_SHORT).show();
		}else{
			final String newPwd= newpwdEditText.getText().toString();
			if(newPwd.equals("")){
				Toast.makeText(instance, getString(R.string.user_please_input_newpwd), Toast.LENGTH_SHORT).show();
			}else{
				String surePwd= surepwdEditText.getText().toString();
				if(surePwd.equals("")){
					Toast.makeText(instance, getString(R.string.user_please_input_surepwd), Toast.LENGTH_SHORT).show();
				}else if(oldPwd.equals(accountData.getPwd())){	//旧密码和登录密码是否一致
					if(newPwd.equals(surePwd)){//新密码与确认密码是否一致
						// The first character must be an ASCII letter or digit, followed by 0 to
						// 16 word characters (letters, digits or underscore), so lengths 1 to 17
						// pass. "a_b1" passes, while "_abc" and any 18-character value fail;
						// because of ^ and $, find() matches the whole string.
						String reg="^[a-zA-Z0-9]\\w{0,16}$";
						Pattern pattern = Pattern.compile(reg);
						Matcher matcher = pattern.matcher(newPwd);
						if(matcher.find()){	//新密码是否符合规则
							if(NetUtils.isConnect(instance)){//判断是否有网
								if(NetUtils.isWifi(instance)){
									//Wifi条件下修改密码
									new Thread(new Runnable(){
										@Override
										public void run() {
											modifyPwd(newPwd);
										}
									}).start();
								}else{
									//非Wifi条件下修改密码
									String str=getString(R.string.not_wifi_continue_submit);
									AlertDialog.Builder builder = new AlertDialog.Builder(instance);
									builder.setTitle(R.string.note);
									builder.setMessage(str);
									// Only this button is set, so closing the dialog any other way
									// sends nothing.
									builder.setNegativeButton(R.string.btn_sure, new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface dialog,int which) {
											new Thread(new Runnable(){
												@Override
												public void run() {
													modifyPwd(newPwd);
												}
											}).start();
										}
									});
									builder.create().show();
								}
							}else{
								Toast.makeText(instance, getResources().getString(R.string.net_disconnect), Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(instance, getString(R.string.user_input_pwd_rule_false), Toast.LENGTH_SHORT).show();
						}
						
					}else{
						Toast.makeText(instance, getString(R.string.user_input_pwd_is_not_fit), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(instance, getString(R.string.user_input_oldpwd_false), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	//发送请求，修改密码
	private int modifyPwd(String newPwd){
		String message;
		// The returned state mirrors the outcome, but the UI reacts only to the handler messages
		// sent below.
		int state=0;//0：重新登录；1：修改密码成功；2：修改密码失败
		// The token is read once so that AUTH and the URL carry the same value. AUTH is built from
		// CHECK, USER, this token and app.pwd, which is still the old password at this point.
		int TOKEN=app.getTOKEN();
		//生成AUTH
		String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);	
		
		// CHECK must be at least two characters, or substring throws. Example: with CHECK "abcd"
		// and new password "p1", the first pass encodes "abp1cd". The second pass encodes "ab" +
		// that result + "cd".
		String start=app.CHECK.substring(0, 2);
		String end=app.CHECK.substring(2);
		String encodePwd = MyBase64.encode(start+newPwd+end);		//CHECK的前两位和其余部分包住密码，编码两次
		encodePwd = MyBase64.encode(start+encodePwd+end);

		String url=Urls.MODIFYUSERPWD(app.USER,TOKEN+"", app.CHECK, AUTH,encodePwd);

		// A null result or any code other than 200 falls to the failure branch at the end.
		ResultStatusData resultStatusData=NetThread.GetData(url);
		if(resultStatusData!=null&&resultStatusData.getResponseCode()==200){
			// A server request to log in again posts message 2 and changes nothing locally.
			if(resultStatusData.isNeedLogin()){//重新登录
				state=0;
				HelpMethodUtils.sendMessage(2, "", handler);
			}else{
				boolean isCheck=CheckUtils.checkRetCode(app, instance, resultStatusData.getRetCode());
				if(isCheck){
					state=1;
					
					//修改本地密码
					ContentValues values = new ContentValues();
					values.put("pwd", newPwd);
					// The local row is updated before app.pwd, and both must change so that later
					// AUTH values use the new password.
					DataSupport.update(AccountData.class, values, accountData.getId());
					
					app.pwd = newPwd;	//修改内存的密码
					
					message=getString(R.string.user_modify_success);
					HelpMethodUtils.sendMessage(1, message, handler);
					
					// Posted after the success toast, so the message appears before the screen
					// closes.
					HelpMethodUtils.sendMessage(3,"",handler);
					
					
				}else{
					state=2;
					message=getString(R.string.user_modify_fail);	
					HelpMethodUtils.sendMessage(1, message, handler);
				}
			}
		}else{
			state=2;
			message=getString(R.string.user_modify_fail);	
			HelpMethodUtils.sendMessage(1, message, handler);
		}
		
		return state;
	}

}
