/*
 * Reorders a certificate list sent by a peer into a chain that starts at its first certificate.
 * Each round takes the last certificate added and looks for its issuer, first through the
 * TrustRootIndex and then among the remaining supplied certificates. The issuer must match by DN
 * and its key must verify the signature. The chain ends once a self-signed trusted root is added,
 * or once a trusted certificate was seen and no further issuer exists. In all other cases,
 * including after nine rounds, SSLPeerUnverifiedException is thrown.
 */
package cert.trust;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class CertificateChainBuilder {
  private final TrustRootIndex rootIndex;

  public CertificateChainBuilder(TrustRootIndex rootIndex) {
    this.rootIndex = rootIndex;
  }

  /**
   * Comparing DNs first avoids an expensive signature check on unrelated certificates; any
   * verification error simply counts as not issued.
   */
  private boolean isIssuedBy(X509Certificate certificate, X509Certificate ca) {
    // Verify signature only if the subjects match.
    if(!certificate.getIssuerDN().equals(ca.getSubjectDN())) {
      return false;
    }

    try {
      certificate.verify(ca.getPublicKey());
      return true;
    } catch(GeneralSecurityException e) {
      return false;
    }
  }

  /**
   * The original list must be non-empty, because removeFirst throws on an empty deque. The deque
   * is a copy, so the caller's list is not changed.
   */
  public List<Certificate> buildChain(List<Certificate> original) throws SSLPeerUnverifiedException {
    Deque<Certificate> queue = new ArrayDeque<>(original);

    List<Certificate> result = new ArrayList<>();
    result.add(queue.removeFirst());
    boolean foundTrustedCertificate = false;

    // Each round adds at most one certificate, which bounds the chain length.
    for(int firstCheckedIndex = 0; firstCheckedIndex < 9; firstCheckedIndex++) {
      X509Certificate matchingCert = null;

      X509Certificate mostRecentlyAddedCertificate = (X509Certificate) result.get(result.size() - 1);
      X509Certificate rootCa = rootIndex.findTrustRoot(mostRecentlyAddedCertificate);

      if(rootCa != null) {
        // If the leaf itself is the trusted root, it is not added a second time.
        if(result.size() > 1 || !mostRecentlyAddedCertificate.equals(rootCa)) {
          result.add(rootCa);
        }

        // A self-signed root finishes the chain. A trusted but not self-signed certificate only
        // sets the flag, and the loop keeps searching for its issuer.
        if(isIssuedBy(rootCa, rootCa)) {
          return result;
        }

        foundTrustedCertificate = true;
        continue;
      }

      // Search for the certificate in the chain that signed this certificate.
      for(Iterator<Certificate> i = queue.iterator(); i.hasNext(); ) {
        X509Certificate signingCa = (X509Certificate) i.next();

        if(isIssuedBy(mostRecentlyAddedCertificate, signingCa)) {
          matchingCert = signingCa;
          // Removing the matched certificate means each supplied certificate is used at most once.
          i.remove();
          break;
        }
      }

      if(matchingCert != null) {
        // We found the certificate that likely signed the most recently added certificate.
        result.add(matchingCert);
        continue;
      }

      // We did not find an issuer certificate.
      if(foundTrustedCertificate) {
        // We hit the trust root, so the chain is complete.
        return result;
      } else {
        throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + mostRecentlyAddedCertificate);
      }
    }
    // Reached only after nine rounds without returning.
    throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
  }
}
