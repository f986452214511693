/*
 * Speech synthesis callbacks: initialization done with an error argument, utterance start and
 * finish.
 */
package navi.voice;

//音声合成イベントリスナ
public interface SpeechListener {
	public void onInitializeFinish(Exception error);
	public void onUtteranceStart(long utteranceId, int totalLength);
	public void onUtteranceFinish(long utteranceId);
}
