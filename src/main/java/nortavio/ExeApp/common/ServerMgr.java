/*
 * Runs as an Android service that starts a Timer on each start command. Every 30 seconds the timer
 * checks the current time and, inside the window coded in checkAppExit, broadcasts an AppExit
 * command on Constant.SURVEY_RECEIVER. onDestroy cancels the timer.
 */
package nortavio.ExeApp.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class ServerMgr extends Service
{
	int counter = 0;
	static final int UPDATE_INTERVAL = 30000;  //计时器更新数据间隔 30秒.
	private Timer timer = new Timer();

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Every onStartCommand call schedules another task on the same timer, so repeated starts
		// add extra periodic checks; START_STICKY asks the system to recreate the service after it
		// is killed.
		ServerRun();
		return Service.START_STICKY;
	}

	private void ServerRun ()
	{
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				checkAppExit();
			}
		}, 0, UPDATE_INTERVAL);  // 每隔30秒检测一次
	}

	//在03:30到07:00之间广播退出应用的消息
	private void checkAppExit ()
	{
		String sTime = Util.GetNowDate("");
		Log.i(Constant.Log_TAG, "checkAppExit,Time:"+Util.GetNowDate(""));
		// The comparison uses string order, so values equal to "0330" or "0700" count as inside
		// the window and the broadcast is sent.
		if(sTime.compareTo("0330")<0 || sTime.compareTo("0700")>0)
		{
			return;
		}
		Intent intentBroadCast = new Intent(Constant.SURVEY_RECEIVER);
		intentBroadCast.putExtra("cmd", MsgCMD.AppExit);
		getBaseContext().sendBroadcast(intentBroadCast); // 发送广播
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (timer != null)
		{
			timer.cancel();
		}
	}

}
