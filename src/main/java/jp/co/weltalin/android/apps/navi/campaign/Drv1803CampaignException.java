/*
 * Checked exception that only passes a message string up to its caller.
 */
package jp.co.weltalin.android.apps.navi.campaign;

/**
 * Campaign 1803-driving
 */
public class Drv1803CampaignException extends Exception{

    public Drv1803CampaignException(String message){
        super(message);
    }
}
