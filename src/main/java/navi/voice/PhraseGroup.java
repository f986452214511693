/*
 * Groups the phrases of one phrase type: ordinary, far and near PhrasePoint lists plus a
 * continuous sound name, with type left null until set.
 */
package navi.voice;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_PHRASE;

//フレーズのグループ
public class PhraseGroup {
	String continuousSound;//連続音名
	ArrayList<PhrasePoint> phrases;//フレーズ
	ArrayList<PhrasePoint> farPhrases;//遠くのフレーズ
	ArrayList<PhrasePoint> nearPhrases;//近くのフレーズ
	YNTYPE_PHRASE type;//フレーズの種類
	
	public PhraseGroup()
	{
		continuousSound = new String();
		phrases = new ArrayList<PhrasePoint>();
		farPhrases = new ArrayList<PhrasePoint>();
		nearPhrases = new ArrayList<PhrasePoint>();
	}
}
