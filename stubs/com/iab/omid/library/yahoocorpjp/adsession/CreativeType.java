// Stand-in for the IAB Open Measurement SDK's CreativeType (com.iab.omid, not served here); see ../Omid.java.
package com.iab.omid.library.yahoocorpjp.adsession;

public enum CreativeType {
    DEFINED_BY_JAVASCRIPT, HTML_DISPLAY, NATIVE_DISPLAY, VIDEO, AUDIO
}
