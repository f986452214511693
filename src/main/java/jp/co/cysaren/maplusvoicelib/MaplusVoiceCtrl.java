/*
 * Wraps a native voice library: setVoiceFile loads voice.dat and info.dat from a directory, then
 * readVoice and readNextVoice fill a VoiceData with the WAV bytes and UTF-8 text of one subcode of
 * a voice code. The subcode comes from one of two VoiceCursorSet objects, which keep a rotating
 * position per code. readNextVoice uses mode 1 and steps through subcodes in order. readVoice uses
 * mode 0 and skips the subcodes listed as avoided for that code. Results are 0 on success and
 * negative codes otherwise.
 */
package jp.co.cysaren.maplusvoicelib;

import android.util.SparseArray;

import java.io.UnsupportedEncodingException;

import jp.co.cysaren.maplusvoicelib.util.MaplusLog;
import jp.co.cysaren.maplusvoicelib.util.VoiceFileUtils;

public class MaplusVoiceCtrl {
    static{
        // The native methods below are bound from this library when the class is loaded; if the
        // library cannot be found, the class fails to initialize.
        System.loadLibrary("MaplusVoice");
    }

    private class VoiceCursorSet {
        private int mode = 0;

        public class SubCodeCursor {
            private int subCodeCount = 0;
            private int cursor = 0;
            /**
             * The start comes from VoiceFileUtils.pickInRange over 0 and the count, so the first
             * subcode returned for a code is not fixed at 0.
             */
            public SubCodeCursor(int subCodeCount){
                this.subCodeCount = subCodeCount;
                this.cursor = VoiceFileUtils.pickInRange(0, this.subCodeCount);
            }
            /**
             * Returns the current 0-based position and moves on, wrapping to 0 after the last;
             * e.g. with 3 subcodes starting at 1, calls return 1, 2, 0, 1.
             */
            public int advance() {
                int nowPos = this.cursor;
                this.cursor = this.cursor + 1;
                if (this.cursor >= this.subCodeCount){
                    this.cursor = 0;
                }
                return nowPos;
            }

            /**
             * Tries at most subCodeCount positions, skips those whose 1-based number is in
             * avoidCode, returns the first free one and leaves the cursor just past it. Example: 4
             * subcodes, cursor 1, avoidCode {2, 3}: positions 1 and 2 are skipped, 3 is returned
             * and the cursor wraps to 0. With a null list it acts like advance. If every position
             * were avoided, the loop would come back to its start and return that position.
             */
            public int nextAvoiding(int[] avoidCode) {
                int nowPos = this.cursor;
                if (null != avoidCode) {
                    for (int i = 0; i < this.subCodeCount; i++) {
                        int check = nowPos;
                        boolean avoid = false;
                        for (int j : avoidCode) {
                            // avoidCode holds 1-based subcode numbers while check is 0-based,
                            // hence j - 1.
                            if (check == j - 1) {
                                avoid = true;
                                break;
                            }
                        }
                        if (!avoid) {
                            MaplusLog.info("getNextSubCodeInfo", "detect info subcode. subCode:" + (nowPos + 1)
                                    + "/" + this.subCodeCount + "(" + avoidCode.length + ")");
                            break;
                        }
                        this.cursor = this.cursor + 1;
                        if (this.cursor >= this.subCodeCount){
                            this.cursor = 0;
                        }
                        nowPos = this.cursor;
                    }
                }
                this.cursor = this.cursor + 1;
                if (this.cursor >= this.subCodeCount){
                    this.cursor = 0;
                }
                return nowPos;
            }
        }
        private SparseArray<VoiceCursorSet.SubCodeCursor> cursors = null;
        private SparseArray<int[]> avoidCodes = null;
        public VoiceCursorSet(int mode) {
            this.mode = mode;
            cursors = new SparseArray<VoiceCursorSet.SubCodeCursor>();
        }

        public void setAvoidCodes(SparseArray<int[]> avoidCodes) {
            this.avoidCodes = avoidCodes;
        }

        /**
         * A code's cursor is created on first use from the native count for this set's mode and is
         * kept until reset, so loading another voice file needs reset to pick up new counts.
         */
        private int nextSubCode(int code) {
            VoiceCursorSet.SubCodeCursor cursor = this.cursors.get(code);
            if(cursor == null) {
                int subCodeCount = MvGetVoiceDataCnt(this.mode, code);
                this.cursors.put(code, new VoiceCursorSet.SubCodeCursor(subCodeCount));
                cursor = this.cursors.get(code);
            }
            if(this.mode == 1) {
                return cursor.advance();
            } else {
                int[] avoidCodes = null;
                if(this.avoidCodes != null) {
                    avoidCodes = this.avoidCodes.get(code);
                }
                return cursor.nextAvoiding(avoidCodes);
            }
        }

        private void reset() {
            this.cursors.clear();
        }
    }

    private native int MvInitialize();
    private native int MvFinalize();

    private native int MvSetVoiceFile(int mode, char[] voicePath, char[] infoPath);

    private native int MvRestoreFile(char[] voicePath, char[] infoPath, int flag);

    private native int MvGetVoiceDataSize(int mode, int code);

    private native int MvGetVoiceData(int mode, int code, int subCode, byte[] bBuff, int bBuffSize);

    private native int MvGetVoiceDataCnt(int mode, int code);

    private native int MvGetTextDataSize(int mode, int code, int subCode);

    private native int MvGetTextData(int mode, int code, int subCode, byte[] bBuff, int bBuffSize);

    private VoiceCursorSet sequentialCursors = null;
    private VoiceCursorSet avoidCursors = null;
    
    public MaplusVoiceCtrl() {
        this.sequentialCursors = new VoiceCursorSet(1);
        this.avoidCursors = new VoiceCursorSet(0);
    }

    public void release() {
        MvFinalize();
    }
    
    public int initialize() {
        return MvInitialize();
    }

    public int readVoice(int code, VoiceData voice) {
        return this.readVoiceData(0, code, voice);
    }

    /**
     * Returns -13 when hasVoiceFiles finds nothing, otherwise the native load result, or -10 when
     * some code's avoid list has at least as many entries as that code has subcodes. Cursors and
     * old avoid lists are dropped first so positions and counts from an earlier file are not
     * reused. The new lists are installed before the count check, which stops at the first failing
     * code.
     */
    public int setVoiceFile(int mode, String path, SparseArray<int[]> avoidCodes) {
        int ret = -13;

        if(this.hasVoiceFiles(path)) {
            this.sequentialCursors.reset();
            this.avoidCursors.reset();
            this.avoidCursors.setAvoidCodes(null);

            String voiceFile = path + "/voice.dat";
            String infoFile = path + "/info.dat";
            ret = MvSetVoiceFile(mode, voiceFile.toCharArray(), infoFile.toCharArray());
            if (ret == 0 && avoidCodes != null) {
                this.avoidCursors.setAvoidCodes(avoidCodes);
                for (int i = 0; i < avoidCodes.size(); i++) {
                    int code = avoidCodes.keyAt(i);
                    // Counts are read in mode 0, the mode whose cursors apply the avoid lists.
                    int subCodes = MvGetVoiceDataCnt(0, code);
                    if (avoidCodes.valueAt(i).length >= subCodes) {
                        ret = -10;
                        MaplusLog.error("MaplusVoiceCtrl setVoiceId", "AvoidSubCode Error! voiceCode:" 
                                                                 + code + ", available SubCode Num:" + subCodes
                                                                 + ", avoidNum:" + avoidCodes.valueAt(i).length);
                        break;
                    }
                }
            }
        }

        return ret;
    }

    public int readNextVoice(int code, VoiceData voice) {
        return this.readVoiceData(1, code, voice);
    }

    public int restoreFile(String backupPath, String extractPath, int flag) {
        return MvRestoreFile(backupPath.toCharArray(), extractPath.toCharArray(), flag);
    }

    /**
     * Sizes voice.data from MvGetVoiceDataSize for the code, advances that mode's cursor to get a
     * subcode, and copies that subcode's audio into the buffer. Returns -13 and leaves voice
     * untouched when the size is zero or negative, and -1 when no bytes were copied. The text is
     * read for the same subcode, so audio and text stay paired.
     */
    private int readVoiceData(int mode, int code, VoiceData voice) {
        int ret = 0;

        int size = MvGetVoiceDataSize(mode, code);
        if(size > 0) {
            voice.data = new byte[size];
			int subCode = 0;
            if(1 == mode) {
                subCode = this.sequentialCursors.nextSubCode(code);
            } else {
                subCode = this.avoidCursors.nextSubCode(code);
            }
            // The copied length can be smaller than the allocated buffer.
            voice.length = MvGetVoiceData(mode, code, subCode, voice.data, size);
            if(voice.length > 0) {
                // could read wav data, so keep going on.
                voice.text = this.readTextData(mode, code, subCode);
            }
            else {
                // could not read wav data, nullify the voice.data.
                voice.data = null;
                voice.length = 0;
                ret = -1;
            }
        }
        else {
            // could not get a proper size of wav data. failed. not found.
            ret = -13;
        }

        return ret;
    }

    /**
     * Returns an empty string when the native size is zero or negative, or when decoding fails.
     */
    private String readTextData(int mode, int code, int subCode) {
        int size = MvGetTextDataSize(mode, code, subCode);
        if(size > 0) {
            byte[] data = new byte[size];
            MvGetTextData(mode, code, subCode, data, size);
            try {
                return new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * True when any one of voice.dat, info.dat or cond.dat exists under path; this is
     * setVoiceFile's only check before the native load.
     */
    public boolean hasVoiceFiles(final String path) {
        boolean ret = false;

        if(VoiceFileUtils.fileExists(path + "/voice.dat")) ret = true;
        if(VoiceFileUtils.fileExists(path + "/info.dat")) ret = true;
        if(VoiceFileUtils.fileExists(path + "/cond.dat")) ret = true;

        return ret;
    }
}
