/*
 * Contract for components that AppInitializer builds in dependency order, keeping what each create
 * returns.
 */
package app.startup;

import android.content.Context;

import java.util.List;

/** A component that {@link AppInitializer} creates after the initializers it depends on. */
public interface ComponentInitializer {
	Object create(Context context);

	/** The initializer classes to run first. */
	List dependencies();
}
