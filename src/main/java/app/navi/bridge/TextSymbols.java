/*
 * Checks strings for a fixed set of full-width symbols and cuts a string at a given symbol.
 */
package app.navi.bridge;

public class TextSymbols {

    /**
     * containsSymbol scans these in order and stops at the first one it finds.
     */
    public final static String[] fullWidthSymbols = {"（", "）",
            "”", "’", "＆", "＜", "＞", "～", "＋",
            "－", "＝", "．", "／", "→", "←",
            "↑", "↓", "⇒", "＠", "？", "・", "％"};

    /**
     * 检查指定的{@link String}是否包含fullWidthSymbols列表中的
     * 符号
     * @param input
     * 要检查的输入字符串
     * @return
     * 如果检测到符号，或输入为null或空字符串，则为真，否则为假
     */

    public static boolean containsSymbol(String input) {
        if (input == null || input.equals("")) {
            return true;
        }

        // A plain substring search, so one symbol anywhere in the input is enough; for example,
        // "A（B" returns true.
        for (String symbol : fullWidthSymbols) {
            if (input.indexOf(symbol) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 丢弃从指定符号开始的部分字符串
     *
     * @param input
     * 要剪掉的字符串
     * @param symbol
     * 要删除的符号。如果此值为null或空字符串， 则不执行任何操作
     * @return
     * 截掉后的字符串；输入为null或空字符串时返回空字符串
     */
    public static String truncateBefore(String input, String symbol) {
        if (input == null || input.equals("")) {
            return "";
        }

        if (symbol == null || symbol.equals("")) {
            return input;
        }

        // Cuts at the first occurrence only; for example, "a/b/c" with "/" gives "a".
        int index = input.indexOf(symbol);
        if (index == -1) {
            return input;
        }

        if (index == 0) {
            return "";
        }
        return input.substring(0, index);
    }


}
