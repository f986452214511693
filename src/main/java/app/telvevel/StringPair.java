package app.telvevel;

/* *
 * 文字列を2つセットで保持するクラスです。
 *
 */
public class StringPair {

	/* 2つ目の文字列 */
	private String second;

	/* 1つ目の文字列 */
	private String first;

	/**
	 * コンストラクタです。
	 *
	 */
	StringPair() {
		// Both values start null, so isComplete is false until set receives two non-null strings.
		reset();
	}

	/**
	 * 保持している値を全てnullにリセットします。
	 *
	 */
	private void reset() {
		setFirst(null);
		setSecond(null);
	}

	/**
	 * 引数をsecondに設定します。
	 *
	 * @param second 2つ目の文字列
	 */
	private void setSecond(String second) {
		this.second = second;
	}

	/**
	 * 引数をfirstに設定します。
	 *
	 * @param first 1つ目の文字列
	 */
	private void setFirst(String first) {
		this.first = first;
	}

	/**
	 * firstとsecondがどちらもnullでなければtrueを返します。
	 *
	 * @return firstとsecondがどちらもnullでなければtrue、一つでもnullならばfalse
	 */
	public boolean isComplete() {
		boolean b = false;
		// Empty strings count as present; only null makes the pair incomplete.
		if (first != null && second != null) {
			b = true;
		}

		return b;
	}

	/**
	 * second を取得します
	 *
	 * @return secondの文字列
	 */
	public String getSecond() {
		return second;
	}

	/**
	 * first を取得します
	 *
	 * @return firstの文字列
	 */
	public String getFirst() {
		return first;
	}

	/**
	 * 何もチェックせずに第一、第二引数の値をそれぞれ設定します。
	 *
	 * @param first1 1つ目の文字列
	 * @param second1 2つ目の文字列
	 */
	public void set(String first1, String second1) {
		setFirst(first1);
		setSecond(second1);
	}
}
