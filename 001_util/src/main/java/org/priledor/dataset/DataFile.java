package org.priledor.dataset;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A statistical data file: its variables by name in column order, its records in a DataSource,
 * its code lists by id and the filters that subset it.
 */
public class DataFile {
	private LinkedHashMap<String, Variable> variables = new LinkedHashMap<String, Variable>();
	/**
	 * The data source shares this variables map, so a variable added here also adds a column
	 * there.
	 */
	private DataSource dataSource = new DataSource(variables);
	private LinkedHashMap<String, CodeList> codeLists = new LinkedHashMap<String, CodeList>();
	private ArrayList<Filter> filters = new ArrayList<Filter>();

	public LinkedHashMap<String, Variable> getVariables() {
		return variables;
	}

	public Integer getVariableCount() {
		return variables.size();
	}

	/**
	 * Counts the rows held by the data source, whatever the number of variables.
	 */
	public long getRecordCount() {
		return dataSource.getRecords().size();
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Returns null when no code list has that id.
	 */
	public CodeList getCodeList(String id) {
		return codeLists.get(id);
	}

	public LinkedHashMap<String, CodeList> getCodeLists() {
		return codeLists;
	}

	/**
	 * Variables that still name this id keep it.
	 */
	public void removeCodeList(String id) {
		codeLists.remove(id);
	}

	public ArrayList<Filter> getFilters() {
		return filters;
	}
}
