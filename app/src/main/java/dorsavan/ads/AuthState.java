/*
 * Lists the stages of an authentication attempt, from not started through in progress to succeeded
 * or failed.
 */
package dorsavan.ads;

public enum AuthState {

    UNINITIALIZED, AUTHENTICATING, AUTHENTICATED, AUTHENTICATION_FAILED;

}
