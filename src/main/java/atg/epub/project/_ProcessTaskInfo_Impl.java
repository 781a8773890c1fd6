/*
 * Shared base for ProcessTaskInfo objects. It fixes the item descriptor name and interface class
 * and supplies copyTo, which copies values through the public getters and setters.
 */
package atg.epub.project;

import atg.epub.project.pv.ProcessTaskInfo_PV;

import java.io.Serializable;

import javax.ejb.EJBException;

public abstract class _ProcessTaskInfo_Impl implements ProcessTaskInfo_PV, Serializable {
    public boolean isRemoved() throws EJBException {
        return false;
    }

    public String _getItemDescriptorName() {
        return "processTaskInfo";
    }

    public Class _getObjectInterfaceClass() {
        return ProcessTaskInfo.class;
    }

    /**
     * Copies every property except id and version. Priority is copied as absent via
     * setHasPriority(false) or as present via setPriority, so a source without a priority gives a
     * bean destination priority 0 with its flag false.
     */
    public void copyTo(ProcessTaskInfo destination) throws EJBException {
        destination.setAcl(getAcl());
        destination.setLastActionDate(getLastActionDate());
        destination.setLastActorName(getLastActorName());
        destination.setLastOutcomeElementId(getLastOutcomeElementId());
        destination.setOwnerName(getOwnerName());
        if (!getHasPriority())
            destination.setHasPriority(false);
        else
            destination.setPriority(getPriority());
        
        destination.setProcess(getProcess());
        destination.setProcessName(getProcessName());
        destination.setSegmentName(getSegmentName());
        destination.setTaskElementId(getTaskElementId());
    }
}
