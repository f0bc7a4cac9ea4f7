package org.priledor.dataset;

import java.util.ArrayList;

/**
 * A filter over a data file's variables and records. Its selections and sub-filters are combined
 * by its logic (null when none is given); the variable and record filters are those of a
 * DataFile's own filters.
 */
public class Filter {
	/**
	 * Selection and VariableFilter each declare their own VAR_OPERATOR; Filter holds none.
	 */
	public enum LOGIC { AND, OR };
	public enum SPECIFICITY { EQUALS, CONTAINS };
	public enum FILTER_TYPE { ATTR, INDEX, CATEGORY };
	/**
	 * The Variable properties that a VariableFilter or VariableSelection can match on.
	 */
	public enum VAR_ATTR { ID, NAME, LABEL, FORMAT, DATA_TYPE, PROPRIETARY_DATA_TYPE };
	/**
	 * Null when no logic was given, as VariableFilter always passes.
	 */
	private LOGIC logic;
	/**
	 * All four lists start empty and are filled through their getters.
	 */
	private ArrayList<Filter> filters = new ArrayList<Filter>();
	private ArrayList<Selection> selections = new ArrayList<Selection>();
	private ArrayList<VariableFilter> variableFilters = new ArrayList<VariableFilter>();
	private ArrayList<RecordFilter> recordFilters = new ArrayList<RecordFilter>();

	public Filter(LOGIC logic) {
		this.logic = logic;
	}

	public LOGIC getLogic() {
		return logic;
	}

	public ArrayList<Filter> getFilters() {
		return filters;
	}

	public ArrayList<Selection> getSelections() {
		return selections;
	}

	public ArrayList<VariableFilter> getVariableFilters() {
		return variableFilters;
	}

	public ArrayList<RecordFilter> getRecordFilters() {
		return recordFilters;
	}
}
