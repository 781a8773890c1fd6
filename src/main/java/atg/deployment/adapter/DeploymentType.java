package atg.deployment.adapter;

/**
 * The direction a deployment moves a target in. Its indicator is the last token of the keys in
 * DeploymentDataGenerationSpecifications.properties, so it must match that file exactly.
 */
public enum DeploymentType {

	/** A deployment that moves the target forward to the TO snapshot. */
	FORWARD() {
		@Override
		String getIndicator() {
			return "FORWARD";
		}
	},

	/** The rollback of a deployment, which moves the target back to the FROM snapshot. */
	REVERSE() {
		@Override
		String getIndicator() {
			return "REVERSE";
		}
	};

	abstract String getIndicator();
}
