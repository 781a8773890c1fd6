/*
 * Five deployment operations, each with an indicator string, a reverse operation and a display
 * label that differs from its indicator. DeploymentSourceAssetState joins the diff and line
 * indicators with a deployment type indicator into property keys, for example ADD, NONE and the
 * type joined by dots, then parses the mapped result back to ADD, UPDATE, DELETE or NOOP.
 */
package atg.deployment.adapter;

public enum Operation {

	ADD() {

		@Override
		String getIndicator() {
			return "ADD";
		}

		@Override
		Operation getReverse() {
			return Operation.DELETE;
		}
                @Override
                public String toString() {
                        return "Add";
                }
	},
	UPDATE() {

		@Override
		String getIndicator() {
			return "UPDATE";
		}

		@Override
		Operation getReverse() {
			return Operation.UPDATE;
		}
                @Override
                public String toString() {
                        return "Update";
                }
	},
	DELETE() {

		@Override
		String getIndicator() {
			return "DELETE";
		}

		@Override
		Operation getReverse() {
			return Operation.ADD;
		}
                @Override
                public String toString() {
                        return "Delete";
                }
	},
	NOOP() {

		@Override
		String getIndicator() {
			return "NOOP";
		}

		@Override
		Operation getReverse() {
			return Operation.NOOP;
		}
                @Override
                public String toString() {
                        return "No Operation";
                }
	},

	/**
	 * NONE stands in for a null operation and is never produced when parsing a mapped result.
	 */
	NONE() {

		@Override
		String getIndicator() {
			return "NONE";
		}

		// Unlike NOOP, reversing NONE gives ADD rather than itself.
		@Override
		Operation getReverse() {
			return Operation.ADD;
		}
                @Override
                public String toString() {
                        return "None";
                }
	};
      abstract String getIndicator();
	abstract Operation getReverse();
}
