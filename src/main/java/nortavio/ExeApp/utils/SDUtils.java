/*
 * Builds and creates per-user storage paths for photos, recordings, videos, task caches, contacts,
 * messages and project items, plus helpers that delete directory trees. getBaseDiskDir chooses the
 * root: an icheck/cache folder on external storage, or a multimedia folder in the app cache when
 * external storage is removable and not mounted. Most getters read the current user from
 * AppApplication, append fixed segments and an id, and call createFile so the directory exists
 * before returning. When the user, or for project paths the project id, is empty, they return the
 * base directory itself, so those categories all share one folder.
 */
package nortavio.ExeApp.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import nortavio.ExeApp.data.ProjectData;
import nortavio.ExeApp.survey1.AppApplication;

/**
 * 请开发者务必取一个独一无二的目录名称，避免和其他的app产生冲突
 */
public class SDUtils {

	/**
	 * 
	 * 方法描述：得到摄像头照的图片路径
	 * 
	 * @return String
	 */
	public static String getCamera() {

		// The directory is created if missing and the same pic.jpg path is returned on every call,
		// so each new write replaces the previous file.
		File file = new File(Environment.getExternalStorageDirectory() + "/iCheck");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file + "/pic.jpg";
	}

	/**
	 * 
	 * 方法描述：截取的图片路径
	 * 
	 * @return String
	 */
	public static String getCropPic() {
		// Uses the same iCheck folder as getCamera, with the fixed name crop.jpg.
		File file = new File(Environment.getExternalStorageDirectory() + "/iCheck");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file + "/crop.jpg";
	}

	/**
	 * Depth-first: children are removed before their directory, because a directory with contents
	 * cannot be deleted. A missing path does nothing, and delete results are not checked.
	 */
	public static void DeleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				// listFiles returns null when the directory cannot be listed; that case is handled
				// like an empty directory, with a single delete attempt.
				if (files == null || files.length == 0) {
					file.delete();
				} else {
					for (File f : files) {
						DeleteFile(f);

					}
					file.delete();
				}
			}
		}
	}

	/**
	 * 项目
	 * 
	 * @param context
	 * @return
	 */
	public static String getPROJECTDiskDir(Context context, String taskId) {
		// USER is the fixed string admin rather than the application's user. The empty test
		// therefore always passes, and the result is always
		// base/admin/task/<taskId>/TUResource/images.
		String USER = "admin";
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			path = getBaseDiskDir(context) + File.separator + USER + File.separator + task + File.separator + taskId + File.separator
					+ "TUResource" + File.separator + "images";
		} else {
			path = getBaseDiskDir(context);
		}

		createFile(path);

		return path;
	}

	/**
	 * 得到任务上传附件图片的存储地址
	 * 
	 * @param context
	 * @param taskID
	 *            任务ID
	 * @return
	 */
	public static String getTaskUploadImageDir(Context context, String taskID) {
		// The user name comes from the application singleton; if it is empty, attachments for
		// every task fall back to the base directory.
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			// Example: user u1 and task 42 give base/u1/task/42/TUResource/images. The record and
			// video variants differ only in the last segment.
			path = getBaseDiskDir(context) + File.separator + USER + File.separator + task + File.separator + taskID + File.separator
					+ "TUResource" + File.separator + "images";
		} else {
			path = getBaseDiskDir(context);
		}
		// The mkdirs result is ignored, so the path is returned even if the directory could not be
		// made.
		createFile(path);

		return path;
	}

	/**
	 * 得到任务上传附件语音的存储地址
	 * 
	 * @param context
	 * @param taskID
	 *            任务ID
	 * @return
	 */
	public static String getTaskUploadRecordDir(Context context, String taskID) {
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			// Same layout as the image directory, ending in records instead of images.
			path = getBaseDiskDir(context) + File.separator + USER + File.separator + task + File.separator + taskID + File.separator
					+ "TUResource" + File.separator + "records";
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);

		return path;

	}

	/**
	 * 得到任务上传附件视频的存储地址
	 * 
	 * @param context
	 * @param taskID
	 *            任务ID
	 * @return
	 */
	public static String getTaskUploadVideoDir(Context context, String taskID) {
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			path = getBaseDiskDir(context) + File.separator + USER + File.separator + task + File.separator + taskID + File.separator
					+ "TUResource" + File.separator + "videos";
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);

		return path;

	}

	/**
	 * 得到审批上传附件图片的存储地址
	 * 
	 * @param context
	 * @param flowId
	 *            流程ID
	 * @return
	 */
	public static String getFlowUploadImageDir(Context context, String flowId) {
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			// Approval flows use the fixed segment work and the folder WUResource in place of the
			// task constant and TUResource, e.g. base/u1/work/7/WUResource/images.
			path = getBaseDiskDir(context) + File.separator + USER + File.separator + "work" + File.separator + flowId + File.separator
					+ "WUResource" + File.separator + "images";
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);

		return path;
	}

	/**
	 * 得到审批上传附件语音的存储地址
	 * 
	 * @param context
	 * @param flowId
	 *            流程ID
	 * @return
	 */
	public static String getFlowUploadRecordDir(Context context, String flowId) {
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			path = getBaseDiskDir(context) + File.separator + USER + File.separator + "work" + File.separator + flowId + File.separator
					+ "WUResource" + File.separator + "records";
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);

		return path;

	}

	/**
	 * 得到审批上传附件视频的存储地址
	 * 
	 * @param context
	 * @param flowID
	 *            流程ID
	 * @return
	 */
	public static String getFlowUploadVideoDir(Context context, String flowID) {
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			path = getBaseDiskDir(context) + File.separator + USER + File.separator + "work" + File.separator + flowID + File.separator
					+ "WUResource" + File.separator + "videos";
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);

		return path;

	}

	/**
	 * 得到消息上传附件的图片存储地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getMessageUploadImageDir(Context context, String msgId) {// message
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			// Message attachments live under message/<msgId>/WUResource. They reuse the WUResource
			// name from flows but sit in a separate message tree.
			path = getBaseDiskDir(context) + File.separator + USER + File.separator + "message" + File.separator + msgId
					+ File.separator + "WUResource" + File.separator + "images";
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);
		return path;
	}

	/**
	 * 得到消息上传附件的语音存储地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getMessageUploadRecordDir(Context context, String msgId) {// message
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			path = getBaseDiskDir(context) + File.separator + USER + File.separator + "message" + File.separator + msgId
					+ File.separator + "WUResource" + File.separator + "records";
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);
		return path;
	}

	/**
	 * 得到消息上传附件的视频存储地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getMessageUploadVideoDir(Context context, String msgId) {// message
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			path = getBaseDiskDir(context) + File.separator + USER + File.separator + "message" + File.separator + msgId
					+ File.separator + "WUResource" + File.separator + "videos";
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);
		return path;
	}

	/**
	 * 得到任务存储地址
	 * 
	 * @param context
	 * @param taskId
	 * @param cqID
	 * @return
	 */
	public static String getTaskQCDiskDir(Context context, String taskId, String cqID) {
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			// Gives base/USER/task/<taskId>, so every call with the same taskId gets the same
			// directory.
			path = getBaseDiskDir(context) + File.separator + USER + File.separator + task + File.separator + taskId;
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);

		return path;
	}

	/**
	 * 得到流程存储地址
	 * 
	 * @param context
	 * @param flowId
	 * @param QcId
	 * @return
	 */
	public static String getFlowQCDiskDir(Context context, String flowId, String QcId) {
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			// Flow counterpart of the task path: base/USER/work/<flowId>.
			path = getBaseDiskDir(context) + File.separator + USER + File.separator + "work" + File.separator + flowId;
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);

		return path;
	}

	/**
	 * 联系人
	 * 
	 * @param context
	 * @return
	 */
	public static String getContactsDiskDir(Context context, String userName) {
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			// Per-contact folder base/USER/contacts/<userName>; getContactsMinDiskDir nests a min
			// folder inside it.
			path = getBaseDiskDir(context) + File.separator + USER + File.separator + "contacts" + File.separator + userName;
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);

		return path;
	}

	/**
	 * 联系人min存储地址
	 * 
	 * @param context
	 * @param userName
	 * @return
	 */
	public static String getContactsMinDiskDir(Context context, String userName) {
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			path = getBaseDiskDir(context) + File.separator + USER + File.separator + "contacts" + File.separator + userName
					+ File.separator + "min";
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);

		return path;
	}

	/**
	 * 消息存储地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getMessageDiskDir(Context context, String msgId) {// message
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			// base/USER/message/<msgId>; the message attachment getters place their WUResource
			// folders inside this same directory.
			path = getBaseDiskDir(context) + File.separator + USER + File.separator + "message" + File.separator + msgId;
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);
		return path;
	}

	/**
	 * 消息min存储地址
	 * 
	 * @param context
	 * @param msgId
	 * @return
	 */
	public static String getMessageMinDiskDir(Context context, String msgId) {
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			path = getBaseDiskDir(context) + File.separator + USER + File.separator + "message" + File.separator + msgId
					+ File.separator + "min";
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);

		return path;
	}

	/**
	 * 得到任务信息存储目录
	 * 
	 * @param context
	 * @return
	 */
	public static String getTaskDtTempDir(Context context) {
		// Unlike the other getters, this one only builds base/USER/tasktemp and does not create
		// the directory.
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			path = getBaseDiskDir(context) + File.separator + USER + File.separator + "tasktemp";
		} else {
			path = getBaseDiskDir(context);
		}
		return path;
	}

	/**
	 * 得到上传多媒体原始数据存储目录
	 * 
	 * @param context
	 * @return
	 */
	public static String getTaskDtUploadDir(Context context) {
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			// The path ends with a separator, so a file name can be appended directly; the
			// download variants end the same way.
			path = getBaseDiskDir(context) + File.separator + USER + File.separator + "tasktemp" + File.separator + "upload" + File.separator;
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);
		return path;
	}

	/**
	 * 得到上传多媒体缩略图存储目录
	 * 
	 * @param context
	 * @return
	 */
	public static String getTaskDtUploadMinDir(Context context) {
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			// Thumbnails go in images_min inside the upload folder.
			path = getBaseDiskDir(context) + File.separator + USER + File.separator + "tasktemp" + File.separator + "upload" + File.separator
					+ "images_min" + File.separator;
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);

		return path;
	}

	/**
	 * 下载原始数据存储目录
	 * 
	 * @param context
	 * @return
	 */
	public static String getTaskDtDownloadDir(Context context) {
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			path = getBaseDiskDir(context) + File.separator + USER + File.separator + "tasktemp" + File.separator + "download"
					+ File.separator;
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);

		return path;
	}

	/**
	 * 下载缩略图存储目录
	 * 
	 * @param context
	 * @return
	 */
	public static String getTaskDtDownloadMinDir(Context context) {
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			path = getBaseDiskDir(context) + File.separator + USER + File.separator + "tasktemp" + File.separator + "download"
					+ File.separator + "images_min" + File.separator;
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);
		return path;
	}

	/**
	 * 质控点
	 * 
	 * @param context
	 * @param cqID
	 * @return
	 */
	public static String getQCDiskDir(Context context, String cqID) {
		String USER = AppApplication.getInstance().USER;
		// Project-scoped paths need both a user and a current project. A null projectData leaves
		// PROJECTID null, which forces the base-directory fallback.
		ProjectData projectData = AppApplication.getInstance().projectData;
		String PROJECTID = null;
		if (projectData != null) {
			PROJECTID = projectData.getPROJECTID();
		}
		String path = "";
		if (!TextUtils.isEmpty(USER) && !TextUtils.isEmpty(PROJECTID)) {

			// Example: user u1, project p9 and cqID 3 give base/u1/p9/cq/3.
			path = getBaseDiskDir(context) + File.separator + USER + File.separator + PROJECTID + File.separator + cq + File.separator + cqID;
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);

		return path;
	}

	/**
	 * 抽样单位
	 * 
	 * @param context
	 * @param SAMPLEID
	 * @return
	 */
	public static String getSAMPLEDiskDir(Context context, String SAMPLEID) {
		String USER = AppApplication.getInstance().USER;
		ProjectData projectData = AppApplication.getInstance().projectData;
		String PROJECTID = null;
		if (projectData != null) {
			PROJECTID = projectData.getPROJECTID();
		}
		String path = "";
		if (!TextUtils.isEmpty(USER) && !TextUtils.isEmpty(PROJECTID)) {

			// Same project scope as the cq path, with the sample segment.
			path = getBaseDiskDir(context) + File.separator + USER + File.separator + PROJECTID + File.separator + sample + File.separator
					+ SAMPLEID;
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);

		return path;
	}

	/**
	 * 任务
	 * 
	 * @param context
	 * @param TASKID
	 * @return
	 */
	public static String getTASKDiskDir(Context context, String TASKID) {
		String USER = AppApplication.getInstance().USER;
		ProjectData projectData = AppApplication.getInstance().projectData;
		String PROJECTID = null;
		if (projectData != null) {
			PROJECTID = projectData.getPROJECTID();
		}
		String path = "";
		if (!TextUtils.isEmpty(USER) && !TextUtils.isEmpty(PROJECTID)) {

			path = getBaseDiskDir(context) + File.separator + USER + File.separator + PROJECTID + File.separator + task + File.separator
					+ TASKID;
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);

		return path;
	}

	/**
	 * 通知
	 * 
	 * @param context
	 * @param NOTICEID
	 * @return
	 */
	public static String getNOTICEDiskDir(Context context, String NOTICEID) {
		String USER = AppApplication.getInstance().USER;
		ProjectData projectData = AppApplication.getInstance().projectData;
		String PROJECTID = null;
		if (projectData != null) {
			PROJECTID = projectData.getPROJECTID();
		}
		String path = "";
		if (!TextUtils.isEmpty(USER) && !TextUtils.isEmpty(PROJECTID)) {

			path = getBaseDiskDir(context) + File.separator + USER + File.separator + PROJECTID + File.separator + notice + File.separator
					+ NOTICEID;
		} else {
			path = getBaseDiskDir(context);
		}
		createFile(path);
		return path;
	}

	/**
	 * Fixed segment names shared by the path builders; Dir is the folder name used inside the app
	 * cache.
	 */
	private static final String TAG = "SDUtils";
	public static final String Dir = "multimedia";// 指定生成的目录名称
	public static final String cq = "cq";// 指定生成的目录名称
	public static final String sample = "sample";
	public static final String task = "task";
	public static final String notice = "notice";

	/**
	 * 获取有效的路径（有内置存储卡和外置存储卡之分）
	 * 
	 * @return
	 */
	public static String getBaseDiskDir(Context context) {

		String cachePath = "";
		
		// The internal cache is used only when external storage is both unmounted and removable.
		// Storage that is unmounted but not removable still gets the external path.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
			System.out.println("存在里面");
			cachePath = context.getCacheDir().getPath() + File.separator + Dir; // 内置存储卡
		}else { 
			System.out.println("存在外面");
			// Only the external root is created here. The cache-dir branch is left to createFile,
			// which the directory getters call on their final path.
			File file = new File(Environment.getExternalStorageDirectory() +"/icheck/cache");
			if(!file.exists()){
				file.mkdirs();
			}
			cachePath = file.getAbsolutePath(); 
		}
		
		return cachePath;
	}

	/**
	 * 获取当前用户的缓存目录
	 * 
	 * @param uniqueName
	 * @return
	 */
	private static String getDiskDir(Context context, String uniqueName) {
		// Returns base/USER, or the base alone when no user is set, and logs and creates it before
		// returning.
		String USER = AppApplication.getInstance().USER;
		String path = "";
		if (!TextUtils.isEmpty(USER)) {

			path = getBaseDiskDir(context) + File.separator + USER;
		} else {
			path = getBaseDiskDir(context);
		}

		LogUtils.logD(TAG, path);
		createFile(path);
		return path;
	}

	/**
	 * 获取硬盘存储路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getDiskDir(Context context) {
		// Public entry point for the current user's root directory.
		return getDiskDir(context, Dir);
	}

	/**
	 * 创建文件夹
	 * 
	 * @param path
	 */
	public static void createFile(String path) {
		// mkdirs also creates missing parents. An existing path, even a regular file, is left
		// unchanged.
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	// 删除文件夹和文件夹里面的文件
	public static void delFolder(String folderPath) {
		try {
			// 先重命名为带时间戳的路径，再删除
			File folder = new File(folderPath);
			// The current millisecond count is appended to the name, freeing the original path at
			// once. If renameTo fails, the renamed path does not exist, delAllFile returns
			// immediately and the original folder stays in place.
			String renamedPath = folder.getAbsolutePath() + System.currentTimeMillis();
			File renamed = new File(renamedPath);
			folder.renameTo(renamed);
			delAllFile(renamedPath); // 删除完里面所有内容
			String filePath = renamedPath;
			filePath = filePath.toString();
			java.io.File myFilePath = new java.io.File(filePath);
			// Removes the renamed folder, which by now should be empty, since File.delete fails on
			// a folder that still has contents.
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			// Failures are printed and swallowed; the caller gets no result.
			e.printStackTrace();
		}
	}

	// 删除指定文件夹下所有文件
	// param path 文件夹完整绝对路径
	public static boolean delAllFile(String path) {
		boolean flag = false;
		File file = new File(path);
		// A missing path or a regular file returns false without deleting anything.
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Accepts the path with or without a trailing separator when building child paths.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// Subdirectories are emptied here, then delFolder renames them and empties them
				// again before removing them.
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		// true only if at least one subdirectory was met; deleting plain files alone leaves it
		// false.
		return flag;
	}

}
