package context;

/** What a {@link app.dependency.Resolvable} is bound to. */
public interface Context {
}
