/*
 * Serializable record of one link: mesh number, start and end node numbers, and length, with a
 * static helper that copies it.
 */
package jp.co.garmeno.pagidctrl.struct;

import java.io.Serializable;

public class PAGID_ADF_LINK implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable as long as the field
	 * layout stays compatible.
	 */
	private static final long	serialVersionUID	= -813774301127944220L;

	public  int meshNo;// メッシュＮｏ２
	public  int startNode;// スタートノード番号
	public  int endNode;// エンドノード番号
	public  int length;// リンク長
    
    
	public PAGID_ADF_LINK( ) {
        try{
    		
        	this.meshNo = 0;
            this.startNode = 0;
            this.endNode = 0;
            this.length = 0;

        } catch (Throwable e) {
        	e.printStackTrace();
        }

    }
    
    /**
     * A null input gives null. Otherwise all four int fields are copied into a new instance, so
     * later changes to either object leave the other untouched.
     */
    public final static PAGID_ADF_LINK deepCopy(PAGID_ADF_LINK adf) {
        if(adf == null){
            return null;
        }
        try{
        	PAGID_ADF_LINK adfNew = new PAGID_ADF_LINK();
            
            adfNew.meshNo = adf.meshNo;
            adfNew.startNode = adf.startNode;
            adfNew.endNode = adf.endNode;
            adfNew.length = adf.length;
            
            return adfNew;
        }catch (Throwable e) {
        	e.printStackTrace();
        }
        return null;
    }
    
	
}
