/*
 * Holds the same project id and name, integer media settings and isChoose flag as ProjectData,
 * with the fields declared in a different order. It implements Serializable, has no persistence
 * base class and no logic beyond its accessors, so LitePal does not save it as a table row.
 */
package nortavio.ExeApp.data;

import java.io.Serializable;

/**
 * 选择项目时用到的项目属性
 * 
 */
public class RoleData implements Serializable {

	/**
	 * As primitive ints, all six settings read as 0 until set.
	 */
	private int PICRESOLUTION;
	private int CHECK;
	private int VIDEORESOLUTION;
	private int VIDEOTIME;
	private int RECODETIME;
	private int JUMPCOUNT;
	private String PROJECTID;
	private String PROJECTNAME;
	
	/**
	 * Selection state, kept apart from the settings. It starts false.
	 */
	private boolean isChoose;

	public int getCHECK() {
		return CHECK;
	}

	public void setCHECK(int cHECK) {
		CHECK = cHECK;
	}

	public String getPROJECTID() {
		return PROJECTID;
	}

	public void setPROJECTID(String pROJECTID) {
		PROJECTID = pROJECTID;
	}

	public String getPROJECTNAME() {
		return PROJECTNAME;
	}

	public void setPROJECTNAME(String pROJECTNAME) {
		PROJECTNAME = pROJECTNAME;
	}

	public int getPICRESOLUTION() {
		return PICRESOLUTION;
	}

	public void setPICRESOLUTION(int pICRESOLUTION) {
		PICRESOLUTION = pICRESOLUTION;
	}

	public int getVIDEORESOLUTION() {
		return VIDEORESOLUTION;
	}

	public void setVIDEORESOLUTION(int vIDEORESOLUTION) {
		VIDEORESOLUTION = vIDEORESOLUTION;
	}

	public int getVIDEOTIME() {
		return VIDEOTIME;
	}

	public void setVIDEOTIME(int vIDEOTIME) {
		VIDEOTIME = vIDEOTIME;
	}

	public int getRECODETIME() {
		return RECODETIME;
	}

	public void setRECODETIME(int rECODETIME) {
		RECODETIME = rECODETIME;
	}

	public int getJUMPCOUNT() {
		return JUMPCOUNT;
	}

	public void setJUMPCOUNT(int jUMPCOUNT) {
		JUMPCOUNT = jUMPCOUNT;
	}

	public boolean isChoose() {
		return isChoose;
	}

	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}
	


	@Override
	public String toString() {
		// Prints every field, with the project id and name first.
		return "ProjectData [PROJECTID=" + PROJECTID + ", PROJECTNAME=" + PROJECTNAME + ", PICRESOLUTION="
				+ PICRESOLUTION + ", CHECK=" + CHECK + ", VIDEORESOLUTION=" + VIDEORESOLUTION + ", VIDEOTIME="
				+ VIDEOTIME + ", RECODETIME=" + RECODETIME + ", JUMPCOUNT=" + JUMPCOUNT + ", isChoose="
				+ isChoose + "]";
	}

	
}
