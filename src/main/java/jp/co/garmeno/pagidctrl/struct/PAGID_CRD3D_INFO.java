/*
 * Serializable 3D point holding an index, a kind code, and longitude, latitude and altitude, with
 * int constants for point kinds. It has a default constructor and a copy constructor.
 */
package jp.co.garmeno.pagidctrl.struct;

import java.io.Serializable;

public class PAGID_CRD3D_INFO implements Serializable {
	
	private static final long	serialVersionUID	= -2769770024974690891L;
	
	public static final int PARTE_CRD_POINT_OTHER = 0, //その他点
							  	PARTE_CRD_POINT_START = 1, //出発地
							  	
							  	PARTE_CRD_POINT_GOAL = 2, //目的地
							  	PARTE_CRD_POINT_PASS = 3, //経由地
							  	PARTE_CRD_POINT_CROSS = 4; //案内交差点
	
	public int index;
	public int kind;
	public double longitude;
	public double latitude;
	public double altitude;
	
	/**
	 * Defaults: coordinates 999999, altitude -1, and kind 0, which equals PARTE_CRD_POINT_OTHER.
	 */
	public PAGID_CRD3D_INFO(){
		try {
			this.index                = 0;
			this.kind                 = 0;
			this.longitude = 999999;
			this.latitude = 999999;
			this.altitude             = -1;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Calls this() first, so a null source yields the default values instead of zeros.
	 */
	public PAGID_CRD3D_INFO(PAGID_CRD3D_INFO _pagid_crd3d_info){
		this();
		if(_pagid_crd3d_info == null){
			return;
		}
		try {
			this.index                = _pagid_crd3d_info.index;
			this.kind                 = _pagid_crd3d_info.kind;
			this.longitude = _pagid_crd3d_info.longitude;
			this.latitude = _pagid_crd3d_info.latitude;
			this.altitude             = _pagid_crd3d_info.altitude;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
}
