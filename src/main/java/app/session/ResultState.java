/*
 * Defines four shared LoginResult values that are created once when the class loads. They have no
 * fields and do not override equals, so they are told apart by identity alone.
 */
package app.session;

import results.LoginResult;

public final class ResultState extends LoginResult {
    public static final ResultState failed;
    public static final ResultState initial;
    public static final ResultState loading;
    public static final ResultState ready;

    static {
        ResultState resultState = new ResultState();
        initial = resultState;
        ResultState resultState2 = new ResultState();
        loading = resultState2;
        ResultState resultState3 = new ResultState();
        ready = resultState3;
        ResultState resultState4 = new ResultState();
        failed = resultState4;
    }
}
