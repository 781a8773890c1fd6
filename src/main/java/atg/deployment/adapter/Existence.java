/*
 * Two existence states, each returning a fixed indicator string package-privately.
 */
package atg.deployment.adapter;

public enum Existence {

	YES() {
		@Override
		String getIndicator() {
			return "EXISTS";
		}

	},
	NO() {
		@Override
		String getIndicator() {
			return "NOT_EXISTS";
		}
	
	};

	abstract String getIndicator();

}
