/*
 * One-argument callback that a lambda or method reference can implement.
 */
package util;

@FunctionalInterface
public interface Consumer<T> {
	void accept(T t);
}
