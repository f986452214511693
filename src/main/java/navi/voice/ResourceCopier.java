/*
 * Copies bundled raw resources into a directory as files. One of two name tables is chosen by the
 * bicycle flag, and each resource is streamed into its target file in turn.
 */
package navi.voice;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ResourceCopier {
	// 通常時のファイル名とrawリソース名
	private String[] fileNames = {
			"phrase.xml",
			"800Hz.wav",
			"jaJP_langDic.dicL",
			"jaJP_prosDic_fkn_hmm.dicL",
			"jaJP_voiceDic_fkn_hmm.dicL",
			"jaJP_uDic_yn_cross01.dicL",
	};
	/**
	 * Paired by index with fileNames: entry i is the raw resource copied to file i, so both arrays
	 * must keep the same order and length.
	 */
	private String[] rawIds = {
			"phrasexml_female",
			"jingle_800hz",		
			"jajp_langdic_40c_r2",
			"jajp_prosdic_tr_fkn000h6",
			"jajp_voicedic_df_fkn000h6",
			"jajp_udic_yn_cross01",
	};
	
	// 自転車用のファイル名とrawリソース名
	private String[] destFileNames = {
			"phrase.xml",
			"phrase_bicycle.xml",
			"jingle_800hz.wav",		
			"lang_dic.dicl",
			"pros_dic.dicl",
			"voice_dic.dicl",
			"map_user_dic.dicl",
			"navi_user_dic.dicl",
	};
	/**
	 * Paired by index with destFileNames in the same way.
	 */
	private String[] rawNames = {
			"phrase",
			"phrase_bicycle",
			"jingle_800hz_bicycle",
			"lang_dic",
			"pros_dic",
			"voice_dic",
			"map_user_dic",
			"navi_user_dic",
	};
	
	final public void copyResources(Context c, String destPath, Boolean isBicycle) throws Exception{
        if(c == null || destPath == null){
            throw new Exception("null");
        }
		Resources res = c.getResources();
		String[] coreFileNames;
		String[] coreRawIds;
		// isBicycle is unboxed here, so a null flag throws NullPointerException.
		if(isBicycle) {
			coreFileNames = destFileNames;
			coreRawIds = rawNames;
		} else {
			coreFileNames = fileNames;
			coreRawIds = rawIds;			
		}
		int match = coreFileNames.length;
		
		for(int count = 0;count < match;count++){
				File f = new File(destPath+"/"+coreFileNames[count]);
				// Resources are looked up by name as type raw in the app package. getIdentifier
				// returns 0 for an unknown name, which stops the copy and leaves files already
				// written in place.
				int rid = res.getIdentifier(coreRawIds[count], "raw", c.getPackageName());
				if(rid ==0){
					throw new Exception("file not found");
				}
				InputStream is = res.openRawResource(rid);
				try {
				// FileOutputStream replaces any existing file of that name.
				FileOutputStream	fos = new FileOutputStream(f);
				try {
				byte buf[] = new byte[65535];
				int len;
				for(;;) {
					len = is.read(buf);
					if(len <= 0){
						break;
					}
					fos.write(buf, 0, len);
				}
				} finally {
				fos.close();
				}
				} finally {
				is.close();
				}
		}
	}
}
