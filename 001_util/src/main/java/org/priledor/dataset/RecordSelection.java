package org.priledor.dataset;

/**
 * Selects the records whose value of the named variable compares to the target value by the case
 * operation.
 */
public class RecordSelection extends Selection {
	public enum CASE_OPERATION { EQUALS, NOT_EQUAL, GREATER_THAN, LESS_THAN };
	/**
	 * The variable is referred to by name, and the target value stays a String even for
	 * GREATER_THAN on numbers.
	 */
	private String targetVariable;
	private CASE_OPERATION caseOperation;
	private String targetValue;

	public RecordSelection(String targetVariable, CASE_OPERATION caseOperation, String targetValue) {
		this.targetVariable = targetVariable;
		this.caseOperation = caseOperation;
		this.targetValue = targetValue;
	}

	public String getTargetVariable() {
		return targetVariable;
	}

	public CASE_OPERATION getCaseOperation() {
		return caseOperation;
	}

	public String getTargetValue() {
		return targetValue;
	}
}
