/*
 * Shows the logged-in user's profile and lets them edit it or log out. Each onResume reloads the
 * contact row and account row for app.USER from the LitePal database, then fills in the name,
 * phone, email, login times and head image. Tapping a row opens an editor activity and passes the
 * current value as "data". Logout asks for confirmation, then runs the logout request on a worker
 * thread. That thread then posts message 1 to the handler, which opens MainActivity on the main
 * thread and finishes this screen. app is set in initValue and must be set before onResume reads
 * it.
 */
package nortavio.ExeApp.survey1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.AccountData;
import nortavio.ExeApp.data.ContactsSqlData;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.DisplayUtil;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.NetThread;
import nortavio.ExeApp.utils.PicUtils;
import nortavio.ExeApp.utils.SpUtils;
import nortavio.ExeApp.utils.Urls;

public class UsermsgActivity extends BaseActivity {
	private static final String TAG = "UsermsgActivity";
	public static UsermsgActivity instance=null;
	TableLayout tableLayout;

	TextView titleTextView;
	TextView backTextView;

	TextView telephoneTextView;
	TextView emailTextView;
	TextView lastLogtimeTextView;
	TextView currentLogtimeTextView;
	ImageView headImageView;
	Button logoutButton;

	TableRow headImageTableRow;
	TableRow nameTableRow;
	TableRow telephoneTableRow;
	TableRow emailTableRow;
	LinearLayout modifyPwdLayout;
	TextView modifyPwdTextView;
	TextView nameTextView;
	ContactsSqlData contactsSqlData;
	AccountData accountData;
	AppApplication app;

	String headPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs. instance is kept so initData and loginOut
		// can pass this activity as a context.
		setContentView(R.layout.activity_usermsg);
		instance=this;
		tableLayout=(TableLayout) findViewById(R.id.tableLayout);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void initUI() {
		titleTextView=(TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.user_message);
		backTextView=(TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);;
		backTextView.setOnClickListener(onClickListener);
		telephoneTextView=(TextView) findViewById(R.id.telephoneTextView);
		emailTextView=(TextView) findViewById(R.id.emailTextView);
		lastLogtimeTextView=(TextView) findViewById(R.id.lastLogtimeTextView);
		currentLogtimeTextView=(TextView) findViewById(R.id.currentLogtimeTextView);
		headImageView=(ImageView) findViewById(R.id.headImageView);
		logoutButton=(Button) findViewById(R.id.logoutButton);
		logoutButton.setOnClickListener(onClickListener);
		headImageTableRow=(TableRow) findViewById(R.id.headImageTableRow);
		headImageTableRow.setOnClickListener(onClickListener);
		nameTableRow=(TableRow) findViewById(R.id.nameTableRow);
		nameTableRow.setOnClickListener(onClickListener);
		telephoneTableRow=(TableRow) findViewById(R.id.telephoneTableRow);
		telephoneTableRow.setOnClickListener(onClickListener);
		emailTableRow=(TableRow) findViewById(R.id.emailTableRow);
		emailTableRow.setOnClickListener(onClickListener);
		modifyPwdTextView=(TextView) findViewById(R.id.modifyPwdTextView);
		nameTextView=(TextView) findViewById(R.id.nameTextView);
		telephoneTextView=(TextView) findViewById(R.id.telephoneTextView);
		emailTextView=(TextView) findViewById(R.id.emailTextView);
		lastLogtimeTextView=(TextView) findViewById(R.id.lastLogtimeTextView);
		currentLogtimeTextView=(TextView) findViewById(R.id.currentLogtimeTextView);
		modifyPwdLayout=(LinearLayout) findViewById(R.id.modifyPwdLayout);
		modifyPwdLayout.setOnClickListener(onClickListener);
	}

	@Override
	public void initValue() {
		app=(AppApplication) getApplication();
	}

	/**
	 * Receives what the logout worker thread posts, so skipActivity runs on the main thread. What
	 * 1 means: logout finished, whatever loginOut returned.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				skipActivity();
				break;
			default:
				break;
			}

		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				finish();
				break;
			case R.id.headImageTableRow:
				Intent imageIntent=new Intent(UsermsgActivity.this,HeadimgActivity.class);
				// The head image screen gets the user id and the "isNeedChange" flag "1". The
				// name, phone and email editors below get the current value only when a contact
				// row has been loaded; otherwise they start with no "data" extra.
				imageIntent.putExtra("data",app.USER);
				imageIntent.putExtra("isNeedChange","1");
				startActivity(imageIntent);
				break;
			case R.id.nameTableRow:
				Intent nameIntent=new Intent(UsermsgActivity.this,ModifyNameActivity.class);
				if (contactsSqlData!=null)
					nameIntent.putExtra("data",contactsSqlData.getNickName());
				startActivity(nameIntent);
				break;
			case R.id.telephoneTableRow:
				Intent phoneIntent=new Intent(UsermsgActivity.this,ModifyTelephoneActivity.class);
				if(contactsSqlData!=null)
				phoneIntent.putExtra("data",contactsSqlData.getTelephone());
				startActivity(phoneIntent);
				break;
			case R.id.emailTableRow:
				Intent emailIntent=new Intent(UsermsgActivity.this,ModifyEmailActivity.class);
				if (contactsSqlData!=null)
				emailIntent.putExtra("data",contactsSqlData.getEmail());
				startActivity(emailIntent);
				break;
			case R.id.modifyPwdLayout:
				startActivity(new Intent(UsermsgActivity.this, ModifyPwdActivity.class));
				break;
			case R.id.logoutButton:
				logout();
				break;
			default:
				break;
			}

		}

	};


	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * Runs on every resume, so values changed in the editor activities show up on return. If a
	 * query finds nothing, the row loaded earlier stays in its field.
	 */
	private void initData( ) {
		// Matching both USER and userName to the same id picks the user's own contact entry.
		List<ContactsSqlData> contactsSqlDatas=DataSupport.where("USER=? and userName=?",app.USER,app.USER).find(ContactsSqlData.class);
		if (contactsSqlDatas.size()>0){
			contactsSqlData=contactsSqlDatas.get(0);
		}
		List<AccountData> accountDatas= DataSupport.where("USER=?",app.USER).find(AccountData.class);
		if(accountDatas.size()>0){
			accountData=accountDatas.get(0);
		}

        if (contactsSqlData!=null){
            // The image field is used only if it is non-blank. Its file name builds two paths: a
            // small copy and the full image.
            if (contactsSqlData.getImage()!=null&&!TextUtils.isEmpty(contactsSqlData.getImage().trim())) {
                String path= CommonUtils.getContactsSrcPath(instance, app.USER, CommonUtils.getSrcName(contactsSqlData.getImage()));
                String path_min= CommonUtils.getContactsMinSrcPath(instance, app.USER, CommonUtils.getSrcName(contactsSqlData.getImage()));
                // headPath keeps the full-size path even when the small copy is the one displayed.
                headPath=path;
                // The small copy is preferred; the full image is tried only if the small file is
                // missing. If neither exists, the image view is left unchanged.
                if(new File(path_min).exists()){
                    Bitmap  cameraBitmap= BitmapFactory.decodeFile(path_min);
                    // The 60dp target size is turned into pixels for this screen, so the bitmap is
                    // scaled to a dp x dp square.
                    int dp=DisplayUtil.dip2px(instance, 60);
                    cameraBitmap=PicUtils.resizeBitMapImage(instance, 1, 0, dp, dp, path_min);
                    headImageView.setImageBitmap(cameraBitmap);
                }else if(new File(path).exists()){
                    Bitmap  cameraBitmap= BitmapFactory.decodeFile(path);
                    int dp=DisplayUtil.dip2px(instance, 60);
                    cameraBitmap=PicUtils.resizeBitMapImage(instance, 1, 0, dp, dp, path);
                    headImageView.setImageBitmap(cameraBitmap);
                }
            }
            // Falls back to the plain name when the nickname is null or only whitespace; for
            // example, a nickname of "  " shows getName().
            if(contactsSqlData.getNickName()!=null&&!contactsSqlData.getNickName().trim().equals("")){
                nameTextView.setText(contactsSqlData.getNickName());
            }else{
                nameTextView.setText(contactsSqlData.getName());
            }
            telephoneTextView.setText(contactsSqlData.getTelephone());
            emailTextView.setText(contactsSqlData.getEmail());
        }
        if(accountData!=null){
            lastLogtimeTextView.setText(accountData.getTheLastLoginTime());
            currentLogtimeTextView.setText(accountData.getTheCurrentLoginTime());
        }
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		AlertDialog.Builder ad=new android.app.AlertDialog.Builder(this);
		ad.setMessage(getString(R.string.alert_sure_logout));
		ad.setNeutralButton(getString(R.string.btn_sure), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// autoLogin is cleared before the request, so it stays false whatever the server
				// replies.
				SpUtils.setBooleanSp(UsermsgActivity.this, "autoLogin", false);
				// loginOut makes a blocking network call, so it runs off the UI thread. The
				// handler message afterwards returns to the main thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						loginOut();
						HelpMethodUtils.sendMessage(1, "", handler);
					}}).start();


			}
		});
		ad.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ad.show();
	}
	private void skipActivity(){
		Intent intent=new Intent(this,MainActivity.class);
	// Passes mark = 1 to MainActivity. Finishing here removes this profile screen from the back
	// stack.
	intent.putExtra("mark", 1);
		startActivity(intent);
		finish();
	}

	/**
	 * 退出登录
	 */
	private int loginOut() {
		// Result codes: 2 by default (no response, a non-200 status, or a failed ret-code check),
		// 0 when the server asks for a fresh login, 1 when checkRetCode accepts the ret code.
		int result = 2;
		int TOKEN = app.getTOKEN();
		// The auth string is built from the check value, the user id, the current token and the
		// stored password, and is sent with the logout URL.
		String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
		String url = Urls.LOGINOUT(app.USER, TOKEN+"", app.CHECK, AUTH);
		ResultStatusData resultStatusData = NetThread.GetData(url);
		if (resultStatusData != null) {
			if (resultStatusData.getResponseCode() == 200) {
				if (resultStatusData.isNeedLogin()) {
					result = 0;
				} else {
					boolean isCheck = CheckUtils.checkRetCode(app,
							instance, resultStatusData.getRetCode());
					if (isCheck) {
						result = 1;
					}
				}
			}
		}
		return result;
	}
}
