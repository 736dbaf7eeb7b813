/*
 * Holds one result of several kinds, starting empty, false or zero.
 */
package pt.elsif.mobilassist;

public class RetDiversos {
	public boolean boolResult = false;
	public String retMsg = "";
	public double dblResult = 0;
	public String strResult = "";
}
