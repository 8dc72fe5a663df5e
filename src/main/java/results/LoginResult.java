package results;

/** Base of a login result: {@link app.session.OkResult} or one of the {@link app.session.ResultState}s. */
public abstract class LoginResult {
}
