/*
 * Holds an hour and minute as two unvalidated public ints.
 */
package jp.co.garmeno.patrfsrvr.struct;

public class PA_TRF_RCVDATE
{
    public int hour;
    public int min;
}
