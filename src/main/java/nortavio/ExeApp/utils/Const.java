/*
 * Holds constants shared across the app: a QR-scan request code, broadcast action names, picture
 * sizes, question cell attribute names, timing limits, task status numbers, task script keywords
 * and Chinese journal labels. Every field is a static final compile-time constant, so Java inlines
 * it where used. A changed value takes effect only in classes recompiled against it.
 */
package nortavio.ExeApp.utils;

/**
 * 所有常量定义类
 */
public class Const {
	
	
	//扫描二维码请求码
	public static final int TAKE_SCANNER=10;

	//HTTP访问返回code
	public static final String RETCODE="RETCODE";
	
	//上传任务广播
	public static final String A_UPLOAD = "nortavio.ExeApp.survey1.upload";
	/**
	 * Every action string here, A_UPLOAD included, shares the nortavio.ExeApp.survey1 prefix and
	 * is distinct from the others, so each names one broadcast. A new action needs its own unique
	 * value.
	 */
	public static final String A_UPLOAD_SUCCESS = "nortavio.ExeApp.survey1.uploadsuccess";
	public static final String A_UPLOAD_FAIL = "nortavio.ExeApp.survey1.uploadfail";
	public static final String A_TEXT_UPLOAD_FAIL = "nortavio.ExeApp.survey1.text.uploadfail";
	public static final String A_SRC_UPLOAD_FAIL = "nortavio.ExeApp.survey1.src.uploadfail";
	public static final String A_SRC_LOST = "nortavio.ExeApp.survey1.srclost";
	public static final String A_UPLOAD_INTERRUPT = "nortavio.ExeApp.survey1.action.upload.interrupt";
	public static final String A_DOWN_INTERRUPT = "nortavio.ExeApp.survey1.action.down.interrupt";
	public static final String A_NOTICE_DOWN = "nortavio.ExeApp.survey1.action.notice.down";
	public static final String A_LOGIN = "nortavio.ExeApp.survey1.login";
	public static final String A_MYDATA_REFRESH = "nortavio.ExeApp.survey1.mydata.refresh";

	//群消息
	public static final String A_MESSAGE_GROUP_REFRESH = "nortavio.ExeApp.survey1.grouprefresh";
	//单聊消息
	public static final String A_MESSAGE_SINGLE_REFRESH = "nortavio.ExeApp.survey1.singlerefresh";
	//系统公告
	public static final String A_MESSAGE_PUBLIC_REFRESH = "nortavio.ExeApp.survey1.publicrefresh";
	//点对点首页消息
	public static final String A_MESSAGE_POINT_REFRESH = "nortavio.ExeApp.survey1.messagepoint";
	//联系人消息
	public static final String A_CONTACTSDATA_REFRESH = "nortavio.ExeApp.survey1.contacts.refresh";
	//工作流消息
	public static final String A_WORKDATA_REFRESH = "nortavio.ExeApp.survey1.work.refresh";
	//任务界面消息通知
	public static final String A_TASKDATA_REFRESH = "nortavio.ExeApp.survey1.task.refresh";
	//新工作流申请通知
	public static final String A_NEW_FLOWAPPLY_REFRESH = "nortavio.ExeApp.survey1.newapplyrefresh";
			
	//添加群成员通知
	public static final String A_MESSAGEDATA_REFRESH = "nortavio.ExeApp.survey1.message.refresh";
	//我的里面刷新
	public static final String A_REPORTDATA_REFRESH = "nortavio.ExeApp.survey1.report.refresh";
	// 成员刷新
	public static final String A_EXIT_GROUP_MESSAGE = "nortavio.ExeApp.survey1.exitgroupmessage";

	// 方向
	public static final String OrientationB = "b";
	public static final String OrientationH = "h";
	public static final String OrientationV = "v";

	// 图片分辨率
	public static final int PICRESOLUTION_H = 900;
	/**
	 * ConfigUtils.getPicSize returns PICRESOLUTION_H for code 1 and for unknown codes, this value
	 * for code 2, and PICRESOLUTION_L for code 3.
	 */
	public static final int PICRESOLUTION_M = 600;
	public static final int PICRESOLUTION_L = 480;

	// 属性
		// 输入框
		public static final String cellAttrEditText = "editText";
		// 单选
		public static final String cellAttrRadio = "radio";
		// 多选
		public static final String cellAttrCheck = "check";
		// 排序
		public static final String cellAttrCheckBoxSort = "checkBoxSort";
		// option下拉框
		public static final String cellAttrOption = "option";
		// 说明文字
		public static final String cellAttrText = "text";
		// 时间
		public static final String cellAttrTime = "time";
		// 日期
		public static final String cellAttrDate = "date";
		// 图片作答
		public static final String cellAttrPic = "pic";
		//扫描二维码
		public static final String cellAttrScan = "scan";
		//输入限制
		//文本
		public static final String inputTypeText = "1";
		//数值
		public static final String inputTypeNumber = "number";
		//小数，整数，分数都可填写
		public static final String inputTypeDecimal = "decimal";
	/** 时间截控制 **/
	// 删除任务时间　（1天）
	public static final int time_out = 24 * 60 * 60 * 1000;
	// 滚动时间
	public static final int scroll_time = 20;
	// 视频时间
	public static final int video_time = 2 * 60 * 1000;
	// 录音时间
	public static final int record_time = 120;

	// 任务状态值定义
	public static final int status_login = 0;// 登录中
	/**
	 * Status numbers are reused: begin and login are 0, process and success 1, errata and error 2,
	 * json_error and submit 3, and only upload is 4. Comparing against one name of a pair matches
	 * the other as well.
	 */
	public static final int status_begin = 0;// 开始
	public static final int status_process = 1;// 进行中
	public static final int status_errata = 2;// 需更改
	public static final int status_error = 2;// 需更改
	public static final int status_json_error = 3;// 需更改
	public static final int status_submit = 3;// 完成未提交
	public static final int status_success = 1;// 上报成功
	public static final int status_upload = 4;// 完成未提交

	// 任务属性
	public static final String returnMark = "return";
	/**
	 * check and unCheck are the strings "1" and "2", not ints, so they compare as text.
	 */
	public static final String check = "1";
	public static final String unCheck = "2";
	/**
	 * judge, go, assign and group hold plain string tokens. Unlike the status numbers above, every
	 * task keyword value here is distinct.
	 */
	public static final String judge = "if";
	public static final String go = "goto";
	public static final String startrecord = "startrecord";
	/**
	 * endrecord closes the span that startrecord opens, forming a begin and end pair.
	 */
	public static final String endrecord = "endrecord";
	public static final String assign = "=";
	public static final String group = "group";

	// 日志分类
	//记录中断操作
	public static final String journalRecordInterrupt="录音中断";
	// 问题跳转
	public static final String journalOpenCq = "题目跳转";
	/**
	 * Labels mean questionnaire expanded, started, ended, and interrupted, following
	 * journalOpenCq's question-jump label.
	 */
	public static final String journalOpenQc = "问卷展开";
	public static final String journalBeginQc = "问卷开始";
	public static final String journalCloseQc = "问卷结束";
	public static final String journalInterrupt = "中断";
	//修改样本
	public static final String journalTaskFromSample="修改记录";
	//全局录音事件
	public static final String journalGlobalRecordBegin="全局录音开始";
	/**
	 * Closes the global-recording span opened by journalGlobalRecordBegin.
	 */
	public static final String journalGlobalRecordEnd="全局录音结束";
	
	//中断原因
	public static final String journalInterruptMore = "问题太繁琐，没有耐心";
	/**
	 * Preset interruption reasons: the questions are too tedious, they touch on privacy, something
	 * urgent came up so next time, and other.
	 */
	public static final String journalInterruptNo = "问题涉及隐私，不愿回答";
	public static final String journalInterruptNext = "有急事，下次再说";
	public static final String journalInterruptOther = "其他";
	//图片安全文件名
	public static final String securityPic = "securityPic.jpg";

}
