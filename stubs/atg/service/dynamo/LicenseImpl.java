// Stand-in for the host's licence component base. No licence key or signed licence exists
// here: validation always refuses and no licensed key is ever granted.
package atg.service.dynamo;

import atg.nucleus.GenericService;
import atg.nucleus.ValidationException;

public class LicenseImpl extends GenericService {
  String mSignedPropertyList;
  String mSignedPropertySignature;
  String mLicensedUser;

  public String getSignedPropertyList() { return mSignedPropertyList; }
  public void setSignedPropertyList(String p) { mSignedPropertyList = p; }
  public String getSignedPropertySignature() { return mSignedPropertySignature; }
  public void setSignedPropertySignature(String p) { mSignedPropertySignature = p; }
  public String getLicensedUser() { return mLicensedUser; }
  public void setLicensedUser(String p) { mLicensedUser = p; }

  /** Refuses: there is no signed licence to check. */
  public void validateService() throws ValidationException {
    throw new ValidationException("No valid licence for " + getLicenseFileName());
  }

  public String getLicenseFileName() { return getAbsoluteName() + ".properties"; }

  /** No key is licensed without a validated licence, and none is ever validated here. */
  public boolean isLicensed(String pKey) { return false; }
}
