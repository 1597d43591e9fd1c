/*
 * Routes a JSON packet by its integer field "C" to the report detail screen given as the context,
 * and returns that screen's result, or a failure flag for any other code.
 */
package nortavio.ExeApp.module;

import android.content.Context;

import org.json.JSONObject;

import nortavio.ExeApp.entity.returnObj;
import nortavio.ExeApp.survey1.ReportDetailActivity;

/**
 *包名：nortavio.ExeApp.module
 *文件名： MyMessageHandle
 *描述：处理activity通信的类
 **/
public class MyMessageHandle {
	public returnObj Handle(JSONObject pak,Context context) throws Exception{
     returnObj rtn=new returnObj();
	 rtn.rtnBool=true;
	 // getInt throws if "C" is missing or not numeric. Each case casts context, so it must be a
	 // ReportDetailActivity.
	 switch(pak.getInt("C")){
	 // 获取报告数量
	 case 25000:
	     ReportDetailActivity rptobj=(ReportDetailActivity)context;
	     // The screen's object replaces rtn, so the true flag set above survives only if that
	     // object carries it.
	     rtn=rptobj.getReportCount();
	 break;
	 // 获取条目数据
	 case 25001:
	     ReportDetailActivity rptitem=(ReportDetailActivity)context;
	     rtn=rptitem.getItemData(pak);
	 break;
	 default:
		 rtn.rtnBool=false;
	     break;
	 }
	 return rtn;
}
}
