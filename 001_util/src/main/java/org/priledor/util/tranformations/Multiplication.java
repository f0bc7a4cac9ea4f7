package org.priledor.util.tranformations;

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
	
	@Override
	public void Transform() {
		
		// The product is declared but nothing is computed or stored yet.
		Double product = null;
	}

}
