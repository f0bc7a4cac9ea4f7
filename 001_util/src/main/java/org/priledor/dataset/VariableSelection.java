/*
 * A variable criterion for a Filter's selection list, built like VariableFilter but with
 * Selection's VAR_OPERATOR and no specificity. The position is an Integer, so it stays null unless
 * the INDEX constructor sets it.
 */
package org.priledor.dataset;

/**
 * Selects a variable by an attribute, by its 1-based position or by being categorical.
 */
public class VariableSelection extends Selection {
	private Filter.FILTER_TYPE filterType;
	private Filter.VAR_ATTR varAttr;
	/**
	 * Selection.VAR_OPERATOR from the superclass, the type the tests pass when they build
	 * selections.
	 */
	private VAR_OPERATOR varOp;
	private String value;
	private Integer varIndexPosition;

	public VariableSelection(Filter.FILTER_TYPE filterType) {
		this.filterType = filterType;
	}

	public VariableSelection(Integer varIndexPosition) {
		this(Filter.FILTER_TYPE.INDEX);
		this.varIndexPosition = varIndexPosition;
	}

	public VariableSelection(Filter.VAR_ATTR varAttr, VAR_OPERATOR varOp, String value) {
		this(Filter.FILTER_TYPE.ATTR);
		this.varAttr = varAttr;
		this.varOp = varOp;
		this.value = value;
	}

	public Filter.FILTER_TYPE getFilterType() {
		return filterType;
	}

	public Filter.VAR_ATTR getVarAttr() {
		return varAttr;
	}

	public VAR_OPERATOR getVarOp() {
		return varOp;
	}

	public String getValue() {
		return value;
	}

	public Integer getVarIndexPosition() {
		return varIndexPosition;
	}
}
