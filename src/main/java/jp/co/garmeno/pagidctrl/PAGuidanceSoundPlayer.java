/*
 * Plays a list of sound files one after another through Android's MediaPlayer and reports how each
 * list ends to a listener with a success flag and a status code. playList picks the first
 * non-empty path, opens it and starts playback. onCompletion then releases the finished player and
 * moves to the next non-empty path until the list runs out, while stop and onError release the
 * player early. These methods are synchronized and share playing_, soundList_, audioPlayer_ and
 * currentUrlIndex_, and a playList call made while playing_ is set is refused. The position and
 * sound type of the accepted request are kept for callers to query.
 */
package jp.co.garmeno.pagidctrl;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

import jp.co.garmeno.pagidctrl.enums.PAGID_GUIDANCE_SOUND_TYPE;

public class PAGuidanceSoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener  {
	/**
	 * Status codes passed to playerDidFinishPlaying: OK when onCompletion ends the list, STOP when
	 * stop() halted a held player, NG for refusals and failures.
	 */
	public static final int PAGID_GUIDANCE_SOUND_OK		= 0;
	public static final int PAGID_GUIDANCE_SOUND_STOP	= 1;
	public static final int PAGID_GUIDANCE_SOUND_NG		= 2;
	
	/**
	 * Called from inside the player's synchronized methods, so it runs holding the player's lock;
	 * the same thread may call back into the player because Java locks are reentrant.
	 */
	public static interface PAGuidanceSoundPlayerListener {
		void playerDidFinishPlaying(PAGuidanceSoundPlayer player, boolean success, int statusCode);
	}
	
	/**
	 * Index into soundList_ of the file now playing; onCompletion advances it.
	 */
	private int currentUrlIndex_;
	/**
	 * Stays -1 until playList_Prioritiy succeeds.
	 */
	private int nGuidancePrioritiy_;
	private boolean playing_;
	private String[] soundList_;
	private MediaPlayer audioPlayer_;
	private PAGuidanceSoundPlayerListener listener_;
	private PAGID_GUIDANCE_SOUND_TYPE soundType_;
	/**
	 * Longitude then latitude of the current request, {-1, -1} until the first accepted playList.
	 */
	private double[] lonlat_;
	
	public PAGuidanceSoundPlayer(Context context, PAGuidanceSoundPlayerListener listener) {
		try
		{
			currentUrlIndex_ = 0;
			nGuidancePrioritiy_ = -1;
			playing_ = false;
			soundList_ = null;
			audioPlayer_ = null;
			listener_ = listener;
			lonlat_ = new double[]{-1, -1};
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a prepared player for path, or null for a null or empty path, a file that cannot be
	 * opened, or a failed setup, releasing the player first in the last case. Closing the stream
	 * in finally is allowed because setDataSource(FileDescriptor) leaves the descriptor to the
	 * caller.
	 */
	private MediaPlayer createMediaPlayer(final String path) 
	{
		if (null == path) {
			return null;
		}
		MediaPlayer mediaPlayer = null;
		FileInputStream inputStream = null;
		File f;
		
		try {
			if (path.length() <= 0) {
				return null;
			}
			
			f = new File(path);
			mediaPlayer = new MediaPlayer();
		}
		catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
		
		try {
			// 音楽ファイル読み込み
			inputStream = new FileInputStream(f);
			mediaPlayer.setDataSource(inputStream.getFD());
			mediaPlayer.prepare();
		}
		catch (Throwable e) {
			e.printStackTrace();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		finally {
			if(inputStream != null){
				try{
					inputStream.close();
				}
				catch(Throwable e){
					e.printStackTrace();
				}
				inputStream = null;
			}
		}
		
		return mediaPlayer;
	}

	private void didFinishPlayingCallback(final boolean success, int statusCode)
	{
		try
		{
			if (null != listener_) {
				listener_.playerDidFinishPlaying(this, success, statusCode);
			}
		}
			catch ( Throwable e )
			{
				e.printStackTrace();
			}
		}

		public synchronized boolean isPlaying()
		{
			return playing_ ;
		}

		/**
		 * Returns true only when a file started; each refusal or failure first reports NG to the
		 * listener. For {"", "a.wav", null, "b.wav"} playback starts at index 1, and onCompletion
		 * later skips index 2 and plays index 3.
		 */
		public synchronized boolean playList(final String[] soundList, final PAGuidanceSoundInfo GSInfo)
		{
			
			try 
			{
	            if(null == soundList || 0 == soundList.length){
	                   didFinishPlayingCallback(false, PAGID_GUIDANCE_SOUND_NG);
	                   
	                   return false;
	            }
	            
	            if( true == playing_ ){
	                   didFinishPlayingCallback(false, PAGID_GUIDANCE_SOUND_NG);
	                   return false;
	            }
				
				// Position and type are stored before a playable path is found, so they change
				// even if this call then fails.
				lonlat_[0] = GSInfo.longitude;
				lonlat_[1] = GSInfo.latitude;
				soundType_ = GSInfo.soundType;

				//ファイルリストの指定
				soundList_ = soundList;
				String url;
				
				// 配列で先頭の再生可能なファイルを取得
				currentUrlIndex_ = 0;
				while(true){
					url=soundList_[currentUrlIndex_];
					if (null != url) {
						if (!(0 == url.length())) {
							break;
						}
					}
					// データがない場合は次へ
					currentUrlIndex_++;
				
					// 配列がすべてNGの場合
					if (currentUrlIndex_ == soundList_.length ) {
						playing_ = false;
						audioPlayer_ = null;
						soundList_ = null;
						
						didFinishPlayingCallback(false, PAGID_GUIDANCE_SOUND_NG);
						
						return false;
					}
				}
				//先頭の音声ファイルを指定してAudioを再生
				if (null == audioPlayer_) {
					audioPlayer_ = createMediaPlayer(url);
				}
					
				// AudioPlayerの生成に失敗した場合
				if (null == audioPlayer_) {
					didFinishPlayingCallback(false, PAGID_GUIDANCE_SOUND_NG);
					
					return false;
				}
				audioPlayer_.setVolume(1.0f, 1.0f);
				// Registering this object as both listeners is what drives the rest of the list
				// through onCompletion and onError.
				audioPlayer_.setOnCompletionListener(this);
				audioPlayer_.setOnErrorListener(this);
				audioPlayer_.start();
//              音声再生中はフラグを立てる
				playing_ = true;
					
				LOGD("playing...[" + url + "]");
			}
			catch ( Throwable e )
			{
				e.printStackTrace();
			}
			// An exception, such as from a null GSInfo, is printed and the current playing_ value
			// is returned.
			return playing_;	
		}

		/**
		 * Not synchronized itself; the priority is stored only after playList reports that
		 * playback started, so a refused call keeps the previous value.
		 */
		public boolean playList_Prioritiy(int guidancePriority, final String[] soundList, final PAGuidanceSoundInfo GSInfo)
		{
			boolean result = false;
			try
			{
				result = playList(soundList, GSInfo);

				if ( true == result )
				{
					nGuidancePrioritiy_ = guidancePriority;
				}
			}
			catch ( Throwable e )
			{
				e.printStackTrace();
			}
			
			return result;
		}

		public int GuidancePrioritiy()
		{
			return nGuidancePrioritiy_;
		}

		public double[] GuidanceLonLat()
		{
			try
			{
				// Returns a copy so callers cannot change the stored position.
				return lonlat_.clone();
			}
			catch ( Throwable e )
			{
				e.printStackTrace();
			}
			
			return null;
		}

		public PAGID_GUIDANCE_SOUND_TYPE GuidanceSoundType()
		{
			return soundType_;
		}

		/**
		 * With a player held, it is stopped, reset and released and STOP is reported with success
		 * true; with none, NG is reported. Either way the list is dropped and playing_ cleared, so
		 * a new playList is accepted.
		 */
		public synchronized void stop()
		{
			try
			{
				if(null != audioPlayer_){
					
		        	audioPlayer_.stop();
		        	audioPlayer_.reset();
		        	audioPlayer_.release();
		        	
			        audioPlayer_ = null;

					LOGD("playing...STOP");
		
					didFinishPlayingCallback(true, PAGID_GUIDANCE_SOUND_STOP);

				}else{
					
					didFinishPlayingCallback(false, PAGID_GUIDANCE_SOUND_NG);
				}
				
				soundList_ = null;
				playing_ = false;
			}
			catch ( Throwable e )
			{
				e.printStackTrace();
			}
		}
				
		/**
		 * Releases the finished player before opening the next file, so at most one MediaPlayer is
		 * held at a time.
		 */
		@Override
		public synchronized void onCompletion(MediaPlayer mp) {
			try
			{
				if(null == audioPlayer_){
				          didFinishPlayingCallback(true, PAGID_GUIDANCE_SOUND_OK);
				          return;
				   }
				
				String url;
				//終端は停止した音声ファイルを解放
				audioPlayer_.reset();
				audioPlayer_.release();

				audioPlayer_ = null;
			
				//次の音声ファイルを指定して再生
				while(true){
					// 次のインデックスを取得
					currentUrlIndex_++;
					
					// インデックスがオーバーした場合
					if (currentUrlIndex_ == soundList_.length ) {
						playing_ = false;
						audioPlayer_ = null;
						soundList_ = null;
						
						LOGD("playing...END");
						
						didFinishPlayingCallback(true, PAGID_GUIDANCE_SOUND_OK);
						
						return;
					}else{
						// 次のインデックスのデータを取得
						url=soundList_[currentUrlIndex_];
					}
					// インデックスのデータがない場合は次のデータを取得
					if (null == url) {
						continue;
					}
					// インデックスのデータが0の場合は次のデータを取得
					if (0 == url.length()) {
						continue;
					}
		            // A file that fails to open ends the whole list: the listener still gets
		            // success true with OK, and later entries are not tried.
		            audioPlayer_ = createMediaPlayer(url);
					
					// AudioPlayerの生成に失敗した場合
					if (null == audioPlayer_) {
						playing_ = false;
						soundList_ = null;
						didFinishPlayingCallback(true, PAGID_GUIDANCE_SOUND_OK);
						return;
					}
					audioPlayer_.setVolume(1.0f, 1.0f);
					audioPlayer_.setOnCompletionListener(this);
					audioPlayer_.setOnErrorListener(this);
					audioPlayer_.start();
					
					LOGD("playing...[" + url + "]");
					return;
	
				}
			}
			catch ( Throwable e )
			{
				e.printStackTrace();
			}
		}

		/**
		 * Stops the player only if it is still playing, then resets, releases and reports NG.
		 * playing_ is cleared so a new playList is accepted, while soundList_ is left as it is.
		 */
		@Override
		public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
			try
			{
				if(null == audioPlayer_){
		                 didFinishPlayingCallback(false, PAGID_GUIDANCE_SOUND_NG);
		                 return false;
		         }
				
				if(true == audioPlayer_.isPlaying()){
					
		        	audioPlayer_.stop();
					LOGD("playing...END(onError)");
				}	
	        	audioPlayer_.reset();
	        	audioPlayer_.release();
	        	
		        audioPlayer_ = null;
				playing_ = false;
		
				didFinishPlayingCallback(false, PAGID_GUIDANCE_SOUND_NG);
			}
			catch ( Throwable e )
			{
				e.printStackTrace();
			}
			// 音声が再生されなくても停止状態にする
			return false;
		}
		
		private void LOGD( String str ){
		}
	}
