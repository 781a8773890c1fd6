package atg.deployment.common;

import java.io.Serializable;

/**
 * Where an agent stands in the apply phase of a deployment. A Status holds one while the
 * deployment applies; it is stored in the status file with the rest of the status.
 */
public class ApplyCursor implements Serializable {
}
