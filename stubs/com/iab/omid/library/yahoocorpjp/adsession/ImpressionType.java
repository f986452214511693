// Stand-in for the IAB Open Measurement SDK's ImpressionType (com.iab.omid, not served here); see ../Omid.java.
package com.iab.omid.library.yahoocorpjp.adsession;

public enum ImpressionType {
    DEFINED_BY_JAVASCRIPT, UNSPECIFIED, LOADED, BEGIN_TO_RENDER, ONE_PIXEL, VIEWABLE, AUDIBLE, OTHER
}
