package org.priledor.dataset;

import java.util.ArrayList;
import java.util.List;

/**
 * Derives a new variable from the values of one or more variables of a data source. Transform()
 * creates the variable and its values, one a record, for the TransformDefinition to gather.
 */
public abstract class Transformation {
	protected List<Variable> variableList;
	protected DataSource dataSource;
	protected Variable createdVariable;
	/**
	 * Empty until Transform fills it, one value per record.
	 */
	protected ArrayList<Object> createdValues = new ArrayList<Object>();

	public Transformation(Variable var, DataSource dataSource) {
		// List.of rejects null and gives an unmodifiable list.
		this(List.of(var), dataSource);
	}

	public Transformation(List<Variable> variableList, DataSource dataSource) {
		this.variableList = variableList;
		this.dataSource = dataSource;
	}

	public abstract void Transform();

	public Variable getCreatedVariable() {
		return createdVariable;
	}

	public ArrayList<Object> getCreatedValues() {
		return createdValues;
	}
}
