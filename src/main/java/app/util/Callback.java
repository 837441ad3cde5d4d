/*
 * NetworkChecker passes the boxed Boolean connectivity answer through onResult.
 */
package app.util;

public interface Callback {
    void onResult(Object result);
}
