// Stand-in for the IAB Open Measurement SDK's Owner (com.iab.omid, not served here); see ../Omid.java.
package com.iab.omid.library.yahoocorpjp.adsession;

public enum Owner {
    NATIVE, JAVASCRIPT, NONE
}
