package jp.co.garmeno.paprobe.struct;

/**
 * One probe record: the matched and the GPS position of the car, and the road it is on.
 */
public class PAPROBE_LOCATION_INFO {
	public double latitude;
	public double longitude;
	public double course;
	public long timestamp;
	/** km/h */
	public int speed;
	public double accuracy;
	public int mapmatch_status;
	public int link_kind;
	public int road_kind;
	public double gps_latitude;
	public double gps_longitude;
	public double gps_course;
	/** km/h; 255 when unknown */
	public int gps_speed;
	public int mesh_code = -1;
	public int ADFStartNode = -1;
	public int ADFEndNode = -1;
	public String map_version;
}
