/*
 * Runs the main screen: a bottom bar of four configurable tabs plus a More tab, each showing one
 * lazily created fragment in a shared container. The account's stored menu string decides which
 * module (task, notice, work or report) each of the first four tabs shows. The same mapping
 * decides which tab carries the unread badge for notices and for work. On start it checks for a
 * logged-in user, registers two broadcast receivers and, on a network, starts a message download
 * service and two background runnables that pass version numbers and notice ids on to further
 * services. Broadcasts drive fragment refreshes, badges and returns to the login screen, and
 * onDestroy unregisters the receivers and stops five services.
 */
package nortavio.ExeApp.survey1;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.AccountData;
import nortavio.ExeApp.data.NoticeSqlData;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.data.StatusData;
import nortavio.ExeApp.data.TaskSqlData;
import nortavio.ExeApp.fragment.ContactsFragment;
import nortavio.ExeApp.fragment.MoreFragment;
import nortavio.ExeApp.fragment.NoticeFragment;
import nortavio.ExeApp.fragment.ReportFragment;
import nortavio.ExeApp.fragment.TaskFragment;
import nortavio.ExeApp.fragment.WorkFragment;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.NetThread;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.SpUtils;
import nortavio.ExeApp.utils.TimeUtils;
import nortavio.ExeApp.utils.ToastErrorUtils;
import nortavio.ExeApp.utils.Urls;

public class MainActivity extends BaseActivity{
	/**
	 * Static handle to the live activity, read by the handler's toast and by the retcode check in
	 * GetNoticeThread; onDestroy clears it only if it still points at this instance.
	 */
	public static MainActivity instance = null;
	public final String TAG = "MainActivity";
	/**
	 * The five bottom tab views in screen order; the first four take their label and icon from the
	 * configured menu codes, not from their ids.
	 */
	TextView task_view, notice_view, process_view, contacts_view, more_view;
	/**
	 * Unread badges by tab position: taskUnReadImageView sits on tab 1, unReadImageView on tab 2,
	 * flowUnReadImageView on tab 3 and reportUnReadImageView on tab 4.
	 */
	ImageView unReadImageView,flowUnReadImageView,taskUnReadImageView,reportUnReadImageView;
	TaskFragment taskFragment;
	NoticeFragment noticeFragment;
	WorkFragment workFragment;
	ReportFragment reportFragment;
	ContactsFragment contactsFragment;
	MoreFragment moreFragment;
	
	public boolean taskIsNeedUpdate = false, workIsNeedUpdate = false,
			contactsIsNeedUpdate = false, noticeIsNeedUpdate = false;

	AppApplication app;

	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	
	Gson gson=new Gson();
	int messageVersion=0,workVersion=0,reportVersion=0,dataVersion=0,connectTimeOut=8000;
	/**
	 * Menu code shown by each of the four configurable tabs: "1" task, "2" notice, "3" work, "4"
	 * report. The defaults give each tab its own module until initMenu reads the account's stored
	 * menu.
	 */
	String firstMenu = "1",secondMenu = "2",thirdMenu = "3",fouthMenu = "4";
	/**
	 * Notice ids per notice type, filled by GetNoticeThread and sent to DownService; entries stay
	 * in the map between runs.
	 */
	HashMap<String, List<String>> noticeMap=new HashMap<String, List<String>>();
	/**
	 * Version numbers that differ from the stored account, filled by GetDatasThread; entries stay
	 * in the map between runs.
	 */
	HashMap<String, Integer> versionMap=new HashMap<String, Integer>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view and the static instance are set before the base class onCreate runs, so
		// anything that runs can already find the views and the instance.
		setContentView(R.layout.activity_main);
		instance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The default 99 means an intent without "mark" falls through both branches and leaves the
		// screen as it is; only 0 and 1 send the user back to login.
		int mark = intent.getIntExtra("mark", 99);
		if (mark == 0) {
			LogUtils.logD(TAG, "需要登录");
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else if (mark == 1) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The work badge is recomputed on every resume, because the stored flag can change while
		// another screen is in front.
		refreshFlowPoint();
	}
	
  public void refreshFlowPoint(){
	  // Reloads the account so the flag read on the next line reflects the current stored value.
	  app.getAccount();
	  boolean flowIsShowPoint=app.accountData.isFlowIsShowPoint();
	  // Only the first tab whose code is "3" (work) gets its badge changed. With menu "2,3,1,4",
	  // for example, tab 2's unReadImageView is shown or hidden.
	  if(flowIsShowPoint){
		  if(firstMenu.equals("3")){
			  taskUnReadImageView.setVisibility(View.VISIBLE);
		  }else if(secondMenu.equals("3")){
			  unReadImageView.setVisibility(View.VISIBLE);
		  }else if(thirdMenu.equals("3")){
			  flowUnReadImageView.setVisibility(View.VISIBLE);
		  }else if(fouthMenu.equals("3")){
			  reportUnReadImageView.setVisibility(View.VISIBLE);
		  }
	  }else{
		  if(firstMenu.equals("3")){
			  taskUnReadImageView.setVisibility(View.GONE);
		  }else if(secondMenu.equals("3")){
			  unReadImageView.setVisibility(View.GONE);
		  }else if(thirdMenu.equals("3")){
			  flowUnReadImageView.setVisibility(View.GONE);
		  }else if(fouthMenu.equals("3")){
			  reportUnReadImageView.setVisibility(View.GONE);
		  }
	  }
  }
	
	@Override
	public void initUI() {
		// All four configurable tabs and More share one click listener that tells them apart by
		// view id.
		task_view = (TextView) findViewById(R.id.taskTextView);
		task_view.setOnClickListener(onClickListener);
		notice_view = (TextView) findViewById(R.id.noticeTextView);
		notice_view.setOnClickListener(onClickListener);
		process_view = (TextView) findViewById(R.id.workTextView);
		process_view.setOnClickListener(onClickListener);
		contacts_view = (TextView) findViewById(R.id.contactsTextView);
		contacts_view.setOnClickListener(onClickListener);
		more_view = (TextView) findViewById(R.id.moreTextView);
		more_view.setOnClickListener(onClickListener);
		unReadImageView = (ImageView) findViewById(R.id.unReadImageView);
		flowUnReadImageView = (ImageView) findViewById(R.id.flowUnReadImageView);
		taskUnReadImageView = (ImageView) findViewById(R.id.taskUnReadImageView);
		reportUnReadImageView=(ImageView) findViewById(R.id.reportUnReadImageView);
	}

	@Override
	public void initValue() {
		app = (AppApplication) getApplication();
		//去掉无效的onlyLook
		if (app.USER != null) {
			DataSupport.deleteAll(NoticeSqlData.class,"USER=? and contentType='8' and type='1' and noticeid1 is null",app.USER);
		}
		// A null USER means the application state was lost, so the screen goes back to
		// LoadActivity instead of building tabs.
		if (app.USER == null) {
			Toast.makeText(this, R.string.memory_recovered,
					Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, LoadActivity.class));
			finish();
		} else {
			app.isMainActivity = true;
			app.time = TimeUtils.getNowTime();
			app.isExit = false;
			// Order matters: the menu codes must be read before ClickTask picks the first tab's
			// fragment and before isShowPoint chooses which badge to use.
			initMenu();
			ClickTask(firstMenu);
			isShowPoint();
			setBroadcastReceiver();
			// With no connection nothing is started here and net_status keeps its old value; the
			// connectivity receiver updates it later.
			if (NetUtils.isConnect(this)) {
				// 判断有无wifi
				if (NetUtils.isWifi(this)) {
					app.net_status = 1;
					startService(new Intent(this, DownMessageService.class));
					GetNoticeThread noticeThread=new GetNoticeThread();
					new Thread(noticeThread).start();
					GetDatasThread datasThread=new GetDatasThread();
					new Thread(datasThread).start();
				} else {
					app.net_status = 2;
					String str = getString(R.string.not_wifi_continue_down);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.note);
					builder.setMessage(str);
					// Downloads start only from this button, so a dialog dismissed any other way
					// leaves the message service and both runnables unstarted on a mobile network.
					builder.setNegativeButton(R.string.btn_sure,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startService(new Intent(MainActivity.this,
											DownMessageService.class));
									GetNoticeThread noticeThread=new GetNoticeThread();
									new Thread(noticeThread).start();
									GetDatasThread datasThread=new GetDatasThread();
									new Thread(datasThread).start();
								}
							});
					builder.create().show();
				}				
			}
		}
	}
	
	//初始化菜单
	private void initMenu(){
		// Reads the first stored account row for the user; if there is none, the default codes
		// "1".."4" stay.
		List<AccountData> accountDatas = DataSupport.where("USER=?",app.USER).find(AccountData.class);
		if(accountDatas.size()>0){
			AccountData accountData = accountDatas.get(0);
			String menus = accountData.getAppMenu();
			// The menu string is read as comma-separated codes, the first four being the tab codes
			// in screen order; for example, "3,1,2,4" makes tab 1 the work tab and tab 2 the task
			// tab.
			if(menus != null && !menus.trim().equals("")){
				firstMenu = menus.split("\\,")[0];
				secondMenu = menus.split("\\,")[1];
				thirdMenu = menus.split("\\,")[2];
				fouthMenu = menus.split("\\,")[3];
			}
		}
		setMenuShow(1, firstMenu);
		setMenuShow(2, secondMenu);
		setMenuShow(3, thirdMenu);
		setMenuShow(4, fouthMenu);
	}
	
	/**
	 * Gives tab position module (1–4) the label and top icon for menu code order. Code "4" uses
	 * the report label with the tab_contacts icon, and codes other than "1"–"4" leave the tab
	 * untouched.
	 */
	private void setMenuShow(int module,String order){
		Drawable drawable;
		if(order.equals("1")){
			drawable = getResources().getDrawable(R.drawable.tab_task);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its intrinsic minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			if(module == 1){
				task_view.setText(getString(R.string.task));
				task_view.setCompoundDrawables(null, drawable, null, null);
			}else if(module == 2){
				notice_view.setText(getString(R.string.task));
				notice_view.setCompoundDrawables(null, drawable, null, null);
			}else if(module == 3){
				process_view.setText(getString(R.string.task));
				process_view.setCompoundDrawables(null, drawable, null, null);
			}else if(module == 4){
				contacts_view.setText(getString(R.string.task));
				contacts_view.setCompoundDrawables(null, drawable, null, null);
			}
		}else if(order.equals("2")){
			drawable = getResources().getDrawable(R.drawable.tab_notice);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			if(module == 1){
				task_view.setText(getString(R.string.notice));
				task_view.setCompoundDrawables(null, drawable, null, null);
			}else if(module == 2){
				notice_view.setText(getString(R.string.notice));
				notice_view.setCompoundDrawables(null, drawable, null, null);
			}else if(module == 3){
				process_view.setText(getString(R.string.notice));
				process_view.setCompoundDrawables(null, drawable, null, null);
			}else if(module == 4){
				contacts_view.setText(getString(R.string.notice));
				contacts_view.setCompoundDrawables(null, drawable, null, null);
			}
		}else if(order.equals("3")){
			drawable = getResources().getDrawable(R.drawable.tab_work);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			if(module == 1){
				task_view.setText(getString(R.string.work));
				task_view.setCompoundDrawables(null, drawable, null, null);
			}else if(module == 2){
				notice_view.setText(getString(R.string.work));
				notice_view.setCompoundDrawables(null, drawable, null, null);
			}else if(module == 3){
				process_view.setText(getString(R.string.work));
				process_view.setCompoundDrawables(null, drawable, null, null);
			}else if(module == 4){
				contacts_view.setText(getString(R.string.work));
				contacts_view.setCompoundDrawables(null, drawable, null, null);
			}
		}else if(order.equals("4")){
			drawable = getResources().getDrawable(R.drawable.tab_contacts);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			if(module == 1){
				task_view.setText(getString(R.string.report));
				task_view.setCompoundDrawables(null, drawable, null, null);
			}else if(module == 2){
				notice_view.setText(getString(R.string.report));
				notice_view.setCompoundDrawables(null, drawable, null, null);
			}else if(module == 3){
				process_view.setText(getString(R.string.report));
				process_view.setCompoundDrawables(null, drawable, null, null);
			}else if(module == 4){
				contacts_view.setText(getString(R.string.report));
				contacts_view.setCompoundDrawables(null, drawable, null, null);
			}
		}
	}

	private void getMessageList() {
		// Offline, no service starts and the network error text goes to the handler, which shows
		// it as a toast.
		if (NetUtils.isConnect(this)) {
			startService(new Intent(this, DownMessageService.class));
		} else {
			String message=getString(R.string.net_disconnect);
			HelpMethodUtils.sendMessage(1, message, handler);
		}
	}

	/**
	 * Created as a field on the thread that builds the activity, so its messages are handled on
	 * that thread's looper; what 1 carries the error text in obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ToastErrorUtils.Show(instance, msg.obj.toString());
				break;
			}
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each tab view passes its own menu code, so the fragment shown depends on the
			// configured menu, not the view. The fourth view, contactsTextView, opens whatever
			// code fouthMenu holds.
			switch (v.getId()) {
			case R.id.taskTextView:
				ClickTask(firstMenu);
				break;
			case R.id.noticeTextView:
				ClickNotice(secondMenu);
				break;
			case R.id.workTextView:
				ClickWork(thirdMenu);
				break;
			case R.id.contactsTextView:
				ClickReport(fouthMenu);
				break;
			case R.id.moreTextView:
				ClickMore();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every tab switch follows the same order: hide all fragments and deselect all tabs, show the
	 * fragment for the code, then mark this tab selected.
	 */
	private void ClickTask(String first) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		hideFragments(fragmentTransaction);
		sureFragments(first, fragmentTransaction);
		task_view.setSelected(true);
	}

	private void ClickWork(String third) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		hideFragments(fragmentTransaction);
		sureFragments(third, fragmentTransaction);
		process_view.setSelected(true);
	}

	private void ClickNotice(String second) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		hideFragments(fragmentTransaction);
		sureFragments(second, fragmentTransaction);
		notice_view.setSelected(true);
	}

	/**
	 * Shows the contacts fragment directly, creating and adding it on first use.
	 */
	private void ClickContacts() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		hideFragments(fragmentTransaction);
		if (contactsFragment == null) {
			contactsFragment = new ContactsFragment();
			fragmentTransaction.add(R.id.fragmentLayout, contactsFragment);
			fragmentTransaction.commit();
		} else {
			fragmentTransaction.show(contactsFragment);
			fragmentTransaction.commit();
		}
		contacts_view.setSelected(true);
	}
	
	private void ClickReport(String four) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		hideFragments(fragmentTransaction);
		sureFragments(four, fragmentTransaction);
		contacts_view.setSelected(true);
	}

	private void ClickMore() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		hideFragments(fragmentTransaction);
		// First use adds a new MoreFragment; later uses show it again and call refreshData so its
		// content is current.
		if (moreFragment == null) {
			moreFragment = new MoreFragment();
			fragmentTransaction.add(R.id.fragmentLayout, moreFragment);
			fragmentTransaction.commit();
		} else {
			fragmentTransaction.show(moreFragment);
			fragmentTransaction.commit();
			moreFragment.refreshData();
		}
		more_view.setSelected(true);
	}
	
	/**
	 * Creates the fragment for a menu code on its first use and shows it afterwards. Only the task
	 * fragment (refresh) and the report fragment (syncData) are reloaded when shown again. Each
	 * branch commits the transaction it receives, so an order outside "1"–"4" commits nothing.
	 */
	private void sureFragments(String order,FragmentTransaction fragmentTransaction){
		if (order.equals("1")) {
			if (taskFragment == null) {
				taskFragment = new TaskFragment();
				fragmentTransaction.add(R.id.fragmentLayout, taskFragment);
				// On first creation only add and commit happen; the fragment loads its own data,
				// so no refresh call is made here.
				fragmentTransaction.commit();
			} else {
				fragmentTransaction.show(taskFragment);
				fragmentTransaction.commit();
				taskFragment.refresh();
			}
		} else if (order.equals("2")) {
			if (noticeFragment == null) {
				noticeFragment = new NoticeFragment();
				fragmentTransaction.add(R.id.fragmentLayout, noticeFragment);
				fragmentTransaction.commit();
			} else {
				fragmentTransaction.show(noticeFragment);
				fragmentTransaction.commit();
			}
		} else if (order.equals("3")) {
			if (workFragment == null) {
				workFragment = new WorkFragment();
				fragmentTransaction.add(R.id.fragmentLayout, workFragment);
				fragmentTransaction.commit();
			} else {
				fragmentTransaction.show(workFragment);
				fragmentTransaction.commit();
			}
		} else if (order.equals("4")) {
			if (reportFragment == null) {
				reportFragment = new ReportFragment();
				fragmentTransaction.add(R.id.fragmentLayout, reportFragment);
				fragmentTransaction.commit();
			} else {
				fragmentTransaction.show(reportFragment);
				fragmentTransaction.commit();
				reportFragment.syncData();
			}
		}
	}

	/**
	 * Hides every fragment created so far, including contacts and More, so exactly the next one
	 * shown is visible; it also clears the selected state of all five tab views.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (taskFragment != null) {
			transaction.hide(taskFragment);
		}
		if (noticeFragment != null) {
			transaction.hide(noticeFragment);
		}
		if (workFragment != null) {
			transaction.hide(workFragment);
		}
		if (contactsFragment != null) {
			transaction.hide(contactsFragment);
		}
		if (moreFragment != null) {
			transaction.hide(moreFragment);
		}
		if(reportFragment != null){
			transaction.hide(reportFragment);
		}
		task_view.setSelected(false);
		process_view.setSelected(false);
		notice_view.setSelected(false);
		contacts_view.setSelected(false);
		more_view.setSelected(false);
	}

	@Override
	protected void onDestroy() {
		// Calls after super.onDestroy run inside the try, so an exception in any step is printed
		// and skips the steps after it.
		super.onDestroy();
		try {
			System.out.println("mainActivity onDestroy");
			if (instance == this) {
				instance = null;
			}
			app.isMainActivity = false;
			app.isExit = true;
			// Both receiver fields are set when the object is built, so these checks are always
			// true; registration itself happens only in initValue's logged-in branch.
			if (myBroadcastReceiver != null) {
				unregisterReceiver(myBroadcastReceiver);
			}
			if(mBroadcastReceiver != null){
				unregisterReceiver(mBroadcastReceiver);
			}
			stopService(new Intent(this, DownService.class));
			stopService(new Intent(this, UploadService.class));
			stopService(new Intent(this, DownDataService.class));
			stopService(new Intent(this, DownMessageService.class));
			stopService(new Intent(this, DownVersionDataService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the activity is never closed directly by the key; the user
		// must confirm in ConfirmExit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ConfirmExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void ConfirmExit() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage(getString(R.string.alert_sure_exit_app));
		ad.setNeutralButton(getString(R.string.btn_sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						// Sets the stored autoLogin flag to false before opening LoginActivity and
						// closing this screen.
						SpUtils.setBooleanSp(MainActivity.this, "autoLogin",
								false);
						startActivity(new Intent(MainActivity.this,
								LoginActivity.class));
						finish();
					}
				});
		ad.setNegativeButton(getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
					}
				});
		ad.show();
	}
	

	MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
	/**
	 * Keeps app.net_status in step with connectivity changes while this screen is registered.
	 */
	BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() { 
      @Override 
      public void onReceive(Context context, Intent intent) { 
          String action = intent.getAction(); 
          if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) { 
              // 获取手机的连接服务管理器，这里是连接管理器类 
              connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
              // getActiveNetworkInfo returns null when there is no default network, which the
              // check below maps to status 0.
              info = connectivityManager.getActiveNetworkInfo(); 
              if(info == null || !info.isAvailable()){
            	  app.net_status=0;
              }else{
            	  // Sets 0 when no network is available, 1 on wifi and 2 on another network.
            	  if(info.getType() == ConnectivityManager.TYPE_WIFI){
            		  app.net_status=1;
            	  }else{
            		  app.net_status=2;
            	  }
              } 
          } 
      } 
  }; 

	private void setBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		// Custom actions sent by the app's services and screens; "upload" and "action.notice.down"
		// are received but only logged.
		filter.addAction("nortavio.ExeApp.survey1.login");
		filter.addAction("nortavio.ExeApp.survey1.upload");
		filter.addAction("nortavio.ExeApp.survey1.action.down.interrupt");
		filter.addAction("nortavio.ExeApp.survey1.action.upload.interrupt");
		filter.addAction("nortavio.ExeApp.survey1.action.notice.down");
		filter.addAction("nortavio.ExeApp.survey1.task.refresh");
		filter.addAction("nortavio.ExeApp.survey1.work.refresh");
		filter.addAction("nortavio.ExeApp.survey1.contacts.refresh");
		filter.addAction("nortavio.ExeApp.survey1.message.refresh");
		filter.addAction("nortavio.ExeApp.survey1.messagepoint");
		filter.addAction("nortavio.ExeApp.survey1.newapplyrefresh");
		filter.addAction("ACTION_MAIN_GETNOTICELIST");
		filter.addAction("nortavio.ExeApp.survey1.mydata.refresh");
		filter.addAction("nortavio.ExeApp.survey1.exitgroupmessage");
		filter.addAction("nortavio.ExeApp.survey1.report.refresh");
		registerReceiver(myBroadcastReceiver, filter);
		IntentFilter mFilter=new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The second receiver listens only for connectivity changes and is unregistered separately
		// in onDestroy.
		registerReceiver(mBroadcastReceiver, mFilter);
	}


	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.logD(TAG, "收到广播:" + intent.getAction());
			// A login request shows the status text for the first entry in app.statusDatas whose
			// code matches retCode. An empty retCode gives a generic token message, and a code
			// with no match shows no toast; in every case the user is sent to LoginActivity.
			if (intent.getAction().equals("nortavio.ExeApp.survey1.login")) {
				LogUtils.logD(TAG, "收到service里需要登录的广播");
				String retCode = intent.getStringExtra("retCode");
				if (!TextUtils.isEmpty(retCode)) {
					for (StatusData statusData : app.statusDatas) {
						if (statusData.getStatusCode().equals(retCode)) {
							Toast.makeText(MainActivity.this,
									statusData.getStatusInfo(),
									Toast.LENGTH_LONG).show();
							break;
						}
					}
				} else {
					Toast.makeText(MainActivity.this,
							R.string.token_error_please_login,
							Toast.LENGTH_LONG).show();
				}
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
				finish();
			} else if (intent.getAction().equals("nortavio.ExeApp.survey1.upload")) {
				LogUtils.logD(TAG, "上传文件广播");
			} else if (intent.getAction().equals(
					"nortavio.ExeApp.survey1.action.down.interrupt")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				builder.setTitle(R.string.note);
				builder.setMessage(R.string.net_disconnect_download_stopped);
				builder.setNegativeButton(R.string.btn_sure, null);
				builder.create().show();
			} else if (intent.getAction().equals(
					"nortavio.ExeApp.survey1.action.upload.interrupt")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				builder.setTitle(R.string.note);
				builder.setMessage(R.string.net_disconnect_upload_stopped);
				builder.setNegativeButton(R.string.btn_sure, null);
				builder.create().show();
			} else if (intent.getAction()
					.equals("nortavio.ExeApp.survey1.action.notice.down")) {
				// nothing to do for this action
			} else if (intent.getAction().equals("ACTION_MAIN_GETNOTICELIST")) {
				// Rechecks the network and restarts the message download service, or shows the
				// network error toast.
				getMessageList();
			}else if (intent.getAction()
					.equals("nortavio.ExeApp.survey1.task.refresh")) {
				// Refresh broadcasts reach only fragments already created; a fragment created
				// later loads its data when first added.
				if (taskFragment != null) {
					taskFragment.refresh();
				}
			} else if (intent.getAction()
					.equals("nortavio.ExeApp.survey1.work.refresh")) {
				if (workFragment != null) {
					workFragment.refresh();
				}
			} else if (intent.getAction().equals(
					"nortavio.ExeApp.survey1.contacts.refresh")) {
				if (contactsFragment != null) {
					contactsFragment.refresh();
				}
			} else if (intent.getAction()
					.equals("nortavio.ExeApp.survey1.message.refresh")) {
				// A message refresh updates the notice badge and, if the notice fragment exists,
				// its list.
				isShowPoint();
				if (noticeFragment != null) {
					noticeFragment.refresh();
				}
			} else if (intent.getAction()
					.equals("nortavio.ExeApp.survey1.messagepoint")) {
				isShowPoint();
			} else if (intent.getAction().equals(
					"nortavio.ExeApp.survey1.mydata.refresh")) {
				if (moreFragment != null) {
					moreFragment.refreshData();
				}
			} else if (intent.getAction().equals(
					"nortavio.ExeApp.survey1.newapplyrefresh")) {
				// Passes the new-apply refresh to the work fragment's badge update, if that
				// fragment exists.
				refreshFlowApply();
			}else if(intent.getAction().equals("nortavio.ExeApp.survey1.exitgroupmessage")){
				if(noticeFragment != null){
					noticeFragment.refresh();
				}
				isShowPoint();
			}else if(intent.getAction().equals("nortavio.ExeApp.survey1.report.refresh")){
				if(reportFragment != null){
					reportFragment.syncData();
				}
			}
		}
	}
	
	private void isShowPoint(){
		// Counts unread notice rows (isRead '0') for the current user; any row at all shows the
		// badge.
		List<NoticeSqlData> noticeSqlDatas = DataSupport.where("USER=? and isRead='0'",app.USER).find(NoticeSqlData.class);
		if(noticeSqlDatas.size()>0){
			// The badge belongs to the first tab whose code is "2" (notice), checked in tab order;
			// with the default menu that is tab 2's unReadImageView.
			if (firstMenu.equals("2")) {
				taskUnReadImageView.setVisibility(View.VISIBLE);
			} else if (secondMenu.equals("2")) {
				unReadImageView.setVisibility(View.VISIBLE);
			} else if (thirdMenu.equals("2")) {
				flowUnReadImageView.setVisibility(View.VISIBLE);
			} else if (fouthMenu.equals("2")) {
				reportUnReadImageView.setVisibility(View.VISIBLE);
			} 
		}else{
			if (firstMenu.equals("2")) {
				taskUnReadImageView.setVisibility(View.GONE);
			} else if (secondMenu.equals("2")) {
				unReadImageView.setVisibility(View.GONE);
			} else if (thirdMenu.equals("2")) {
				flowUnReadImageView.setVisibility(View.GONE);
			} else if (fouthMenu.equals("2")) {
				reportUnReadImageView.setVisibility(View.GONE);
			} 
		}
	}
	
	private void refreshFlowApply() {
		if (workFragment != null) {
			workFragment.refreshBesolvePoint();
		}
	}
	
	/**
	 * 增开服务下载版本数据
	 */
	public class GetDatasThread implements Runnable{

		@Override
		public void run() {
			// Reads the version JSON from the "data" extra of the intent that started this
			// activity; a missing extra or bad JSON throws and is printed in the catch below.
			Intent resultIntent=getIntent();
			try {
				LogUtils.logD(TAG,"调用下载版本数据线程！");
				JSONObject json=new JSONObject(resultIntent.getStringExtra("data"));
			    LogUtils.logD(TAG,"versionData:"+json);
			    JSONArray data=json.getJSONArray("DATA");
				    if(data.length()>0){
				    	// Only the first DATA element is used, and each version field must parse
				    	// as an integer or the whole step fails.
				    	JSONObject obj=data.getJSONObject(0);
				    	messageVersion=Integer.parseInt(obj.getString("MESSAGEVERSION"));
				    	workVersion=Integer.parseInt(obj.getString("WORKVERSION"));
				    	reportVersion=Integer.parseInt(obj.getString("REPORTVERSION"));
				    	dataVersion=Integer.parseInt(obj.getString("DATAVERSION"));
				    	String msg=String.format("messageVersion:%s,workVersion:%s,reportVersion:%s,dataVersion:%s",
				    			messageVersion,workVersion,reportVersion,dataVersion);
				    	LogUtils.logD(TAG,msg);
				    	List<AccountData> accountDatas = DataSupport.where("USER=?",app.USER).find(AccountData.class);
				    	if(accountDatas.size() != 0){
				    		AccountData accountData = accountDatas.get(0);
				    		// The server's message version is stored under the key
				    		// "contactsVersion". Example: stored dataVersion 4 and DATAVERSION "5"
				    		// put dataVersion=5 in the map, and the download service starts.
				    		if(messageVersion != accountData.getMessageVersion()){
				    			versionMap.put("contactsVersion", messageVersion);
				    		}
				    		if(workVersion != accountData.getWorkVersion()){
				    			versionMap.put("workVersion", workVersion);
				    		}
				    		if(reportVersion != accountData.getReportVersion()){
				    			versionMap.put("reportVersion", reportVersion);
				    		}
				    		if(dataVersion != accountData.getDataVersion()){
				    			versionMap.put("dataVersion", dataVersion);
				    		}
				    		// The service starts only when some version differs from the stored
				    		// account; equal versions start nothing.
				    		if(versionMap.size()>0){
				    			Intent intent=new Intent(MainActivity.this,DownVersionDataService.class);
					    		intent.putExtra("data", versionMap);
								startService(intent);
				    		}
				    		
				    	}
				    }
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
		
	}
	
	/**
	 * 增开服务下载通告
	 */
	public class GetNoticeThread implements Runnable{

		@Override
		public void run() {
			//查本地数据库里的任务流水
			List<TaskSqlData> taskSqlDatas=DataSupport.where("USER=?", app.USER).find(TaskSqlData.class);
			// Builds a quoted, comma-separated list of local task ids: tasks A and B give "A","B",
			// so postData becomes {"TYPE":"1","TASKIDLIST":["A","B"]}; with no tasks the list is
			// [].
			String taskIds="";
			if(taskSqlDatas.size()>0){
				for (TaskSqlData taskSqlData : taskSqlDatas) {
					if(taskIds.equals("")){
						taskIds+="\""+taskSqlData.getTASKID()+"\"";
					}else{
						taskIds+=",\""+taskSqlData.getTASKID()+"\"";
					}
				}
			}
			String postData = String.format("{\"TYPE\":\"1\",\"TASKIDLIST\":[%s]}",taskIds);
			int TOKEN=app.getTOKEN();
			// The AUTH value is derived by MD5Utils from CHECK, USER, the current TOKEN and the
			// password, and goes with them as query parameters.
			String AUTH=MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
			String url =Urls.GETNOTICELIST()+"?USER="+app.USER+"&TOKEN="+TOKEN+"&CHECK="+app.CHECK+"&AUTH="+AUTH;
			ResultStatusData resultStatusData = NetThread.submitPostData(url,postData);
			
			// Parsing goes ahead only on HTTP 200 with no re-login request, and then only if
			// CheckUtils accepts the returned retCode.
			if(resultStatusData!=null && resultStatusData.getResponseCode() == 200 && !resultStatusData.isNeedLogin()){
				boolean isCheck=CheckUtils.checkRetCode(app,instance,resultStatusData.getRetCode());
				if(isCheck){
					try {
						JSONObject jsonObject=new JSONObject(resultStatusData.getData());
						JSONArray noticeList=jsonObject.getJSONArray("NOTICELIST");
						if(noticeList.length()>0){
							for(int i=0;i<noticeList.length();i++){
								List<String> list=new ArrayList<String>();
								String type=noticeList.getJSONObject(i).getString("TYPE");
								JSONArray ids=noticeList.getJSONObject(i).getJSONArray("NOTICEID");
								// Notice types 5, 6, 7 and 8 are skipped, so their ids never reach
								// DownService.
								if(!type.equals("5") && !type.equals("6") && !type.equals("7") && !type.equals("8")){//除了不做处理的notice
									if(ids.length()>0){
										for(int j=0;j<ids.length();j++){
											list.add(ids.getString(j));
										}
									}
									if(noticeMap.containsKey(type)){
										noticeMap.remove(type);
									}
									// Each type keeps only its latest id list; if a type appears
									// twice in NOTICELIST, the later entry wins.
									noticeMap.put(type, list);
								}
							}
						}
						// DownService starts after any accepted response, even when NOTICELIST is
						// empty, and gets the whole map, including types kept from earlier runs.
						Intent intent=new Intent(MainActivity.this,DownService.class);
						intent.putExtra("data", noticeMap);
						startService(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
		}
		
	}

}
