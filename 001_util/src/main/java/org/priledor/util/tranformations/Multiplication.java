package org.priledor.util.tranformations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.priledor.dataset.DataSource;
import org.priledor.dataset.Transformation;
import org.priledor.dataset.Variable;

public class Multiplication extends Transformation {

	Logger logger = Logger.getLogger(this.getClass().getName());
	
	/**
	 * Applies to a single variable.
	 */
	public Multiplication(Variable var, DataSource dataSource) {
		super(var, dataSource);
	}
	
	/**
	 * Applies to several variables, whose values are meant to be multiplied.
	 */
	public Multiplication(List<Variable> variableList, DataSource dataSource) {
		super(variableList, dataSource);
	}
	
	/**
	 * Creates a numeric variable holding each record's product of the variables' values; a record
	 * where a value is missing or not a number gets null.
	 */
	@Override
	public void Transform() {
		ArrayList<String> names = new ArrayList<String>();
		createdValues = new ArrayList<Object>(Collections.nCopies(dataSource.getRecords().size(), 1.0));
		// Each variable's column is read once and multiplied into every record's product
		for (Variable var : variableList) {
			names.add(var.getName());
			ArrayList<? extends Object> values = dataSource.getValues(var);
			for (int record = 0; record < values.size(); record++) {
				Object product = createdValues.get(record);
				Object value = values.get(record);
				createdValues.set(record, (product != null && value instanceof Number) ? (Double) product * ((Number) value).doubleValue() : null);
			}
		}
		createdVariable = new Variable(String.join("*", names), "Product of " + String.join(", ", names),
				Variable.DATA_TYPE.NUMERIC);
	}

}
