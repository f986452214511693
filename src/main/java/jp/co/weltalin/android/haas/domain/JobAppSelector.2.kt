package jp.co.weltalin.android.haas.domain

private const val TAG = "JobAppSelector"

/**
 * 任意の長さ k の組み合わせを返す関数。
 */
fun <T> combination(selected: List<T> = listOf(), list: List<T>, k: Int): Sequence<List<T>> =
        sequence {
            // k 0 yields the picks once. Each pick only looks past its own index, so order is kept
            // and nothing repeats. For [a,b,c] with k 2: [a,b],[a,c],[b,c].
            if (k == 0) {
                yield(selected)
            } else {
                list.forEachIndexed { index, x ->
                    yieldAll(combination(
                            selected + x,
                            list.drop(index + 1),
                            k - 1)
                    )
                }
            }
        }

// 順列 n要素 R : n! / (n-r)! を返す関数。
/**
 * 任意の長さ k の順列を返す関数。
 */
fun <T> permutation(selected: List<T> = listOf(), list: List<T>, k: Int): Sequence<List<T>> = sequence {
    // Only the chosen index is removed, so every ordering appears. [a,b,c] with k 2 gives 6 lists.
    when (k) {
        0 -> yield(selected)
        else -> {
            list.forEachIndexed { int, x ->
                yieldAll(permutation(selected + x, (list.take(int) + list.drop(int + 1)), k - 1))
            }
        }
    }
}
