package jp.co.cysaren.maplusvoicelib;

/** One voice read by MaplusVoiceCtrl: the WAV bytes, their length and the text they speak. */
public class VoiceData {
    public byte[] data;
    public int length;
    public String text;
}
