/*
 * Unchecked exception reporting an absent Dependency, which callers can read from the public final
 * field.
 */
package app.dependency;

import dependency.Dependency;

public final class MissingDependencyException extends UnsupportedOperationException {
    public final Dependency dependency;

    public MissingDependencyException(Dependency dependency) {
        this.dependency = dependency;
    }

    @Override
    public final String getMessage() {
        // String concatenation turns a null dependency into "Missing null" instead of throwing.
        return "Missing " + dependency;
    }
}
