/*
 * Reads a named field or calls a named method by reflection, including private members declared
 * directly on the given class. Each returns the value only when it has the requested type, and
 * returns null otherwise.
 */
package jp.co.lorrara.networkreachability.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {
	public static Integer getIntField(Class<?> cls, String name, Object obj) {
		// A null object gives null here even for a static field, which getField itself would read.
		if (obj == null) return null;
		return getField(Integer.class, cls, name, obj);
	}

	public static Integer callIntMethod(Class<?> cls, String name, Object obj, Object ... args) {
		return callMethod(Integer.class, cls, name, obj, args);
	}

	public static <T> T getField(Class<? extends T> T, Class<?> cls, String name, Object obj) {
		try {
			// Only the first field with the name counts. The break stops the search even on a type
			// mismatch, and inherited fields are never searched. An int field boxes to Integer, so
			// it passes isInstance.
			for (Field f : cls.getDeclaredFields()) {
				if (!f.getName().equals(name)) continue;
				f.setAccessible(true);
				Object value = f.get(obj);
				if (T.isInstance(value)) {
					return T.cast(value);
				}
				break;
			}

		} catch (Exception skip) {
			skip.printStackTrace();
		}
		return null;
	}

	public static <T> T callMethod(Class<? extends T> T, Class<?> cls, String name, Object obj, Object... args) {
		if (obj == null) return null;
		try {
			// The first method with the name is invoked whatever its overload. A wrong argument
			// count throws, is printed, and gives null.
			for (Method m : cls.getDeclaredMethods()) {
				if (!m.getName().equals(name)) continue;
				m.setAccessible(true);
				Object value = m.invoke(obj, args);
				if (T.isInstance(value)) {
					return T.cast(value);
				}
				break;
			}
		} catch (Exception skip) {
			skip.printStackTrace();
		}
		return null;
	}
}
