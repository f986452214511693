/*
 * Holds a pronunciation, a reading string and a map label; clone makes new String copies, so every
 * field must be non-null.
 */
package navi.voice;

//文字列情報
public class TextInfo {
	public String pronunciation;//読み
	public String reading;//読み上げ符号列
	public String label;//地図表記
	public TextInfo()
	{
		pronunciation = new String();
		reading = new String();
		label = new String();
	}
	@Override
	public TextInfo clone()
	{
		TextInfo info = new TextInfo();
		info.pronunciation = new String(this.pronunciation);
		info.reading = new String(this.reading);
		info.label = new String(this.label);
		return info;
	}
}
