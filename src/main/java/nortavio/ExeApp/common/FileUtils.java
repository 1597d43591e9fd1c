/*
 * Writes files under a base directory held in SDPATH, which starts as the external storage root
 * with a trailing slash. Every name passed in is appended to SDPATH directly, so names are
 * relative to that base. The writer methods create the directory, then the file, then write the
 * bytes, and on any exception they delete the partial file and return null. writer2SDFromByteArray
 * replaces SDPATH with its path argument, so later calls on the same instance resolve against that
 * new base. clearCacheFolder deletes a directory's contents recursively, and Test logs the
 * platform's standard directories.
 */
package nortavio.ExeApp.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils
{
	private String SDPATH=null;

	public FileUtils()
	{
		SDPATH=Environment.getExternalStorageDirectory()+"/";
	}

	public String getSDPATH()
	{
		return SDPATH;
	}

	public void setSDPATH(String sDPATH)
	{
		this.SDPATH=sDPATH;
	}

	/**
	 * createNewFile returns false instead of failing when the file already exists, so an existing
	 * file is reused; a missing parent directory makes it throw IOException.
	 */
	public File createFile(String name) throws IOException
	{
		File file=new File(SDPATH+name);
		file.createNewFile();
		Log.e(Constant.Log_TAG, "createFile:"+SDPATH+name);
		return file;
	}

	public File createSDFile(String name) throws IOException
	{
		File file=new File(SDPATH+name);
		if(!file.exists())
		{
			file.mkdirs(); //使创建的是一个文件夹
		}
		Log.d(Constant.Log_TAG, "createSDFile:"+SDPATH+name);
		return file;
	}

	//是否文件存在
	public boolean isExsistFile(String fileName)
	{
		File file=new File(SDPATH+fileName);
		return file.exists();
	}

	//文件删除
	public boolean Delete(String fileName)
	{
		File file=new File(SDPATH+fileName);
		return file.delete();
	}

	public File writer2SDFromInput(String path, String filename, InputStream input)
	{
		File file=null;
		OutputStream output=null;
		try
		{
			// path must end with a separator for the file to land inside it, e.g. path "dl/" and
			// filename "a.txt" give SDPATH + "dl/a.txt".
			createSDFile(path);
			file=createFile(path+filename);
			output=new FileOutputStream(file);
			byte[] buffer=new byte[1024];
			int len=0;
			// Copies in 1024-byte chunks until read returns -1; the input stream is not closed
			// here, so the caller still owns it.
			while ((len=input.read(buffer))!=-1)
			{
				output.write(buffer, 0, len);
			}
			output.flush();
		}
		catch (Exception e)
		{
			Log.e(Constant.Log_TAG, "", e);
			if (file!=null)
				file.delete();
			file=null;
		}
		finally
		{
			try
			{
				if (output!=null)
					output.close();
			}
			catch (IOException e)
			{
				Log.e(Constant.Log_TAG, "", e);
			}
		}
		return file;
	}

	public File writer2SDFromByteArray(String path, String filename, byte[] mBuffer)
	{
		File file=null;
		OutputStream output=null;
		try
		{
			// From here on, this instance's SDPATH is path itself, so path needs a trailing
			// separator: "/x/" with "a.db" gives "/x/a.db". createSDFile("") then creates that
			// directory.
			setSDPATH(path);
			createSDFile("");
			file=createFile(filename);
			output=new FileOutputStream(file);

			// A null mBuffer throws here; the catch deletes the file just created and the method
			// returns null.
			output.write(mBuffer, 0, mBuffer.length);
			output.flush();
		}
		catch (Exception e)
		{
			Log.e(Constant.Log_TAG, "writer2SDFromByteArray", e);
			if (file!=null)
				file.delete();
			file=null;
		}
		finally
		{
			try
			{
				if (output!=null)
					output.close();
			}
			catch (IOException e)
			{
				Log.e(Constant.Log_TAG, "writer2SDFromByteArray:", e);
			}
		}
		return file;
	}

	public static void Test(Context context)
	{
		ContextWrapper cw=new ContextWrapper(context);
		Log.i(Constant.Log_TAG, "getFilesDir = "+cw.getFilesDir());
		Log.i(Constant.Log_TAG, "getExternalFilesDir = "+
				cw.getExternalFilesDir("exter_test").getAbsolutePath());
		Log.i(Constant.Log_TAG, "getDownloadCacheDirectory = "+
				Environment.getDownloadCacheDirectory().getAbsolutePath());
		Log.i(Constant.Log_TAG, "getDataDirectory = "+
				Environment.getDataDirectory().getAbsolutePath());
		Log.i(Constant.Log_TAG, "getExternalStorageDirectory = "+
				Environment.getExternalStorageDirectory().getAbsolutePath());
		Log.i(Constant.Log_TAG, "getExternalStoragePublicDirectory = "+
				Environment.getExternalStoragePublicDirectory("Download/test"));

		FileUtils fp=new FileUtils();
		try
		{
			fp.createSDFile("dowload122");
		}
		catch (IOException e)
		{
			Log.e(Constant.Log_TAG, e.toString());
		}
		try
		{
			fp.createSDFile("dowload1/test");
		}
		catch (IOException e)
		{
			Log.e(Constant.Log_TAG, e.toString());
		}
	}

	/**
	 * Deletes every entry below dir, depth first, and returns how many deletes succeeded. Each
	 * subdirectory is emptied by the recursive call before its own delete, since a directory can
	 * only be deleted once it is empty. If listFiles returns null, the loop throws and the catch
	 * logs it.
	 */
	public int clearCacheFolder(File dir, long numDays)
	{
		int deletedFiles=0;
		if (dir!=null&&dir.isDirectory())
		{
			try
			{
				for (File child:dir.listFiles())
				{
					Log.i("info", "child==========" + child.getName());
					if (child.isDirectory())
					{
						deletedFiles+=clearCacheFolder(child, numDays);
						//递归
					}
					if (child.delete())
					{
						deletedFiles++;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e(Constant.Log_TAG, e.toString());
			}
		}
		return deletedFiles;
	}
}
