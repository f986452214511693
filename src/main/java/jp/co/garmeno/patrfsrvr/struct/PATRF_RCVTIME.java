/*
 * Plain holder of an hour and minute as public ints; nothing checks their ranges.
 */
package jp.co.garmeno.patrfsrvr.struct;

/**
 * *****************************************************************
 * <p>
 * 代表受信時間(データ存在時)
 * *****************************************************************
 */
public class PATRF_RCVTIME
{
    public int		hour;	/* 時 */
    public int		min;	/* 分 */
}
