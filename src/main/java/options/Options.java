package options;

/** Settings handed to a {@link app.dependency.Resolvable}. */
public interface Options {
}
