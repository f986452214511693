/*
 * Finds the TypeNode that corresponds to a given Class.
 */
package meta.types;

public interface NodeResolver {

    TypeNode findNode(Class<?> type);
}
