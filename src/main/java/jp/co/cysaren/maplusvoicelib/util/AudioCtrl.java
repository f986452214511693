/*
 * Plays queued WAV chunks through one shared AudioTrack and reports progress to a PlayListener.
 * Callers enqueue chunks tagged with a voice id and a focus channel, then call playAll, which runs
 * on the calling thread until the queue is empty. It takes audio focus when the channel changes,
 * reports START and an end result at voice boundaries, and writes each chunk's PCM after its
 * 44-byte header. stop, mute and stopByUa zero the queued chunks and flush the track.
 * cancelPlayback removes one voice and may restart playAll on a new thread. setListener must
 * precede playAll.
 */
package jp.co.cysaren.maplusvoicelib.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.LinkedList;

import jp.co.cysaren.maplusvoicelib.MaplusVoiceConstant;

public class AudioCtrl {
    /**
     * Eagerly created single instance; the queue and AudioTrack are shared by every caller of
     * getInstance.
     */
    private static final AudioCtrl instance = new AudioCtrl();
    private AudioManager audioManager = null;
    public class AudioChunk {
        private int voiceId = 0;
        private int subCode = 0;
        private byte[] data = null;
        private int size = 0;
        private int channel = 0;

        /**
         * Arguments come as subCode, then code, and code becomes voiceId. The stored size excludes
         * the header: e.g. size 1044 leaves 1000 bytes to write, and any size of 44 or less gives
         * 0 or less, which playAll treats as nothing to play.
         */
        public AudioChunk(int subCode, int code, byte[] data, int size, int channel) {
            this.voiceId = code;
            this.subCode = subCode;
            this.data = data;
            // WAVヘッダ(44バイト)を除いたデータ長
            this.size = size - 44;
            this.channel = channel;
        }
        public int getSubCode() {
            return this.subCode;
        }
        public byte[] getData() {
            return this.data;
        }
    }

    public static AudioCtrl getInstance() {
        return instance;
    }
    /**
     * Edited from several threads under synchronized (queue), while playAll holds the instance
     * lock instead.
     */
    private final LinkedList<AudioChunk> queue;

    private AudioTrack audioTrack;
    /**
     * -1 means no audio focus is held.
     */
    private int currentChannel = -1;
    private AudioCtrl.PLAY_STATUS playStatus = AudioCtrl.PLAY_STATUS.STOP;
    private PlayListener listener = null;
    /**
     * Voice id of the chunks being written, or -1 between voices; a change of this id triggers the
     * end-result and START callbacks.
     */
    private int playingId = -1;
    private int bufferSize = 0;
    /**
     * Result reported when the current voice ends; set by stop, mute, stopByUa and cancelPlayback,
     * and reset to SUCCESS only when a new voice starts.
     */
    private AC_NOTIFY notifyResult = AC_NOTIFY.SUCCESS;

    private AudioCtrl() {
        this.bufferSize = AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        this.queue = new LinkedList<AudioChunk>();
        MaplusLog.debug("AudioCtrl", "bufsize=" + this.bufferSize);
        // Chunks must be 22050 Hz mono 16-bit PCM, since playAll skips the header rather than
        // reading it.
        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize, AudioTrack.MODE_STREAM);
    }

    /**
     * Chunks stay queued, but a zero size sends each one down playAll's size <= 0 path, which
     * reports its voice with the current notifyResult and erases it without writing.
     */
    private void clearQueueFlags() {
        synchronized (this.queue) {
            for (AudioChunk ac : this.queue) {
                ac.size = 0;
            }
        }
    }
    public AudioCtrl.PLAY_STATUS getPlayStatus() {
        return this.playStatus;
    }

    /**
     * mute, stop and stopByUa differ only in the result left for the current and queued voices:
     * FAIL_BY_APP, FAIL_BY_SDK or FAIL_BY_UA.
     */
    public void mute(){
        MaplusLog.info("AudioCtrl", "mute");
        notifyResult = AC_NOTIFY.FAIL_BY_APP;
        clearQueueFlags();
        if( this.playStatus != AudioCtrl.PLAY_STATUS.STOP ){
            flushTrack();
        }
    }

    public synchronized void playAll() {
        MaplusLog.info("AudioCtrl", "playAll start sz=" + this.queue.size());
        setPlayStatus(AudioCtrl.PLAY_STATUS.PLAY);
        if (this.queue.size() > 0) {

            AudioChunk ad = this.queue.peekFirst();
            if (ad == null) {
                MaplusLog.info("AudioCtrl", "playAll exit null");
                setPlayStatus(AudioCtrl.PLAY_STATUS.STOP);
                return;
            }
            if (this.audioTrack == null) {
                setPlayStatus(AudioCtrl.PLAY_STATUS.STOP);
                this.listener.onPlayResult(ad.getSubCode(), -1, AC_NOTIFY.FAIL_BY_SDK);
                this.eraseQueue(ad.getSubCode());
                return;
            }
            // Reset so the first chunk counts as a new voice on a new channel.
            this.currentChannel = -1;
            this.playingId = -1;
            while (true) {
                synchronized (queue) {
                    ad = this.queue.peekFirst();
                }
                // Queue drained: the last voice is reported with notifyResult, the track stops,
                // status returns to STOP, and focus is released if a channel was taken.
                if (ad == null) {
                    if( this.playingId >= 0 ){
                        this.listener.onPlayResult(this.playingId, 0, this.notifyResult);
                        this.playingId = -1;
                    }
                    this.audioTrack.stop();
                    setPlayStatus(AudioCtrl.PLAY_STATUS.STOP);
                    MaplusLog.info("AudioCtrl", "release " + this.queue.size());
                    if (this.currentChannel >= 0) {
                        abandonFocus();
                    }
                    return;
                }
                MaplusLog.info("AudioCtlr", "Start play " + this.playingId + ":" + ad.voiceId + "-" + ad.subCode + "("+ ad.size +") ***************************" + this.queue.size());
                // A different voice id marks a voice boundary; further chunks of the same voice
                // skip focus handling and are written back to back.
                if (this.playingId != ad.voiceId) {
                    // Focus is only renegotiated when the channel differs, e.g. two voices in a
                    // row on channel 1 keep the focus taken for the first.
                    if (this.currentChannel != ad.channel) {
                        // チャンネルをまたぐ場合は一旦 AudioFocus を解放
                        if(this.currentChannel >= 0) {
                            abandonFocus();
                        }
                        this.currentChannel = ad.channel;
                        // When focus is refused, the previous voice is reported as finished, the
                        // new one fails with FAIL_BY_SDK, its chunks are erased, and the loop
                        // moves to the next queued voice.
                        if( !requestFocus(this.currentChannel) ){
                            if( this.playingId >= 0 ){
                                this.listener.onPlayResult(this.playingId, 0, this.notifyResult);
                            }
                            this.listener.onPlayResult(ad.voiceId, -1, AC_NOTIFY.FAIL_BY_SDK);
                            this.currentChannel = -1;
                            this.eraseQueue(ad.voiceId);
                            this.playingId = -1;
                            continue;
                        }
                    }
                    if (this.playingId >= 0) {
                        this.listener.onPlayResult(this.playingId, 0, this.notifyResult);
                    }
                    // A header-only or zeroed chunk ends its voice here, with no START callback.
                    if( ad.size <= 0 ) {
                        // WAVファイルのヘッダだけが要求された＝ここで終了
                        this.listener.onPlayResult(ad.voiceId, 0, this.notifyResult);
                        this.eraseQueue(ad.voiceId);
                        this.playingId = -1;
                        continue;
                    }
                    this.listener.onPlayResult(ad.voiceId, 0, AC_NOTIFY.START);
                    this.playingId = ad.voiceId;

                    // After a stop, the queued voices have zero sizes and never get here, so the
                    // failure result carries over to each of them.
                    this.notifyResult = AC_NOTIFY.SUCCESS;
                }
                if(this.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING){
                    this.audioTrack.play();
                }
                // The case of wav that has only a header finishes here.
                if( ad.size <= 0 ){
                    MaplusLog.info("AudioCtrl", "ad.mSize<0 by " + this.notifyResult);
                    this.listener.onPlayResult(ad.voiceId, 0, this.notifyResult);
                    this.eraseQueue(ad.voiceId);
                    this.playingId = -1;
                    continue;
                }
                MaplusLog.info("AudioCtlr", "Start write " + this.playingId + "-" + ad.subCode + " ***************************" + this.queue.size());
                // In stream mode the write blocks until the bytes are handed to the track, and
                // returns the count written or a negative error.
                int size = ad.size;
                // wavファイルのときはヘッダを除く。
                int ret = this.audioTrack.write(ad.getData(), 44, size);
                // サブコード情報を通知(10000 を超えるものはオフセット 10000 として通知)
                if (ad.getSubCode() > 10000) {
                    // Example: subcode 10003 is reported as offset 10000 with {3}; 10000 and below
                    // are reported with offset 0, unchanged.
                    int[] subCodes = {ad.getSubCode()-10000};
                    this.listener.onSubCodeInfo(10000, subCodes);
                }
                else{
                    int[] subCodes = {ad.getSubCode()-0};
                    this.listener.onSubCodeInfo(0, subCodes);
                }

                // 書き込み済みの先頭データをキューから削除
                synchronized (queue) {
                    // Another thread may erase this voice during the write, so the head is removed
                    // only if it still belongs to playingId; otherwise a chunk of another voice
                    // would be dropped unplayed.
                    if( this.queue.size() > 0 && this.playingId == this.queue.get(0).voiceId ) {
                        this.queue.remove(0);
                    }
                }
                MaplusLog.info("AudioCtrl", "End write " + this.playingId + ":" + size + "," + ret + "(" + this.queue.size() + ") *************************************" + this.queue.size());
                // エラーになったらストップ
                if( size > ret ) {
                    this.audioTrack.pause();
                    this.audioTrack.flush();

                    // 再生失敗(FAIL_SDK)の通知
                    if( this.notifyResult == AC_NOTIFY.SUCCESS ){
                        this.notifyResult = AC_NOTIFY.FAIL_BY_SDK;
                    }
                    this.listener.onPlayResult(this.playingId, 0, this.notifyResult);
                    this.eraseQueue(this.playingId);
                    this.playingId = -1;
                }
            }
        }
        else {
            MaplusLog.info("AudioCtrl", "playAll exit 0");
            setPlayStatus(AudioCtrl.PLAY_STATUS.STOP);
        }
    }

    private void setPlayStatus(AudioCtrl.PLAY_STATUS playStatus) {
        this.playStatus = playStatus;
    }

    /**
     * Only a transient loss is stored in focuschange; the other changes are just logged, and none
     * of them pauses playback.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                MaplusLog.info("AudioFocus", "AUDIOFOCUS_LOSS_TRANSIENT");
                focuschange = focusChange;

            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                MaplusLog.info("AudioFocus", "AUDIOFOCUS_GAIN");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                MaplusLog.info("AudioFocus", "AUDIOFOCUS_LOSS");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                MaplusLog.info("AudioFocus", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            }
        }
    };
    private int focuschange;

    public void abandonFocus(){
        if( this.audioManager != null ){
            this.audioManager.abandonAudioFocus(this.focusListener);
        }
    }

    public void stop(){
        MaplusLog.info("AudioCtrl", "stop");
        notifyResult = AC_NOTIFY.FAIL_BY_SDK;
        clearQueueFlags();
        if( this.playStatus != AudioCtrl.PLAY_STATUS.STOP ){
            flushTrack();
        }
    }
    public void stopByUa() {
        MaplusLog.info("AudioCtrl", "stopua");
        notifyResult = AC_NOTIFY.FAIL_BY_UA;
        clearQueueFlags();
        if( this.playStatus != AudioCtrl.PLAY_STATUS.STOP ){
            flushTrack();
        }
    }

    public void setListener(PlayListener listener) {
        this.listener = listener;
    }

    public interface PlayListener {
        void onPlayResult(int code, int ercd, AC_NOTIFY notify);
        void onSubCodeInfo(int offset, int[] subcode);
    }

    public enum AC_NOTIFY {
        START,
        SUCCESS,
        FAIL_BY_SDK,
        FAIL_BY_APP,
        FAIL_BY_UA
    }

    public enum PLAY_STATUS {
        PLAY,
        STOP,
        PAUSE,
        WAIT
    }

    /**
     * Maps channel 0 to full focus, 1 to transient focus with ducking and 2 to transient focus;
     * other values fall back to full focus. Without an AudioManager it returns true, so playback
     * goes on without focus.
     */
    public boolean requestFocus(int channel){
        if( this.audioManager != null ){

            int focus = AudioManager.AUDIOFOCUS_GAIN;
            switch (channel) {
                case 0:
                    focus = AudioManager.AUDIOFOCUS_GAIN;
                    break;
                case 1:
                    focus = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
                    break;
                case 2:
                    focus = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
                    break;
            }
            int ret = this.audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, focus);

            if( ret != AudioManager.AUDIOFOCUS_REQUEST_GRANTED ){
                return false;
            }
            else{
                this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                return true;
            }
        }
        else{
            return true;
        }
    }

    /**
     * With a null context audioManager stays unset, which turns focus requests and abandoning into
     * no-ops.
     */
    public void init(Context context) {
        if(context != null){
            this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Only queues the chunk; playback starts with playAll. offer on an unbounded LinkedList always
     * returns true.
     */
    public boolean enqueue(int subCode, int code, byte[] bytes, int size, int audioChannel){
        synchronized (this.queue) {
            return this.queue.offer(new AudioChunk(subCode, code, bytes, size, audioChannel));
        }
    }
    // 指定コードのデータをキューから全て削除する
    public boolean eraseQueue(int voiceId){
        // Loops over a clone so removals from the live queue do not shift the loop's indexes;
        // chunks are matched by object identity. Returns true when at least one chunk was removed.
        MaplusLog.info("AudioCtrl", "eraseQ " + voiceId);
        boolean ret = false;
        synchronized (this.queue) {
            LinkedList<AudioChunk> list = (LinkedList<AudioChunk>) this.queue.clone();
            for(int i = 0; i < list.size() ; ++i) {
                AudioChunk ad = list.get(i);
                if (ad.voiceId == voiceId) {
                    this.queue.remove(ad);
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Pausing first is needed because AudioTrack.flush only discards data while the track is
     * paused or stopped.
     */
    public void flushTrack() {
        this.audioTrack.pause();
        this.audioTrack.flush();
    }

    /**
     * キャンセル通知の送出種別
     */
    public enum CANCEL_NOTIF_SENDKIND
    {
        SENDED,	// 再生中・音声停止して、キャンセルコールバック送出済み
        NEED,	// 該当リソースを待ち状態から削除して、キャンセルコールバック送出も必要
        NON_NEED,	// キュー無くなったので、キャンセルコールバック送出しない(該当リソースは姿消す)
    }
    /**
     * 指定リソースIDのキューデータを削除し、停止中でキューにデータが残っていれば全体再生を再開する
     * 本メソッド呼び出し後、結果に従いキャンセルコールバックを必要なら出す
     * @param resoureceId	抹消リソースID
     * @param reSendKind	出す場合のコールバック種別
     * @return	どういう処理を行ったか（キャンセルコールバックを出す必要があるか等）
     */
    public CANCEL_NOTIF_SENDKIND cancelPlayback(final int resoureceId, final MaplusVoiceConstant.MV_AUDIO_NOTIF_KIND reSendKind)
    {
        CANCEL_NOTIF_SENDKIND sendKind = CANCEL_NOTIF_SENDKIND.NEED;


        // 該当リソースを再生中の場合は、音声停止
        if( this.playingId == resoureceId && this.getPlayStatus() != PLAY_STATUS.STOP )
        {
            if (reSendKind == MaplusVoiceConstant.MV_AUDIO_NOTIF_KIND.PLAY_MUTE_CANCEL_APP_CAUSE) {
                this.notifyResult = AC_NOTIFY.FAIL_BY_APP;
            }
            else if (reSendKind == MaplusVoiceConstant.MV_AUDIO_NOTIF_KIND.PLAY_CANCEL_SDK_CAUSE) {
                this.notifyResult = AC_NOTIFY.FAIL_BY_SDK;
            }
            this.audioTrack.pause();
            this.audioTrack.flush();
            sendKind = CANCEL_NOTIF_SENDKIND.SENDED;
        }

        // 該当リソースID抹消
        MaplusLog.info("AudioCtrl", "eraseData " + resoureceId+ ":" + this.playingId + " start " + this.queue.size());

        // キューに該当リソースがなくなった場合はコールバックを出す必要なし
        if( !eraseQueue(resoureceId) ) {
            // With no chunk removed the result is NON_NEED even if the voice was just stopped, so
            // SENDED comes back only when the voice was playing and still had queued chunks.
            sendKind = CANCEL_NOTIF_SENDKIND.NON_NEED;
        }
        MaplusLog.info("AudioCtrl", "eraseQ end "  + this.queue.size() + " pstt="+getPlayStatus());

        // 呼び出し側からすると playAll が終わっていない場合は何もしなくて良い
        if (queue.size() > 0 && getPlayStatus()==AudioCtrl.PLAY_STATUS.STOP) {
            MaplusLog.info("AudioCtrl", "EraseData ReplayAll");
            // Status is set to PLAY before the thread starts, so another cancel made meanwhile
            // does not start a second playAll; the new thread also waits on the instance lock
            // until any running playAll returns.
            setPlayStatus(AudioCtrl.PLAY_STATUS.PLAY);
            new Thread(new Runnable() {
                public void run() {
                    playAll();
                }
            }).start();
        }


        return sendKind;
    }
}
