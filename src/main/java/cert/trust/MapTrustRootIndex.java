/*
 * Indexes trusted CA certificates by subject principal, keeping every certificate that shares a
 * subject in insertion order. findTrustRoot looks up the given certificate's issuer principal and
 * returns the first candidate whose public key verifies its signature, or null if none does.
 */
package cert.trust;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

public final class MapTrustRootIndex implements TrustRootIndex {
  /** Maps from subject name to a trusted CA certificate. */
  private final Map<X500Principal, List<X509Certificate>> certsBySubject = new LinkedHashMap<>();

  public MapTrustRootIndex(X509Certificate... caCerts) {
    super();

    // Certificates with the same subject but different keys share one list, so each can still be
    // tried during lookup.
    for(X509Certificate caCert : caCerts) {
      X500Principal subjectX500Principal = caCert.getSubjectX500Principal();
      List<X509Certificate> subjectCerts = certsBySubject.get(subjectX500Principal);
      if(subjectCerts == null) {
        subjectCerts = new ArrayList<>(1);
        certsBySubject.put(subjectX500Principal, subjectCerts);
      }
      subjectCerts.add(caCert);
    }
  }

  /**
   * Returns the trusted CA certificate that signed {@code cert}.
   */
  @Override public X509Certificate findTrustRoot(X509Certificate cert) {
    X500Principal issuer = cert.getIssuerX500Principal();
    List<X509Certificate> allCerts = certsBySubject.get(issuer);
    if(allCerts == null) {
      return null;
    }

    // Any exception from verify only rules out this candidate, and the next certificate in the
    // list is tried.
    for(X509Certificate allCert : allCerts) {
      PublicKey publicKey = allCert.getPublicKey();
      try {
        cert.verify(publicKey);
        return allCert;
      } catch(Exception ignored) {
      }
    }

    return null;
  }
}
