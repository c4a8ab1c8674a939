/*
 * Adds nothing to AuthorizationAction; all behavior is inherited unchanged.
 */
package app.core;

public class DefaultHandler extends AuthorizationAction {

}
