/*
 * Raw lane data: a lane count, counts of added lanes on the left and right, and one direction code
 * per lane. It is converted into PAGuidanceInfo's lane structure on request.
 */
package jp.co.garmeno.pagidctrl.struct;

import jp.co.garmeno.pagidctrl.PAGuidanceInfo;

public class NO_RTE_LANEINFO
{
	public  int laneCnt;
	public  int leftIncreaseCnt;
	public  int rightIncreaseCnt;
	public  int[] goDir;
	
	/**
	 * goDir is sized to the count given here; a negative count throws NegativeArraySizeException,
	 * which is caught and leaves goDir null.
	 */
	public  NO_RTE_LANEINFO( int _laneCnt )
	{  
		laneCnt = _laneCnt;
		try {
			goDir = new int[laneCnt];
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	public  PAGuidanceInfo.PAGID_GUIDEINFO_LANEINFO getLaneInfo(){
		// A count of zero or less gives null rather than an empty lane list.
		if(this.laneCnt <= 0){
			return null;
		}
		PAGuidanceInfo.PAGID_GUIDEINFO_LANEINFO laneInfo = new PAGuidanceInfo.PAGID_GUIDEINFO_LANEINFO();
		try {
			laneInfo.laneDetail = new PAGuidanceInfo.PAGID_LANEINFO[this.laneCnt];
			for (int i = 0 ; i < this.laneCnt ; i++) {
				laneInfo.laneDetail[i] = new PAGuidanceInfo.PAGID_LANEINFO();
				// Every lane gets prLane 0; only goDir is copied from the raw data.
				laneInfo.laneDetail[i].prLane = 0 ;
				// goDir must have at least laneCnt entries. If laneCnt is raised after
				// construction, the index exception is caught and the method returns null.
				laneInfo.laneDetail[i].goDir = this.goDir[i] ;
			}
			laneInfo.laneNum = this.laneCnt;
			laneInfo.leftIncreaseNum = this.leftIncreaseCnt;
			laneInfo.rightIncreaseNum = this.rightIncreaseCnt;
			return laneInfo;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

}
