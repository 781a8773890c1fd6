// Stand-in for the host's licence signature checker. No licence key exists here, so every
// signature check refuses; nothing in the build can make it pass.
package atg.nucleus;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class Validator {
  /** Decodes a Base64 X.509 public key; null when the text holds no key. */
  public static PublicKey deserializePublicKey(String pKey) {
    try {
      return KeyFactory.getInstance("DSA")
        .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pKey.trim())));
    } catch (Exception e) {
      return null;
    }
  }

  /** Always refuses: this stand-in holds no licence to check the signature against. */
  public static void validateProperties(Object pComponent, String pSignedProperties,
                                        String pSignature, PublicKey pKey, String pMessage)
    throws ValidationException
  {
    throw new ValidationException(pMessage);
  }
}
