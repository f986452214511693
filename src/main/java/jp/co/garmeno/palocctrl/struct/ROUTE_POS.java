/*
 * Numbered route point with position, speed in km/h and course.
 */
package jp.co.garmeno.palocctrl.struct;

public class ROUTE_POS
{
	public int posNo;
	public double latitude;
	public double longitude;
	public double speed;	// km/h
	public double course;
}
