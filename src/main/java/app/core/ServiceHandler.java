/*
 * Marker interface extending BaseHandler, adding no members of its own.
 */
package app.core;

import app.handler.BaseHandler;

public interface ServiceHandler extends BaseHandler {
}
