/*
 * Keeps one process-wide helper, created by initManager with an Android Context and returned by
 * getManager, that places database files bundled in the app's assets onto the file system.
 * SetDatabase copies an asset only when its target file is absent. CheckIsUpdateDB reads a
 * configuration value and, unless it equals "1.0", releases the DBHelper instance, deletes the
 * file and copies the asset again. Both methods go through copyAssetsToFilesystem and need
 * initManager to have run first. The helper also reads the Wi-Fi MAC address and the device ID,
 * returning an empty string when either is unavailable.
 */
package nortavio.ExeApp.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import nortavio.ExeApp.bus.BoxnmsMgr;

public class AssetsDbMgr
{
	private static String tag="";
	/**
	 * Format pattern that getDatabaseFilepath fills with the package name, e.g. package "a.b"
	 * gives "/data/data/a.b/databases".
	 */
	private static String databasepath = "/data/data/%s/databases";

	private static AssetsDbMgr mInstance=null;
	private Context context=null;

	private AssetsDbMgr(Context con)
	{
		context=con;
	}

	/**
	 * Only the first call stores its Context; later calls are ignored, even with a different
	 * Context. Until this runs, getManager returns null.
	 */
	static public void initManager(Context con)
	{
		if(mInstance==null)
		{
			mInstance=new AssetsDbMgr(con);
		}
	}

	static public AssetsDbMgr getManager()
	{
		return mInstance;
	}

	private String getDatabaseFilepath()
	{
		return String.format(databasepath, context.getApplicationInfo().packageName);
	}

	private String getDatabaseFile(String dbfile)
	{
		StringBuilder sDBPath=new StringBuilder();
		sDBPath.append(getDatabaseFilepath());
		sDBPath.append("/");
		sDBPath.append(dbfile);

		return sDBPath.toString();
	}

	/**
	 * Copies in 1024-byte chunks until read returns 0 or less, and returns false on any exception;
	 * the finally block closes whichever streams were opened, even after a failure.
	 */
	private boolean copyAssetsToFilesystem(String assetsSrc, String des)
	{
		Log.i(tag, "Copy "+assetsSrc+""+des);
		boolean bResult=true;
		InputStream istream=null;
		OutputStream ostream=null;
		try
		{
			AssetManager am=context.getAssets();
			istream =am.open(assetsSrc);
			ostream=new FileOutputStream(des);
			byte[] buffer=new byte[1024];
			int length=0;
			while((length=istream.read(buffer))>0)
			{
				ostream.write(buffer, 0, length);
			}
			istream.close();
			ostream.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			bResult=false;
		}
		finally
		{
			try
			{
				if(istream!=null)
					istream.close();
				if(ostream!=null)
					ostream.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return bResult;
	}

	public void SetDatabase(String spath,String dbfile)
	{
		if (context==null)
		{
			return;
		}
		String sfile=spath + File.separator+dbfile;
		File file=new File(sfile);

		if(!file.exists())
		{
			File spathfile=new File(spath);
			if(spathfile.exists()||spathfile.mkdirs())
			{
				// The asset is opened under dbfile alone, so it must sit at the root of the assets
				// folder under the same name as the target file.
				if (copyAssetsToFilesystem(dbfile, sfile))
				{
					//考虑是否加密dbfile
				}
			}
		}
	}

	public boolean CheckIsUpdateDB(String spath,String dbfile)
	{
		boolean reslut=false;
		String sfile=spath + File.separator+dbfile;
		File file=new File(sfile);

		BoxnmsMgr boxMgr=new BoxnmsMgr();
		String cfgvalue=boxMgr.GetCfgData("nortavio","initDB");
		if (!cfgvalue.equals("1.0"))
		{
			// The helper instance is released before the file is deleted, so no open instance
			// keeps using the removed database; once this branch runs the method returns true,
			// whatever the copy's result.
			DBHelper.destoryInstance();
			file.delete();
			reslut=true;
			copyAssetsToFilesystem(dbfile, sfile);
		}
		return reslut;
	}

	//获取MAC地址
	public String getWiFiMac()
	{
		String m_szWLANMAC=null;
		WifiManager wm=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wm!=null)
		{
			m_szWLANMAC=wm.getConnectionInfo().getMacAddress();
		}
		if(m_szWLANMAC==null)
			m_szWLANMAC="";
		return m_szWLANMAC;
	}

	public String getIMEI()
	{
		String m_szImei=null;
		TelephonyManager TelephonyMgr=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (TelephonyMgr!=null)
		{
			m_szImei=TelephonyMgr.getDeviceId();
		}
		if(m_szImei==null)
			m_szImei="";
		return m_szImei;
	}

}
