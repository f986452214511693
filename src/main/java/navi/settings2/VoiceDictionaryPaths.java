/*
 * Relative paths of five user dictionary files, all under the tospeak directory.
 */
package navi.settings2;

public class VoiceDictionaryPaths {
    public static final String[] voiceDictionaryFiles = {
        "tospeak/vui_user_dic.dicL", 
        "tospeak/navi_user_dic.dicL", 
        "tospeak/jaJP_userDic_facility.dicL", 
        "tospeak/jaJP_userDic_address_east.dicL", 
        "tospeak/jaJP_userDic_address_west.dicL"
    };
}
