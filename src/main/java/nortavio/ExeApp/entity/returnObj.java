/*
 * A mutable bundle of one boolean, one int and one string result, all public fields.
 */
package nortavio.ExeApp.entity;

public class returnObj {
	public boolean rtnBool;
	public int rtnInt;
	public String rtnStr;
}
