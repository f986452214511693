package jp.co.garmeno.pagidctrl.struct;

public class PAGID_POI_INFO {

	/**
	 * All fields start at 0, so a new instance has POI_ID 0 at coordinates 0,0. There is no copy
	 * constructor.
	 */
	public PAGID_POI_INFO(){
		POI_ID = 0;
		meshCode = 0;
		startNode = 0;
		endNode = 0;
		distance = 0;
		latitude = 0.0;
		longitude = 0.0;
	}

	public int POI_ID;		 // POI ID
	public int meshCode;		 // Mesh code
	public int startNode;	 // Start node
	public int endNode;		 // End node
	public int distance;		 // Distance from the top of the link information of POI[m]
	public double latitude;		 // Reference point latitude
	public double longitude;		 // Reference point longitude
}
