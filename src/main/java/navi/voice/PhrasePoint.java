/*
 * Holds one spoken phrase entry: trigger distances, speech ranges, optional sounds with margins,
 * text and integer values; clone produces an independent copy.
 */
package navi.voice;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_PHRASE;

//フレーズポイント
public class PhrasePoint {
	int distance;//距離
	int minDistance;//最短距離
	int preRange;//発話区間前
	int postRange;//発話区間後
	String text;//読み上げ符号列
	String preSound;//前音名
	int preSoundMargin;//前音マージン
	String postSound;//後音名
	int postSoundMargin;//後音マージン
	ArrayList<Integer> values;//フレーズの値
	YNTYPE_PHRASE phraseType;//フレーズの種類

	public PhrasePoint()
	{
		phraseType = YNTYPE_PHRASE.PHRASE_NONE;
		values = new ArrayList<Integer>();
	}
	@Override
	public PhrasePoint clone()
	{
		PhrasePoint ret= new PhrasePoint();
		ret.distance = distance;
		ret.minDistance = minDistance;
		ret.preRange = preRange;
		ret.postRange = postRange;
		ret.preSoundMargin = preSoundMargin;
		ret.postSoundMargin = postSoundMargin;
		ret.phraseType = phraseType;
		// ArrayList.clone copies the list but shares its Integer elements, which are immutable, so
		// the copy's list can change without touching this one.
		ret.values = (ArrayList<Integer>)values.clone();

		// Null strings stay null in the copy.
		if(text != null)
			ret.text = new String(text);
		else
			ret.text = null;
		if(preSound != null)
			ret.preSound = new String(preSound);
		else
			ret.preSound = null;
		if(postSound != null)
			ret.postSound = new String(postSound);
		else
			ret.postSound = null;

		return ret;
	}
}
