/*
 * Defines integer codes that name the commands and results passed between parts of the app,
 * grouped by feature. Network failures are negative, operation outcomes sit at 9000, each module
 * has a five-digit block such as 10000 for login, and camera and recording events use small
 * values. ServerMgr puts AppExit into the "cmd" extra of its broadcast, and receivers can branch
 * on these values. Codes are compared only by value, so two names with the same number look
 * identical to a receiver.
 */
package nortavio.ExeApp.common;

public class MsgCMD
{
	//CMD msg
	public static final int NetworkError = -1000; //网络出错
	/**
	 * Network failures are the only negative codes, so a receiver can test for code < 0 to catch
	 * all three.
	 */
	public static final int NetworkTimeout = -1001; //网络超时
	public static final int NetworkBusy = -1002; //网络繁忙

	/**
	 * Success and failure at 9000 and 9001 lie outside every module block, so they cannot clash
	 * with a module code.
	 */
	public static final int OptSuc = 9000; //操作成功	
	public static final int OptFail = 9001; //操作失败 
	public static final int OptWait = 902; //等待操作

	/**
	 * ServerMgr sends this value in its "cmd" extra during its early-morning window.
	 */
	public static final int AppExit = 1000; //退出应用
	/**
	 * Codes 996 to 999 form the system block, counting down from msgError, with JsException at
	 * 997.
	 */
	public static final int sysSizeChange = 996; //系统大小
	public static final int msgError = 999; //其他错误
	public static final int sysException = 998; //系统错误

	public static final int JsException = 997; //JS错误

	/*--------业务处理----------*/
	//更新数据与服务器端同步 //所有模块的数据处理
	public static final int updateDataRespone = 2000;

	//设置项目列表
	public static final int mod_project_list = 20;

	public static final int mod_project_notelist = 21;

	/*--------登录模块----------*/
	//登录
	public static final int mod_login_log = 10000; //登录
	public static final int mod_login_getConfig = 10001; //获取项目配置信息
	public static final int mod_login_setConfig = 10002; //设置项目信息
	public static final int mod_login_getCheck = 10003; //获取检测值
	public static final int mod_login_getToken = 10004; //获取token值
	public static final int mod_login_isAutoLog = 10005; //自动登录
	public static final int mod_login_userInfo = 10006; //登录获取用户信息

	//个人设置--设置项目列表
	public static final int mod_setProject_getProjectList = 11000;
	public static final int mod_setProject_sureClick = 11001;

	//个人设置--设置角色列表
	public static final int mod_setRole_getRoleList = 25000;
	/**
	 * mod_setRole_getRoleList and this code use 25000 and 25001, the same numbers as
	 * icheck_report_reportcount and icheck_report_getItemData, so a switch statement cannot hold
	 * separate cases for both pairs.
	 */
	public static final int mod_setRole_sureClick = 25001;

	//报告管理
	public static final int mod_reportManager_getReportList = 17000;
	//报告管理详情
	public static final int mod_reportCount_getItem = 18000;

	//通知及系统消息--不回复消息
	public static final int notice_unsolve = 20000; //未解决
	public static final int notice_solve = 20001; //解决

	/*--------样本管理入口----------*/
	public static final int mod_sampleList_getSampleList = 19000; //样本管理入口列表
	public static final int mod_sampleList_getDetail = 19001; //查看详情
	public static final int mod_sampleList_getResourceUrl = 19002; //获取资源

	/*--------采样品管理----------*/
	//采样品管理列表
	public static final int mod_sampleDetail_getDetail = 14000;
	public static final int mod_sampleDetail_getResourceUrl = 14001;

	/*--------检验报告记录----------*/
	//显示检验报告详情
	public static final int mod_questionDetail_showhtml = 15000;
	public static final int mod_questionDetail_getResourceUrl = 15001;

	/*--------任务管理----------*/
	//未解决,解决
	public static final int mod_task_unsolve = 12000; //任务列表点击未解决
	public static final int mod_task_solve = 12001; //任务列表点击解决

	//任务作业详情
	public static final int mod_taskDetail_showDetail = 13000;
	public static final int mod_taskDetail_getResourceUrl = 13001;

	//电子报告调查表
	//显示、提交
	public static final int taskcheck_showcontent = 16000;
	/**
	 * Submit, image, video, record start, record end and media delete follow the same order as
	 * noticereply_submit through noticereply_mediodelete, shifted by one because showcontent takes
	 * 16000.
	 */
	public static final int taskcheck_submit = 16001;
	public static final int taskcheck_image = 16002;
	public static final int taskcheck_vedio = 16003;
	public static final int taskcheck_recordstart = 16004;
	public static final int taskcheck_recordend = 16005;
	public static final int taskcheck_mediodelete = 16006;

	//通知及系统消息--点击任务详情
	public static final int noticedetail_shownotice = 21000;
	public static final int noticedetail_getResourceUrl = 21001;
	public static final int noticedetail_setReadStatus = 21002;

	//通知--点击回复信息显示
	public static final int noticehtml_getResourceUrl = 23000;

	//通知及系统消息--回复消息
	//提交
	public static final int noticereply_submit = 22000;
	//拍照
	public static final int noticereply_image = 22001;
	//视频
	public static final int noticereply_vedio = 22002;
	public static final int noticereply_recordstart = 22003; //开始录制
	public static final int noticereply_recordend = 22004; //结束录制
	public static final int noticereply_mediodelete = 22005; //删除多媒体

	public static final int noticereply_getReplyMsg = 22006; //回复信息
	public static final int noticereply_getResourceUrl = 22007;

	//通知及系统消息--发送新通知
	//提交
	public static final int noticesend_submit = 24005;
	/**
	 * The notice-send block is not declared in value order: image 24000, record start 24001,
	 * record end 24002, video 24003, delete 24004, submit 24005, contacts 24006.
	 */
	public static final int noticesend_showcontacts = 24006;
	//拍照
	public static final int noticesend_image = 24000;
	//视频
	public static final int noticesend_vedio = 24003;
	public static final int noticesend_recordstart = 24001; //开始录制
	public static final int noticesend_recordend = 24002; //结束录制
	public static final int noticesend_mediodelete = 24004; //删除多媒体
	/**
	 * 24007 is the highest value in use in the 24000 block.
	 */
	public static final int cusnoticesend_submit = 24007;
	//icheck Report
	public static final int icheck_report_reportcount = 25000;
	public static final int icheck_report_getItemData = 25001;

	/*--------拍照-录像----------*/
	public static final int mod_camera_image = 800;
	public static final int mod_camera_video = 801;	
	public static final int mod_camera_recordStart = 802; //开始录制
	public static final int mod_camera_recordStop = 803; //结束录制

	/*--------录音----------*/
	public static final int MSG_RECORDING_START = 100;
	public static final int MSG_RECORDING_STOP = 101;
	public static final int MSG_RECORDING_RELEASE = 104;

	/**
	 * The two error codes sit between STOP (101) and RELEASE (104), so the recording codes run
	 * from 100 to 106 with no gaps.
	 */
	public static final int MSG_RECORDING_STATE_ERROR=102;
	public static final int MSG_RECORDING_EXCEPTION=103;
	public static final int MSG_DRAW_ENDING=105; 
	public static final int MSG_FILE_EXCEPTION=106;
}
