package org.priledor.dataset;

/**
 * One selection of a Filter: a VariableSelection picks variables, a RecordSelection records.
 */
public abstract class Selection {
	/**
	 * Used by VariableSelection. VariableFilter declares a separate enum with the same constants.
	 */
	public enum VAR_OPERATOR { EQUALS, CONTAINS, STARTS_WITH };
}
