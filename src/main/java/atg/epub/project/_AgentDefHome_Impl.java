/*
 * Gives the AgentDef home a serializable abstract base that meets AgentDefHome_PV; both wrap
 * methods return null for any input, empty or not.
 */
package atg.epub.project;

import atg.epub.project.pv.AgentDefHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

abstract class _AgentDefHome_Impl 	implements AgentDefHome_PV, Serializable {
	

	@SuppressWarnings("rawtypes")
	public Collection wrapRepositoryItems(
			Collection pRepositoryItems) {
		return null;
	}
	
	public AgentDef wrapRepositoryItem(
			RepositoryItem pRepositoryItem) {
		return null;
	}
}
