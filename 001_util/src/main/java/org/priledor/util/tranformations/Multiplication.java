package org.priledor.util.tranformations;

import java.util.ArrayList;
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
		for (Variable var : variableList) {
			names.add(var.getName());
		}
		createdVariable = new Variable(String.join("*", names), "Product of " + String.join(", ", names),
				Variable.DATA_TYPE.NUMERIC);
		createdValues = new ArrayList<Object>();
		for (long record = 0; record < dataSource.getRecords().size(); record++) {
			Double product = 1.0;
			for (Variable var : variableList) {
				Object value = dataSource.getValue(var, record);
				product = (product != null && value instanceof Number) ? product * ((Number) value).doubleValue() : null;
			}
			createdValues.add(product);
		}
	}

}
