package app.reflect;

import h2.c;

import java.lang.reflect.Method;

/**
 * Looks up {@link java.lang.Throwable}'s addSuppressed(Throwable) method by reflection; the field
 * is null when no such method exists.
 */
public abstract class SuppressedMethodLookup {
	public static final Method addSuppressedMethod;

	static {
		// getMethods lists public methods only; the first addSuppressed taking exactly one
		// Throwable wins, otherwise the field stays null.
		Method[] methods = Throwable.class.getMethods();
		c.b(methods);
		int i = 0;
		int length = methods.length;
		int index = 0;
		Method method = null;
		while (true) {
			if (index >= length) {
				break;
			}
			Method candidate = methods[index];
			if (c.a(candidate.getName(), "addSuppressed")) {
				Class<?>[] parameterTypes = candidate.getParameterTypes();
				c.d(parameterTypes, "getParameterTypes(...)");
				if (parameterTypes.length == 1 && c.a(parameterTypes[0], Throwable.class)) {
					method = candidate;
					break;
				}
			}
			index++;
		}
		addSuppressedMethod = method;
		int length2 = methods.length;
		while (true) {
			if (i >= length2) {
				break;
			} else if (c.a(methods[i].getName(), "getSuppressed")) {
				break;
			} else {
				i++;
			}
		}
	}

	public SuppressedMethodLookup() {
	}
}
