/*
 * Speaks navigation guidance through a text-to-speech engine that starts up asynchronously.
 * initialize loads the voice configuration and dictionary data and starts the engine; readiness
 * arrives in onInitializeFinish and is passed on to the SpeechListener. buildText expands phrase
 * templates from the configuration: it fills %-delimited placeholders from a VoiceGuidanceInfo
 * after normalizeNames has adjusted the names, and wraps readings in phoneme markup. queueGuidance
 * fills three distance-triggered queues for the next maneuver, and onDistance, fed the remaining
 * distance, speaks the items whose trigger is reached. Every utterance passes through speakItem,
 * where isAllowed checks it against currentPhrase, a lock-guarded gate that onUtteranceFinish
 * clears.
 */
package navi.voice;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.navi.bridge.NaviFacade;
import jp.co.garmeno.pagidctrl.PAGuidanceInfo;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_DIRECTION;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_PHRASE;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_ROAD;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_STRING;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_TRAFFICINFO;
import jp.co.weltalin.android.yjtostts.SpeechSynthesizer;
import jp.co.weltalin.android.yjtostts.TtsEventListener;

public class GuidanceSpeaker implements TtsEventListener {
    /**
     * Voice data directory with any trailing slash removed; it replaces every %path% token in
     * dictionary and sound file names.
     */
    String basePath;
    VoiceConfig config;
    TextInfo source;
    private Context appContext;
    /**
     * Set once queueGuidance has filled the three queues; clearQueues resets it.
     */
    boolean prepared;
    /**
     * Phrases spoken when the remaining distance falls inside a window around each phrase's own
     * distance; onDistance removes one item per match.
     */
    ArrayList<PhrasePoint> immediateItems;
    /**
     * Far phrases whose text already carries the distance measured at queue time; the first one
     * reached is spoken and the whole list is dropped.
     */
    ArrayList<PhrasePoint> distanceItems;
    /**
     * Near phrases that fire while the remaining distance lies strictly between minDistance and
     * distance; the whole list is also dropped after one is spoken.
     */
    ArrayList<PhrasePoint> rangeItems;
    /**
     * Road class of the queued maneuver; it picks the default pre and post windows in onDistance.
     */
    YNTYPE_ROAD roadType;
    /**
     * Null before initialize and after shutdown; every speak, mute and voice-parameter call
     * dereferences it.
     */
    SpeechSynthesizer speaker = null;
    private SpeechListener listener = null;
    /**
     * Type of the phrase last handed to the engine, or PHRASE_NONE once it has finished; isAllowed
     * checks new phrases against it, and it is read and written under lock.
     */
    YNTYPE_PHRASE currentPhrase = YNTYPE_PHRASE.PHRASE_NONE;
    private long lastUtteranceId;
    /**
     * Counts speakItem calls that have passed the gate but whose speakText has not yet returned;
     * onUtteranceFinish clears currentPhrase only when this is zero.
     */
    private int pendingSpeaks = 0;
    /**
     * While true, buildText keeps %continuous% tokens instead of dropping them, so a second pass
     * can put a joined phrase there.
     */
    private boolean inContinuous = false;
    private boolean audioEnabled = true;
    private final Object lock = new Object();
    private UtteranceListener traceSink;
    /**
     * Place names ending in a compass character that toPhoneme leaves without 口; entry i pairs
     * with directionReadings[i], and both arrays hold 57 entries, so they must be edited together.
     */
    private final String[] directionKanji = {
            "東", "川東", "下東", "大東", "森東", "太田東", "笠東",
            "川東", "山東", "郷東", "湊東", "山、東", "宮東", "宿東",
            "西", "大西", "川西", "上西", "宮西", "渚西", "寺西",
            "小西", "江西", "宿西", "池西", "城西", "山西", "浜西", "下西", "辻西",
            "袋西", "新西", "北", "大中尾、川北", "南大隅町川北", "都農町川北", "下木佐木、川北",
            "川北", "山北", "野北", "湊北", "都城市梅北", "梅北", "稲北", "林北",
            "中北", "荒北", "大北", "高宮町大北", "巻北", "南", "大南", "小南", "森南",
            "川南", "河南", "巻南"};
    /**
     * Readings for directionKanji, matched by index; toPhoneme requires the full reading to end
     * with the entry at the same index.
     */
    private final String[] directionReadings = {
            "ひがし", "かわひがし", "しもひがし", "おおひがし", "もりひがし", "おおたひがし", "かさひがし", "かわひがし",
            "やまひがし", "ごうひがし", "みなとひがし", "やまひがし", "みやひがし", "しゅくひがし", "にし", "おおにし",
            "かわにし", "かみにし", "みやにし", "なぎさにし", "てらにし", "こにし", "えにし", "しゅくにし",
            "いけにし", "しろにし", "やまにし", "はまにし", "しもにし", "つじにし", "ふくろにし", "しんにし",
            "きた", "おおなかおかわきた", "みなみおおすみちょうかわきた", "つのちょうかわきた", "しもきさきかわきた",
            "かわきた", "やまきた", "のきた", "みなときた", "みやこのじょうしうめきた", "うめきた",
            "いなきた", "はやしきた", "なかきた", "あらきた", "おおきた", "たかみやちょうおおきた",
            "まききた", "みなみ", "おおみなみ", "こみなみ", "もりみなみ", "かわみなみ", "かわみなみ",
            "まきみなみ"
    };

    /**
     * Shifts each character down by 96 code points (12450 - 12354), the offset shown in the
     * example below, and leaves only code point 12540 as it is. The shift is unconditional, so any
     * character outside the katakana block is moved too; the result is used as the phoneme reading
     * in toPhoneme.
     */
    private String katakanaToHiragana(String str) {
        int len = str.length();
        StringBuilder hiragana = new StringBuilder(len);
        for (int i = 0; i < len; ++i) {
            char chr = str.charAt(i);
            if (chr != 12540)
                chr += 12354 - 12450;  // 博多駅は「はかたえき」<-「ハカタエキ」
            hiragana.append(chr);
        }
        return hiragana.toString();
    }

    /**
     * Decides whether phrase pid may be spoken while currentPhrase still holds an unfinished
     * phrase; with nothing playing, every phrase passes. The first branch whose test matches
     * currentPhrase decides, so the order of the else-if chain matters. The navigation, around,
     * transit/goal and tunnel branches are allow lists that refuse anything not named, while the
     * other branches refuse only the phrases they list.
     */
    private boolean isAllowed(YNTYPE_PHRASE pid) {
        if (this.currentPhrase == YNTYPE_PHRASE.PHRASE_NONE) return true;

        if (this.currentPhrase.isNaviPhrase()) {
            switch (pid) {
                case PHRASE_NOTIFY_INTERSECTION:
                case PHRASE_NOTIFY_INTERSECTION_HIGHWAY:
                case PHRASE_NOTIFY_ENTER_HIGHWAY:
                case PHRASE_NOTIFY_ENTER_HIGHWAY_ETC_ONLY:
                case PHRASE_NOTIFY_EXIT_HIGHWAY:
                case PHRASE_NOTIFY_GATE_MAIN:
                case PHRASE_NOTIFY_GATE_IC:
                case PHRASE_NOTIFY_TRANSITPOINT:
                case PHRASE_NOTIFY_GOAL:
                case PHRASE_NOTIFY_AROUND_VIA_POINT:
                case PHRASE_NOTIFY_AROUND_GOAL:
                case PHRASE_NAVIGATIONSTART:
                case PHRASE_NAVIGATIONSTART_ETC_ONLY:
                case PHRASE_OPTIMUM_REROUTE:
                case PHRASE_NOTIFY_TUNNEL_INTERSECTION_STRAIGHT:
                case PHRASE_NOTIFY_TUNNEL_INTERSECTION:
                case PHRASE_NOTIFY_TUNNEL_EXIT:
                case PHRASE_NOTIFY_TUNNEL_INTERSECTION_NEAR_TUNNELEXIT:
                case PHRASE_NOTIFY_TUNNEL_EXIT_NEAR_TUNNELEXIT:
                    break;
                // LIMIT_SPEED falls through to default and is refused unless the current phrase is
                // GATE_MAIN.
                case PHRASE_NOTIFY_LIMIT_SPEED:
                    if (this.currentPhrase == YNTYPE_PHRASE.PHRASE_NOTIFY_GATE_MAIN) break;
                default:
                    return false;
            }
        } else if (this.currentPhrase.isCuttingPhrase()) {
            switch (pid) {
                case PHRASE_NOTIFY_LIMIT_SPEED:
                case PHRASE_NOTIFY_ZONE30_IN:
                case PHRASE_NOTIFY_ZONE30_OUT:
                case PHRASE_NOTIFY_STOP_POINT:
                case PHRASE_NOTIFY_RAILWAY:
                case PHRASE_NOTIFY_ORBIS_POINT:
                case PHRASE_NOTIFY_ORBIS_POINT_NEAR:
                case PHRASE_NOTIFY_ORBIS_POINT_JUST:
                case PHRASE_TRAFFICINFO_JAM_DISTANCE:
                case PHRASE_TRAFFICINFO_RESTRICTION:
                    return false;
            }
        } else if (this.currentPhrase.isOrbisPhrase()) {
            switch (pid) {
                case PHRASE_NOTIFY_LIMIT_SPEED:
                case PHRASE_NOTIFY_ZONE30_IN:
                case PHRASE_NOTIFY_ZONE30_OUT:
                    return false;
            }
        } else if (this.currentPhrase.isTrafficPhrase()) {
            switch (pid) {
                case PHRASE_NOTIFY_ORBIS_POINT:
                case PHRASE_NOTIFY_ORBIS_POINT_NEAR:
                case PHRASE_NOTIFY_ORBIS_POINT_JUST:
                    return false;
            }
        } else if (this.currentPhrase.isStopOrRailCrossingPhrase()) {
            // phrases are matched by their enum ordinal here
            switch (pid.ordinal()) {
                // These cases are raw ordinals, so inserting or reordering YNTYPE_PHRASE constants
                // changes which phrases this branch refuses.
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 31:
                case 39:
                case 40:
                case 41:
                    return false;
                default:
                    break;
            }
        } else if (this.currentPhrase.isZone30Phrase()) {
            switch (pid) {
                case PHRASE_NOTIFY_LIMIT_SPEED:
                case PHRASE_TRAFFICINFO_JAM_DISTANCE:
                case PHRASE_TRAFFICINFO_RESTRICTION:
                    return false;
            }
        } else if (this.currentPhrase == YNTYPE_PHRASE.PHRASE_NOTIFY_LIMIT_SPEED) {
            switch (pid) {
                case PHRASE_NOTIFY_GATE_MAIN:
                case PHRASE_TRAFFICINFO_JAM_DISTANCE:
                case PHRASE_TRAFFICINFO_RESTRICTION:
                    return false;
            }
        } else if (this.currentPhrase.isAroundPhrase()) {
            switch (pid) {
                case PHRASE_NOTIFY_TRANSITPOINT:
                case PHRASE_NOTIFY_GOAL:
                case PHRASE_NOTIFY_AROUND_VIA_POINT:
                case PHRASE_NOTIFY_AROUND_GOAL:
                case PHRASE_NAVIGATIONSTART:
                case PHRASE_NAVIGATIONSTART_ETC_ONLY:
                case PHRASE_OPTIMUM_REROUTE:
                case PHRASE_NOTIFY_TUNNEL_INTERSECTION_STRAIGHT:
                case PHRASE_NOTIFY_TUNNEL_INTERSECTION:
                case PHRASE_NOTIFY_TUNNEL_EXIT:
                case PHRASE_NOTIFY_TUNNEL_INTERSECTION_NEAR_TUNNELEXIT:
                case PHRASE_NOTIFY_TUNNEL_EXIT_NEAR_TUNNELEXIT:
                    break;
                default:
                    return false;
            }
        } else if (this.currentPhrase == YNTYPE_PHRASE.PHRASE_NOTIFY_TRANSITPOINT ||
                this.currentPhrase == YNTYPE_PHRASE.PHRASE_NOTIFY_GOAL
        ) {
            // phrases are matched by their enum ordinal here
            switch (pid.ordinal()) {
                // The same ordinal rule applies, but here the listed ordinals are the only phrases
                // allowed after PHRASE_NOTIFY_TRANSITPOINT or PHRASE_NOTIFY_GOAL.
                case 16:
                case 17:
                case 18:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                    break;
                default:
                    return false;
            }
        } else if (this.currentPhrase.isNaviStartPhrase()) {
            switch (pid) {
                case PHRASE_NOTIFY_LIMIT_SPEED:
                case PHRASE_NOTIFY_ZONE30_IN:
                case PHRASE_NOTIFY_ZONE30_OUT:
                case PHRASE_NOTIFY_STOP_POINT:
                case PHRASE_NOTIFY_RAILWAY:
                    return false;
            }
        } else if (this.currentPhrase == YNTYPE_PHRASE.PHRASE_OPTIMUM_REROUTE) {
            switch (pid) {
                case PHRASE_NOTIFY_LIMIT_SPEED:
                case PHRASE_NOTIFY_ZONE30_IN:
                case PHRASE_NOTIFY_ZONE30_OUT:
                case PHRASE_NOTIFY_ORBIS_POINT:
                case PHRASE_NOTIFY_ORBIS_POINT_NEAR:
                case PHRASE_NOTIFY_ORBIS_POINT_JUST:
                case PHRASE_NOTIFY_JUNCTION_LEFT:
                case PHRASE_NOTIFY_JUNCTION_RIGHT:
                case PHRASE_NOTIFY_EXCLSV_LANE_LEFT:
                case PHRASE_NOTIFY_EXCLSV_LANE_RIGHT:
                case PHRASE_NOTIFY_EXCLSV_LANE_BOTH:
                case PHRASE_NOTIFY_JUNCTION_MAIN_LEFT:
                case PHRASE_NOTIFY_JUNCTION_MAIN_RIGHT:
                case PHRASE_NOTIFY_NOT_STRAIGHT:
                    return false;
            }
        } else if (this.currentPhrase.isOrbisPhrase()) {
            switch (pid) {
                case PHRASE_NOTIFY_LIMIT_SPEED:
                case PHRASE_NOTIFY_ZONE30_IN:
                case PHRASE_NOTIFY_ZONE30_OUT:
                    return false;
            }
        } else if (this.currentPhrase.isTunnelPhrase()) {
            switch (pid) {
                case PHRASE_NOTIFY_TUNNEL_INTERSECTION_STRAIGHT:
                case PHRASE_NOTIFY_TUNNEL_INTERSECTION:
                case PHRASE_NOTIFY_TUNNEL_EXIT:
                case PHRASE_NOTIFY_TUNNEL_INTERSECTION_NEAR_TUNNELEXIT:
                case PHRASE_NOTIFY_TUNNEL_EXIT_NEAR_TUNNELEXIT:
                    break;
                default:
                    return false;
            }
        }

        // Reached when a branch's switch lets pid through, or when currentPhrase falls in none of
        // the checked groups.
        return true;
    }

    /**
     * Cross-checks a turn phrase against the route engine's next direction and reports a mismatch
     * through NaviFacade; it never blocks or changes the phrase. Only the six left and right
     * direction types are checked; any other type returns at once, as does a missing callback.
     */
    private void verifyDirection(PhrasePoint pp, PAGuidanceInfo guidanceInfo) {

        if (NaviFacade.getCallback() == null) return;

        String turnInfo = pp.text;
        // Only the part before その先 is checked, so a second maneuver chained in the same phrase
        // cannot satisfy or fail the test.
        int ikanaiIndex = turnInfo.indexOf("その先");
        if (ikanaiIndex >= 0) {
            turnInfo = turnInfo.substring(0, ikanaiIndex);
        }

        boolean isOK = false;
        switch (guidanceInfo.nextPointDirectionType) {
            case PAGID_GUIDANCE_DIR_LEFT:
                isOK = turnInfo.contains("左方向");
                break;
            case PAGID_GUIDANCE_DIR_DIAG_LEFT:
                isOK = turnInfo.contains("斜め左方向");
                break;
            case PAGID_GUIDANCE_DIR_DIAG_LEFT_BACKWARD:
                isOK = turnInfo.contains("左斜め後ろ方向");
                break;
            case PAGID_GUIDANCE_DIR_RIGHT:
                isOK = turnInfo.contains("右方向");
                break;
            case PAGID_GUIDANCE_DIR_DIAG_RIGHT:
                isOK = turnInfo.contains("斜め右方向");
                break;
            case PAGID_GUIDANCE_DIR_DIAG_RIGHT_BACKWARD:
                isOK = turnInfo.contains("右斜め後ろ方向");
                break;
            default:
                return;
        }

        if (!isOK) {
            // The notice pairs the full phrase text with the expected direction type.
            String notice = pp.text + " / " + guidanceInfo.nextPointDirectionType;
            NaviFacade.notifyCallback(notice);
        }
    }

    /**
     * Wraps a display name in a phoneme element whose ph attribute holds the hiragana reading. A
     * name ending in a compass character, with a reading ending in the matching sound, gets 口
     * appended unless the pair appears in the direction tables: 駅東 with reading えきひがし becomes 駅東口,
     * while 川東 with かわひがし matches entry 1 and stays as it is.
     */
    private String toPhoneme(String text, String reading) {
        StringBuilder ph = new StringBuilder();
        ph.append("<phoneme alphabet=\"x-toshiba-ruby\" ph=\"").append(reading).append("\">");
        if (text.matches(".+(東|西|南|北)$") &&
                reading.matches(".+(ひがし|にし|みなみ|きた)$")) {
            ph.append(text);
            boolean keikoman = false;
            for (int i = 0, len = this.directionKanji.length; i < len; ++i) {
                if (text.equals(this.directionKanji[i]) && reading.endsWith(
                        this.directionReadings[i])) {
                    keikoman = true;
                    break;
                }
            }
            if (!keikoman) ph.append("口");
        } else if (text.matches(".+橋(東|西|南|北)詰.*$") &&
                reading.matches(".+(はし|ばし)(ひがし|にし|みなみ|きた)(つめ|づめ).*$")) {
            // A space is appended before splitting so that a trailing 詰 still leaves a last
            // fragment; every fragment except the last gets 口 and 詰 back. Example: 大橋東詰 splits
            // into 大橋東 and a lone space, which gives 大橋東口詰, and the space is dropped.
            String[] fragments = (text + " ").split("詰");
            for (int i = 0, len = fragments.length; i < len - 1; ++i) {
                ph.append(fragments[i]).append("口");
                ph.append("詰");
            }
            if (!fragments[fragments.length - 1].equals(" "))
                ph.append(fragments[fragments.length - 1]);
        } else {
            ph.append(text);
        }
        ph.append("</phoneme>");
        return ph.toString();
    }

    /**
     * Reads the dictionary files named by lang, roma, wave and userd fully into memory and hands
     * the buffers to the engine's asynchronous init, with this object as the event target; the
     * outcome arrives later in onInitializeFinish. listener is assigned before the engine starts
     * so that callback has a target. A read failure propagates as IOException before the engine is
     * started.
     */
    private void initEngine(String lang, String roma, String wave, String[] userd, Context c, SpeechListener list) throws IOException {
        this.speaker = new SpeechSynthesizer();

        try {
            byte[][] userDictBuffers = null;
            if (null != userd) {
                userDictBuffers = new byte[userd.length][];
                for (int i = 0; i < userd.length; i++) {
                    userDictBuffers[i] = readFile(userd[i]);
                }
            }

            byte[] langBuffer = readFile(lang);
            byte[] romaBuffer = readFile(roma);
            byte[] waveBuffer = readFile(wave);

            this.listener = list;
            this.speaker.initFromDataAsync(
                    c,
                    this,
                    langBuffer,
                    romaBuffer,
                    waveBuffer,
                    userDictBuffers
            );
        } catch (Exception e) {
            throw e;
        }

        // Runs right after the asynchronous start, so these fields are set on return even though
        // the engine may not be ready yet.
        this.roadType = YNTYPE_ROAD.ROAD_COMMON;
        this.immediateItems = new ArrayList<>(0);
        this.distanceItems = new ArrayList<>(0);
        this.rangeItems = new ArrayList<>(0);
        this.prepared = false;
    }

    /**
     * Same as initEngine, but the caller supplies the dictionary data, so no file is read here.
     */
    private void initEngineFromBytes(
            byte[] langBuffer,
            byte[] romaBuffer,
            byte[] waveBuffer,
            byte[][] userDictBuffers,
            Context c,
            SpeechListener list) {
        this.speaker = new SpeechSynthesizer();

        try {
            this.listener = list;
            this.speaker.initFromDataAsync(
                    c,
                    this,
                    langBuffer,
                    romaBuffer,
                    waveBuffer,
                    userDictBuffers
            );
        } catch (Exception e) {
            throw e;
        }

        this.roadType = YNTYPE_ROAD.ROAD_COMMON;
        this.immediateItems = new ArrayList<>(0);
        this.distanceItems = new ArrayList<>(0);
        this.rangeItems = new ArrayList<>(0);
        this.prepared = false;
    }

    /**
     * Used only for the path reported to traceSink. replaceAll treats basePath as a regex
     * replacement string, so a $ or a backslash in it is read as a group reference or an escape.
     */
    private String resolvePath(String path) {
        return path.replaceAll("%path%", this.basePath);
    }

    /**
     * available() only sizes the chunk buffer; the loop reads until read returns 0 or less and
     * collects every chunk in bos. For an empty file the buffer has length 0, the first read
     * returns 0 and an empty array comes back.
     */
    private byte[] readFile(String pathName) throws IOException {
        try {
            FileInputStream fis = new FileInputStream(pathName);
            byte[] buffer = new byte[fis.available()];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int n;
            while ((n = fis.read(buffer)) > 0) {
                bos.write(buffer, 0, n);
            }
            bos.close();
            fis.close();
            buffer = bos.toByteArray();
            return buffer;
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Resolves %path% itself, so callers pass the raw configured name. Any failure, including a
     * missing file, yields null, which speakItem treats as having no pre or post sound.
     */
    private byte[] readFileOrNull(String pathName) {
        pathName = pathName.replaceAll("%path%", this.basePath);
        byte[] buffer;
        try {
            FileInputStream fis = new FileInputStream(pathName);
            buffer = new byte[fis.available()];
            new DataInputStream(fis).readFully(buffer);
            fis.close();
            return buffer;
        } catch (Exception x) {
            return null;
        }
    }

    /**
     * Returns a clone of info with name (display text) and nextName (the katakana reading later
     * fed to katakanaToHiragana) rewritten for speech; the caller's object is left untouched. phr
     * selects the rules: interchange suffixes become the configured CONVERT_IC word, junction
     * suffixes the CONVERT_JCT word, gate names gain 料金所 and リョウキンジョ when they lack them, and
     * ordinary intersections get a set of spelling rewrites.
     */
    private VoiceGuidanceInfo normalizeNames(YNTYPE_PHRASE phr, VoiceGuidanceInfo info) {
        VoiceGuidanceInfo vgi = info.clone();

        if (phr.isHighwayEnterOrExitPhrase() ||
                phr == YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_EXIT ||
                phr == YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_EXIT_NEAR_TUNNELEXIT) {
            // The $ anchor limits the match to a suffix, so a name ending in ＩＣ has only that
            // suffix swapped for the CONVERT_IC string.
            Pattern pt = Pattern.compile(
                    "(ランプ|インターチェンジ|ＩＣ|ｉｃ|IC|ic)$");
            Matcher mt = pt.matcher(vgi.nextName);
            if (mt.find()) {
                vgi.nextName = mt.replaceAll(
                        this.config.stringNames[YNTYPE_STRING.CONVERT_IC.ordinal()]
                );
            }
            mt = pt.matcher(vgi.name);
            if (mt.find()) {
                vgi.name = mt.replaceAll(
                        this.config.stringNames[YNTYPE_STRING.CONVERT_IC.ordinal()]
                );
            }
        } else if (phr == YNTYPE_PHRASE.PHRASE_NOTIFY_INTERSECTION_HIGHWAY ||
                (phr == YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_INTERSECTION && vgi.road == YNTYPE_ROAD.ROAD_HIGHWAY)
        ) {
            Pattern pt = Pattern.compile("(ＪＣＴ|ｊｃｔ|JCT|jct)$");
            Matcher mt = pt.matcher(vgi.nextName);
            if (mt.find()) {
                vgi.nextName = mt.replaceAll(
                        this.config.stringNames[YNTYPE_STRING.CONVERT_JCT.ordinal()]
                );
            }
            mt = pt.matcher(vgi.name);
            if (mt.find()) {
                vgi.name = mt.replaceAll(
                        this.config.stringNames[YNTYPE_STRING.CONVERT_JCT.ordinal()]
                );
            }
        } else if (phr == YNTYPE_PHRASE.PHRASE_NOTIFY_GATE_MAIN || phr == YNTYPE_PHRASE.PHRASE_NOTIFY_GATE_IC) {
            Pattern pt = Pattern.compile("リョウキンジョ$");
            Matcher mt = pt.matcher(vgi.nextName);
            if (!mt.find()) vgi.nextName += "リョウキンジョ";
            pt = Pattern.compile("料金所$");
            mt = pt.matcher(vgi.name);
            if (!mt.find()) vgi.name += "料金所";
        } else if (phr == YNTYPE_PHRASE.PHRASE_NOTIFY_INTERSECTION ||
                (phr == YNTYPE_PHRASE.PHRASE_NOTIFY_TUNNEL_INTERSECTION && vgi.road == YNTYPE_ROAD.ROAD_COMMON)) {
            // The pattern needs a character other than ー after コミュニティ, so a name ending in コミュニティ
            // is not matched; on a match, ー is appended to every コミュニティ in nextName.
            Pattern pt = Pattern.compile("コミュニティ[^ー]");
            Matcher mt = pt.matcher(vgi.nextName);
            if (mt.find()) vgi.nextName = vgi.nextName.replaceAll("コミュニティ", "コミュニティー");
            pt = Pattern.compile("センター");
            mt = pt.matcher(vgi.nextName);
            // When the reading contains センター, every C (full or half width, either case) in the
            // display name is spelled out: 市民C with reading シミンセンター becomes 市民センター.
            if (mt.find()) {
                pt = Pattern.compile("(Ｃ|ｃ|C|c)");
                mt = pt.matcher(vgi.name);
                if (mt.find()) vgi.name = mt.replaceAll("センター");
            }
            pt = Pattern.compile("(一ッ|二ッ|三ッ|四ッ|五ッ|六ッ|七ッ|八ッ|九ッ)");
            mt = pt.matcher(vgi.name);
            // Once a numeral is followed by ッ, every ッ in the name becomes ツ, not only the one
            // after the numeral.
            if (mt.find()) vgi.name = vgi.name.replaceAll("ッ", "ツ");
            pt = Pattern.compile("ヶ|ケ");
            mt = pt.matcher(vgi.name);
            // String.matches compares the whole name, so these exclusions apply only when the name
            // is exactly one of the listed words; otherwise every ヶ or ケ becomes が.
            if (mt.find() && !vgi.name.matches("(ーケ|メリケン|ケー|フケ|ヒヤケ|ケミカル|ケア)"))
                vgi.name = mt.replaceAll("が");
            pt = Pattern.compile("ノ");
            mt = pt.matcher(vgi.name);
            // The same whole-name exclusion applies here before every ノ becomes の.
            if (mt.find() && !vgi.name.matches("(テクノ|イタノ|ウエノ|モノ|マキノ|ノシャップ)"))
                vgi.name = mt.replaceAll("の");
            pt = Pattern.compile("が岡");
            mt = pt.matcher(vgi.name);
            if (mt.find()) vgi.name = mt.replaceAll("が丘");
        }

        return vgi;
    }

    /**
     * Expands one placeholder token of the form name:option:option, where the options are pre=,
     * suf= and default=. A non-empty value gives pre + value + suf. An empty value is replaced by
     * the default, which gets neither prefix nor suffix, and with no default the result is empty.
     * Example: direction:suf=方面 with value 北 gives 北方面. Each option needs text after =, or index 1
     * is out of range.
     */
    private String fillPlaceholder(String phonemes, String value) {
        String[] phArray = phonemes.split(":");
        String head = "", tail = "";
        String ot = value;

        for (int i = 0, len = phArray.length; i < len; ++i) {
            if (phArray[i].startsWith("pre") && !value.equals("")) {
                head = phArray[i].split("=")[1];
            } else if (phArray[i].startsWith("suf") && !value.equals("")) {
                tail = phArray[i].split("=")[1];
            } else if (phArray[i].startsWith("default")) {
                String[] def = phArray[i].split("=");
                ot = !value.equals("") ? value : def[1];
            }
        }
        tail = ot.equals("") ? "" : tail;
        head = ot.equals("") ? "" : head;
        return head + ot + tail;
    }

    /**
     * Splits the template on %, so placeholders sit between pairs of % signs and the literal text
     * around them passes through with the signs removed. distance and distance_jam must match
     * exactly and take no options; the other placeholders match by prefix and may carry options.
     * An unknown or null direction, and a continuous token outside continuous mode, are dropped
     * entirely, because continue skips the append.
     */
    private String buildText(PhrasePoint pp, VoiceGuidanceInfo info) {
        StringBuilder buf = new StringBuilder();
        String[] fragments = pp.text.split("%");
        for (int fc = 0, len = fragments.length; fc < len; ++fc) {
            if (fragments[fc].equals("distance") || fragments[fc].equals("_distance")) {
                StringBuilder sb = new StringBuilder();
                // At 950 and above the value is spoken in whole kilometres rounded half up: 1499
                // gives 1, 1500 gives 2, and 950 gives 1 because 950 % 1000 is 950.
                if (pp.distance >= 950) {
                    if (pp.distance % 1000 >= 500) {
                        sb.append(String.valueOf(pp.distance / 1000 + 1));
                    } else {
                        sb.append(String.valueOf(pp.distance / 1000));
                    }
                    sb.append(this.config.stringNames[YNTYPE_STRING.UNIT_KILOMETER.ordinal()]);
                } else {
                    // Below 950, distance rounds to the nearest 100 from 100 upward (349 to 300,
                    // 350 to 400) and to the nearest 10 below that (95 to 100); _distance keeps
                    // the exact metre count.
                    if (fragments[fc].equals("distance")) {
                        if (pp.distance >= 100) {
                            int hyaku = pp.distance % 100 >= 50 ? 100 : 0;
                            sb.append(String.valueOf(pp.distance / 100 * 100 + hyaku));
                        } else {
                            int jyu = pp.distance % 10 >= 5 ? 10 : 0;
                            sb.append(String.valueOf(pp.distance / 10 * 10 + jyu));
                        }
                    } else {
                        sb.append(String.valueOf(pp.distance));
                    }
                    sb.append(this.config.stringNames[YNTYPE_STRING.UNIT_METER.ordinal()]);
                }
                fragments[fc] = fillPlaceholder(fragments[fc], sb.toString());
            } else if (fragments[fc].equals("distance_jam") || fragments[fc].equals("_distance_jam")) {
                StringBuilder sb = new StringBuilder();
                // Same rounding as for distance, applied to info.count instead of the phrase
                // distance.
                if (info.count >= 950) {
                    if (info.count % 1000 >= 500) {
                        sb.append(String.valueOf(info.count / 1000 + 1));
                    } else {
                        sb.append(String.valueOf(info.count / 1000));
                    }
                    sb.append(this.config.stringNames[YNTYPE_STRING.UNIT_KILOMETER.ordinal()]);
                } else {
                    if (fragments[fc].equals("distance_jam")) {
                        if (info.count >= 100) {
                            int hyaku = info.count % 100 >= 50 ? 100 : 0;
                            sb.append(String.valueOf(info.count / 100 * 100 + hyaku));
                        } else {
                            int jyu = info.count % 10 >= 5 ? 10 : 0;
                            sb.append(String.valueOf(info.count / 10 * 10 + jyu));
                        }
                    } else {
                        sb.append(String.valueOf(info.count));
                    }
                    sb.append(this.config.stringNames[YNTYPE_STRING.UNIT_METER.ordinal()]);
                }
                fragments[fc] = fillPlaceholder(fragments[fc], sb.toString());
            } else {
                if (fragments[fc].startsWith("intersectionName")) {
                    if (info.name == null || info.name.equals("")) {
                        fragments[fc] = fillPlaceholder(fragments[fc], "");
                    } else {
                        // Without a reading in nextName, the plain name is inserted with no
                        // phoneme markup.
                        if (info.nextName == null || info.nextName.equals("")) {
                            fragments[fc] = fillPlaceholder(fragments[fc], info.name);
                        } else {
                            String reading = katakanaToHiragana(info.nextName);
                            fragments[fc] = fillPlaceholder(
                                    fragments[fc],
                                    toPhoneme(info.name, reading));
                        }
                    }
                } else if (fragments[fc].startsWith("direction")) {
                    if (info.direction != null && info.direction != YNTYPE_DIRECTION.DIRECTION_UNKNOWN) {
                        fragments[fc] = fillPlaceholder(fragments[fc],
                                this.config.directionNames[info.direction.ordinal()]);
                    } else {
                        continue;
                    }
                } else if (fragments[fc].startsWith("areaDirectionName")) {
                    if (info.extra == null || info.extra.equals("")) {
                        fragments[fc] = fillPlaceholder(fragments[fc], "");
                    } else {
                        if (info.sound == null || info.sound.equals("")) {
                            fragments[fc] = fillPlaceholder(fragments[fc], info.extra);
                        } else {
                            String reading = katakanaToHiragana(info.sound);
                            fragments[fc] = fillPlaceholder(
                                    fragments[fc],
                                    toPhoneme(info.extra, reading));
                        }
                    }
                } else if (fragments[fc].startsWith("roadName")) {
                    // landmark holds the reading used for exitName; without it, exitName is
                    // inserted plainly.
                    if (info.landmark == null || info.landmark.equals("")) {
                        fragments[fc] = fillPlaceholder(fragments[fc], info.exitName);
                    } else {
                        String reading = katakanaToHiragana(info.landmark);
                        fragments[fc] = fillPlaceholder(
                                fragments[fc],
                                toPhoneme(info.exitName, reading));
                    }
                } else if (fragments[fc].startsWith("continuous")) {
                    // Outside continuous mode the token is dropped; inside it, the token is
                    // restored with its % signs so that appendContinuous or speakContinuous can
                    // find it after a later split.
                    if (inContinuous) fragments[fc] = "%continuous%";
                    else continue;
                } else if (fragments[fc].startsWith("cause")) {
                    // An unknown start cause is replaced by a bare 、, and any options on the token
                    // are ignored.
                    if (info.trafficStart == YNTYPE_TRAFFICINFO.TRAFFICINFO_UNKNOWN) {
                        fragments[fc] = "、";
                    } else {
                        fragments[fc] = fillPlaceholder(fragments[fc],
                                this.config.trafficNames[info.trafficStart.ordinal()]);
                    }
                } else if (fragments[fc].startsWith("control")) {
                    // Unlike cause, control has no unknown case and always looks up trafficNames
                    // by the ordinal of trafficEnd.
                    fragments[fc] = fillPlaceholder(fragments[fc],
                            this.config.trafficNames[info.trafficEnd.ordinal()]);
                } else if (fragments[fc].startsWith("speed")) {
                    StringBuilder sb = new StringBuilder();
                    // The cast truncates, so a speed of 39.9 is spoken as 39, followed by the
                    // kilometre unit string.
                    sb.append(String.valueOf((int) info.speed));
                    sb.append(this.config.stringNames[YNTYPE_STRING.UNIT_KILOMETER.ordinal()]);
                    fragments[fc] = fillPlaceholder(fragments[fc], sb.toString());
                }
            }
            buf.append(fragments[fc]);
        }
        return buf.toString();
    }

    /**
     * Every spoken phrase reaches the engine through this method. It returns 0 without speaking
     * when the phrase or its text is missing or empty, when a sound margin lies outside 0..1000,
     * or when isAllowed refuses it; otherwise it returns the engine's utterance id.
     */
    private long speakItem(PhrasePoint pp, int QueMode) {
        if (pp == null) {
            return 0;
        }
        if (pp.text == null || pp.text.equals("")) {
            return 0;
        }
        if (pp.preSoundMargin > 1000 || pp.postSoundMargin > 1000) {
            return 0;
        }
        if (pp.preSoundMargin < 0 || pp.postSoundMargin < 0) {
            return 0;
        }

        // The gate check, the currentPhrase update and the pendingSpeaks increment happen under
        // one lock, so a finish callback cannot slip between them and clear the gate for a phrase
        // about to be queued.
        synchronized (this.lock) {
            if (!this.isAllowed(pp.phraseType)) {
                return 0;
            }
            this.currentPhrase = pp.phraseType;
            this.pendingSpeaks++;
        }
        // Full-width ％ becomes ASCII % before the text reaches the engine.
        pp.text = pp.text.replaceAll("％", "%");

        // Pre and post sounds are read from disk on every call; they are skipped when audio is
        // disabled or the file cannot be read, and the margins and the final argument 2 go to the
        // engine unchanged.
        if (this.audioEnabled && pp.preSound != null && !pp.preSound.equals("")) {
            byte[] prefix = this.readFileOrNull(pp.preSound);
            if (prefix != null) {
                if (this.traceSink != null) {
                    this.traceSink.onUtteranceStart(this.resolvePath(pp.preSound));
                }
                this.speaker.setPrefix(prefix, pp.preSoundMargin, 2);
            }
        }
        if (this.audioEnabled && pp.postSound != null && !pp.postSound.equals("")) {
            byte[] oshiri = this.readFileOrNull(pp.postSound);
            if (oshiri != null) {
                if (this.traceSink != null) {
                    this.traceSink.onUtteranceStart(this.resolvePath(pp.postSound));
                }
                this.speaker.setSuffix(oshiri, pp.postSoundMargin, 2);
            }
        }
        if (this.traceSink != null) {
            this.traceSink.onUtteranceEnd(pp.text);
        }

        long utteranceId = this.speaker.speakText(pp.text, QueMode);
        // The id is stored in the same locked step that lowers pendingSpeaks, so onUtteranceFinish
        // compares against the newest id.
        synchronized (this.lock) {
            this.lastUtteranceId = utteranceId;
            this.pendingSpeaks--;
        }
        // Prefix and suffix are settings held by the engine, so they are cleared right after
        // queuing to keep them off the next utterance.
        this.speaker.setSuffix(null, 0, 0);
        this.speaker.setPrefix(null, 0, 0);

        return this.lastUtteranceId;
    }

    /**
     * Speaks plain text as PHRASE_STRING with no sounds, using queue mode 10000 like the guidance
     * paths; the same isAllowed gate applies.
     */
    public long speak(String text) {
        return this.speakText(text, null, null, 0, 0, 10000);
    }

    /**
     * For guidance text, the configured jingle becomes the prefix sound, with preJingle and
     * postJingle as the margins; no suffix file is given.
     */
    public long speakWithConfig(String text, int queMode, boolean isGuidance) {
        String soundFile = null;
        int gJinglePre = 0, gJinglePost = 0;
        if (isGuidance) {
            soundFile = this.config.jingleFile;
            gJinglePre = this.config.preJingle;
            gJinglePost = this.config.postJingle;
        }
        return this.speakText(text, soundFile, null, gJinglePre,
                gJinglePost, queMode);
    }

    /**
     * Wraps raw text in a PhrasePoint typed PHRASE_STRING, so isAllowed treats it as a plain
     * string phrase.
     */
    public long speakText(String text, String prefix, String suffix, int preRange, int postRange, int queMode) {
        PhrasePoint pp = new PhrasePoint();
        pp.text = text;
        pp.preSound = prefix;
        pp.postSound = suffix;
        pp.preSoundMargin = preRange;
        pp.postSoundMargin = postRange;
        pp.phraseType = YNTYPE_PHRASE.PHRASE_STRING;
        return this.speakItem(pp, queMode);
    }

    /**
     * Like speakText, but the caller's phrase type decides what isAllowed lets through now and
     * which later phrases may follow.
     */
    public long speakTextAsPhrase(String text, String prefix, String suffix, int preRange, int postRange, int queMode, YNTYPE_PHRASE ph) {
        PhrasePoint pp = new PhrasePoint();
        pp.text = text;
        pp.preSound = prefix;
        pp.postSound = suffix;
        pp.preSoundMargin = preRange;
        pp.postSoundMargin = postRange;
        pp.phraseType = ph;
        return this.speakItem(pp, queMode);
    }

    /**
     * Phrase-typed counterpart of speakWithConfig, always queued with mode 10000.
     */
    public long speakPhraseText(String text, YNTYPE_PHRASE ph, boolean isGuidance) {
        String soundFile = null;
        int gJinglePre = 0, gJinglePost = 0;
        if (isGuidance) {
            soundFile = this.config.jingleFile;
            gJinglePre = this.config.preJingle;
            gJinglePost = this.config.postJingle;
        }
        return this.speakTextAsPhrase(text, soundFile, null, gJinglePre,
                gJinglePost, 10000, ph);
    }

    /**
     * Speaks the first configured phrase of the group for ph exactly as stored, without buildText,
     * so its placeholders are not filled. Utterance phrases return 0 and are not spoken here.
     */
    public long speakPhrase(YNTYPE_PHRASE ph) {
        if (ph.isUtterancePhrase()) return 0;
        return this.speakItem(this.config.groupsByType[ph.ordinal()].phrases.get(0), 10000);
    }

    /**
     * Handles phrases that are spoken at once instead of being queued by distance: jam distance,
     * restriction, speed limit, and tunnel phrases, which get name normalization first. Because &&
     * binds tighter than ||, the 500 threshold applies only to the jam phrase; any other phrase,
     * or a jam under 500, returns 0.
     */
    public long speakGuidance(YNTYPE_PHRASE ph, VoiceGuidanceInfo info) {
        if (ph == YNTYPE_PHRASE.PHRASE_TRAFFICINFO_JAM_DISTANCE && info.count >= 500 ||
                ph == YNTYPE_PHRASE.PHRASE_TRAFFICINFO_RESTRICTION) {
            // The template is cloned so that filling its text and distance does not alter the
            // shared config entry.
            PhrasePoint pp = this.config.groupsByType[ph.ordinal()].phrases.get(0).clone();
            pp.distance = info.distance;
            pp.text = this.buildText(pp, info);
            return this.speakItem(pp, 10000);
        } else if (ph == YNTYPE_PHRASE.PHRASE_NOTIFY_LIMIT_SPEED) {
            PhrasePoint pp = this.config.groupsByType[ph.ordinal()].phrases.get(0).clone();
            pp.text = this.buildText(pp, info);
            return this.speakItem(pp, 10000);
        } else if (ph.isTunnelPhrase()) {
            PhrasePoint pp = this.config.groupsByType[ph.ordinal()].phrases.get(0).clone();
            pp.text = this.buildText(pp, this.normalizeNames(ph, info));
            return this.speakItem(pp, 10000);
        }

        return 0;
    }

    /**
     * Speaks one phrase with further phrases joined in. The main template is built with
     * inContinuous set so that its %continuous% tokens survive. Each such token is then replaced
     * by the continuousSound of ph's group, and the text so far plus that sound is rebuilt with
     * the next (phList, infoList) pair. When either list runs out, the loop stops and the tokens
     * after that point are not added to the text.
     */
    public long speakContinuous(YNTYPE_PHRASE ph, VoiceGuidanceInfo info, List<YNTYPE_PHRASE> phList, List<VoiceGuidanceInfo> infoList) {
        PhrasePoint pp = this.config.groupsByType
                [ph.ordinal()].phrases.get(0).clone();
        this.inContinuous = true;
        info = this.normalizeNames(ph, info);
        pp.text = this.buildText(pp, info);

        int ndx = 0;
        String[] tokens = pp.text.split("%");
        StringBuilder sb = new StringBuilder();
        for (int tc = 0, len = tokens.length; tc < len; ++tc) {
            if (tokens[tc].startsWith("continuous")) {
                if (ndx >= phList.size() || ndx >= infoList.size()) break;
                VoiceGuidanceInfo gi = infoList.get(ndx);
                YNTYPE_PHRASE pi = phList.get(ndx++);
                gi = this.normalizeNames(pi, gi);
                // continuousSound comes from the group of ph; the phrase pi only selects the name
                // normalization.
                tokens[tc] = this.config.groupsByType[ph.ordinal()].continuousSound;
                pp.text += tokens[tc];
                pp.text = this.buildText(pp, gi);
                sb.delete(0, sb.length());
                sb.append(pp.text);
            } else {
                sb.append(tokens[tc]);
                pp.text = sb.toString();
            }
        }

        // Reset before speaking so that later buildText calls drop continuous tokens again.
        this.inContinuous = false;
        return this.speakItem(pp, 10000);
    }

    /**
     * Prepares the distance-triggered queues for one navigation maneuver. It returns 0 on success,
     * or -1 when ph is not a navigation phrase or info.distance is not positive. The names are
     * rewritten with the same rules as normalizeNames, selected here by ph and without the tunnel
     * cases, and earlier queue contents are discarded first. Only the first config group whose
     * type is ph is used.
     */
    public int queueGuidance(YNTYPE_PHRASE ph, VoiceGuidanceInfo info) {

        if (ph.isNaviPhrase() && info.distance > 0) {
            VoiceGuidanceInfo vgi = info.clone();

            if (ph.isHighwayEnterOrExitPhrase()) {
                Pattern pt = Pattern.compile(
                        "(ランプ|インターチェンジ|ＩＣ|ｉｃ|IC|ic)$");
                Matcher mt = pt.matcher(vgi.nextName);
                if (mt.find()) {
                    vgi.nextName = mt.replaceAll(
                            this.config.stringNames[YNTYPE_STRING.CONVERT_IC.ordinal()]
                    );
                }
                mt = pt.matcher(vgi.name);
                if (mt.find()) {
                    vgi.name = mt.replaceAll(
                            this.config.stringNames[YNTYPE_STRING.CONVERT_IC.ordinal()]
                    );
                }
            } else if (ph == YNTYPE_PHRASE.PHRASE_NOTIFY_INTERSECTION_HIGHWAY) {
                Pattern pt = Pattern.compile("(ＪＣＴ|ｊｃｔ|JCT|jct)$");
                Matcher mt = pt.matcher(vgi.nextName);
                if (mt.find()) {
                    vgi.nextName = mt.replaceAll(
                            this.config.stringNames[YNTYPE_STRING.CONVERT_JCT.ordinal()]
                    );
                }
                mt = pt.matcher(vgi.name);
                if (mt.find()) {
                    vgi.name = mt.replaceAll(
                            this.config.stringNames[YNTYPE_STRING.CONVERT_JCT.ordinal()]
                    );
                }
            } else if (ph.isGatePhrase()) {
                Pattern pt = Pattern.compile("リョウキンジョ$");
                Matcher mt = pt.matcher(vgi.nextName);
                if (!mt.find()) vgi.nextName += "リョウキンジョ";
                pt = Pattern.compile("料金所$");
                mt = pt.matcher(vgi.name);
                if (!mt.find()) vgi.name += "料金所";
            } else if (ph == YNTYPE_PHRASE.PHRASE_NOTIFY_INTERSECTION) {
                Pattern pt = Pattern.compile("コミュニティ[^ー]");
                Matcher mt = pt.matcher(vgi.nextName);
                if (mt.find()) vgi.nextName = vgi.nextName.replaceAll("コミュニティ", "コミュニティー");
                pt = Pattern.compile("センター");
                mt = pt.matcher(vgi.nextName);
                if (mt.find()) {
                    pt = Pattern.compile("(Ｃ|ｃ|C|c)");
                    mt = pt.matcher(vgi.name);
                    if (mt.find()) vgi.name = mt.replaceAll("センター");
                }
                pt = Pattern.compile("(一ッ|二ッ|三ッ|四ッ|五ッ|六ッ|七ッ|八ッ|九ッ)");
                mt = pt.matcher(vgi.name);
                if (mt.find()) vgi.name = vgi.name.replaceAll("ッ", "ツ");
                pt = Pattern.compile("ヶ|ケ");
                mt = pt.matcher(vgi.name);
                if (mt.find() && !vgi.name.matches("(ーケ|メリケン|ケー|フケ|ヒヤケ|ケミカル|ケア)"))
                    vgi.name = mt.replaceAll("が");
                pt = Pattern.compile("ノ");
                mt = pt.matcher(vgi.name);
                if (mt.find() && !vgi.name.matches("(テクノ|イタノ|ウエノ|モノ|マキノ|ノシャップ)"))
                    vgi.name = mt.replaceAll("の");
                pt = Pattern.compile("が岡");
                mt = pt.matcher(vgi.name);
                if (mt.find()) vgi.name = mt.replaceAll("が丘");
            }

            this.clearQueues();

            if (!this.prepared) {
                for (PhraseGroup pg : this.config.groupsByType) {
                    if (pg != null && pg.type == ph) {
                        for (PhrasePoint pp : pg.phrases) {
                            // Immediate phrases are kept only while their trigger distance has not
                            // been passed; each one is a clone, so the config templates are never
                            // filled in place.
                            if (vgi.distance >= pp.distance) {
                                pp = pp.clone();
                                pp.text = this.buildText(pp, vgi);
                                this.immediateItems.add(pp);
                            }
                        }
                        for (PhrasePoint pp : pg.farPhrases) {
                            if (vgi.distance >= pp.distance) {
                                pp = pp.clone();
                                // The far phrase text is built with the current remaining
                                // distance, and then the trigger distance is restored for
                                // onDistance. Example: a far phrase triggering at 2000, queued at
                                // 5300, reads 5 km and is spoken at the first onDistance call with
                                // a distance of 2000 or more.
                                int exp = pp.distance;
                                pp.distance = vgi.distance;
                                pp.text = this.buildText(pp, vgi);
                                pp.distance = exp;
                                this.distanceItems.add(pp);
                            }
                        }
                        for (PhrasePoint pp : pg.nearPhrases) {
                            // Near phrases need the current distance strictly inside (minDistance,
                            // distance) at queue time, the same test that onDistance repeats
                            // later.
                            if (vgi.distance < pp.distance && vgi.distance > pp.minDistance) {
                                pp = pp.clone();
                                pp.text = this.buildText(pp, vgi);
                                this.rangeItems.add(pp);
                            }
                        }
                        break;
                    }
                }
                this.roadType = vgi.road;
                this.prepared = true;
            } else {
                return -1;
            }
            return 0;
        }
        return -1;
    }

    /**
     * Queues ph as queueGuidance does, then adds the continuation to every immediate phrase. Each
     * %continuous% token kept by buildText is replaced with the continuousSound of the
     * continuousTo group, and the text is rebuilt with continuousInfo. The far and near queues
     * keep what queueGuidance built. The method returns 0 only when queueGuidance succeeded; it
     * returns -1 without queuing anything when continuousTo is not a continuous phrase.
     */
    public int appendContinuous(YNTYPE_PHRASE ph, VoiceGuidanceInfo info, YNTYPE_PHRASE continuousTo, VoiceGuidanceInfo continuousInfo) {
        int ret = -1;
        if (ph.isNaviPhrase() && continuousTo.isContinuousPhrase()) {
            this.inContinuous = true;
            if (this.queueGuidance(ph, info) == 0) ret = 0;
            for (PhrasePoint pp : this.immediateItems) {
                String[] tokens = pp.text.split("%");
                StringBuilder builder = new StringBuilder();
                for (int i = 0, len = tokens.length; i < len; ++i) {
                    if (tokens[i].startsWith("continuous")) {
                        if (this.config.groupsByType[continuousTo.ordinal()] != null) {
                            tokens[i] =
                                    this.config.groupsByType[continuousTo.ordinal()].continuousSound;
                        }
                    }
                    builder.append(tokens[i]);
                }
                pp.text = builder.toString();
                // The first build already filled every other placeholder, and joining the split
                // tokens removed their % signs, so this pass only fills placeholders written
                // inside continuousSound.
                pp.text = this.buildText(pp, continuousInfo);
            }
            this.inContinuous = false;
        }
        return ret;
    }

    /**
     * Releases the engine and nulls speaker, so every engine call needs initialize again
     * afterwards. It shares a monitor with onInitializeFinish, so configuration cannot run against
     * a speaker being shut down.
     */
    public synchronized void shutdown() {
        this.speaker.shutdown();
        this.speaker = null;
    }

    /**
     * Loads the voice configuration for tip, derives basePath and the dictionary paths, then
     * starts asynchronous engine init through initEngine; readiness is reported later through
     * onInitializeFinish. Throws when tip or c is null or the configuration fails to load. Must
     * run before any speak or queue call, because config, speaker and the queues are all created
     * here.
     */
    public void initialize(TextInfo tip, Context c, SpeechListener list) throws Exception {
        if (tip == null || c == null) throw new Exception("null");
        this.source = tip.clone();
        this.appContext = c;
        this.config = new VoiceConfig();
        if (this.config.loadSpeaker(this.source.label, this.source.reading) == -1)
            throw new Exception("XML Parse Error");

        // A trailing slash is removed so that %path%/name resolves with a single slash: voice/
        // becomes voice.
        if (this.source.pronunciation.endsWith("/"))
            this.basePath = this.source.pronunciation
                    .substring(0, this.source.pronunciation.length() - 1);
        else this.basePath = this.source.pronunciation;

        String lang, roma, wave;
        String[] userd = null;

        // Only paths that contain %path% are rewritten; any other path is used as given.
        if (this.config.langDic.indexOf("%path%") != -1)
            lang = this.config.langDic.replaceAll("%path%", this.basePath);
        else lang = this.config.langDic;

        if (this.config.prosDic.indexOf("%path%") != -1)
            roma = this.config.prosDic.replaceAll("%path%", this.basePath);
        else roma = this.config.prosDic;

        if (this.config.voiceDic.indexOf("%path%") != -1)
            wave = this.config.voiceDic.replaceAll("%path%", this.basePath);
        else wave = this.config.voiceDic;

        if (!this.config.userDics.isEmpty()) {
            // toArray gives a new array, so substituting %path% here leaves config.userDics
            // unchanged.
            userd = this.config.userDics.toArray(new String[0]);
            for (int i = 0; i < userd.length; i++) {
                if (userd[i].indexOf("%path%") != -1)
                    userd[i] = userd[i].replaceAll("%path%", this.basePath);
                else userd[i] = userd[i];
            }
        }

        this.initEngine(lang, roma, wave, userd, this.appContext, list);
    }

    /**
     * Same setup as initialize, but the engine data comes from the caller's buffers; basePath is
     * still derived because pre and post sound files are read from it.
     */
    public void initializeFromBytes(
            TextInfo tip,
            Context c,
            SpeechListener list,
            byte[] langBuffer,
            byte[] romaBuffer,
            byte[] waveBuffer,
            byte[][] userDictBuffers) throws Exception {
        if (tip == null || c == null) throw new Exception("null");
        this.source = tip.clone();
        this.appContext = c;
        this.config = new VoiceConfig();
        if (this.config.loadSpeaker(this.source.label, this.source.reading) == -1)
            throw new Exception("XML Parse Error");

        if (this.source.pronunciation.endsWith("/"))
            this.basePath = this.source.pronunciation
                    .substring(0, this.source.pronunciation.length() - 1);
        else this.basePath = this.source.pronunciation;

        this.initEngineFromBytes(
                langBuffer,
                romaBuffer,
                waveBuffer,
                userDictBuffers,
                this.appContext,
                list);
    }

    /**
     * Sets the gate as if the start phrase were playing, so isAllowed applies the navigation-start
     * rules until a matching utterance finish or the next allowed phrase replaces it.
     */
    public void startNavigation() {
        this.currentPhrase = YNTYPE_PHRASE.PHRASE_NAVIGATIONSTART;
    }

    /**
     * Returns true only when the engine exists and reports itself initialized.
     */
    public boolean isSpeaking() {
        return !(this.speaker == null || !this.speaker.isInitialized());
    }

    /**
     * Pauses or resumes the engine instead of changing its volume.
     */
    public void setSpeakerMuted(boolean mute) {
        this.speaker.setPaused(mute);
    }

    /**
     * On success, copies the voice settings into the engine: config.depth to setSpeed, pitch to
     * setPitch, volume to setEmphasis, speed to setRate and prosody to setProsodyRange. The
     * listener is told the result on success and on failure alike.
     */
    @Override
    public synchronized void onInitializeFinish(Exception e) {
        if (e == null && this.speaker != null) {
            this.speaker.setSpeed(this.config.depth);
            this.speaker.setPitch(this.config.pitch);
            this.speaker.setEmphasis(this.config.volume);
            this.speaker.setRate(this.config.speed);
            this.speaker.setProsodyRange(this.config.prosody);
            this.speaker.setFocusHint(3, 1);
        }
        this.listener.onInitializeFinish(e);
    }

    /**
     * Clears the gate only when no speakItem is in flight and the finished id is the latest one
     * issued, so an older utterance ending cannot open the gate while a newer one plays. The
     * listener is told in every case.
     */
    @Override
    public void onUtteranceFinish(long utteranceId) {
        synchronized (this.lock) {
            if (this.pendingSpeaks == 0 && this.lastUtteranceId == utteranceId)
                this.currentPhrase = YNTYPE_PHRASE.PHRASE_NONE;
        }
        this.listener.onUtteranceFinish(utteranceId);
    }

    @Override
    public void onUtteranceStart(long utteranceId, int enqueueCount) {
        this.listener.onUtteranceStart(utteranceId, enqueueCount);
    }

    /**
     * Empties all three queues and lets queueGuidance refill them; the lists exist only after
     * initialize.
     */
    public void clearQueues() {
        this.prepared = false;
        this.immediateItems.clear();
        this.distanceItems.clear();
        this.rangeItems.clear();
    }

    /**
     * Replaces the focus hint set in onInitializeFinish; this needs an initialized speaker.
     */
    public void setVoiceParams(int focusHint, int streamNumber) {
        this.speaker.setFocusHint(focusHint, streamNumber);
    }

    /**
     * Called with the remaining distance to the queued maneuver; returns the id of what it spoke,
     * or 0. The far and near queues are checked first, each speaks at most one phrase and is then
     * dropped whole, and immediate phrases are tried only when neither fired. If both fire in one
     * call, the near phrase's id is returned.
     */
    public long onDistance(int distance, PAGuidanceInfo guidanceInfo) {
        long ret = 0;
        boolean foundDetectable = false;
        if (!this.distanceItems.isEmpty()) {
            for (PhrasePoint pp : this.distanceItems) {
                if (distance >= pp.distance) {
                    foundDetectable = true;
                    ret = this.speakItem(pp, 10000);
                    // The break right after clearing keeps the for-each iterator from touching the
                    // cleared list.
                    this.distanceItems.clear();
                    break;
                }
            }
        }
        if (!this.rangeItems.isEmpty()) {
            for (PhrasePoint pp : this.rangeItems) {
                if (distance < pp.distance && distance > pp.minDistance) {
                    foundDetectable = true;
                    ret = this.speakItem(pp, 10000);
                    this.rangeItems.clear();
                    break;
                }
            }
        }
        if (!foundDetectable && !this.immediateItems.isEmpty()) {
            for (PhrasePoint pp : this.immediateItems) {
                // With no configured value, the window reaches 20 before and 80 after the trigger
                // on highways, and 10 and 40 elsewhere; a configured postRange is negated. Example
                // on an ordinary road with pp.distance 300: 305 gives diff 5 and speaks, 320 gives
                // 20 and waits, and 255 gives -45, past the window, so that item stays queued.
                int preRange = pp.preRange == 0 ?
                        this.roadType == YNTYPE_ROAD.ROAD_HIGHWAY ? 20 : 10 : pp.preRange;
                int postRange = pp.postRange == 0 ?
                        this.roadType == YNTYPE_ROAD.ROAD_HIGHWAY ? -80 : -40 : pp.postRange * -1;
                int diff = distance - pp.distance;
                if (diff <= preRange && diff >= postRange) {
                    // The direction check runs before speaking, and its report does not stop the
                    // phrase.
                    this.verifyDirection(pp, guidanceInfo);
                    ret = this.speakItem(pp, 10000);
                    // Only the spoken item is removed, and the break right after it keeps the loop
                    // from iterating the changed list.
                    this.immediateItems.remove(pp);
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * When false, speakItem skips the pre and post sounds but still speaks the text.
     */
    public void setAudioEnabled(boolean playing) {
        this.audioEnabled = playing;
    }

    /**
     * The level is the guidance volume (YNNaviWrapper.setSpeechVolume); emphasis is the engine's
     * volume.
     */
    public void setSpeed(int level) {
        this.speaker.setEmphasis(level);
    }

    /**
     * Passes delay straight to the engine's stopTrack; no local state changes.
     */
    public void setDelay(long delay) {
        this.speaker.stopTrack(delay);
    }
}
