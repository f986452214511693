package jp.co.lorrara.networkreachability.utils;

import android.telephony.ServiceState;

import java.util.Locale;

public class ServiceStateParser {
    public String stateText = null;

    public ServiceStateParser(ServiceState serviceState) {

        // The text is upper-cased with all spaces removed, so keys such as "DCNRRESTRICTED=TRUE"
        // match whatever the spacing or case. An empty string makes every query return null.
        // serviceState must not be null.
        if (serviceState.toString().length() > 0)
            this.stateText = serviceState.toString().replaceAll(" ", "").toUpperCase(Locale.ROOT); // go upper-case and remove all spaces
        else
            this.stateText = "";
    }

    // returns 1 if DCNR is restricted - 0 if no restriction, or: null if info is unknown
    public Integer dcnrRestricted() {
        // The "restricted" keys are checked first, so if both a TRUE and a FALSE key appear, the
        // result is 1. New keys must be written upper-case with no spaces.
        if (this.stateText.contains("DCNRRESTRICTED=TRUE") || this.stateText.contains("RESTRICTDCNR=1")) {
            return 1;
        } else if (this.stateText.contains("DCNRRESTRICTED=FALSE") || this.stateText.contains("RESTRICTDCNR=0")) {
            return 0;
        } else {
            return null;
        }
    }

    // returns 1 if EN-DC is available - 0 if not available, or: null if info is unknown
    public Integer endcAvailable() {
        if (this.stateText.contains("ENDCAVAILABLE=TRUE") || this.stateText.contains("ENDCSTATUS=1")) {
            return 1;
        } else if (this.stateText.contains("ENDCAVAILABLE=FALSE") || this.stateText.contains("ENDCSTATUS=0")) {
            return 0;
        } else {
            return null; // unknown
        }
    }

    // returns 1 if NR is available - 0 if not available, or: null if info is unknown
    public Integer nrAvailable() {
        // Any one of the three positive keys gives 1, even if a negative key is also present.
        if (this.stateText.contains("NRBEARERSTATUS=1") ||
                this.stateText.contains("5GALLOCATED=TRUE") ||
                this.stateText.contains("NRAVAILABLE=TRUE")) {
            return 1;
        } else if (this.stateText.contains("NRBEARERSTATUS=0") ||
                this.stateText.contains("5GALLOCATED=FALSE") ||
                this.stateText.contains("NRAVAILABLE=FALSE")) {
            return 0;
        } else {
            return null; // unknown
        }
    }
}
