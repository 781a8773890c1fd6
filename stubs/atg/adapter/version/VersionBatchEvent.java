// Stand-in for the host's batch event on the versions of an item type (the source): a merge (1)
// of versions from a source line into a destination line, a purge (2) or a branch removal (4) of
// the target versions (GSAIds "<id>:<version>").
package atg.adapter.version;

import atg.versionmanager.DevelopmentLine;

import java.util.Collection;
import java.util.EventObject;
import java.util.Map;

public class VersionBatchEvent extends EventObject {
  public static final int MERGE = 1;
  public static final int PURGE = 2;
  public static final int BRANCH_REMOVAL = 4;

  final int mOperationType;
  final DevelopmentLine mSourceLine;
  final DevelopmentLine mDestinationLine;
  final Map mSourceToTarget;
  final Collection mTargets;

  public VersionBatchEvent(Object pSource, int pOperationType, DevelopmentLine pSourceLine, DevelopmentLine pDestinationLine,
                           Map pSourceToTargetGSAIDs, Collection pTargetGSAIDs) {
    super(pSource);
    mOperationType = pOperationType;
    mSourceLine = pSourceLine;
    mDestinationLine = pDestinationLine;
    mSourceToTarget = pSourceToTargetGSAIDs;
    mTargets = pTargetGSAIDs;
  }

  public int getOperationType() { return mOperationType; }
  public DevelopmentLine getSourceDevelopmentLine() { return mSourceLine; }
  public DevelopmentLine getDestinationDevelopmentLine() { return mDestinationLine; }
  public Map getSourceToTargetGSAIDMap() { return mSourceToTarget; }
  public Collection getTargetGSAIDs() { return mTargets; }
}
