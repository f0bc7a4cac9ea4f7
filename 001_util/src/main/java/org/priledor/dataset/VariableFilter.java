/*
 * Holds one variable criterion. Each of its constructors fixes the filter type: INDEX stores a
 * position, and ATTR stores an attribute, a value and either an operator or a specificity. Fields
 * a constructor does not set stay null or 0, so readers must check the filter type before using
 * them. The logic handed to Filter is always null.
 */
package org.priledor.dataset;

/**
 * Matches a variable by an attribute, by its 0-based position or by being categorical. A chained
 * variable filter narrows the match.
 */
public class VariableFilter extends Filter {
	/**
	 * Its own enum, not Selection.VAR_OPERATOR; the two share constant names but are different
	 * types.
	 */
	public enum VAR_OPERATOR { EQUALS, CONTAINS, STARTS_WITH };
	private FILTER_TYPE filterType;
	private VAR_ATTR varAttr;
	private VAR_OPERATOR varOp;
	private SPECIFICITY specificity;
	private String value;
	/**
	 * 0 is also the default for filters that are not INDEX, so the value means something only
	 * under INDEX.
	 */
	private int varIndexPosition;
	private VariableFilter variableFilter;

	/**
	 * The only constructor available for CATEGORY; it sets no attribute, operator or value.
	 */
	public VariableFilter(FILTER_TYPE filterType) {
		super(null);
		this.filterType = filterType;
	}

	public VariableFilter(int varIndexPosition) {
		this(FILTER_TYPE.INDEX);
		this.varIndexPosition = varIndexPosition;
	}

	public VariableFilter(VAR_ATTR varAttr, VAR_OPERATOR varOp, String value) {
		this(FILTER_TYPE.ATTR);
		this.varAttr = varAttr;
		this.varOp = varOp;
		this.value = value;
	}

	public VariableFilter(VAR_ATTR varAttr, SPECIFICITY specificity, String value) {
		this(FILTER_TYPE.ATTR);
		this.varAttr = varAttr;
		this.specificity = specificity;
		this.value = value;
	}

	public FILTER_TYPE getFilterType() {
		return filterType;
	}

	public VAR_ATTR getVarAttr() {
		return varAttr;
	}

	public VAR_OPERATOR getVarOp() {
		return varOp;
	}

	public SPECIFICITY getSpecificity() {
		return specificity;
	}

	public String getValue() {
		return value;
	}

	public int getVarIndexPosition() {
		return varIndexPosition;
	}

	public VariableFilter getVariableFilter() {
		return variableFilter;
	}

	public void setVariableFilter(VariableFilter variableFilter) {
		this.variableFilter = variableFilter;
	}
}
