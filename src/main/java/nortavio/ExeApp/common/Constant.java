/*
 * Holds app-wide settings as static fields: a log tag, the broadcast action for app messages, a
 * server address, login and project state, and the DES key and IV that DESUtil2's string methods
 * read. Most fields are not final, so any code can reassign them at runtime.
 */
package nortavio.ExeApp.common;

public class Constant
{
	public static final String Log_TAG="NortaVio-Surveys";
	public static final String SDFirstDir="";

	//网络
	public static final String SURVEY_RECEIVER ="nortavio.ExeApp.survey.receiver";//消息系统
	public static String WebServer="http://127.0.0.1:8080";

	public static String USER = "test";
	public static String PASSWORD = "admin";
	public static int TOKEN = 0;
	public static String DEFAULTTOKEN = "11111111";
	public static String CHECK = "1234";
	public static String  DEFAULTCHECK="1111";
	public static String PROJECTID="001"; //访问项目ID
	public static String Role = "";  //角色
	public static String RoleClass = "";  //角色类别
	public static String RecordPath="";    //录音文件保存路径
	public static String LASTVISTTIME = "";
	public static String ROLEREMARK="";
	//保存当前登录日期
	public static String CURRENTLOGTIME="";
	public static String PROJECTNAME="";
	
	//加密
	public static String Des_key="";
	public static String Des_iv="IMAT56&*";

}
