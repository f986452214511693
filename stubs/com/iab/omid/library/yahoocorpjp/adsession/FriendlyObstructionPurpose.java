// Stand-in for the IAB Open Measurement SDK's FriendlyObstructionPurpose (com.iab.omid, not served
// here); see ../Omid.java.
package com.iab.omid.library.yahoocorpjp.adsession;

public enum FriendlyObstructionPurpose {
    VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER
}
