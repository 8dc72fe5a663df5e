/*
 * Holds a successful login result made of two non-null strings, home and base, and compares
 * results by value over both.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;
import results.LoginResult;

public final class OkResult extends LoginResult {
    public final String base;
    public final String home;

    public OkResult(String str, String str2) {
        Intrinsics.checkNotNullParameter(str, "home");
        Intrinsics.checkNotNullParameter(str2, "base");
        this.home = str;
        this.base = str2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OkResult)) {
            return false;
        }
        OkResult okResult = (OkResult) obj;
        if (Intrinsics.areEqual(this.home, okResult.home) && Intrinsics.areEqual(this.base, okResult.base)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Computes 31 times the home hash plus the base hash, using the same two fields as equals,
        // so equal results hash alike.
        return this.base.hashCode() + (this.home.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Ok(home=" + this.home + ", base=" + this.base + ")";
    }
}
