/*
 * Builds local file paths for media tied to samples, tasks, notices, questionnaires, contacts or
 * messages, opens such files, and offers a few string and device helpers. Each path builder joins
 * an SDUtils directory with a file name taken from src. The sample, task, notice and plain
 * builders name the file with the MD5 hash of src plus its suffix; the others reuse src unchanged.
 * Every builder returns null instead of throwing when src is null or lacks a dot. showSrc picks a
 * viewer by extension and uses getSrcName for missing-file messages.
 */
package nortavio.ExeApp.utils;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import nortavio.ExeApp.qc.data.CqData;
import nortavio.ExeApp.qc.data.QcData;
import nortavio.ExeApp.survey1.PlayVideoActivity;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.survey1.ZoomImageActivity;

public class CommonUtils{
	private final static String TAG = "CommonUtils";

	public static String getSampleSrcPath(Context context,String SAMPLEID,String src){
		String path=null;
		try {
			String Suffix=src.substring(src.lastIndexOf("."), src.length());
			String name=MD5Utils.md5(src)+Suffix;
			path=SDUtils.getSAMPLEDiskDir(context,SAMPLEID)+"/"+name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	public static String getTaskSrcPath(Context context,String TASKID,String src){
		String path=null;
		try {
			String Suffix=src.substring(src.lastIndexOf("."), src.length());
			String name=MD5Utils.md5(src)+Suffix;
			path=SDUtils.getTASKDiskDir(context,TASKID)+"/"+name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	public static String getTaskQCSrcPath(Context context,String taskId,String QCID,String src){
		String path=null;
		try {
			// throws when src is null or has no suffix, so path stays null
			src.substring(src.lastIndexOf("."), src.length());
			// Unlike getTaskSrcPath, the name is src itself, not hashed, so any '/' in src adds
			// directory levels below the QC directory.
			String name=src;
			path=SDUtils.getTaskQCDiskDir(context,taskId,QCID)+"/"+name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	public static String getFlowQCSrcPath(Context context,String flowId,String QCID,String src){
		String path=null;
		try {
			// throws when src is null or has no suffix, so path stays null
			src.substring(src.lastIndexOf("."), src.length());
			String name=src;
			path=SDUtils.getFlowQCDiskDir(context,flowId,QCID)+"/"+name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	public static String getContactsSrcPath(Context context,String userName,String src){
		String path=null;
		try {
			// throws when src is null or has no suffix, so path stays null
			src.substring(src.lastIndexOf("."), src.length());
			String name=src;
			path=SDUtils.getContactsDiskDir(context,userName)+"/"+name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	public static String getContactsMinSrcPath(Context context,String userName,String src){
		String path=null;
		try {
			// throws when src is null or has no suffix, so path stays null
			src.substring(src.lastIndexOf("."), src.length());
			String name=src;
			path=SDUtils.getContactsMinDiskDir(context,userName)+"/"+name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	public static String getMessageSrcPath(Context context,String msgId,String src){
		String path=null;
		try {
			// throws when src is null or has no suffix, so path stays null
			src.substring(src.lastIndexOf("."), src.length());
			String name=src;
			path=SDUtils.getMessageDiskDir(context,msgId)+"/"+name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	public static String getMessageSrcMinPath(Context context,String msgId,String src){
		String path=null;
		try {
			// throws when src is null or has no suffix, so path stays null
			src.substring(src.lastIndexOf("."), src.length());
			String name=src;
			path=SDUtils.getMessageMinDiskDir(context,msgId)+"/"+name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	public static String getNoticeSrcPath(Context context,String NOTICEID,String src){
		String path=null;
		try {
			String Suffix=src.substring(src.lastIndexOf("."), src.length());
			String name=MD5Utils.md5(src)+Suffix;
			path=SDUtils.getNOTICEDiskDir(context,NOTICEID)+"/"+name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	public static String getSrcPath(Context context,String src){
		String path=null;
		try {
			String Suffix=src.substring(src.lastIndexOf("."), src.length());
			String name=MD5Utils.md5(src)+Suffix;
			path=SDUtils.getDiskDir(context)+"/"+name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	public static String getSrcName(String src){
		try {
			if(!TextUtils.isEmpty(src)){
				// Suffix runs from the last '/' to the end, and the next line drops that slash.
				// For "a/b/c.jpg", Suffix is "/c.jpg" (6 chars), so the start is 9-6+1=3 and the
				// result is "c.jpg". With no '/', lastIndexOf gives -1, the substring throws, and
				// src comes back unchanged.
				String Suffix=src.substring(src.lastIndexOf("/"), src.length());
				src=src.substring(src.length()-Suffix.length()+1, src.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return src;
	}
	public static String getMp4Name(String src){
		try {
			if(!TextUtils.isEmpty(src)){
				// Takes the text between the last '/' and the last '.'; "a/b/clip.mp4" gives
				// "clip". With no '/' the start is 0. With no '.' the substring throws and src is
				// returned unchanged.
				src=src.substring(src.lastIndexOf("/")+1, src.lastIndexOf("."));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return src;
	}
	
	public static void showSrc(Context context,View view,String path){
		// Checks run in order. An empty path shows src_null, and a missing file shows its name
		// with the lost text. Only an existing file reaches the viewers.
		if(TextUtils.isEmpty(path)){
			Toast.makeText(context,R.string.src_null, Toast.LENGTH_SHORT).show();
		}else{
			File file=new File(path);
			if(!file.exists()){
				String name=CommonUtils.getSrcName(path);
				Toast.makeText(context, name+" "+context.getString(R.string.lost), Toast.LENGTH_SHORT).show();
			}else{
				// Extensions are matched as substrings anywhere in the path, tested in the order
				// jpg/png, then mp4/3gp, then mp3. Any other extension does nothing.
				if(path.indexOf(".jpg")>-1||path.indexOf(".png")>-1){
					Intent intent=new Intent(context,ZoomImageActivity.class);
					intent.putExtra("path", path);
					context.startActivity(intent);
				}else if(path.indexOf(".mp4")>-1||path.indexOf(".3gp")>-1){
					try{
						Intent intent=new Intent(context,PlayVideoActivity.class);
						intent.putExtra("path",path);
						context.startActivity(intent);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else if(path.indexOf(".mp3")>-1){
					// Audio plays in a popup anchored to view, so view must be attached to a
					// window for showing.
					RecordPlay recordPlay=new RecordPlay();
					recordPlay.showPlayPop(context, view, path);
				}
			}
		}
	}
	
	/**
	 * Returns the 1-based position of cq among qc's questions as a whole percent. For index 2 of 5
	 * this gives (3)*100/5 = "60%"; index 0 of 3 gives 100/3 = "33%". Null arguments or no id
	 * match give "".
	 */
	public static String indexCq(CqData cq,QcData qc){
		int p=0;
		if(qc!=null&&cq!=null){
			for(int i=0;i<qc.getCq().size();i++){
				if(qc.getCq().get(i).getId().equals(cq.getId())){
					// Multiplying before dividing keeps integer division from truncating to 0 for
					// every question but the last.
					p=(i+1)*100/qc.getCq().size();
					return p+"%";
				}
			}
		}
		return "";
	}

	/**
	 * 获取IMEI码
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		// A null device id from TelephonyManager becomes an empty string, so callers never receive
		// null.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = tm.getDeviceId();
		if(IMEI == null){
			IMEI = "";
		}
		return IMEI;
	}
}
