package org.priledor.dataset;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Holds the records of a data file in memory, one list of values a record, in the order of the
 * variables it is given. A variable's column is its position in that order.
 */
public class DataSource {
	private LinkedHashMap<String, Variable> variables;
	private ArrayList<ArrayList<? extends Object>> records = new ArrayList<ArrayList<? extends Object>>();
	private boolean showProgress = false;

	public DataSource(LinkedHashMap<String, Variable> variables) {
		this.variables = variables;
	}

	/**
	 * The column follows the map's insertion order. A variable not in the map gives -1, and
	 * reading a record at -1 throws.
	 */
	private int getColumn(Variable var) {
		return new ArrayList<Variable>(variables.values()).indexOf(var);
	}

	/**
	 * The variable's column, in record order.
	 */
	public ArrayList<? extends Object> getValues(Variable var) {
		// The column is looked up once for the whole column, not once per record.
		int column = getColumn(var);
		ArrayList<Object> values = new ArrayList<Object>();
		for (ArrayList<? extends Object> record : records) {
			values.add(record.get(column));
		}
		return values;
	}

	/**
	 * The record index is cast to int, so it must be a valid list index.
	 */
	public Object getValue(Variable var, long record) {
		return records.get((int) record).get(getColumn(var));
	}

	public ArrayList<? extends Object> getRecord(long record) {
		return records.get((int) record);
	}

	/**
	 * This is the live list. Each added row must hold one value per variable, in column order.
	 */
	public ArrayList<ArrayList<? extends Object>> getRecords() {
		return records;
	}

	public boolean getShowProgress() {
		return showProgress;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}
}
