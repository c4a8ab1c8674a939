/*
 * Wraps an X509TrustManager and looks up trust roots by calling its declared method
 * findTrustAnchorByIssuerAndSignature through reflection. findTrustRoot returns the trusted
 * certificate of the returned anchor, or null. create returns null when the trust manager's own
 * class does not declare that method, because getDeclaredMethod ignores superclasses.
 */
package cert.trust;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Uses reflection to find trusted certs out of a X509TrustManager.
 */
public final class ReflectiveTrustRootIndex implements TrustRootIndex {
  private final X509TrustManager trustManager;
  private final Method issuerMethod;

  public ReflectiveTrustRootIndex(X509TrustManager trustManager, Method issuerMethod) {
    this.issuerMethod = issuerMethod;
    this.trustManager = trustManager;
  }

  public static TrustRootIndex create(X509TrustManager trustManager) {
    try {
      Method issuerMethod = trustManager.getClass().getDeclaredMethod("findTrustAnchorByIssuerAndSignature",
        X509Certificate.class);

      // This allows a non-public method to be invoked; without it, invoke would throw
      // IllegalAccessException, which findTrustRoot turns into an AssertionError.
      issuerMethod.setAccessible(true);

      return new ReflectiveTrustRootIndex(trustManager, issuerMethod);
    } catch (NoSuchMethodException ignored) {
      return null;
    }
  }

  @Override public X509Certificate findTrustRoot(X509Certificate cert) {
    // Ask the trust manager for the trust anchor that issued this certificate.
    try {
      TrustAnchor result = (TrustAnchor) issuerMethod.invoke(trustManager, cert);
      // A null anchor means no trusted issuer, so null is returned.
      return result != null ? result.getTrustedCert() : null;
    } catch (IllegalAccessException e) {
      throw new AssertionError();
    } catch (InvocationTargetException e) {
      // An exception thrown inside the reflected method is treated the same as finding no trust
      // root.
      return null;
    }
  }
}
