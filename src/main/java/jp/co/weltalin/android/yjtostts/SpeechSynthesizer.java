package jp.co.weltalin.android.yjtostts;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/*
 * SpeechSynthesizer
 */
public class SpeechSynthesizer {
    private int prefixLength;
    private int suffixLength;
    private AudioManager audioManager;
    private int lastError;
    private YJTosTtsJNIWrapper jniWrapper;
    private byte[] langData;
    private byte[] prosData;
    private byte[] voiceData;
    private byte[][] userDicData;
    private String langPath;
    private String prosPath;
    private String voicePath;
    private String[] userDicPaths;
    private int userDicCount;
    private YJToSpeakLangObj[] langObjs;
    private YJToSpeakProsObj[] prosObjs;
    private YJToSpeakVoiceObj[] voiceObjs;
    private YJToSpeakUserDicObj[] userDicObjs;
    private TtsEventListener listener;
    private Exception initError;
    private boolean asyncInit;
    private boolean paused;
    private int prosodyRange;
    private byte[] prefixData;
    private byte[] suffixData;
    private final Object playLock = new Object();    // (Object to use exclusively)
    private final Object trackLock = new Object();    // (Object to use in order to lock activeTracks)
    private Handler handler = new Handler();
    private boolean ready = false;    // (Is engine initialized?)
    private boolean initializing = false;    // (Is engine initializing now?)
    private int focusHint = 3;
    private int ignoreRinger = 0;    // (default: Respect Ringer mode)
    private int streamType = AudioManager.STREAM_MUSIC;
    private int wavHeaderSize = 44;
    private ArrayList<TrackHolder> activeTracks = new ArrayList<TrackHolder>();    // (track management data)

    /**
     * Initiates engine.
     * Loads lang/pros/voice(/user dic).
     *
     * @param context    Context
     * @param fromFile    flag (true: Load from file, false: Load from assets)
     * @throws YJToSpeakException    Lib is gone
     */
    private synchronized void initEngine(Context context, boolean fromFile)
    throws YJToSpeakException {
        // Cleared first so the setters and synthesize treat the engine as unusable until native
        // init and the option reset succeed. The catch blocks below reset initializing before
        // rethrowing, because synthesize polls isInitializing.
        ready = false;
        initializing = true;

        // Generate JNI wrapper
        try {
            // A failure here happens before any resource exists, so nothing needs clearing.
            YJTosTtsJNIWrapper.loadNativeLibrary();
        } catch (Exception e) {
            initializing = false;
            throw e;
        }
        try {
            jniWrapper = new YJTosTtsJNIWrapper(context);
            // Checks the library limit before any lang, pros or voice data is loaded.
            prepareEngine();
        } catch (Exception e) {
            initializing = false;
            throw e;
        }

        // Lang
        boolean rawData = langData != null && prosData != null && voiceData != null;
        // Raw byte arrays are used only when all three are non-null; otherwise all three come from
        // their paths, as files or assets per fromFile.
        try {
            langObjs[0] = rawData ? new YJToSpeakLangObj(langData)
                    : new YJToSpeakLangObj(context, langPath, fromFile);
        } catch (Exception e) {
            langObjs[0] = null;    //Not shutdown
            initializing = false;
            throw e;
        }

        // Pros
        try {
            prosObjs[0] = rawData ? new YJToSpeakProsObj(prosData)
                    : new YJToSpeakProsObj(context, prosPath, fromFile);
        } catch (Exception e) {
            // Each later stage clears every resource built before it, so a failed init leaves all
            // slots null.
            langObjs[0].clear();
            langObjs[0] = null;

            prosObjs[0] = null;    //Not shutdown
            initializing = false;
            throw e;
        }

        // Voice
        try {
            voiceObjs[0] = rawData ? new YJToSpeakVoiceObj(voiceData)
                    : new YJToSpeakVoiceObj(context, voicePath, fromFile);
        } catch (Exception e) {
            langObjs[0].clear();
            prosObjs[0].clear();
            langObjs[0] = null;
            prosObjs[0] = null;

            voiceObjs[0] = null;    //Not shutdown
            initializing = false;
            throw e;
        }

        // UserDic
        if (userDicCount > 0) {
            userDicObjs = new YJToSpeakUserDicObj[userDicCount];
            try {
                // Paths take precedence over raw data when both are set.
                if (userDicPaths != null) {
                    for (int i = 0; i < userDicCount; i++) {
                        if (userDicPaths[i] == null) {
                            // A null entry aborts init with code -1, and the cleanup below also
                            // clears dictionaries already built.
                            throw new YJToSpeakException(-1);
                        }
                        userDicObjs[i] = new YJToSpeakUserDicObj(
                                context, userDicPaths[i], fromFile);
                    }
                } else if (userDicData != null) {
                    for (int i = 0; i < userDicCount; i++) {
                        if (userDicData[i] == null) {
                            throw new YJToSpeakException(-1);
                        }
                        userDicObjs[i] = new YJToSpeakUserDicObj(userDicData[i]);
                    }
                }
            } catch (Exception e) {
                langObjs[0].clear();
                prosObjs[0].clear();
                voiceObjs[0].clear();
                for (YJToSpeakUserDicObj userDicObj : userDicObjs) {
                    if (userDicObj != null) {
                        userDicObj.clear();
                    }
                }
                langObjs[0] = null;
                prosObjs[0] = null;
                voiceObjs[0] = null;
                for (int i = 0; i < userDicCount; i++) {
                    userDicObjs[i] = null;
                }
                initializing = false;
                throw e;
            }
        }

        // Set
        try {
            jniWrapper.init(langObjs, userDicObjs, userDicCount, prosObjs, voiceObjs);
        } catch (Exception e) {
            // releaseEngine also nulls the one-slot arrays; a retry goes through initAsync, which
            // re-creates them.
            releaseEngine();
            jniWrapper = null;
            initializing = false;
            throw e;
        }

        // ready must be true before applyOptions, which returns -65535 while the engine is not
        // initialized.
        ready = true;
        initializing = false;

        // Apply all the settings
        if (applyOptions(false, false, false) != 0) {
            // Every init ends with number, math and bracket reading turned off. If that fails,
            // ready stays true and the exception carries lastError.
            throw new YJToSpeakException(getLastError());
        }
    }

    /**
     * Checks audio is playing.
     *
     * @return true/false: playing/not playing
     */
    private boolean isAnyPlaying() {
        // An empty list returns false, and null entries are skipped.
        synchronized (trackLock) {
            final int trackCount = activeTracks.size();
            int i;
            for (i = 0; i < trackCount; ++i) {
                TrackHolder holder = activeTracks.get(i);
                if ((holder != null && holder.track != null
                        && holder.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets error.
     *
     * @param error    Error Code
     */
    private void setError(int error) {
        lastError = error;
    }

    /**
     * Sets padding setting.
     * (headerMode 0 clears the padding, 2 strips a WAVE header from the data.)
     */
    private int setPadding(byte[] data, int duration, int headerMode, boolean isPrefix) {
        int result = 0;
        int bytes = 0;

        // If an parameter is invalid
        if (data == null || duration < 0 || duration > 10000 || headerMode == 0) {
            // headerMode 0 is a clear request and returns 0. Null data or a duration outside
            // 0..10000 ms also clears the slot, but returns -65535.
            data = null;
            if (headerMode != 0) {
                result = -65535;
            }
        } else {
            if (headerMode == 2) {
                // If the data contains a WAVE header, it will be stripped
                byte[] writable = new byte[data.length - wavHeaderSize];
                System.arraycopy(data, wavHeaderSize, writable, 0, writable.length);
                data = writable;
            }
            // Silence length in bytes for mono 16-bit PCM at 22050 Hz, always even. For 500 ms:
            // 500 * 22050 / 1000 * 2 = 22050 bytes. The 10000 ms cap gives 441000 and keeps the
            // product within int range.
            bytes = duration * 22050 / 1000 * 2;    // 22050Hz, 16bit
        }

        // Performs padding
        if (isPrefix) {
            // Kept by reference. A task copies the reference when it is created, so a later
            // setPrefix or setSuffix does not change a task already made.
            prefixData = data;
            prefixLength = bytes;
        } else {
            suffixData = data;
            suffixLength = bytes;
        }
        return result;
    }

    /**
     * Set the text.
     *
     * @return Error Code
     */
    private int startSynthesis(SpeechSettings settings) {
        int ret = jniWrapper.setText(settings);
        // Any nonzero native code is stored in lastError and collapsed to -65535.
        if (ret != 0) {
            setError(ret);
            return -65535;
        }
        return 0;
    }

    /**
     * Releases the engine.
     */
    private void releaseEngine() {
        // Native shutdown runs before the data objects it was initialized with are cleared.
        // Requires that initAsync has allocated the one-slot arrays; all arrays are left null.
        if (jniWrapper != null) {
            jniWrapper.shutdown();
            jniWrapper = null;
        }
        if (langObjs[0] != null) {
            langObjs[0].clear();
            langObjs[0] = null;
        }
        langObjs = null;
        if (prosObjs[0] != null) {
            prosObjs[0].clear();
            prosObjs[0] = null;
        }
        prosObjs = null;
        if (voiceObjs[0] != null) {
            voiceObjs[0].clear();
            voiceObjs[0] = null;
        }
        voiceObjs = null;
        for (int i = 0; i < userDicCount; i++) {
            if (userDicObjs[i] != null) {
                userDicObjs[i].clear();
                userDicObjs[i] = null;
            }
        }
        userDicObjs = null;
    }

    /**
     * Speak or Synthesize.
     *
     * @param voiceType        Synthesis type
     * @param outputType    1: speak, 2: speakToFile
     * @param text            Text
     * @param type            Queueing Mode
     * @return utterance ID
     */
    private long startSpeech(int voiceType, int outputType, String text, int type) {
        // Is paused?
        if (paused) {
            // 0 means nothing was queued: paused here, or, below, the ringer blocked speech or the
            // task wait was interrupted.
            return 0L;
        }

        // Synthesizes speech
        SynthesisTask task = obtainTask(type, 1);
        if (task == null) {
            return 0L;
        }
        // Unprepared, so run() synthesizes text itself instead of expecting a ready pcmStream.
        task.prepared = false;
        task.voiceType = voiceType;
        task.outputType = outputType;
        task.text = text;
        // Returns at once; synthesis and playback run on the task's own thread, and the returned
        // id is what stopTrack matches.
        task.start();

        return task.utteranceId;
    }

    /**
     * Synthesize Text.
     *
     * @param voiceType        Synthesis type
     * @param includeProsody    Does it include prosody?
     * @param text            Text
     * @param stream        PCM buffer
     * @return duration (ms)
     * @throws Exception
     */
    private synchronized int synthesize(int voiceType, int includeProsody,
            String text, ByteArrayOutputStream stream) throws Exception
    {
        // Apply prosody range
        if (prosodyRange != 0) {
            // Add prosody
            text = "<prosody range=\"" + Integer.toString(prosodyRange) + "%\">"
                    + text + "</prosody>";
            // Markup was just added, so input mode 1 is forced whatever the caller passed. For
            // example, range -20 yields <prosody range="-20%">text</prosody>.
            includeProsody = 1;
        }
        SpeechSettings settings = new SpeechSettings(text);
        if (settings.setVolume(voiceType) != 0) {
            throw new YJToSpeakException(-1);
        }
        if (settings.setMode(includeProsody) != 0) {
            throw new YJToSpeakException(-1);
        }

        // Wait for init
        while (isInitializing()) {
            // Polls every 100 ms while an init is running. Interrupts are printed and the wait
            // continues.
            try {
                wait(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!isInitialized()) {
            // Init failed or never ran; SynthesisTask.run treats any exception as nothing to play.
            throw new Exception();
        }

        // Is readable?
        if (startSynthesis(settings) != 0) {
            throw new YJToSpeakException(getLastError());
        }

        // Get PCM data
        byte[] buffer = new byte[8192];
        try {
            // info[0] is used as the count of valid bytes in buffer after each call. A return of 1
            // means more audio follows, and 0 ends the loop.
            int[] info = new int[1];
            info[0] = buffer.length;
            int readResult;
            do {
                readResult = readAudio(buffer, info);
                stream.write(buffer, 0, info[0]);
            } while (readResult == 1);
        } catch (Exception e) {
            // A failing read keeps the audio already written to stream, and the duration below
            // covers only that.
            e.printStackTrace();
        }

        // For example, 44100 bytes gives 44100 * 1000 / 22050 / 2 = 1000 ms. The product is
        // computed as a long, so long audio does not overflow it.
        return (int) (stream.size() * 1000L / 22050 / 2);    // byte / 22050Hz / 16bit * 1000
    }

    /**
     * Processing the buffer.
     *
     * @param data        byte[]
     * @param length    byte size
     * @return the return code of JNI
     * @throws YJToSpeakException    Lib is gone
     */
    private int readAudio(byte[] data, int[] length) throws YJToSpeakException {
        // Process
        int ret = jniWrapper.generateWave(data, length);
        // 0 and 1 are both success codes; anything else is stored in lastError and thrown.
        if (ret != 0 && ret != 1) {
            setError(ret);
            throw new YJToSpeakException(ret);
        }
        return ret;
    }

    /**
     * Prepares the engine.
     *
     * @throws YJToSpeakException    Lib is gone
     */
    private void prepareEngine() throws YJToSpeakException {
        int ret = jniWrapper.getLibLimit();
        if (ret != 0) {
            setError(ret);
            throw new YJToSpeakException(ret);
        }
    }

    /**
     * Creates a track.
     *
     * @param utteranceId
     * @param sampleRate (Hz)
     * @retval TrackHolder/NULL: new track/No any available track
     */
    private synchronized TrackHolder createTrack(long utteranceId, int sampleRate) {
        // If already full
        if (activeTracks.size() >= 4) {
            // Four live tracks at most. Callers then play nothing and post no start or finish
            // callback.
            return null;
        }

        // Create a new track
        TrackHolder holder = new TrackHolder();
        int minimum = AudioTrack.getMinBufferSize(
                sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer is twice the platform minimum for mono 16-bit PCM at this rate. In
        // MODE_STREAM, write blocks until the data is queued.
        holder.track = new AudioTrack(streamType, sampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minimum * 2, AudioTrack.MODE_STREAM);
        if (holder.track.getState() == AudioTrack.STATE_UNINITIALIZED) {
            // Released at once so its native resources are not held; null tells the caller to skip
            // playback.
            holder.track.release();
            holder.track = null;
            return null;
        }
        holder.utteranceId = utteranceId;

        // Add to the list
        synchronized (trackLock) {
            activeTracks.add(holder);
        }
        return holder;
    }

    /**
     * Obtain a new Task.
     *
     * @param type        utterance type
     * @param headerMode header mode
     * @return synthesis tasks
     */
    private synchronized SynthesisTask obtainTask(int type, int headerMode) {
        // Always 22050 Hz, the rate the padding is computed for, so newTask keeps the prefix and
        // suffix.
        return newTask(type, headerMode, 22050);
    }

    /**
     * Create a new Task.
     *
     * @param type        utterance type
     * @param headerMode header mode
     * @param sampleRate
     * @return synthesis tasks, or null if nothing should be spoken
     */
    private synchronized SynthesisTask newTask(int type, int headerMode, int sampleRate) {
        // Respect the ringer mode unless told to ignore it
        int rMode = audioManager.getRingerMode();
        // Speaks in normal ringer mode, and in silent or vibrate mode only when setFocusHint got a
        // nonzero ignoreRinger.
        final boolean defaultMode = (rMode != AudioManager.RINGER_MODE_SILENT
                && rMode != AudioManager.RINGER_MODE_VIBRATE);
        if (!(defaultMode || ignoreRinger != 0)) {
            return null;
        }

        // Generate a Task
        SynthesisTask task;
        task = new SynthesisTask();
        task.owner = this;
        task.taskType = type;
        // A millisecond timestamp: tasks created in the same millisecond share an id, and
        // stopTrack stops only the first match.
        task.utteranceId = System.currentTimeMillis();
        task.headerMode = headerMode;
        task.prefixBytes = prefixData;
        task.suffixBytes = suffixData;
        task.prefixPadding = prefixLength;    // 0 or Even
        task.suffixPadding = suffixLength;    // 0 or Even
        task.sampleRate = sampleRate;
        if (sampleRate != 22050) {
            // Prefix/suffix limited to default sampling rate
            task.prefixBytes = null;
            task.suffixBytes = null;
            task.prefixPadding = 0;
            task.suffixPadding = 0;
        }

        try {
            // wait releases this object's monitor for up to 1 ms. An interrupt drops the task, and
            // the speak call returns 0.
            wait(1L);    // (1 msecs)
        } catch (InterruptedException e) {
            return null;
        }
        return task;
    }

    /**
     * Initial Settings.
     * (The initialization method (assets access version))
     *
     * @param context
     * @throws YJToSpeakException
     */
    private void initialize(Context context) throws YJToSpeakException {

        // Initialize
        initAsync(context, false);
    }

    /**
     * Initial settings.
     * (Initialization method)
     *
     * @param context
     * @param fromFile    flag (false: from assets, true: from file)
     * @throws YJToSpeakException
     */
    private void initAsync(Context context, boolean fromFile) throws YJToSpeakException {
        ready = false;
        initializing = true;
        // Must be set before any newTask call, which reads the ringer mode from it.
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Re-created on every init because releaseEngine leaves these arrays null.
        langObjs = new YJToSpeakLangObj[1];
        prosObjs = new YJToSpeakProsObj[1];
        voiceObjs = new YJToSpeakVoiceObj[1];

        // Initialize
        if (asyncInit && listener != null) {
            // Runs in the background only when asyncInit is set and a listener exists to receive
            // onInitializeFinish. Otherwise initEngine runs on the calling thread and its
            // exceptions reach the caller.
            InitTask task = new InitTask();
            task.context = context;
            task.fromFile = fromFile;
            task.start();
        } else {
            initEngine(context, fromFile);
        }
    }

    /**
     * Initialization method from data.
     *
     * @param context
     * @param langData
     * @param prosData
     * @param voiceData
     * @param userDicData
     */
    public void initFromData(Context context, byte[] langData, byte[] prosData, byte[] voiceData, byte[][] userDicData) {
        try {
            // A second init while ready or initializing is refused; shutdown must come first.
            if (isInitialized() || isInitializing()) {
                throw new Exception();
            }

            // More than six user dictionaries are not allowed
            if (userDicData != null && userDicData.length > 6) {
                throw new RuntimeException();
            }

            // Initiating management data
            this.langData = langData;
            this.prosData = prosData;
            this.voiceData = voiceData;
            this.userDicData = userDicData;
            this.userDicPaths = null;
            userDicCount = userDicData == null ? 0 : userDicData.length;
            initialize(context);
        } catch (Exception e) {
            // Rethrow checked exceptions undeclared
            throw SpeechSynthesizer.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Asynchronous initialization method.
     *
     * @param context
     * @param listener    TTS Server Event listener
     * @param langPath    File path for lang
     * @param prosPath    File path for pros
     * @param voicePath    File path for voice
     * @param userDicPaths    File paths for UserDic (index is not sensitive)
     * @throws Exception
     */
    public final void initFromFilesAsync(Context context, TtsEventListener listener,
            String langPath, String prosPath, String voicePath, String[] userDicPaths)
    throws Exception
    {
        // initAsync reads both fields, so they are set before delegating; they stay set for later
        // init calls.
        asyncInit = true;
        this.listener = listener;
        initFromFiles(context, langPath, prosPath, voicePath, userDicPaths);
    }

    /**
     * Asynchronous initialization method.
     *
     * @param context
     * @param listener TTS Server Event listener
     * @param langData
     * @param prosData
     * @param voiceData
     * @param userDicData
     */
    public final void initFromDataAsync(Context context, TtsEventListener listener,
            byte[] langData, byte[] prosData, byte[] voiceData, byte[][] userDicData)
    {
        asyncInit = true;
        this.listener = listener;
        initFromData(context, langData, prosData, voiceData, userDicData);
    }

    /**
     * Checks initialized.
     *
     * @return true: ready
     */
    public final boolean isInitialized() {
        return ready;
    }

    /**
     * Checks initializing.
     *
     * @return true: initializing
     */
    public final boolean isInitializing() {
        return initializing;
    }

    /**
     * Sets paused.
     *
     * @param isPaused
     */
    public final void setPaused(boolean isPaused) {
        paused = isPaused;
        // Stops tracks that are playing now and makes speak calls return 0; unpausing resumes
        // nothing.
        if (isPaused) {
            stopAllTracks();
        }
    }


    /**
     * Setup audio focus manager.
     *
     * @param hint parameter of AudioManager.requestAudioFocus
     * @param ignoreRinger if !0, speak TTS at vibrate/silent mode
     */
    public void setFocusHint(int hint, int ignoreRinger) {
        // hint is passed to requestAudioFocus as the duration hint on every playback.
        this.focusHint = hint;
        this.ignoreRinger = ignoreRinger;
    }

    /**
     * Sets speed.
     *
     * @param speed        speed
     * @return Error Code
     */
    public final synchronized int setSpeed(int speed) {
        // Returns -65535 without touching lastError while not initialized; native failures store
        // their code in lastError.
        if (!isInitialized()) {
            return -65535;
        }

        // Set
        int ret = jniWrapper.setDepth(speed);
        if (ret != 0) {
            setError(ret);
            return -65535;
        }
        return 0;
    }

    /**
     * Sets pitch.
     *
     * @param pitch        pitch
     * @return Error Code
     */
    public final synchronized int setPitch(int pitch) {
        if (!isInitialized()) {
            return -65535;
        }

        // Pitch
        int ret = jniWrapper.setPitch(pitch);
        if (ret != 0) {
            setError(ret);
            return -65535;
        }
        return 0;
    }

    /**
     * Sets the suffix setting.
     *
     * @param data        PCM data (22050 Hz, 16bit)
     * @param duration    (ms)
     * @param headerMode format of wave format
     * @return Error Code
     */
    public final int setSuffix(byte[] data, int duration, int headerMode) {
        return setPadding(data, duration, headerMode, false);
    }

    /**
     * Sets the prefix setting.
     *
     * @param data        PCM data (22050 Hz, 16bit)
     * @param duration    (ms)
     * @param headerMode format of wave format
     * @return Error Code
     */
    public final int setPrefix(byte[] data, int duration, int headerMode) {
        return setPadding(data, duration, headerMode, true);
    }

    /**
     * Set the range.
     *
     * @param range        range
     * @return Error Code
     */
    public final synchronized int setProsodyRange(int range) {
        if (!isInitialized()) {
            return -65535;
        } else if (range < -100 || range > 50) {
            return -65535;
        }

        // Range
        prosodyRange = range;
        return 0;
    }

    /**
     * Sets options.
     *
     * @param isEnabledNum        Is enabled read numbers?
     * @param isEnabledMath        Is enabled read math expression?
     * @param isEnabledBracket        Is enabled read brackets?
     * @return Error Code
     */
    public final int applyOptions(boolean isEnabledNum,
            boolean isEnabledMath, boolean isEnabledBracket)
    {
        // initEngine calls this with all three options false after every init, so options must be
        // applied again after re-initializing.
        if (!isInitialized()) {
            return -65535;
        }

        // Change the settings
        int ret = jniWrapper.setReadingMode(isEnabledNum, isEnabledMath, isEnabledBracket);
        if (ret != 0) {
            setError(ret);
            return -65535;
        }
        return 0;
    }

    /**
     * Sets rate.
     *
     * @param rate            rate
     * @return Error Code
     */
    public final synchronized int setRate(int rate) {
        if (!isInitialized()) {
            return -65535;
        }

        // Rate
        int ret = jniWrapper.setSpeed(rate);
        if (ret != 0) {
            setError(ret);
            return -65535;
        }
        return 0;
    }

    /**
     * Sets emphasis.
     *
     * @param emphasis    emphasis
     * @return Error Code
     */
    public final synchronized int setEmphasis(int emphasis) {
        if (!isInitialized()) {
            return -65535;
        }

        // Emphasis
        int ret = jniWrapper.setVolume(emphasis);
        if (ret != 0) {
            setError(ret);
            return -65535;
        }
        return 0;
    }

    /**
     * Stop all AudioTracks.
     */
    public final void stopAllTracks() {
        // Only stops playing tracks. Each track is removed and released by its own SynthesisTask
        // once write returns.
        synchronized (trackLock) {
            final int trackCount = activeTracks.size();
            int i;
            for (i = 0; i < trackCount; ++i) {
                TrackHolder holder = activeTracks.get(i);
                if (holder != null && holder.track.getPlayState()
                        == AudioTrack.PLAYSTATE_PLAYING)
                {
                    holder.track.stop();
                }
            }
        }
    }

    /**
     * Stop AudioTrack.
     *
     * @param id utterance ID
     */
    public final void stopTrack(long id) {
        synchronized (trackLock) {
            for (TrackHolder holder: activeTracks) {
                // Only the first track with this id is stopped.
                if (holder.utteranceId != id) {
                    continue;
                }
                if (holder.track != null
                        && holder.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    holder.track.stop();
                }
                break;
            }
        }
    }

    /**
     * SpeakToFile method.
     *
     * @param text        Text to synthesis
     * @param queueMode Queuing Mode
     * @return utterance id
     */
    public final long speakToFile(String text, int queueMode) {
        // outputType 2 here and 1 in speakText; both use voice type 0.
        return startSpeech(0, 2, text, queueMode);
    }

    /**
     * Speak method.
     *
     * @param text        Text to synthesis
     * @param queueMode Queuing Mode
     * @return utterance id
     */
    public final long speakText(String text, int queueMode) {
        return startSpeech(0, 1, text, queueMode);
    }

    /**
     * Releases the engine.
     */
    public synchronized void shutdown() {
        // Refused while not ready or mid-init. After release, the init methods can be called
        // again.
        if (!isInitialized() || isInitializing()) {
            throw new RuntimeException();
        }

        // Releases the engine.
        releaseEngine();
        ready = false;
    }

    /**
     * Retrieves the last error.
     *
     * @return lastError error codes
     */
    public final int getLastError() {
        return lastError;
    }
    
    /**
     * Synchronous initialization method.
     * (The initialization method (path version))
     *
     * @param context
     * @param langPath
     * @param prosPath
     * @param voicePath
     * @param userDicPaths
     * @throws Exception 
     */
    public void initFromFiles(Context context, String langPath,
            String prosPath, String voicePath, String[] userDicPaths) throws Exception
    {
        if (isInitialized() || isInitializing()) {
            throw new Exception();
        }

        // More than six user dictionaries are not allowed
        if (userDicPaths != null && userDicPaths.length > 6) {
            throw new RuntimeException();
        }

        // Initiating management data
        this.langPath = langPath;
        this.prosPath = prosPath;
        this.voicePath = voicePath;
        this.userDicPaths = userDicPaths;
        this.langData = null;
        this.prosData = null;
        this.voiceData = null;
        this.userDicData = null;
        userDicCount = userDicPaths == null ? 0 : userDicPaths.length;
        // The paths name the app's assets, such as "tospeak/vui_user_dic.dicL".
        initAsync(context, false);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so no throws clause is needed. The
        // erased cast does nothing at run time, and the original throwable propagates unchanged.
        // The return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    /**
     * One live AudioTrack and the utterance it plays; it stays in activeTracks from createTrack
     * until playback ends.
     */
    class TrackHolder {
        AudioTrack track;
        long utteranceId;
    }

    class InitTask extends Thread {
        Context context;
        boolean fromFile;

        @Override
        public final void run() {
            try {
                initEngine(context, fromFile);
                // Posting to handler runs the callback on the Looper thread that constructed this
                // SpeechSynthesizer, since the Handler was created there.
                handler.post(new Runnable() {
                    public final void run() {
                        if (listener != null) {
                            listener.onInitializeFinish(null);
                        }
                    }
                });
            } catch (Exception e) {
                initError = e;
                handler.post(new Runnable() {
                    public final void run() {
                        if (listener != null) {
                            listener.onInitializeFinish(initError);
                        }
                    }
                });
            }
        }
    }

    /**
     * One utterance: synthesizes text, frames it with prefix and suffix padding, and plays it on
     * its own AudioTrack according to taskType.
     */
    class SynthesisTask extends Thread {
        private long utteranceId;
        private boolean prepared;
        SpeechSynthesizer owner;
        int taskType;
        int outputType;
        private int lastDuration;
        int headerMode;
        int sampleRate;
        int voiceType;
        String text;
        ByteArrayOutputStream pcmStream;
        // (prefix & suffix)
        byte[] prefixBytes;
        byte[] suffixBytes;
        int prefixPadding;    // 0 or Even
        int suffixPadding;    // 0 or Even

        private void playBuffer(byte[] stream) {
            final long myUtteranceId = utteranceId;
            TrackHolder track = createTrack(myUtteranceId, sampleRate);
            if (track == null) {
                return;
            }
            // Duration of the assembled buffer, padding included, at the task's rate. For 22050
            // bytes at 22050 Hz: 22050 * 1000 / 22050 / 2 = 500 ms.
            lastDuration = stream.length * 1000 / sampleRate / 2;

            // Start playing the buffer
            try {
                track.track.play();
            } catch (Exception e) {
                // Playing failed: release the track
                if (track.track != null) {
                    if (track.track.getPlayState() != 0) {
                        track.track.release();
                    }
                    track.track = null;
                }
                synchronized (trackLock) {
                    owner.activeTracks.remove(track);
                }
                return;
            }

            if (listener != null) {
                handler.post(new Runnable() {
                    public final void run() {
                        if (listener != null) {
                            listener.onUtteranceStart(
                                    myUtteranceId, lastDuration);
                        }
                    }
                });
            }
            // Nothing is written unless focus is granted; the finish callback is posted either
            // way.
            if (owner.audioManager.requestAudioFocus(null,
                    streamType, focusHint) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            {
                track.track.write(stream, 0, stream.length);
                // Focus is abandoned only when this is the last live track, so overlapping tracks
                // keep it.
                if (owner.activeTracks.size() == 1) {
                    owner.audioManager.abandonAudioFocus(null);
                }
            }
            // Removal and release happen only after write returns, so stopAllTracks can still find
            // and stop the track while it plays.
            synchronized (trackLock) {
                owner.activeTracks.remove(track);
            }
            track.track.release();
            track.track = null;
            if (listener != null) {
                handler.post(new Runnable() {
                    public final void run() {
                        if (listener != null) {
                            listener.onUtteranceFinish(myUtteranceId);
                        }
                    }
                });
            }
        }

        private void playBufferLocked(byte[] stream) {
            final long myUtteranceId = utteranceId;
            TrackHolder track;

            synchronized (playLock) {
                // Stops everything already playing before creating its own track, all under
                // playLock, so two flush requests cannot interleave.
                owner.stopAllTracks();

                // Create a track
                track = createTrack(myUtteranceId, sampleRate);
                if (track == null) {
                    return;
                }
                lastDuration = stream.length * 1000 / sampleRate / 2;

                // Start playing the buffer
                try {
                    track.track.play();
                } catch (Exception e) {
                    // Playing failed: release the track
                    if (track.track != null) {
                        if (track.track.getPlayState() != 0) {
                            track.track.release();
                        }
                        track.track = null;
                    }
                    synchronized (trackLock) {
                        owner.activeTracks.remove(track);
                    }
                    return;
                }
            }

            if (listener != null) {
                handler.post(new Runnable() {
                    public final void run() {
                        if (listener != null) {
                            listener.onUtteranceStart(
                                    myUtteranceId, lastDuration);
                        }
                    }
                });
            }

            if (owner.audioManager.requestAudioFocus(null,
                    streamType, focusHint) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            {
                track.track.write(stream, 0, stream.length);
                if (owner.activeTracks.size() == 1) {
                    owner.audioManager.abandonAudioFocus(null);
                }
            }
            synchronized (trackLock) {
                owner.activeTracks.remove(track);
            }
            track.track.release();
            track.track = null;
            if (listener != null) {
                handler.post(new Runnable() {
                    public final void run() {
                        if (listener != null) {
                            listener.onUtteranceFinish(myUtteranceId);
                        }
                    }
                });
            }
        }

        public final void run() {
            // Synthesize
            byte[] data;
            int dataHead = 0;
            int dataMid = 0;
            // Tasks from startSpeech always arrive unprepared; a prepared task without pcmStream
            // exits.
            if (!prepared) {
                pcmStream = new ByteArrayOutputStream();
                try {
                    lastDuration = synthesize(voiceType, outputType, text, pcmStream);
                } catch (Exception e) {
                    // A synthesis failure ends the task with no track and no callbacks.
                    return;
                }
            } else if (pcmStream == null) {
                return;
            }
            data = pcmStream.toByteArray();
            dataMid = data.length;
            // obtainTask passes headerMode 1, so tasks from speakText and speakToFile copy the
            // whole body.
            if (headerMode == 2) {
                dataHead += wavHeaderSize;
                dataMid -= wavHeaderSize;
            }
            if (prefixBytes != null) {
                dataMid += prefixBytes.length + prefixPadding;
            }
            if (suffixBytes != null) {
                dataMid += suffixBytes.length + suffixPadding;
            }
            // Layout: prefix, prefixPadding zeros, body, suffixPadding zeros, suffix. A 1000-byte
            // prefix, 500 ms (22050 bytes) of prefix silence and a 44100-byte body give 67150
            // bytes.
            byte[] stream = new byte[dataMid];
            dataMid = 0;

            // Prefix
            if (prefixBytes != null) {
                System.arraycopy(prefixBytes, 0, stream, 0, prefixBytes.length);
                dataMid += prefixBytes.length;
                // Arguments are evaluated left to right, so the fill starts at prefixBytes.length
                // (the old dataMid) and ends at dataMid plus prefixPadding.
                Arrays.fill(stream, prefixBytes.length, (dataMid += prefixPadding), (byte)0);
            }

            // Body
            System.arraycopy(data, dataHead, stream, dataMid, data.length - dataHead);
            dataMid += data.length - dataHead;

            // Suffix
            if (suffixBytes != null) {
                // The same left-to-right rule applies: zeros run from the end of the body to
                // dataMid + suffixPadding, where the suffix clip is then copied.
                Arrays.fill(stream, dataMid, (dataMid += suffixPadding), (byte)0);
                System.arraycopy(suffixBytes, 0, stream, dataMid, suffixBytes.length);
            }

            // Play if synthesis succeeded
            final int type = this.taskType;
            // 10000 flushes other tracks, 10001 waits until none plays, 10002 plays alongside
            // others up to four tracks, and 10003 drops the utterance if any track plays. Any
            // other value plays nothing.
            if (type == 10000) {
                // Stop the other tracks and play
                playBufferLocked(stream);
            } else if (type == 10001) {
                // Wait until nothing else is playing
                synchronized (playLock) {
                    // playLock is held while polling every 10 ms, so other queued and flush tasks
                    // block until this one has played.
                    while (isAnyPlaying()) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception e) {}
                    }
                    playBuffer(stream);
                }
            } else if (type == 10002) {
                playBuffer(stream);
            } else if (type == 10003) {
                // Play only if nothing else is playing
                if (!isAnyPlaying()) {
                    playBuffer(stream);
                }
            }
            // null the current task
            pcmStream = null;
            prefixBytes = null;
            suffixBytes = null;
        }
    }
}
