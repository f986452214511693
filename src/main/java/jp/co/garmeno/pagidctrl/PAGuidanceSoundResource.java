/*
 * Maps navigation guidance events to ordered lists of sound-file paths or voice-cache URLs, and
 * copies the bundled sound files into the app's private files directory. The built-in tables below
 * drive that copying; apart from the turn-sound list and the POI table, the lookups read only the
 * tables that LoadEntries fetches from the native library. makeGuidanceSoundFileIdList picks rows
 * by sound type and by the ordinal of the direction or distance type, then resolves each name to a
 * file under the files directory or, for names containing a slash, to a URL from the native voice
 * cache. Before LoadEntries runs every lookup reference is null and most events return null, and
 * path resolution depends on the Context that the dispatcher stores.
 */
package jp.co.garmeno.pagidctrl;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.garmeno.pagidctrl.enums.GUIDANCE_SOUND_ENTRY_TYPE;
import jp.co.garmeno.pagidctrl.enums.PAGID_GUIDANCE_DIRECTION_TYPE;
import jp.co.garmeno.pagidctrl.enums.PAGID_GUIDANCE_DISTANCE_TYPE;

/**
 * All members are static, so the loaded tables and the stored Context are shared by every caller
 * in the process.
 */
public class PAGuidanceSoundResource {


	/**
	 * Set by makeGuidanceSoundFileIdList and read by getTmpFileResorce to build paths in its files
	 * directory; it is null until the first dispatch, so resolving a plain name before then
	 * throws, and the callers catch that and return null.
	 */
	private static Context mContext = null;


	/**
	 * These references are the tables the lookups read. LoadEntries resets each to null and then
	 * sets it to the native table for its type when the native side reports at least one row;
	 * native rows are always GUIDANCE_SOUND_SEGMENT_MAX cells wide, with unused cells empty. A
	 * null reference makes the matching lookup return null and does not fall back to the built-in
	 * array of the same name.
	 */
	private static String[][] g_directionSoundEntriesReference = null;
	private static String[][] g_modifierSoundEntriesReference = null;
	private static String[][] g_shortEntranceSoundEntriesReference = null;
	private static String[][] g_shortExitSoundEntriesReference = null;
	/**
	 * Unlike its neighbours, this one is filled from the built-in turn-sound array, so its rows
	 * are one name wide, which the length arithmetic in makeGuidanceSoundFileIdList_AddArray_Voice
	 * relies on.
	 */
	private static String[][] g_proximitySoundListReference = null;
	private static String[][] g_proximitySoundEntriesReference = null;
	private static String[][] g_proximityEntranceSoundEntriesReference = null;
	private static String[][] g_proximityExitSoundEntriesReference = null;
	private static String[][] g_destinationSoundEntriesReference = null;
	private static String[][] g_longBeRoadSoundEntriesReference = null;
	private static String[][] g_distanceEntriesReference = null;
	private static String[][] g_joinSoundEntriesReference = null;
	private static String[][] g_joinToMainLineSoundEntriesReference = null;
	private static String[][] g_poiSoundEntriesReference = null;
	private static String[][] g_rerouteSoundEntriesReference = null;
	private static String[][] g_laneSoundEntriesReference = null;
	private static String[][] g_jamLengthEntriesReference = null;
	private static String[][] g_ferrySoundEntriesReference = null;
	private static String[][] g_accInfoEntriesReference = null;
	private static String[][] g_railwaySoundEntriesReference = null;
	private static String[][] g_stopSoundEntriesReference = null;
	private static String[][] g_speedSoundEntriesReference = null;
	private static String[][] g_zone30SoundEntriesReference = null;
	private static String[][] g_stregSoundEntriesReference = null;


	// ガイダンス音定義の要素数  
	private static final int GUIDANCE_SOUND_SEGMENT_MAX = 4;

	public static final boolean _ENABLE_FIX_SOUND_ = false;

	// 方向種別(ordinal)ごとの音声
	private static final String[][] g_directionSoundEntries
		= {{""},  
		   {"sound_004.wav"},
		   {"sound_004.wav"},
		   {"sound_006.wav"},
		   {"sound_001.wav"},
		   {"sound_008.wav"},
		   {"sound_010.wav"},
		   {"sound_010.wav"},
		   {"sound_003.wav"}
		   };

	/**
	 * Three-row built-in list that in this class only feeds createResFileFromJar, which copies
	 * each named file out of the raw resources.
	 */
	private static  final String[][] g_modifierSoundEntrie
		= {{"sound_wo.wav"},
		   {"sound_houmen.wav"},
		   {"sound_desu.wav"}
		   };

	// 方向種別(ordinal)ごとの音声
	private static final String[][] g_shortEntranceSoundEntries
		= {{"", "", ""},  
		   {"sound_301.wav", "sound_004.wav", "sound_5753.wav"},
		   {"sound_301.wav", "sound_004.wav", "sound_5753.wav"},
		   {"sound_301.wav", "sound_006.wav", "sound_5753.wav"},
		   {"sound_301.wav", "sound_001.wav", "sound_5753.wav"},
		   {"sound_301.wav", "sound_008.wav", "sound_5753.wav"},
		   {"sound_301.wav", "sound_010.wav", "sound_5753.wav"},
		   {"sound_301.wav", "sound_010.wav", "sound_5753.wav"},
		   {"sound_301.wav", "sound_003.wav", "sound_5753.wav"}
		   };

	// 方向種別(ordinal)ごとの音声
	private static final String[][] g_shortExitSoundEntries
		= {{"", "", ""},  
		   {"sound_301.wav", "sound_004.wav", "sound_5773.wav"},
		   {"sound_301.wav", "sound_004.wav", "sound_5773.wav"},
		   {"sound_301.wav", "sound_006.wav", "sound_5773.wav"},
		   {"sound_301.wav", "sound_001.wav", "sound_5773.wav"},
		   {"sound_301.wav", "sound_008.wav", "sound_5773.wav"},
		   {"sound_301.wav", "sound_010.wav", "sound_5773.wav"},
		   {"sound_301.wav", "sound_010.wav", "sound_5773.wav"},
		   {"sound_301.wav", "sound_003.wav", "sound_5773.wav"}
		   };

	// 方向種別(ordinal)ごとの音声
	private static final String[][] g_proximitySoundList
		= {{""},  
		   {"sound_lb_turn.wav"},
		   {"sound_l_turn.wav"},
		   {"sound_lf_turn.wav"},
		   {"sound_001.wav"},
		   {"sound_rf_turn.wav"},
		   {"sound_r_turn.wav"},
		   {"sound_rb_turn.wav"},
		   {"sound_003.wav"}
		   };

	// 方向種別(ordinal)ごとの音声
	private static final String[][] g_proximitySoundEntries
		= {{""},  
		   {"sound_t5.wav"},
		   {"sound_t2.wav"},
		   {"sound_t7.wav"},
		   {"sound_t1.wav"},
		   {"sound_t9.wav"},
		   {"sound_t3.wav"},
		   {"sound_t11.wav"},
		   {"sound_t4.wav"}
		   };
	
	// 方向種別(ordinal)ごとの音声
	private static final String[][] g_proximityEntranceSoundEntries
		= {{"", ""},  
		   {"sound_004.wav", "sound_5753.wav"},
		   {"sound_004.wav", "sound_5753.wav"},
		   {"sound_006.wav", "sound_5753.wav"},
		   {"sound_001.wav", "sound_5753.wav"},
		   {"sound_008.wav", "sound_5753.wav"},
		   {"sound_010.wav", "sound_5753.wav"},
		   {"sound_010.wav", "sound_5753.wav"},
		   {"sound_003.wav", "sound_5753.wav"}
		   };

	// 方向種別(ordinal)ごとの音声
	private static final String[][] g_proximityExitSoundEntries
		= {{"", ""},  
		   {"sound_004.wav", "sound_5773.wav"},
		   {"sound_004.wav", "sound_5773.wav"},
		   {"sound_006.wav", "sound_5773.wav"},
		   {"sound_001.wav", "sound_5773.wav"},
		   {"sound_008.wav", "sound_5773.wav"},
		   {"sound_010.wav", "sound_5773.wav"},
		   {"sound_010.wav", "sound_5773.wav"},
		   {"sound_003.wav", "sound_5773.wav"}
		   };

	
	/**
	 * The dispatcher hard-codes row 0 for destination and row 1 for pass into the loaded table, so
	 * a native table with fewer than two rows makes PASS hit an index exception, which is caught
	 * and gives null.
	 */
	private static final String[][] g_destinationSoundEntries
		= {{"sound_052.wav"},  // PAGID_GUIDANCE_SND_DESTINATION
		   {"sound_051.wav"} // PAGID_GUIDANCE_SND_PASS
		    };
	
	/**
	 * The dispatcher indexes the loaded version by the ordinal of PAGID_GUIDANCE_DISTANCE_5K, the
	 * only distance it accepts for this sound type, so the loaded table needs a row at that
	 * position.
	 */
	private static final String[][] g_longBeRoadSoundEntries
		= {{"sound_follow.wav"}
		   };
	
	// 距離種別(ordinal)ごとの音声
	private static final String[][] g_distanceEntries
		= {{"sound_de50.wav"},
		   {"sound_de40.wav"},
		   {"sound_de30.wav"},
		   {"sound_de20.wav"},
		   {"sound_de10.wav"},
		   {"sound_de9.wav"},
		   {"sound_de8.wav"},
		   {"sound_de7.wav"},
		   {"sound_de6.wav"},
		   {"sound_de5.wav"},
		   {"sound_de4.wav"},
		   {"sound_de3.wav"},
		   {"sound_de2.wav"},
		   {"sound_301.wav"},
	    };
	

	// 合流ガイダンス（方向種別(ordinal)ごと）
	private static final String[][] g_joinSoundEntries
		= {{""},
		   {"sound_join_l.wav"},
		   {"sound_join_l.wav"},
		   {"sound_join_l.wav"},
		   {""},
		   {"sound_join_r.wav"},
		   {"sound_join_r.wav"},
		   {"sound_join_r.wav"},
		   {""}
		   };

	/**
	 * Single row; join-to-main guidance always reads row 0 of the loaded table.
	 */
	private static final String[][] g_joinToMainLineSoundEntries
		= {{"sound_join_to.wav"}  // 本線合流
		    };
	
	/**
	 * POI guidance reads row 0 of this array itself, because the POI reference is pointed straight
	 * at it.
	 */
	private static final String[][] g_poiSoundEntries
		= {{"sound_poi.wav"}

		   };	
	
    /**
     * Single row read at index 0 by reroute guidance.
     */
    private static final String[][] g_rerouteSoundEntries
    	= {{"sound_reroute.wav"}  // リルートメッセージ

	};	
	
    /**
     * Lane guidance picks the loaded row by the direction type's ordinal without rejecting the
     * unknown direction, so an ordinal past the last row ends in a caught exception and a null
     * result.
     */
    private static final String[][] g_laneSoundEntries
		= {{"sound_lane_l.wav"},  // 左側へ
		   {"sound_lane_r.wav"}, // 右側へ
		   {"sound_lane_lr.wav"} // 左右どちらかへ

		   };	
    
	/**
	 * Jam guidance reaches the loaded version through makeGuidanceSoundFileIdList_AddArray, which
	 * plays the distance sound first and then the non-empty cells of the row chosen by
	 * directionType's ordinal; so a row like the last one adds only the jam sound after the
	 * distance sound.
	 */
	private static final String[][] g_jamLengthEntries
		= {{"", ""},	// 0 未設定
		   {"sound_l2kovr.wav", "sound_jam.wav"}, // 2km以上
		   {"sound_l1k.wav", "sound_jam.wav"}, // 1km以上2km未満
		   {"sound_l500.wav", "sound_jam.wav"}, // 500m以上1km未満
		   {"sound_jam.wav", ""}	// 500m未満
		   };   
	
	/**
	 * Single row read at index 0 by ferry guidance.
	 */
	private static final String[][] g_ferrySoundEntries
		= {{"sound_ferry.wav"}  // フェリーメッセージ

	};	
	
    /**
     * Laid out like the jam table and read the same way by accident-information guidance: the
     * distance sound, then the non-empty cells of the row chosen by directionType's ordinal.
     */
    private static final String[][] g_accInfoEntries
	= {{"", ""},	// 0 未設定
	   {"sound_l2kovr.wav", "accident2.wav"}, // 2km以上
	   {"sound_l1k.wav", "accident2.wav"}, // 1km以上2km未満
	   {"sound_l500.wav", "accident2.wav"}, // 500m以上1km未満
	   {"accident1.wav", ""}	// 500m未満
	   };   
	
    /**
     * Railway, stop, speed, zone-30 and the last table each hold one row, which their sound type
     * reads at index 0 of the loaded copy.
     */
    private static final String[][] g_railwaySoundEntries
		= {{"railway.wav"}  // 踏切メッセージ

	};	
    
    private static final String[][] g_stopSoundEntries
	= {{"stop.wav"}

	};	   
    
    private static final String[][] g_speedSoundEntries
	= {{"speed.wav"}  // 規制速度メッセージ

	};	  
    
    private static final String[][] g_zone30SoundEntries
	= {{"zone30.wav"}  // ゾーン30メッセージ

	};
    
    private static final String[][] g_stregSoundEntries
	= {{"streg.wav"}

	};	   
    
	/**
	 * Clears every lookup reference before loading, so a type the native side no longer reports
	 * ends up null instead of keeping an older table; calling it again therefore refreshes all
	 * tables from the native side.
	 */
	public static void LoadEntries()
	{
		g_directionSoundEntriesReference = null;
		g_modifierSoundEntriesReference = null;
		g_shortEntranceSoundEntriesReference = null;
		g_shortExitSoundEntriesReference = null;
		g_proximitySoundListReference = null;
		g_proximitySoundEntriesReference = null;
		g_proximityEntranceSoundEntriesReference = null;
		g_proximityExitSoundEntriesReference = null;
		g_destinationSoundEntriesReference = null;
		g_longBeRoadSoundEntriesReference = null;
		g_distanceEntriesReference = null;
		g_joinSoundEntriesReference = null;
		g_joinToMainLineSoundEntriesReference = null;
		g_poiSoundEntriesReference = null;
		g_rerouteSoundEntriesReference = null;
		g_laneSoundEntriesReference = null;
		g_jamLengthEntriesReference = null;
		g_ferrySoundEntriesReference = null;
		g_accInfoEntriesReference = null;
		g_railwaySoundEntriesReference = null;
		g_stopSoundEntriesReference = null;
		g_speedSoundEntriesReference = null;
		g_zone30SoundEntriesReference = null;		
		g_stregSoundEntriesReference = null;
		
		// One temporary is reused for every type; a result is copied into its reference only when
		// non-null, so a zero-row or failed load leaves that reference at the null set above.
		String[][] entriesTemp = null;
		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_DIRECTION);
		if ( null != entriesTemp )
		{
			g_directionSoundEntriesReference = entriesTemp;
		}

		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_MODIFIER);
		if ( null != entriesTemp )
		{
			g_modifierSoundEntriesReference = entriesTemp;
		}

		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_SHORT_ENTRANCE);
		if ( null != entriesTemp )
		{
			g_shortEntranceSoundEntriesReference = entriesTemp;
		}

		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_SHORT_EXIT);
		if ( null != entriesTemp )
		{
			g_shortExitSoundEntriesReference = entriesTemp;
		}

		// The turn-sound list has no native entry type and comes from the built-in list.
		g_proximitySoundListReference = g_proximitySoundList;
		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_PROXIMITY);
		if ( null != entriesTemp )
		{
			g_proximitySoundEntriesReference = entriesTemp;
		}

		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_PROXIMITY_ENTRANCE);
		if ( null != entriesTemp )
		{
			g_proximityEntranceSoundEntriesReference = entriesTemp;
		}

		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_PROXIMITY_EXIT);
		if ( null != entriesTemp )
		{
			g_proximityExitSoundEntriesReference = entriesTemp;
		}

		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_DESTINATION);
		if ( null != entriesTemp )
		{
			g_destinationSoundEntriesReference = entriesTemp;
		}
		
		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_LONG_BEROAD);
		if ( null != entriesTemp )
		{
			g_longBeRoadSoundEntriesReference = entriesTemp;
		}

		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_DISTANCE);
		if ( null != entriesTemp )
		{
			g_distanceEntriesReference = entriesTemp;
		}
		
		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_JOIN);
		if ( null != entriesTemp )
		{
			g_joinSoundEntriesReference = entriesTemp;
		}
		
		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_JOIN_TO_MAIN);
		if ( null != entriesTemp )
		{
			g_joinToMainLineSoundEntriesReference = entriesTemp;
		}
		
		// The POI table comes from the built-in list, not the native side, so it and the turn-sound
		// list are the only references that are never null after loading.
		g_poiSoundEntriesReference = g_poiSoundEntries;
		
		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_REROUT);
		if ( null != entriesTemp )
		{
			g_rerouteSoundEntriesReference = entriesTemp;
		}
		
		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_LANE);
		if ( null != entriesTemp )
		{
			g_laneSoundEntriesReference = entriesTemp;
		}
		
		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_JAM);
		if ( null != entriesTemp )
		{
			g_jamLengthEntriesReference = entriesTemp;
		}
		
		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_FERRY);
		if ( null != entriesTemp )
		{
			g_ferrySoundEntriesReference = entriesTemp;
		}
		
		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_ACC_INFO);
		if ( null != entriesTemp )
		{
			g_accInfoEntriesReference = entriesTemp;
		}
		
		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_RAILWAY);
		if ( null != entriesTemp )
		{
			g_railwaySoundEntriesReference = entriesTemp;
		}
		
		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_STOP);
		if ( null != entriesTemp )
		{
			g_stopSoundEntriesReference = entriesTemp;
		}
		
		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_SPEED);
		if ( null != entriesTemp )
		{
			g_speedSoundEntriesReference = entriesTemp;
		}
		
		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_ZONE30);
		if ( null != entriesTemp )
		{
			g_zone30SoundEntriesReference = entriesTemp;
		}		
		
		entriesTemp = LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE.GUIDANCE_SND_ENTRY_STREG);
		if ( null != entriesTemp )
		{
			g_stregSoundEntriesReference = entriesTemp;
		}		
		
	}

	/**
	 * Two-step native exchange: the row count is fetched first so Java can allocate size rows of
	 * GUIDANCE_SOUND_SEGMENT_MAX StringBuffers, which pagidGetSoundEntries then fills in place.
	 * Any exception from either call is printed and becomes null, the same result as a zero count.
	 */
	private static String[][] LoadEntry(GUIDANCE_SOUND_ENTRY_TYPE type)
	{
		try
		{
			int size = pagidGetSoundEntriesNum(type);
			if ( 0 == size )
			{
				// Zero rows means the type has no native table; LoadEntries then leaves its
				// reference null.
				return null;
			}

			StringBuffer[][] entries = new StringBuffer[size][GUIDANCE_SOUND_SEGMENT_MAX];
			for ( int i = 0; i < size; i++ )
			{
				// Every cell starts as an empty buffer, so a cell that receives nothing comes back
				// as an empty string, which all the lookups skip or keep as a blank slot.
				entries[i] = new StringBuffer[GUIDANCE_SOUND_SEGMENT_MAX];
				for ( int j = 0; j < GUIDANCE_SOUND_SEGMENT_MAX; j++ )
				{
					entries[i][j] = new StringBuffer("");
				}
			}

			pagidGetSoundEntries(type, size, entries);
			// The buffers are copied into Strings so the stored tables do not share the buffers
			// handed to native code.
			String[][] rtnEntries = new String[size][GUIDANCE_SOUND_SEGMENT_MAX];
			for ( int i = 0; i < size; i++ )
			{
				for ( int j = 0; j < GUIDANCE_SOUND_SEGMENT_MAX; j++ )
				{
					rtnEntries[i][j] = new String(entries[i][j]);
				}
			}

			return rtnEntries;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Copies one raw resource into a private file of the same name. The resource is found by the
	 * name without its last extension, because Android raw resource names carry none, while the
	 * output file keeps the full name; for example 'sound_t5.wav' reads raw resource 'sound_t5'
	 * and writes 'sound_t5.wav' in the files directory.
	 */
	public static void createPrvFileFromJar(Context context, ClassLoader classLoader, String fileName) {
		InputStream input = null;
		OutputStream output = null;

		try {
			// An empty name is a blank table cell and produces no file.
			if (fileName.length() == 0) {
				return;
			}
			
        	Resources resource = context.getResources();
        	if (resource == null) {
        		return;
        	}
        	
    		// 拡張子を削除
    		String resName = fileName;
    		int pos = fileName.lastIndexOf(".");
    		// lastIndexOf cuts only the final extension, so 'a.b.wav' looks up 'a.b'; a name
    		// without a dot is used unchanged.
    		if (pos >= 0) {
    			resName = fileName.substring(0, pos);
    		}
    		int id = resource.getIdentifier(resName, "raw", context.getPackageName());
        	// getIdentifier returns 0 when no raw resource has that name; nothing is opened for
        	// writing then, so no empty output file is created.
        	if (id == 0) {
                return;
            }

        	input  = resource.openRawResource(id);
			// MODE_PRIVATE replaces rather than appends, so an existing file is rewritten from the
			// start.
			output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
						
			// Copies in 4096-byte chunks until read returns -1; each write uses the count actually
			// read, which can be less than the buffer.
			byte[] buffer = new byte[4096];
			int size;
			while (true) {
				size = input.read(buffer);
				if (-1 == size) break;
				output.write(buffer, 0, size);
			}
			
		} catch (Throwable e) {
			// A failure part-way can leave a short file; on the next pass createSoundFileFromJar
			// sees its size differ from the resource's byte count and copies it again.
			e.printStackTrace();
			
		} finally {
			
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output be closed.
			if (input != null) {
				try {
					input.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			
			if (output != null) {
				try {
					output.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Ensures every file named in the built-in tables is present in the files directory with the
	 * same size as its bundled resource. The trailing slash is added here because
	 * createSoundFileFromJar joins directory and name by plain concatenation. That helper catches
	 * its own failures, so a problem in one table does not stop the tables after it.
	 */
	public static void createResFileFromJar(Context context, ClassLoader classLoader) {
		try {
			String filesDir = context.getFilesDir().getAbsolutePath() + "/";
			
			createSoundFileFromJar(context, classLoader, filesDir, g_directionSoundEntries);
			createSoundFileFromJar(context, classLoader, filesDir, g_modifierSoundEntrie);
			createSoundFileFromJar(context, classLoader, filesDir, g_shortEntranceSoundEntries);
			createSoundFileFromJar(context, classLoader, filesDir, g_shortExitSoundEntries);
			
			createSoundFileFromJar(context, classLoader, filesDir, g_proximitySoundList);
			createSoundFileFromJar(context, classLoader, filesDir, g_proximitySoundEntries);
			createSoundFileFromJar(context, classLoader, filesDir, g_proximityEntranceSoundEntries);
			createSoundFileFromJar(context, classLoader, filesDir, g_proximityExitSoundEntries);
			
			createSoundFileFromJar(context, classLoader, filesDir, g_destinationSoundEntries);
			createSoundFileFromJar(context, classLoader, filesDir, g_longBeRoadSoundEntries);
			createSoundFileFromJar(context, classLoader, filesDir, g_distanceEntries);
			createSoundFileFromJar(context, classLoader, filesDir, g_joinSoundEntries);
			createSoundFileFromJar(context, classLoader, filesDir, g_joinToMainLineSoundEntries);
			createSoundFileFromJar(context, classLoader, filesDir, g_poiSoundEntries);
			
			createSoundFileFromJar(context, classLoader, filesDir, g_rerouteSoundEntries);
			createSoundFileFromJar(context, classLoader, filesDir, g_laneSoundEntries);
			createSoundFileFromJar(context, classLoader, filesDir, g_jamLengthEntries);
			createSoundFileFromJar(context, classLoader, filesDir, g_ferrySoundEntries);
			createSoundFileFromJar(context, classLoader, filesDir, g_accInfoEntries);
			
			createSoundFileFromJar(context, classLoader, filesDir, g_railwaySoundEntries);
			createSoundFileFromJar(context, classLoader, filesDir, g_stopSoundEntries);
			createSoundFileFromJar(context, classLoader, filesDir, g_speedSoundEntries);
			createSoundFileFromJar(context, classLoader, filesDir, g_zone30SoundEntries);
			createSoundFileFromJar(context, classLoader, filesDir, g_stregSoundEntries);
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	/**
	 * Walks every cell of a table, including empty cells and names repeated across rows or tables;
	 * a file already written on an earlier visit has the right size and is left alone. An existing
	 * file is kept only if its length equals the resource's byte count from getStreamSize,
	 * otherwise it is deleted and copied again; a missing file is always handed to
	 * createPrvFileFromJar.
	 */
	private static void createSoundFileFromJar(Context context, ClassLoader classLoader, String filesDir, String[][] soundFileList) {
		try {
			int tall = soundFileList.length;
			for (int i = 0; i < tall; i++) {
				int width = soundFileList[i].length;
				for (int j = 0; j < width; j++) {
					File tmp = new File(filesDir + soundFileList[i][j]);
					
					// 既に存在している場合は、サイズチェックをする
					boolean reCreate = false;
					if (true == tmp.exists()) {
    					// getStreamSize returns 0 when the resource cannot be read, so in that
    					// case any non-empty existing copy counts as wrong and is replaced.
    					if (tmp.length() != getStreamSize(classLoader, soundFileList[i][j])) {
    						reCreate = true;
    						// Deleting before copying means that if the copy then stops early, for
    						// example because no raw resource id matches, the stale file is gone
    						// instead of kept.
    						tmp.delete();
    					}
					} else {
						reCreate = true;
					}

					if (reCreate == true) {
						// ファイルが存在しないか、サイズが異なる場合は強制的にファイル生成
						createPrvFileFromJar(context, classLoader, soundFileList[i][j]);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts a bundled resource's bytes by reading it to the end through the class loader at
	 * 'res/raw/' plus the name, because the stream gives no length up front. An empty name gives
	 * 0, and so does any failure, including a missing resource, where getResourceAsStream returns
	 * null and the read throws; callers cannot tell these apart from a genuinely empty file.
	 */
	public static long getStreamSize(ClassLoader classLoader, String fileName) {
		InputStream input = null;
		long rtnSize = 0;
		try {
			if (fileName.length() == 0) {
				return 0;
			}
			
			long size = 0;
			input  = classLoader.getResourceAsStream("res/raw/" + fileName);
			
			byte[] buffer = new byte[4096];
			while (true) {
				size = input.read(buffer);
				if (-1 == size) break;
				// Sums the counts actually returned; a 10000-byte resource might arrive as 4096 +
				// 4096 + 1808.
				rtnSize += size;
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
			// 読み込み失敗時はサイズ0とする
			rtnSize = 0;
			
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		
		return rtnSize;
	}
	
	
	/**
	 * Turns one table cell into something playable. A name containing '/' is treated as a
	 * voice-cache key: '.wav' is appended and the native cache is asked for a URL, and an empty or
	 * missing answer gives null. Any other name becomes an absolute path in mContext's files
	 * directory, with '.wav' added only if the name contains none; 'sound_t5' and 'sound_t5.wav'
	 * both give the files directory plus '/sound_t5.wav'. Null or empty ids give null.
	 */
	private static String getTmpFileResorce(String id) {
		if ((id == null) || (id.length() == 0)) {
			return null;
		}
		
		String sndFile = null;
		if (-1 != id.indexOf("/")) {
			sndFile = getTmpFileUrl(id + ".wav");
			if ((sndFile == null) || (sndFile.length() == 0)) {
				return null;
			}
		}
		else {
			sndFile = mContext.getFilesDir().getAbsolutePath() + "/" + id;
			if (false == id.contains(".wav"))
			{
				sndFile += ".wav";
			}
		}
		
		return sndFile;
	}
	
	/**
	 * Resolves a row cell by cell while keeping positions: the result has the row's length and
	 * each empty cell leaves a null slot, so a four-cell loaded row holding one name yields one
	 * path followed by three nulls. A slash-containing cell whose URL cannot be found turns the
	 * whole result into null, and an exception, such as mContext still being null, does the same.
	 */
	private static String[] getTmpFileResorceList(String[] id)
	{
		int length = id.length;
		
		try {
			String[] sndFileList = new String[length];
			
			for ( int i =0; i < length; i++ )
			{
				if ( id[i].length() == 0) continue;
				
				if (-1 != id[i].indexOf("/")) {
					// Resolved here rather than through getTmpFileResorce so that a failed URL can
					// reject the whole row; plain names in the else branch go through
					// getTmpFileResorce, which always returns a path once mContext is set.
					sndFileList[i] = getTmpFileUrl(id[i] + ".wav");
					if ((sndFileList[i] == null) || (sndFileList[i].length() == 0)) {
						return null;
					}
				}
				else {
					sndFileList[i] = getTmpFileResorce(id[i]);
				}
			}
			
			return sndFileList;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Has the native voice cache write the URL for strText into a fresh buffer and returns its
	 * contents; an empty string means no URL was written, and null comes only from an exception,
	 * so every caller checks for both.
	 */
	private static String getTmpFileUrl(String strText) {
		try {
			StringBuffer strUrl = new StringBuffer();
			pagidVoiceCacheGetUrl(strText, strUrl);
			return new String(strUrl);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}	
	
    /**
     * Entry point that turns one guidance event into the ordered list of files or URLs to play. It
     * stores the context and then chooses tables by soundType: a direction-indexed row alone for
     * proximity, shortly and join sounds, a distance sound plus an action row for the SHORT and
     * LONG families, jam and accident information, and a fixed row for single-message sounds. If a
     * required type is unknown, a table is not loaded, an ordinal falls outside a table or a name
     * fails to resolve, the result is null; an exception is printed and also gives null.
     */
    public static String[] makeGuidanceSoundFileIdList(Context context, PAGuidanceSoundInfo soundInfo) {
		if (soundInfo == null) {
			return null;
		}
		
		String[] sndFileList = null;
		
		try {
			// Stored before the switch because every plain-name resolution below reads mContext;
			// it stays set for later calls until another dispatch replaces it.
			mContext = context;
			
			switch (soundInfo.soundType) {
			  // Plays the loaded proximity row for the direction with no distance sound in front;
			  // empty cells become null slots in the result.
			  case PAGID_GUIDANCE_SND_PROXIMITY:            // 近めのガイダンス
		      {
				  if (PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_UNKNOWN != soundInfo.directionType)
				  {
					  makeGuidanceSoundFileIdList_Log(soundInfo);
					  
					  if (null != g_proximitySoundEntriesReference)
					  {
						  sndFileList = getTmpFileResorceList(g_proximitySoundEntriesReference[soundInfo.directionType.ordinal()]);
					  }
				  }
				  break;
		      }
			  // Same shape as the plain proximity case with the entrance table; the exit case and
			  // the SHORTLY entrance and exit cases below do the same with their own tables.
			  case PAGID_GUIDANCE_SND_PROXIMITY_ENTRANCE:    // 近めのガイダンス
		      {
				  if (PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_UNKNOWN != soundInfo.directionType)
				  {
					  makeGuidanceSoundFileIdList_Log(soundInfo);
					  
					  if (null != g_proximityEntranceSoundEntriesReference)
					  {
						  sndFileList = getTmpFileResorceList(g_proximityEntranceSoundEntriesReference[soundInfo.directionType.ordinal()]);
					  }
				  }
				  break;
		      }
			  case PAGID_GUIDANCE_SND_PROXIMITY_EXIT:        // 近めのガイダンス
		      {
				  if (PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_UNKNOWN != soundInfo.directionType)
				  {
					  makeGuidanceSoundFileIdList_Log(soundInfo);
					  
					  if (null != g_proximityExitSoundEntriesReference)
					  {
						  sndFileList = getTmpFileResorceList(g_proximityExitSoundEntriesReference[soundInfo.directionType.ordinal()]);
					  }
				  }
				  break;
		      }
			  // SHORTLY, SHORT and LONG all go through makeGuidanceSoundFileIdList_AddArray_Voice,
			  // which can insert voice-guide URLs; SHORTLY checks only the direction before that
			  // call, while SHORT and LONG also require a known distance.
			  case PAGID_GUIDANCE_SND_SHORTLY:                // まもなく
		      {           
				  if (PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_UNKNOWN != soundInfo.directionType)
				  {
					  makeGuidanceSoundFileIdList_Log(soundInfo);
					  
					  sndFileList = makeGuidanceSoundFileIdList_AddArray_Voice(soundInfo);
				  }
				  break;
		      }		      
			  case PAGID_GUIDANCE_SND_SHORTLY_ENTRANCE:
		      {  				  
				  if (PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_UNKNOWN != soundInfo.directionType)
				  {
					  makeGuidanceSoundFileIdList_Log(soundInfo);
					  
					  if (null != g_shortEntranceSoundEntriesReference)
					  {
						  sndFileList = getTmpFileResorceList( g_shortEntranceSoundEntriesReference[soundInfo.directionType.ordinal()] );
					  }
				  }
				  
				  break;
		      }				  
			  case PAGID_GUIDANCE_SND_SHORTLY_EXIT:
		      {  				  
				  if (PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_UNKNOWN != soundInfo.directionType)
				  {
					  makeGuidanceSoundFileIdList_Log(soundInfo);
					  
					  if (null != g_shortExitSoundEntriesReference)
					  {
						  sndFileList = getTmpFileResorceList( g_shortExitSoundEntriesReference[soundInfo.directionType.ordinal()] );
					  }
				  }
				  
				  break;
		      }				  
			  case PAGID_GUIDANCE_SND_SHORT:
		      {  
				  if ((PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_UNKNOWN != soundInfo.directionType) &&
					  (PAGID_GUIDANCE_DISTANCE_TYPE.PAGID_GUIDANCE_DISTANCE_UNKNOWN != soundInfo.guidanceDistance))
				  {
					  makeGuidanceSoundFileIdList_Log(soundInfo);
					  
					  sndFileList = makeGuidanceSoundFileIdList_AddArray_Voice(soundInfo);
				  }
				  break;
		      }
			  // The entrance and exit variants of SHORT and LONG reuse the proximity entrance and
			  // exit tables as the part after the distance sound, so a SHORT_ENTRANCE event plays
			  // the distance cell followed by the non-empty cells of the entrance row.
			  case PAGID_GUIDANCE_SND_SHORT_ENTRANCE:
		      {  
				  if ((PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_UNKNOWN != soundInfo.directionType) &&
					  (PAGID_GUIDANCE_DISTANCE_TYPE.PAGID_GUIDANCE_DISTANCE_UNKNOWN != soundInfo.guidanceDistance))
				  {
					  makeGuidanceSoundFileIdList_Log(soundInfo);
					  
					  sndFileList = makeGuidanceSoundFileIdList_AddArray(soundInfo, g_proximityEntranceSoundEntriesReference);
				  }
				  
				  break;
		      }
			  case PAGID_GUIDANCE_SND_SHORT_EXIT:
		      {  
				  if ((PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_UNKNOWN != soundInfo.directionType) &&
					  (PAGID_GUIDANCE_DISTANCE_TYPE.PAGID_GUIDANCE_DISTANCE_UNKNOWN != soundInfo.guidanceDistance))
				  {
					  makeGuidanceSoundFileIdList_Log(soundInfo);
					  
					  sndFileList = makeGuidanceSoundFileIdList_AddArray(soundInfo, g_proximityExitSoundEntriesReference);
				  }
				  
				  break;
		      }
			  case PAGID_GUIDANCE_SND_LONG:
		      {
				  if ((PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_UNKNOWN != soundInfo.directionType) &&
					  (PAGID_GUIDANCE_DISTANCE_TYPE.PAGID_GUIDANCE_DISTANCE_UNKNOWN != soundInfo.guidanceDistance))
				  {
					  makeGuidanceSoundFileIdList_Log(soundInfo);
					  
					  sndFileList = makeGuidanceSoundFileIdList_AddArray_Voice(soundInfo);
				  }
				  break;
		      }
			  case PAGID_GUIDANCE_SND_LONG_ENTRANCE:
		      {  
				  if ((PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_UNKNOWN != soundInfo.directionType) &&
					  (PAGID_GUIDANCE_DISTANCE_TYPE.PAGID_GUIDANCE_DISTANCE_UNKNOWN != soundInfo.guidanceDistance))
				  {
					  makeGuidanceSoundFileIdList_Log(soundInfo);
					  
					  sndFileList = makeGuidanceSoundFileIdList_AddArray(soundInfo, g_proximityEntranceSoundEntriesReference);
				  }
				  
				  break;
		      }
			  case PAGID_GUIDANCE_SND_LONG_EXIT:
		      {  
				  if ((PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_UNKNOWN != soundInfo.directionType) &&
					  (PAGID_GUIDANCE_DISTANCE_TYPE.PAGID_GUIDANCE_DISTANCE_UNKNOWN != soundInfo.guidanceDistance))
				  {
					  makeGuidanceSoundFileIdList_Log(soundInfo);
					  
					  sndFileList = makeGuidanceSoundFileIdList_AddArray(soundInfo, g_proximityExitSoundEntriesReference);
				  }
				  
				  break;
		      }
			  // Only the 5K distance is voiced; any other distance leaves the result null.
			  case PAGID_GUIDANCE_SND_LONG_BEROAD:
		      {
				  if (PAGID_GUIDANCE_DISTANCE_TYPE.PAGID_GUIDANCE_DISTANCE_5K == soundInfo.guidanceDistance)
				  {
					  makeGuidanceSoundFileIdList_Log(soundInfo);

					  if (null != g_longBeRoadSoundEntriesReference)
					  {
						  sndFileList = getTmpFileResorceList(g_longBeRoadSoundEntriesReference[soundInfo.guidanceDistance.ordinal()]);
					  }
				  }
				  break;
		      }
			  // Destination and pass ignore direction and distance entirely.
			  case PAGID_GUIDANCE_SND_DESTINATION:
		      {
				  makeGuidanceSoundFileIdList_Log(soundInfo);
				  
				  if (null != g_destinationSoundEntriesReference)
				  {
					  sndFileList = getTmpFileResorceList(g_destinationSoundEntriesReference[0]);
				  }
				  break;
		      }
			  case PAGID_GUIDANCE_SND_PASS:
		      {
				  makeGuidanceSoundFileIdList_Log(soundInfo);
				  
				  if (null != g_destinationSoundEntriesReference)
				  {
					  sndFileList = getTmpFileResorceList(g_destinationSoundEntriesReference[1]);
				  }
				  break;
		      }
			  // Join rows can hold empty cells; getTmpFileResorceList keeps them as null slots
			  // instead of rejecting the row.
			  case PAGID_GUIDANCE_SND_JOIN:            // PAGID_GUIDANCE_SND_JOIN
		      {
				  if (PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_UNKNOWN != soundInfo.directionType)
				  {
					  makeGuidanceSoundFileIdList_Log(soundInfo);

					  if (null != g_joinSoundEntriesReference)
					  {
						  sndFileList = getTmpFileResorceList(g_joinSoundEntriesReference[soundInfo.directionType.ordinal()]);
					  }
				  }
				  break;
		      }
			  case PAGID_GUIDANCE_SND_JOIN_TO_MAIN:            // PAGID_GUIDANCE_SND_JOIN_TO_MAIN
		      {
				  makeGuidanceSoundFileIdList_Log(soundInfo);

				  if (null != g_joinToMainLineSoundEntriesReference)
				  {
					  sndFileList = getTmpFileResorceList(g_joinToMainLineSoundEntriesReference[0]);
				  }
				  break;
		      }
			  case PAGID_GUIDANCE_SND_POI:     // PAGID_GUIDANCE_SND_POI    
		      {
				  makeGuidanceSoundFileIdList_Log(soundInfo);

				  if (null != g_poiSoundEntriesReference)
				  {
					  sndFileList = getTmpFileResorceList(g_poiSoundEntriesReference[0]);
				  }
				  break;
		      }
			  case PAGID_GUIDANCE_SND_REROUT:            // PAGID_GUIDANCE_SND_REROUT
		      {
				  makeGuidanceSoundFileIdList_Log(soundInfo);

				  if (null != g_rerouteSoundEntriesReference)
				  {
					  sndFileList = getTmpFileResorceList(g_rerouteSoundEntriesReference[0]);
				  }
				  break;
		      }
			  case PAGID_GUIDANCE_SND_LANE:            // PAGID_GUIDANCE_SND_LANE
		      {
				  makeGuidanceSoundFileIdList_Log(soundInfo);

				  if (null != g_laneSoundEntriesReference)
				  {
					  sndFileList = getTmpFileResorceList(g_laneSoundEntriesReference[soundInfo.directionType.ordinal()]);
				  }
				  break;
		      }
			  // Both types must be known even though the jam row comes from directionType, because
			  // guidanceDistance supplies the distance sound placed before it.
			  case PAGID_GUIDANCE_SND_JAM:            // PAGID_GUIDANCE_SND_JAM
		      {
				  if ((PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_UNKNOWN != soundInfo.directionType) &&
					  (PAGID_GUIDANCE_DISTANCE_TYPE.PAGID_GUIDANCE_DISTANCE_UNKNOWN != soundInfo.guidanceDistance))
				  {
					  makeGuidanceSoundFileIdList_Log(soundInfo);
					  
					  if (null != g_jamLengthEntriesReference) {
						  sndFileList = makeGuidanceSoundFileIdList_AddArray(soundInfo, g_jamLengthEntriesReference);
					  }
				  }
				  break;
		      }
			  case PAGID_GUIDANCE_SND_FERRY:            // PAGID_GUIDANCE_SND_FERRY
		      {
				  makeGuidanceSoundFileIdList_Log(soundInfo);

				  if (null != g_ferrySoundEntriesReference)
				  {
					  sndFileList = getTmpFileResorceList(g_ferrySoundEntriesReference[0]);
				  }
				  break;
		      }
			  // Mirrors the jam case, using the accident-information table.
			  case PAGID_GUIDANCE_SND_ACC_INFO:            // PAGID_GUIDANCE_SND_ACC_INFO
		      {
				  if ((PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_UNKNOWN != soundInfo.directionType) &&
					  (PAGID_GUIDANCE_DISTANCE_TYPE.PAGID_GUIDANCE_DISTANCE_UNKNOWN != soundInfo.guidanceDistance))
				  {
					  makeGuidanceSoundFileIdList_Log(soundInfo);
					  
					  if (null != g_accInfoEntriesReference) {
						  sndFileList = makeGuidanceSoundFileIdList_AddArray(soundInfo, g_accInfoEntriesReference);
					  }
				  }
				  break;
		      }
			  case PAGID_GUIDANCE_SND_RAILWAY:            // PAGID_GUIDANCE_SND_RAILWAY
		      {
				  makeGuidanceSoundFileIdList_Log(soundInfo);

				  if (null != g_railwaySoundEntriesReference)
				  {
					  sndFileList = getTmpFileResorceList(g_railwaySoundEntriesReference[0]);
				  }
				  break;
					  
		      }
			  case PAGID_GUIDANCE_SND_STOP:            // PAGID_GUIDANCE_SND_STOP 
		      {
				  makeGuidanceSoundFileIdList_Log(soundInfo);

				  if (null != g_stopSoundEntriesReference)
				  {
					  sndFileList = getTmpFileResorceList(g_stopSoundEntriesReference[0]);
				  }
				  break;
			  
		      }
			  case PAGID_GUIDANCE_SND_SPEED:            // PAGID_GUIDANCE_SND_SPEED 
		      {
				  makeGuidanceSoundFileIdList_Log(soundInfo);

				  if (null != g_speedSoundEntriesReference)
				  {
					  sndFileList = getTmpFileResorceList(g_speedSoundEntriesReference[0]);
				  }
				  break;
				  
		      }
			  case PAGID_GUIDANCE_SND_ZONE30:            // PAGID_GUIDANCE_SND_ZONE30
		      {
				  makeGuidanceSoundFileIdList_Log(soundInfo);

				  if (null != g_zone30SoundEntriesReference)
				  {
					  sndFileList = getTmpFileResorceList(g_zone30SoundEntriesReference[0]);
				  }
				  break;
				  
		      }
			  case PAGID_GUIDANCE_SND_STREG:            // PAGID_GUIDANCE_SND_STREG
		      {
				  makeGuidanceSoundFileIdList_Log(soundInfo);

				  if (null != g_stregSoundEntriesReference)
				  {
					  sndFileList = getTmpFileResorceList(g_stregSoundEntriesReference[0]);
				  }
				  break;
		      }
					     		    			
		      // Sound types without a case keep the initial null.
		      default:
		      {
		      }
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	
		return sndFileList;
    }
	
	/**
	 * Builds a distance sound followed by an action row. It sizes a buffer from the full widths of
	 * the distance row chosen by guidanceDistance's ordinal and the soundEntries row chosen by
	 * directionType's ordinal, fills it in that order with only the non-empty cells, and copies
	 * out the filled part. With four-wide loaded rows where the distance row holds one name and
	 * the action row two, eight slots are reserved, three filled and a three-element array
	 * returned. A null table or type simply drops that part.
	 */
	public static String[] makeGuidanceSoundFileIdList_AddArray( PAGuidanceSoundInfo soundInfo, final String[][] soundEntries)
	{	
		int length = 0;
		
		if (null != g_distanceEntriesReference &&
				null != soundInfo.guidanceDistance)
		{
			length += g_distanceEntriesReference[soundInfo.guidanceDistance.ordinal()].length;
		}
		
		if (null != soundEntries &&
			null != soundInfo.directionType)
		{
			length += soundEntries[soundInfo.directionType.ordinal()].length;
		}
		
		// Null here only when both parts are missing; rows that exist but hold nothing but empty
		// cells still give an empty, non-null array.
		if (0 == length)
			return null;
		
		try {
			String[] sndFileList = new String[length];
			
			int indexDefault = 0;
			
			if (null != g_distanceEntriesReference &&
					null != soundInfo.guidanceDistance)
			{
				int dinstanceEntryLength = g_distanceEntriesReference[soundInfo.guidanceDistance.ordinal()].length;
				for (int i = 0; i < dinstanceEntryLength; i++) {
					if (g_distanceEntriesReference[soundInfo.guidanceDistance.ordinal()][i].length() == 0) {
						continue;
					}
					
					sndFileList[indexDefault] = getTmpFileResorce(g_distanceEntriesReference[soundInfo.guidanceDistance.ordinal()][i]);
					// One unresolvable name rejects the whole list, so no partial announcement is
					// returned.
					if (sndFileList[indexDefault] == null) {
						return null;
					}
					indexDefault++;
				}
			}
			
			if (null != soundEntries &&
				null != soundInfo.directionType)
			{
				int actionEntryLength = soundEntries[soundInfo.directionType.ordinal()].length;
				for (int i = 0; i < actionEntryLength; i++) {
					if (soundEntries[soundInfo.directionType.ordinal()][i].length() == 0) {
						continue;
					}
					
					sndFileList[indexDefault] = getTmpFileResorce(soundEntries[soundInfo.directionType.ordinal()][i]);
					if (sndFileList[indexDefault] == null) {
						return null;
					}
					indexDefault++;
				}
			}
			
			// Trims the tail left by skipped empty cells, so this result has no null slots.
			String[] sndFile = new String[indexDefault];
			System.arraycopy(sndFileList, 0, sndFile, 0, indexDefault);
			
			return sndFile;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}	
	
	/**
	 * Variant for SHORTLY, SHORT and LONG that can splice in voice-guide audio from the voice
	 * cache. The order is the distance sound, then the point URL when voiceGuideFileName_Point is
	 * set, then either the built-in turn sound followed by the route words or, when no route word
	 * has a URL or no route is given, the loaded proximity row. The array is returned untrimmed;
	 * filled entries are packed at the front and any unused slots at the end stay null, so callers
	 * have to skip nulls.
	 */
	public static String[] makeGuidanceSoundFileIdList_AddArray_Voice( PAGuidanceSoundInfo soundInfo)
	{	
		int length = 0;
		
		if (null != g_distanceEntriesReference &&
				null != soundInfo.guidanceDistance)
		{
			length += g_distanceEntriesReference[soundInfo.guidanceDistance.ordinal()].length;
		}
		
		// voiceGuide用
		if (null != soundInfo.voiceGuideFileName_Point && 0 != soundInfo.voiceGuideFileName_Point.length())
		{
			// Reserves two slots, though the fill step below writes at most one point URL; the
			// other stays null.
			length += 2;
		}
		
		if (null != soundInfo.voiceGuideFileName_Route && 0 != soundInfo.voiceGuideFileName_Route.length())
		{
			if (null != g_proximitySoundListReference &&
					null != soundInfo.directionType)
			{
				// The turn-sound row is built-in and one name wide.
				length += g_proximitySoundListReference[soundInfo.directionType.ordinal()].length;
			}
			
			String[] strSplit = null;
			// Route words are separated by single spaces, and each word is looked up in the voice
			// cache as its own URL; route 'a b' reserves 1 for the turn sound plus 2 words plus 1,
			// four slots in all.
			strSplit = soundInfo.voiceGuideFileName_Route.split(" ");
			if( 0 < strSplit.length ) 
			{
				length += (strSplit.length + 1);		
			}
		}
		else
		{	
			// Without a route, the loaded proximity row is counted instead, which is
			// GUIDANCE_SOUND_SEGMENT_MAX cells wide.
			if (null != g_proximitySoundEntriesReference &&
					null != soundInfo.directionType)
			{
				length += g_proximitySoundEntriesReference[soundInfo.directionType.ordinal()].length;
			}
		}
		
		
		if (0 == length)
			return null;
		
		try {
			
			String[] sndFileList = new String[length];
			
			
			int indexDefault = 0;
			
			if (null != g_distanceEntriesReference &&
					null != soundInfo.guidanceDistance)
			{
				int dinstanceEntryLength = g_distanceEntriesReference[soundInfo.guidanceDistance.ordinal()].length;
				for (int i = 0; i < dinstanceEntryLength; i++) {
					if (g_distanceEntriesReference[soundInfo.guidanceDistance.ordinal()][i].length() == 0) {
						continue;
					}
					
					sndFileList[indexDefault] = getTmpFileResorce(g_distanceEntriesReference[soundInfo.guidanceDistance.ordinal()][i]);
					if (sndFileList[indexDefault] == null) {
						return null;
					}
					indexDefault++;
				}
			}
			
			// voiceGuide用
			if (null != soundInfo.voiceGuideFileName_Point &&
				0 != soundInfo.voiceGuideFileName_Point.length())
			{   
				// The point name goes to the voice cache as is, without the '.wav' that
				// getTmpFileResorce would add; if it has no URL the slot is skipped instead of
				// failing the list.
				String pointId = getTmpFileUrl( soundInfo.voiceGuideFileName_Point );					
				if (pointId != null && 0 != pointId.length())
				{
					sndFileList[indexDefault] = pointId;
					indexDefault++;
				}
			}
			
			if (null != soundInfo.voiceGuideFileName_Route &&
				0 != soundInfo.voiceGuideFileName_Route.length()) 
			{	
				String[] strSplit = null;
				strSplit = soundInfo.voiceGuideFileName_Route.split(" ");
				
				boolean isCreated = false;
								
				// This first pass only decides whether any route word has a URL; the words are
				// looked up again below when filling, so the native cache is queried twice per
				// word.
				for( int i = 0; i < ( strSplit.length ); i++ )
				{
					String sound = getTmpFileUrl(strSplit[i]);
					if ( sound != null && 0 != sound.length() )
					{
						isCreated = true;
					}
				}
				
				// When no route part resolves to a URL, the plain proximity row is spoken instead.
				// It is written into the space reserved for the turn-sound row and the route parts,
				// so together they must be at least as wide.
				if ( false == isCreated )
				{
					if (null != g_proximitySoundEntriesReference &&
						null != soundInfo.directionType)
					{
						int actionEntryLength = g_proximitySoundEntriesReference[soundInfo.directionType.ordinal()].length;
						for (int i = 0; i < actionEntryLength; i++) {
							if (g_proximitySoundEntriesReference[soundInfo.directionType.ordinal()][i].length() == 0) {
								continue;
							}
							
							sndFileList[indexDefault] = getTmpFileResorce(g_proximitySoundEntriesReference[soundInfo.directionType.ordinal()][i]);
							if (sndFileList[indexDefault] == null) {
								return null;
							}
							indexDefault++;
						}
					}
				}
				else
				{
					// When at least one word resolves, the turn sound comes first, then each word
					// that has a URL in route order; words without one are dropped.
					if (null != g_proximitySoundListReference &&
						null != soundInfo.directionType)
					{
						int actionEntryLength = g_proximitySoundListReference[soundInfo.directionType.ordinal()].length;
						for (int i = 0; i < actionEntryLength; i++) {
							if (g_proximitySoundListReference[soundInfo.directionType.ordinal()][i].length() == 0) {
								continue;
							}
							
							sndFileList[indexDefault] = getTmpFileResorce(g_proximitySoundListReference[soundInfo.directionType.ordinal()][i]);
							if (sndFileList[indexDefault] == null) {
								return null;
							}
							indexDefault++;
						}
					}
					
					for( int i = 0; i < ( strSplit.length ); i++ )
					{	
						String strIdCurrent = getTmpFileUrl(strSplit[i]);
						if (strIdCurrent != null && 0 != strIdCurrent.length())
						{
							sndFileList[indexDefault] = strIdCurrent;
							indexDefault++;
						}
					}
					
				}
				
			}
			else
			{
				// voiceGuide未使用
				if (null != g_proximitySoundEntriesReference &&
					null != soundInfo.directionType)
				{
					int actionEntryLength = g_proximitySoundEntriesReference[soundInfo.directionType.ordinal()].length;
					for (int i = 0; i < actionEntryLength; i++) {
						if (g_proximitySoundEntriesReference[soundInfo.directionType.ordinal()][i].length() == 0) {
							continue;
						}
						
						sndFileList[indexDefault] = getTmpFileResorce(g_proximitySoundEntriesReference[soundInfo.directionType.ordinal()][i]);
						if (sndFileList[indexDefault] == null) {
							return null;
						}
						indexDefault++;
					}
				}
			}

			// Returned without trimming: a four-cell distance row with one name, a point URL and
			// route 'a b' with both words found reserves 4 + 2 + 4 = 10 slots and fills 1 + 1 + 1
			// + 2 = 5, leaving five trailing nulls.
			return sndFileList;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}	
	
	public static void makeGuidanceSoundFileIdList_Log(PAGuidanceSoundInfo soundInfo)
	{
	}
	
	/**
	 * LoadEntry passes buffers it sized from pagidGetSoundEntriesNum and reads them back as the
	 * table after this call returns.
	 */
	private static native void pagidGetSoundEntries(GUIDANCE_SOUND_ENTRY_TYPE type, int size, StringBuffer[][] entries);
	/**
	 * LoadEntry treats the result as the row count for the type and zero as no table.
	 */
	private static native int pagidGetSoundEntriesNum(GUIDANCE_SOUND_ENTRY_TYPE type);
	/**
	 * getTmpFileUrl passes a fresh empty buffer and treats it still being empty afterwards as no
	 * URL.
	 */
	private static native void pagidVoiceCacheGetUrl(String strText, StringBuffer strUrl);
}
