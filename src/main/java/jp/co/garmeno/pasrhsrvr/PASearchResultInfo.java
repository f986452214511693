/*
 * Holds one search hit (codes, names, address, phone, coordinates, distance) and fills it either
 * from a tab-separated record of 9 or 10 fields or from newline-separated text carrying a NAME=
 * line. initSearchResultWithLine turns degree,minute,second coordinates into decimal degrees and
 * applies a linear shift. It reads optional integers through isNumber, so non-numeric text leaves
 * defaults in place. equals and hashCode both rest on the two coordinates, with the name compared
 * only when both sides have one. clone returns a copy whose string fields are new String objects.
 */
package jp.co.garmeno.pasrhsrvr;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PASearchResultInfo implements Cloneable, Serializable {

	private static final long serialVersionUID = 2545387676599862183L;
	/**
	 * The only tab-field counts that are accepted: a 9-field line carries no distance, and a
	 * 10-field line adds a distance as its last field.
	 */
	private static final int LENGTH_NATIONWIDE_DATA = 0x0009;
	private static final int LENGTH_AROUND_DATA     = 0x000a;

	public int		index;
	public int		infCode;
	public int		prefCode;
	public String	infName;
	public String	infKana;
	public String	infAddress;
	public String	infTel;
	public double	infLongitude;
	public double	infLatitude;
	public int		infDistance;

	public PASearchResultInfo(){
		try{
			index			= 0;
			infCode			= 0;
			prefCode		= 0;
			infName			= null;
			infKana			= null;
			infAddress		= null;
			infTel			= null;
			infLongitude	= 0;
			infLatitude		= 0;
			infDistance		= 0;
		}catch(Throwable tr){
			tr.printStackTrace();
		}
	}

	/**
	 * Full-match test for an optional leading minus followed by one or more digits: "-12" passes,
	 * while "12a" and "" fail. A null input throws inside the try and is reported as false.
	 * Passing does not bound the value to int range.
	 */
	private boolean isNumber(String src_str) {

		Pattern	pattern_num;
		Matcher	matcher_num;

		try{
			pattern_num = Pattern.compile("\\A[-]?[0-9]+\\z");
			matcher_num = pattern_num.matcher(src_str);
			if (true == matcher_num.find()) {
				return true;
			}
		}catch(Throwable tr){
			tr.printStackTrace();
		};

		return false;
	}

	@Override
	public boolean equals(Object obj) {

		if ( this == obj ) return true;
		if ( null == obj ) return false;
		if ( this.getClass() != obj.getClass() ) return false;

		PASearchResultInfo compare = (PASearchResultInfo)obj;

		// The name takes part only when both objects have one. If either name is null, two hits at
		// the same coordinates are equal whatever their names. Coordinates are compared with ==,
		// so a NaN coordinate never matches.
		if ( ( null != infName ) && ( null != compare.infName ) ) {
			return  infLongitude == compare.infLongitude
				 && infLatitude  == compare.infLatitude
				 && true == infName.equals(compare.infName)
				 ;
		} else {
			return infLongitude == compare.infLongitude
				&& infLatitude  == compare.infLatitude
				;
		}
	}

	@Override
	public int hashCode(){
		// "equals"で常に判定する経緯度だけを合算する（名称は片方がnullなら判定しないため含めない）
		final Double  longitude = infLongitude;
		final Double  latitude  = infLatitude;
		return longitude.hashCode() + latitude.hashCode();
	}

	/**
	 * Sets index to 1, then stores the text after the first line that begins with "NAME=" in
	 * infAddress. With no such line, infAddress keeps its value. A null argument throws
	 * NullPointerException from split, and that exception is not caught here.
	 */
	public void initSearchResultWithAddress(String string){

		index = 1;

		String[] lineParam = string.split("\n");

		if(lineParam == null) {
			return;
		}

		for(String line : lineParam){

			if(line != null)
			{
				if(true == line.startsWith("NAME=")) {
					infAddress		= line.substring(5);
					break;
				}
			}
		}
	}

	/**
	 * Fields in order are index, hex code, prefCode, name, kana, address, phone, latitude,
	 * longitude and an optional distance. Lines with fewer than 9 or more than 10 fields are
	 * ignored. Any exception is printed and ends parsing: a bad coordinate leaves every field
	 * untouched, while a bad code leaves only index changed.
	 */
	public void initSearchResultWithLine(String string)
	{
		if (null == string) {
			return;
		}

		try {

			String lineParam[] = string.split("\t");

			if (null == lineParam) {
				return;
			}else if(LENGTH_NATIONWIDE_DATA <= lineParam.length && LENGTH_AROUND_DATA>=lineParam.length) {
				// 処理を継続
			}else{
				return;
			}

			// Field 8 is longitude and field 7 is latitude, each written as
			// "degrees,minutes,seconds". Comma parts beyond three are ignored, and fewer than
			// three abort.
			String[] siteConLoP = lineParam[8].split(",");
			String[] siteConLaP = lineParam[7].split(",");

			if(siteConLoP == null || siteConLaP == null){
				return;
			}

			if(3 > siteConLoP.length || 3 > siteConLaP.length) {
				return;
			}

			double sitConLot;
			double sitConLat;
			double tkyLot;
			double tkyLat;

			// Example: "35,30,0" gives 35 + 30/60 + 0/3600 = 35.5.
			sitConLot = Double.parseDouble(siteConLoP[0]) +
					(Double.parseDouble(siteConLoP[1]) / 60.0) +
					(Double.parseDouble(siteConLoP[2]) / 3600.0);

			sitConLat = Double.parseDouble(siteConLaP[0]) +
					(Double.parseDouble(siteConLaP[1]) / 60.0) +
					(Double.parseDouble(siteConLaP[2]) / 3600.0);

			// The shift is applied to copies so that both formulas still read the unshifted
			// sitConLat and sitConLot; updating in place would feed the new latitude into the
			// longitude formula.
			double Con_sitcolot = sitConLot;
			double Con_sitcolat = sitConLat;

			// 経緯度の測地系変換（近似式）
			Con_sitcolat = Con_sitcolat - 0.00010695d*sitConLat + 0.000017464d*sitConLot + 0.0046017d;
			// For 35.5 latitude and 139.5 longitude, the result is about 35.503241 and 139.496822.
			Con_sitcolot = Con_sitcolot - 0.000046038d*sitConLat - 0.000083043d*sitConLot + 0.010041d;

			tkyLot = Con_sitcolot;
			tkyLat = Con_sitcolat;

			index = 0;
			if(true == isNumber(lineParam[0])) {
				index = Integer.parseInt(lineParam[0]);
			}

			// Field 1 is read as hex, so "1A" gives 26. A non-hex value throws and stops parsing
			// after index has been set.
			infCode = Integer.decode("0x"+lineParam[1]);

			prefCode = 0;
			if(true == isNumber(lineParam[2])) {
				prefCode = Integer.parseInt(lineParam[2]);
			}

			infName		= lineParam[3];
			infKana		= lineParam[4];
			infAddress	= lineParam[5];
			infTel		= lineParam[6];
			infLongitude	= tkyLot;
			infLatitude		= tkyLat;

			// Only a 10-field line sets the distance, and a non-numeric tenth field keeps the
			// previous infDistance. A 9-field line resets it to 0.
			if(LENGTH_AROUND_DATA == lineParam.length){
				if(true == isNumber(lineParam[9])) {
					infDistance = Integer.parseInt(lineParam[9]);
				}
			}else{
				infDistance = 0;
			}

		}catch(Throwable tr){
			tr.printStackTrace();
		}
	};

	@Override
	public PASearchResultInfo clone() throws CloneNotSupportedException {

		// super.clone already copies every field; the string fields are then replaced by new
		// String objects with equal content. If a step fails, the clone built so far is still
		// returned.
		PASearchResultInfo instance = (PASearchResultInfo)super.clone();

		try{
			instance.index		= this.index;
			instance.infCode		= this.infCode;
			instance.prefCode		= this.prefCode;
			if( null != this.infName ){
				instance.infName = new String(this.infName);
			}
			if( null != this.infKana ){
				instance.infKana = new String(this.infKana);
			}
			if( null != this.infAddress ){
				instance.infAddress = new String(this.infAddress);
			}
			if( null != this.infTel ){
				instance.infTel = new String(this.infTel);
			}
			instance.infLongitude		= this.infLongitude;
			instance.infLatitude		= this.infLatitude;
			instance.infDistance		= this.infDistance;
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError o){
			o.printStackTrace();
		}
		return instance;
	}

}
