package h2;

import kotlin.jvm.internal.Intrinsics;

/** Short names for the Kotlin null and equality checks that the code calls. */
public final class c {
	public static boolean a(Object first, Object second) {
		return Intrinsics.areEqual(first, second);
	}

	public static void b(Object value) {
		Intrinsics.checkNotNull(value);
	}

	public static void d(Object value, String expression) {
		Intrinsics.checkNotNullExpressionValue(value, expression);
	}

	public static void e(Object value, String paramName) {
		Intrinsics.checkNotNullParameter(value, paramName);
	}

	public static void g(String propertyName) {
		Intrinsics.throwUninitializedPropertyAccessException(propertyName);
	}
}
