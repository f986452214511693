/*
 * A node exposing its own type, its parent and its children.
 */
package meta.types;


public interface TypeNode {
    // タイプノード自身が持つ型を取得
    Class<?> getType();

    // 親ノードを取得
    TypeNode getParent();

    // 子ノードを取得
    TypeNode[] getChildren();
}
