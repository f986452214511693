/*
 * Plain holder for one position, speed and course sample.
 */
package jp.co.garmeno.palocctrl.struct;

public class TEST_DATA
{
	public double latitude;
	public double longitude;
	public double speed;
	public double course;
}
