/*
 * Callbacks at the start and end of an utterance, each given the message.
 */
package navi.voice;

//発話イベントリスナ
public interface UtteranceListener {
	public void onUtteranceStart(String message);
	public void onUtteranceEnd(String message);
}
