/*
 * Scans Throwable's public methods once, when the class loads, for the first one named
 * addSuppressed that takes exactly one parameter of type Throwable, and stores it in the static
 * field. The field stays null when the scan finds no such method.
 */
package app.reflect;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

/**
 * Looks up {@link java.lang.Throwable}'s addSuppressed(Throwable) method by reflection; the field
 * is null when no such method exists.
 */
public abstract class SuppressedMethodLookup {
	public static final Method addSuppressedMethod;

	static {
		Method[] methods = Throwable.class.getMethods();
		Intrinsics.checkNotNull(methods);
		int i = 0;
		int length = methods.length;
		int index = 0;
		Method method = null;
		while (true) {
			if (index >= length) {
				break;
			}
			Method candidate = methods[index];
			if (Intrinsics.areEqual(candidate.getName(), "addSuppressed")) {
				Class<?>[] parameterTypes = candidate.getParameterTypes();
				Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
				// Both checks are needed: a name match alone could pick an overload with other
				// parameters. The break keeps the first match.
				if (parameterTypes.length == 1 && Intrinsics.areEqual(parameterTypes[0], Throwable.class)) {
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
			} else if (Intrinsics.areEqual(methods[i].getName(), "getSuppressed")) {
				break;
			} else {
				i++;
			}
		}
	}

	public SuppressedMethodLookup() {
	}
}
