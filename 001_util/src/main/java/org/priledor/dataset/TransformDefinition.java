package org.priledor.dataset;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * What a Transformer applies to a data file: the transformations to run, the filters that choose
 * variables and records, and the indexes of the records chosen.
 */
public class TransformDefinition {
	private ArrayList<Transformation> transformations = new ArrayList<Transformation>();
	private ArrayList<Filter> filters = new ArrayList<Filter>();
	private ArrayList<Long> recordIndex = new ArrayList<Long>();

	public ArrayList<Transformation> getTransformations() {
		return transformations;
	}

	public ArrayList<Filter> getFilters() {
		return filters;
	}

	/**
	 * Indexes are kept in the order added; duplicates stay.
	 */
	public void addRecordIndex(Long record) {
		recordIndex.add(record);
	}

	public ArrayList<Long> getRecordIndex() {
		return recordIndex;
	}

	/**
	 * Each variable the transformations created, mapped to its values.
	 */
	public LinkedHashMap<Variable, ArrayList<? extends Object>> gatherVariablesInformation() {
		// Keyed by the created Variable. If two transformations return the same Variable object,
		// the later one's values replace the earlier one's.
		LinkedHashMap<Variable, ArrayList<? extends Object>> variables = new LinkedHashMap<Variable, ArrayList<? extends Object>>();
		for (Transformation transformation : transformations) {
			if (transformation.getCreatedVariable() != null) {
				variables.put(transformation.getCreatedVariable(), transformation.getCreatedValues());
			}
		}
		return variables;
	}

	/**
	 * True only when some transformation has set a created variable. A Transformation that has not
	 * run still holds null there.
	 */
	public boolean checkForCreatedVariables() {
		return !gatherVariablesInformation().isEmpty();
	}
}
