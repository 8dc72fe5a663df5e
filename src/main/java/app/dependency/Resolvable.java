/*
 * Contract for a named, prioritized item that declares Dependency objects, reports resolved,
 * loaded and valid states, and binds to a Context with a raw set of entries.
 */
package app.dependency;

import context.Context;
import dependency.Dependency;
import options.Options;
import prefs.AppPrefs;

import java.util.Set;

public interface Resolvable {
    boolean isResolved();

    Dependency[] getDependencies();

    boolean isLoaded();

    void reset();

    String getName();

    Set getEntries();

    void bindTo(Context context, Set entries);

    void addListener(AppPrefs listener);

    void flush();

    void setName(String name);

    boolean isValid();

    void setOptions(Options options);

    int getPriority();
}
