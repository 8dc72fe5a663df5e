/*
 * Because toString returns the bare name, new Dependency("fonts") reads as fonts inside a message.
 */
package dependency;

/** A named dependency; the name is what a missing-dependency message prints. */
public final class Dependency {
	public final String name;

	public Dependency(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
