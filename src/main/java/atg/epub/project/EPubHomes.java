/*
 * Builds and registers the data-model home registries for publishing. initialize creates two
 * EPubHomes instances, one filled with repository-backed home implementations and one with
 * bean-backed ones. Each home is registered under "EPublishing/repository/..." or
 * "EPublishing/bean/...", and each registry is then registered under its prefix. After that it
 * initializes eight enumeration classes so their lookup tables exist before any editor or
 * deserialization uses them. The getters return the homes held by whichever registry instance they
 * are called on.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.datamodel.Homes;

public class EPubHomes extends Homes {

   /**
    * Built once by initialize; a non-null value makes later calls skip rebuilding this registry.
    */
   static EPubHomes reposImpl;

   static EPubHomes beanImpl;

   ProcessHome mProcessHome;

   ProjectHome mProjectHome;

   ReadOnlyProjectHome mReadOnlyProjectHome;

   ProcessTaskInfoHome mProcessTaskInfoHome;

   HistoryHome mHistoryHome;

   PendingDeploymentHome mPendingDeploymentHome;

   DeploymentLogHome mDeploymentLogHome;

   TopologyDefHome mTopologyDefHome;

   TargetDefHome mTargetDefHome;

   AgentDefHome mAgentDefHome;

   TransportDefHome mTransportDefHome;

   public static void initialize()
      throws DataModelException
   {
      // The null guard makes repeated calls leave the existing registry and its registered homes
      // in place.
      if (reposImpl == null)
      {
         reposImpl = new EPubHomes();

         // Each home is stored in its field before registerHome, so the getter and the registered
         // name refer to the same object.
         reposImpl.mProcessHome = new _ProcessHome_ReposImpl();
         reposImpl.registerHome("EPublishing/repository/ProcessHome", reposImpl.mProcessHome);

         reposImpl.mProjectHome = new _ProjectHome_ReposImpl();
         reposImpl.registerHome("EPublishing/repository/ProjectHome", reposImpl.mProjectHome);

         reposImpl.mReadOnlyProjectHome = new _ReadOnlyProjectHome_ReposImpl();
         reposImpl.registerHome("EPublishing/repository/ReadOnlyProjectHome", reposImpl.mReadOnlyProjectHome);

         reposImpl.mProcessTaskInfoHome = new _ProcessTaskInfoHome_ReposImpl();
         reposImpl.registerHome("EPublishing/repository/ProcessTaskInfoHome", reposImpl.mProcessTaskInfoHome);

         reposImpl.mHistoryHome = new _HistoryHome_ReposImpl();
         reposImpl.registerHome("EPublishing/repository/HistoryHome", reposImpl.mHistoryHome);

         reposImpl.mPendingDeploymentHome = new _PendingDeploymentHome_ReposImpl();
         reposImpl.registerHome("EPublishing/repository/PendingDeploymentHome", reposImpl.mPendingDeploymentHome);

         reposImpl.mDeploymentLogHome = new _DeploymentLogHome_ReposImpl();
         reposImpl.registerHome("EPublishing/repository/DeploymentLogHome", reposImpl.mDeploymentLogHome);

         reposImpl.mTopologyDefHome = new _TopologyDefHome_ReposImpl();
         reposImpl.registerHome("EPublishing/repository/TopologyDefHome", reposImpl.mTopologyDefHome);

         reposImpl.mTargetDefHome = new _TargetDefHome_ReposImpl();
         reposImpl.registerHome("EPublishing/repository/TargetDefHome", reposImpl.mTargetDefHome);

         reposImpl.mAgentDefHome = new _AgentDefHome_ReposImpl();
         reposImpl.registerHome("EPublishing/repository/AgentDefHome", reposImpl.mAgentDefHome);

         reposImpl.mTransportDefHome = new _TransportDefHome_ReposImpl();
         reposImpl.registerHome("EPublishing/repository/TransportDefHome", reposImpl.mTransportDefHome);

         // The registry is registered under its prefix only after all eleven homes have been added
         // to it.
         reposImpl.register("EPublishing/repository");
      }

      // Built the same way as the repository registry, with the same eleven home types, but with
      // bean implementations under the "EPublishing/bean" prefix.
      if (beanImpl == null)
      {
         beanImpl = new EPubHomes();

         beanImpl.mProcessHome = new _ProcessHome_BeanImpl();
         beanImpl.registerHome("EPublishing/bean/ProcessHome", beanImpl.mProcessHome);

         beanImpl.mProjectHome = new _ProjectHome_BeanImpl();
         beanImpl.registerHome("EPublishing/bean/ProjectHome", beanImpl.mProjectHome);

         beanImpl.mReadOnlyProjectHome = new _ReadOnlyProjectHome_BeanImpl();
         beanImpl.registerHome("EPublishing/bean/ReadOnlyProjectHome", beanImpl.mReadOnlyProjectHome);

         beanImpl.mProcessTaskInfoHome = new _ProcessTaskInfoHome_BeanImpl();
         beanImpl.registerHome("EPublishing/bean/ProcessTaskInfoHome", beanImpl.mProcessTaskInfoHome);

         beanImpl.mHistoryHome = new _HistoryHome_BeanImpl();
         beanImpl.registerHome("EPublishing/bean/HistoryHome", beanImpl.mHistoryHome);

         beanImpl.mPendingDeploymentHome = new _PendingDeploymentHome_BeanImpl();
         beanImpl.registerHome("EPublishing/bean/PendingDeploymentHome", beanImpl.mPendingDeploymentHome);

         beanImpl.mDeploymentLogHome = new _DeploymentLogHome_BeanImpl();
         beanImpl.registerHome("EPublishing/bean/DeploymentLogHome", beanImpl.mDeploymentLogHome);

         beanImpl.mTopologyDefHome = new _TopologyDefHome_BeanImpl();
         beanImpl.registerHome("EPublishing/bean/TopologyDefHome", beanImpl.mTopologyDefHome);

         beanImpl.mTargetDefHome = new _TargetDefHome_BeanImpl();
         beanImpl.registerHome("EPublishing/bean/TargetDefHome", beanImpl.mTargetDefHome);

         beanImpl.mAgentDefHome = new _AgentDefHome_BeanImpl();
         beanImpl.registerHome("EPublishing/bean/AgentDefHome", beanImpl.mAgentDefHome);

         beanImpl.mTransportDefHome = new _TransportDefHome_BeanImpl();
         beanImpl.registerHome("EPublishing/bean/TransportDefHome", beanImpl.mTransportDefHome);

         beanImpl.register("EPublishing/bean");
      }

      // The eight enumeration initializers sit outside both null guards, so they run on every call
      // to initialize and rebuild their instances and tag and value maps each time.
      ProcessEnumStatus.initialize();
      ProjectEnumStatus.initialize();
      PendingDeploymentType.initialize();
      DeploymentLogEnumDeploymentMode.initialize();
      DeploymentLogEnumDeploymentType.initialize();
      DeploymentLogEnumStatus.initialize();
      TargetDefTargetType.initialize();
      TransportDefEnumTransportType.initialize();
   }

   /**
    * Returns null on an EPubHomes instance that was not filled by initialize.
    */
   public ProcessHome getProcessHome()
   {
      return mProcessHome;
   }

   public ProjectHome getProjectHome()
   {
      return mProjectHome;
   }

   public ReadOnlyProjectHome getReadOnlyProjectHome()
   {
      return mReadOnlyProjectHome;
   }

   public ProcessTaskInfoHome getProcessTaskInfoHome()
   {
      return mProcessTaskInfoHome;
   }

   public HistoryHome getHistoryHome()
   {
      return mHistoryHome;
   }

   public PendingDeploymentHome getPendingDeploymentHome()
   {
      return mPendingDeploymentHome;
   }

   public DeploymentLogHome getDeploymentLogHome()
   {
      return mDeploymentLogHome;
   }

   public TopologyDefHome getTopologyDefHome()
   {
      return mTopologyDefHome;
   }

   public TargetDefHome getTargetDefHome()
   {
      return mTargetDefHome;
   }

   public AgentDefHome getAgentDefHome()
   {
      return mAgentDefHome;
   }

   public TransportDefHome getTransportDefHome()
   {
      return mTransportDefHome;
   }

}
