/*
 * Maps each AuthType to a handler class and builds a fresh handler by reflection on each
 * createHandler call. The static map starts empty and is filled by the constructor, so a lookup
 * finds BIOMETRIC_PROMPT only after at least one factory has been constructed. Each later
 * construction puts the same entry again.
 */
package app.biometric;

import auth.biometric.BiometricPromptHandler;
import common.Logger2;

import eu.talvarix.seg.core.asn1.StringDecoder;

import java.util.HashMap;
import java.util.Map;

public class AuthHandlerFactory {

    private static final Map<AuthType, Class> handlerClasses;

    static {
        handlerClasses = new HashMap<>();
    }

    public AuthHandlerFactory() {
        handlerClasses.put(AuthType.BIOMETRIC_PROMPT, BiometricPromptHandler.class);
    }

    @SuppressWarnings("unchecked")
    private Class<AuthHandler> findHandlerClass(AuthType authType) {
        return handlerClasses.get(authType);
    }

    @SuppressWarnings("rawtypes")
    public AuthHandler createHandler(AuthType authType) {
        AuthHandler handler = null;
        Class rawHandlerClass = findHandlerClass(authType);

        try {
            // newInstance needs an accessible no-argument constructor. Instantiation or access
            // failures are logged with their message, and the method returns null instead of
            // throwing.
            handler = (AuthHandler) rawHandlerClass.newInstance();
        } catch (InstantiationException e) {
            Logger2.error(StringDecoder.decode("1721230A33515B1C392D47295A5D01480D4224371B2F0D6C74215F15434455494E5312162E371B281D063A0430451C251C29445C0B31385C32735C36174E503D371A600E2E273B50524B1B01") + e.getMessage());
        } catch (IllegalAccessException e) {
            Logger2.error(StringDecoder.decode("1721211522575404112F5025464001480D4224371B2F0D6C74215F15434455494E5312162E371B281D063A0430451C251C29445C0B31385C32735C36174E503D371A600E2E273B50524B1B01") + e.getMessage());
        }

        return handler;
    }
}
