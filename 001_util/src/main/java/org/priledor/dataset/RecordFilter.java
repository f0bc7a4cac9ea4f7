package org.priledor.dataset;

/**
 * Keeps the records whose value of a variable equals the given value. A chained record filter
 * narrows the match.
 */
public class RecordFilter {
	private Variable var;
	private String value;
	/**
	 * Null unless setRecordFilter chains another. The value is kept as a String whatever the
	 * variable's type.
	 */
	private RecordFilter recordFilter;

	public RecordFilter(Variable var, String value) {
		this.var = var;
		this.value = value;
	}

	public Variable getVar() {
		return var;
	}

	public String getValue() {
		return value;
	}

	public RecordFilter getRecordFilter() {
		return recordFilter;
	}

	public void setRecordFilter(RecordFilter recordFilter) {
		this.recordFilter = recordFilter;
	}
}
