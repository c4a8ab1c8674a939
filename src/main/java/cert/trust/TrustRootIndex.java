package cert.trust;

import java.security.cert.X509Certificate;

/**
 * Finds the trusted CA certificate that issued a certificate, for {@link CertificateChainBuilder}.
 */
public interface TrustRootIndex {

  /** Returns the trusted CA certificate that signed {@code cert}, or null when none did. */
  X509Certificate findTrustRoot(X509Certificate cert);
}
