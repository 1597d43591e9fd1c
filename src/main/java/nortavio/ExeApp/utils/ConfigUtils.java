/*
 * Turns a picture-resolution code into a pixel size from Const and supplies a fixed video bit
 * rate.
 */
package nortavio.ExeApp.utils;

public class ConfigUtils {
		
	/**
	 * 获取图片长宽像素
	 * @return
	 */
	public static int getPicSize(int PICRESOLUTION){
		int PicSize=Const.PICRESOLUTION_H;
		// Codes 1, 2 and 3 give 900, 600 and 480; any other code keeps the 900 default.
		switch (PICRESOLUTION) {
		case 1:
			PicSize=Const.PICRESOLUTION_H;
			break;
		case 2:
			PicSize=Const.PICRESOLUTION_M;
			break;
		case 3:
			PicSize=Const.PICRESOLUTION_L;
			break;
		}
		return PicSize;
	}

	/**
	 * 获取摄像视频码率
	 * @return
	 */
	public static int getBitRate(){
		return 1*1024*1024;
	}
}
