/*
 * Shows one contact's head image scaled to the screen width and, when the caller allows it, lets
 * the user take or pick a new picture, crop it, save it and upload it. initValue reads the contact
 * name and the "isNeedChange" flag from the intent, then refreshData loads the matching LitePal
 * row and picks a full-size file, then a small file, then a default drawable. If the full-size
 * file is missing, getBigHeadImg downloads it on a worker thread. Image changes flow from the
 * popup menu through openCamera or selectFromPhone, into onActivityResult, through
 * CropImageActivity, and then to uploadIcon. Worker threads report back only through handler
 * messages: 1 shows a toast, 2 starts login, and 3 reloads the image.
 */
package nortavio.ExeApp.survey1;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.ContactsSqlData;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.NetThread;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.PicUtils;
import nortavio.ExeApp.utils.ResolutionUtil;
import nortavio.ExeApp.utils.SDUtils;
import nortavio.ExeApp.utils.ToastErrorUtils;
import nortavio.ExeApp.utils.Urls;
import nortavio.ExeApp.view.ZoomImageView;

public class HeadimgActivity extends BaseActivity {
	
	/**
	 * Set in onCreate and cleared in onDestroy; the handler and worker code use it as the Context
	 * and treat null as "activity gone".
	 */
	public static HeadimgActivity instance=null;
	
	private static final String TAG = "HeadimgActivity";
	
	/**
	 * Request codes that tell onActivityResult which of the three startActivityForResult calls
	 * returned; they must stay distinct.
	 */
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int CAMERA = 1;
	private static final int FLAG_MODIFY_FINISH = 6;
	
	AppApplication app;
	
	TextView titleTextView,backTextView;
	ZoomImageView headZoomImageView;
	ImageView menuImageView;
	
	PopupWindow popupWindow;
	LinearLayout popLayout;
	TextView takePhotoTextView,selectPhotoTextView,cancelTextView;
	
	String userName;
	String photoPath,isNeedChange;
	ContactsSqlData contactsSqlData;
	
	/**
	 * Target width and height in pixels for every resize. 200 is used only until initValue
	 * replaces it with the screen width.
	 */
	int imageWidth=200;
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and can
	 * touch views. msg.obj is read only for what 1.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after onDestroy are dropped, so no toast, login or view update
			// reaches a finished activity.
			if (instance == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				ToastErrorUtils.Show(instance, msg.obj.toString());
				break;
			case 2:
				HelpMethodUtils.login(instance);
				break;
			case 3:
				refreshData();
				break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_headimg);
		
		// Assigned before super.onCreate so that anything super.onCreate runs already sees a
		// non-null instance.
		instance=this;
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, so a newer HeadimgActivity that has replaced it
		// keeps its reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void initUI() {
		titleTextView=(TextView)findViewById(R.id.titleTextView);	
		backTextView=(TextView)findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);
		
		menuImageView=(ImageView)findViewById(R.id.menuImageView);
		menuImageView.setOnClickListener(onClickListener);
		
		headZoomImageView=(ZoomImageView)findViewById(R.id.headZoomImageView);		
		
	}

	@Override
	public void initValue() {
		app=(AppApplication)getApplication();
		
		// Must run before refreshData so the first bitmap is sized to the screen rather than to
		// the 200 px default.
		getImageSize();
		
		//显示头像
		userName=getIntent().getStringExtra("data");
		
		// Both extras must be present, since equals is called on them. The title switches to the
		// "my head image" string only when the viewed name is the logged-in user. The change menu
		// is shown only when isNeedChange is exactly "1".
		if(userName.equals(app.USER)){
			titleTextView.setText(R.string.user_myheadimg);
		}else{
			titleTextView.setText(R.string.user_headimg);
		}		
		
		isNeedChange=getIntent().getStringExtra("isNeedChange");
		if(isNeedChange.equals("1")){
			menuImageView.setVisibility(View.VISIBLE);
		}else{
			menuImageView.setVisibility(View.GONE);
		}
		
		refreshData();
		
		// With no row or a blank image name there is nothing to fetch. Otherwise refreshData has
		// already shown the small or default image, and the full-size file is downloaded only if
		// absent.
		if(contactsSqlData==null||contactsSqlData.getImage()==null||TextUtils.isEmpty(contactsSqlData.getImage().trim())){
			
		}else{
			String path = CommonUtils.getContactsSrcPath(instance, contactsSqlData.getUserName(), CommonUtils.getSrcName(contactsSqlData.getImage()));
			File file = new File(path);
			if(!file.exists()){
				getBigHeadImg(path);
			}
		}
	}
	
	
	private void getBigHeadImg(final String path){
		
		// Skipped when NetUtils reports status 0. On the worker thread, only a getSrc result of 1
		// posts message 3, which makes refreshData reload the now-present file on the main thread;
		// any other result leaves the current image unchanged.
		int netStatus = NetUtils.getNetStatus(instance);
		if(netStatus!=0){
			new Thread(new Runnable() {				
				@Override
				public void run() {
					int rootnode_type = HelpMethodUtils.getSrc(HeadimgActivity.this, "EXEAPP_ICHECK_GETCONTACTSRESOURCE", path, 
							"1", "CONTACTNAME", userName, app);
					
					if(rootnode_type==1){
						
						HelpMethodUtils.sendMessage(3, "", handler);
					}
				}
			}).start();
		}
	}
	
	private void refreshData(){
		
		Bitmap bitmap;
		
		// Filters by both the logged-in user and the viewed name and takes the first row. When
		// nothing matches, contactsSqlData keeps whatever it held before, because the field is not
		// reset.
		List<ContactsSqlData> contactsSqlDatas = DataSupport.where("USER=? and userName=?", app.USER,userName).find(ContactsSqlData.class);
		if(contactsSqlDatas.size()>0){
			this.contactsSqlData=contactsSqlDatas.get(0);
		}	
		
		// Mode 0 with a resource id draws the bundled default; mode 1 with a path decodes a file.
		if(this.contactsSqlData == null){
			bitmap = PicUtils.resizeBitMapImage(instance, 0, R.drawable.bigheadtemp, imageWidth, imageWidth, "");
		}else{
			if(contactsSqlData.getImage() == null || TextUtils.isEmpty(contactsSqlData.getImage().trim())){
				bitmap = PicUtils.resizeBitMapImage(instance, 0, R.drawable.bigheadtemp, imageWidth, imageWidth, "");
			}else{
				String path = CommonUtils.getContactsSrcPath(instance, this.contactsSqlData.getUserName(), CommonUtils.getSrcName(this.contactsSqlData.getImage()));
				String path_min = CommonUtils.getContactsMinSrcPath(instance, this.contactsSqlData.getUserName(), CommonUtils.getSrcName(this.contactsSqlData.getImage()));
				// Preference order: full-size file, then small file, then the default. The
				// full-size image replaces the small one once getBigHeadImg has downloaded it.
				if(new File(path).exists()){
					bitmap = PicUtils.resizeBitMapImage(instance, 1, 0, imageWidth, imageWidth, path);
				}else if(new File(path_min).exists()){
					bitmap = PicUtils.resizeBitMapImage(instance, 1, 0, imageWidth, imageWidth, path_min);
				}else{
					bitmap = PicUtils.resizeBitMapImage(instance, 0, R.drawable.bigheadtemp, imageWidth, imageWidth, "");
				}
				
			}
		}
		headZoomImageView.setImageBitmap(bitmap);
	}
	
	
	
	
	/**
	 * One listener serves the title-bar views and the popup views. Each popup action dismisses the
	 * popup first, and popLayout is the popup's full-size background, so a tap outside the options
	 * closes it.
	 */
	View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				finish();
				break;
			case R.id.takePhotoTextView:
				if (popupWindow!=null) {
					popupWindow.dismiss();					
				}
				openCamera();
				break;
			case R.id.selectPhotoTextView:
				if (popupWindow!=null) {
					popupWindow.dismiss();					
				}
				selectFromPhone();
				break;
			case R.id.menuImageView:				
				showPopView();
				break;
			case R.id.popLayout:
				if (popupWindow!=null) {
					popupWindow.dismiss();					
				}
				break;
			case R.id.cancelTextView:
				if (popupWindow!=null) {
					popupWindow.dismiss();					
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		LogUtils.logD(TAG, "requestCode:"+requestCode+", resultCode:"+resultCode);
		
		super.onActivityResult(requestCode, resultCode, data);
		// photoPath was stored by openCamera before the camera started, because the camera result
		// itself carries no path here.
		if(requestCode == CAMERA && resultCode == RESULT_OK){			
			LogUtils.logD(TAG, "图片路径:"+photoPath);
			Intent intent=new Intent(HeadimgActivity.this,CropImageActivity.class);
			intent.putExtra("path", photoPath);
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
		}else if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				// A Uri with an authority is resolved to a file path through the MediaStore DATA
				// column. A null cursor, an empty cursor or a missing column ends with a "not
				// found" toast. A Uri without an authority is used through its path directly.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
							null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						Toast.makeText(instance, getString(R.string.photo_is_not_found), Toast.LENGTH_SHORT).show();
						return;
					}
					// 光标移动至开头 获取图片路径
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (!cursor.moveToFirst() || columnIndex < 0) {
						cursor.close();
						Toast.makeText(instance, getString(R.string.photo_is_not_found), Toast.LENGTH_SHORT).show();
						return;
					}
					String path = cursor.getString(columnIndex);
					cursor.close();
					
					Log.i(TAG, "path=" + path);
					Intent intent=new Intent(HeadimgActivity.this,CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
					
				} else {

					Log.i(TAG, "path=" + uri.getPath());
					Intent intent=new Intent(HeadimgActivity.this,CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}
		}else if(requestCode == FLAG_MODIFY_FINISH&&resultCode==RESULT_OK){			
			if (data != null) {
				String path=data.getStringExtra("path");
				
				Log.i(TAG, "截取到的图片路径【"+path+"】" );
				
				Bitmap bitmap=BitmapFactory.decodeFile(path);
				
				String destPath=CommonUtils.getContactsSrcPath(instance, app.USER, System.currentTimeMillis()+".jpg");
				
				FileOutputStream fos=null;
				try {
					fos=new FileOutputStream(destPath);
					
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					
					File fileBig=new File(destPath);
					if (!fileBig.exists()) {
						String srcName=CommonUtils.getSrcName(destPath);
						Toast.makeText(instance, srcName+" "+getString(R.string.lost), Toast.LENGTH_SHORT).show();
						
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (fos!=null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}				
				// Called even if writing failed; uploadUserIcon then finds no file and returns 2,
				// which produces the failure toast.
				uploadIcon(destPath);				
			}
		}
	
	}
	
	/**
	 * Without a connection, only a toast is shown. On Wi-Fi the upload starts at once; on other
	 * networks it starts only after the user presses the dialog's single button. Success updates
	 * the row, toasts, then posts 3 to reload. A result of 0 posts a login request before the
	 * failure toast.
	 */
	private void uploadIcon(final String path){
		boolean isConnect = NetUtils.isConnect(instance);
		if(isConnect){
			boolean isWifi = NetUtils.isWifi(instance);
			if(isWifi){
				new Thread(new Runnable() {					
					@Override
					public void run() {
						int rtn=uploadUserIcon(path);
						if (rtn == 1) {	
							
							updateDB(path);	
							
							String message=getString(R.string.user_modify_success);
							HelpMethodUtils.sendMessage(1, message, handler);
							
							HelpMethodUtils.sendMessage(3, "", handler);
						}else{
							if (rtn == 0) {
								HelpMethodUtils.sendMessage(2, "", handler);
							}
							String message=getString(R.string.user_modify_fail);
							HelpMethodUtils.sendMessage(1, message, handler);						
						}				
					}
				}).start();	
			}else{
				String str = getString(R.string.not_wifi_continue_submit);
				AlertDialog.Builder builder=new AlertDialog.Builder(instance);
				builder.setTitle(R.string.note);
				builder.setMessage(str);
				
				builder.setNegativeButton(R.string.btn_sure, new DialogInterface.OnClickListener() {				
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable() {						
							@Override
							public void run() {
								int rtn=uploadUserIcon(path);
								if (rtn == 1) {		
									
									updateDB(path);	
									
									String message=getString(R.string.user_modify_success);
									HelpMethodUtils.sendMessage(1, message, handler);
									
									HelpMethodUtils.sendMessage(3, "", handler);
									
								}else{
									if (rtn == 0) {
										HelpMethodUtils.sendMessage(2, "", handler);
									}
									String message=getString(R.string.user_modify_fail);
									HelpMethodUtils.sendMessage(1, message, handler);						
								}				
							}
						}).start();							
					}
				});							
				builder.create().show();
			}			
		}else{
			Toast.makeText(instance,getResources().getString( R.string.net_disconnect), Toast.LENGTH_SHORT).show();
		}			
	}
	/**
	 * 
	 * 修改用户头像
	 * 
	 * 业务处理: 
	 * 		1)url USERICONUPLOAD
	 */
	public int uploadUserIcon(String path){
		// Every path overwrites this initial 0. It ends as 2 for a missing file, a null or non-200
		// response, a failed return-code check or any exception; 0 only for a 200 response that
		// needs login; and 1 otherwise.
		int result = 0;//0 待登录 1成功返回 2连接错误

		File file = new File(path);
		if (!file.exists()) {
			result = 2;
		}else{
			int TOKEN = app.getTOKEN();
			// The auth value is an MD5 of the check value, user, token and password. The logged-in
			// user is passed as the record identifier, and the file name marks this as the
			// full-size image.
			String url = Urls.USERICONUPLOAD(app.USER, "" + TOKEN,
					app.CHECK, MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd), app.USER,//用户记录标识
					CommonUtils.getSrcName(path));//大图
			Map<String, String> params = new HashMap<String, String>();
			// The single file is keyed by its full path, and no form parameters are sent.
			Map<String, File> files = new HashMap<String, File>();
			files.put(path, new File(path));
			
			try {
				ResultStatusData resultStatusData = NetThread.postFile(url, params, files, "BODY");
				if (resultStatusData != null && resultStatusData.getResponseCode() == 200) {
					if (resultStatusData.isNeedLogin()) {
						result = 0;
					}else{
						boolean isCheck = CheckUtils.checkRetCode(app, this, resultStatusData.getRetCode());
						if(!isCheck) {
							result = 2;
						}else{
							result = 1;
						}
					}
				}else{
					result = 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = 2;
			}
		}					
		
		return result;
	}
	
	private void updateDB(String path ){
		// Runs on the upload thread. It stores only the file name, not the path, because
		// refreshData rebuilds the path from the row's userName. It does nothing if no row was
		// loaded.
		if (contactsSqlData!=null) {
			ContentValues values=new ContentValues();
			String srcName=CommonUtils.getSrcName(path);
			values.put("image", srcName);		
			DataSupport.update(ContactsSqlData.class, values, contactsSqlData.getId());
		}		
	}
	

	private void getImageSize() {
		int width = ResolutionUtil.getScreen(instance);
		// Used for both width and height, so the head image is resized into a square as wide as
		// the screen.
		imageWidth = width;
	}
	
	/* 弹出PopWindow */
	private void showPopView() {
		// 设置弹出视图
		View view = LayoutInflater.from(instance).inflate(R.layout.pop_modifyhead,
				null);
		// 创建popupWindow
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		// The background drawable, together with outside-touchable and focusable, lets outside
		// touches and the back key dismiss the popup. titleTextView serves only as the anchor for
		// showing the popup at the bottom.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		popupWindow.showAtLocation(titleTextView, Gravity.BOTTOM, 0, 0);

		// Listeners are attached to the newly inflated view each time, because every menu tap
		// builds a new popup and replaces the popupWindow reference.
		popLayout = (LinearLayout) view.findViewById(R.id.popLayout);
		popLayout.setOnClickListener(onClickListener);
		takePhotoTextView = (TextView) view.findViewById(R.id.takePhotoTextView);
		takePhotoTextView.setOnClickListener(onClickListener);
		selectPhotoTextView = (TextView) view.findViewById(R.id.selectPhotoTextView);
		selectPhotoTextView.setOnClickListener(onClickListener);
		cancelTextView = (TextView) view.findViewById(R.id.cancelTextView);
		cancelTextView.setOnClickListener(onClickListener);
	}
	
	private void openCamera(){
		
		// Stored in a field because onActivityResult needs this path after the camera returns. The
		// "output" extra tells the camera to write the photo to this file.
		photoPath = SDUtils.getCamera();
		Intent localIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		localIntent.putExtra("output", Uri.fromFile(new File(photoPath)));
		startActivityForResult(localIntent, CAMERA);
	}
	
	private void selectFromPhone(){
		
		Intent intent = new Intent();
		// The picked image comes back under FLAG_CHOOSE_IMG, where its Uri is turned into a file
		// path for cropping.
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*"); 
		startActivityForResult(intent, FLAG_CHOOSE_IMG);
	}

}
