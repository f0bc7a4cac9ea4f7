package org.priledor.util.subsettransformer;

import java.util.ArrayList;
import java.util.List;

import org.priledor.dataset.DataFile;
import org.priledor.dataset.Filter;
import org.priledor.dataset.RecordSelection;
import org.priledor.dataset.Selection;
import org.priledor.dataset.TransformDefinition;
import org.priledor.dataset.Transformation;
import org.priledor.dataset.Variable;
import org.priledor.dataset.VariableSelection;

/**
 * Builds the subset eagerly: the constructor runs every transformation and filter, so the getters
 * only read stored results and a failure surfaces as an exception from construction.
 */
public class Transformer {
	private DataFile dataFile;
	private TransformDefinition transformDefinition;
	private List<Variable> variableSubset = new ArrayList<Variable>();
	private List<Variable> transformedVariables = new ArrayList<Variable>();
	
	public Transformer(DataFile dataFile, TransformDefinition transformDefinition) throws Exception{
		this.dataFile = dataFile;
		this.transformDefinition = transformDefinition;
		
		//Apply transformations and filters
		transform();
	}

	/**
	 * A filter's subfilters are tried first and any match returns true at once, so subfilters
	 * combine as OR with each other and with the filter's own selections; only VariableSelection
	 * entries are evaluated, the rest are skipped.
	 */
	private boolean applyVariableSelections(Filter filter, Variable var) throws Exception {
		boolean addVar = false;
		boolean filterApplies = false;
		
		if (filter.getFilters().size() > 0){
			for (Filter subfilter: filter.getFilters()){
				filterApplies = applyVariableSelections(subfilter, var);
				addVar = filterApplies;

				//A matching subfilter includes the variable right away
				if (addVar)
					return addVar;
			}
		}
		
		if (filter.getSelections().size() > 0){
			// Counts from 1 so it can be compared with the selection count to detect the last
			// selection; it also advances past skipped non-variable selections.
			int currentSelection = 1;
			for (Selection selection: filter.getSelections()){
				if (selection instanceof VariableSelection) {
					VariableSelection varSelection = (VariableSelection) selection;
					filterApplies = analyzeVariableSelection(varSelection, var);
					//If a filter has an "AND" logical relationship between selections and this
					//selection does not apply, then return false and do not include this variable.
					if (!filterApplies && filter.getLogic() == Filter.LOGIC.AND) {
						addVar = filterApplies;
						break;
					}
					//If all filters succeed and all other filters have an "AND" logical relationship,
					//then we need to return true and include the variable.
					if (filterApplies && filter.getLogic() == Filter.LOGIC.AND) {
						addVar = filterApplies;
						if (currentSelection == filter.getSelections().size())
							break;
					}
					//If a filter has an "OR" logical relationship between selections and this
					//selection succeeds, then return true and include this variable.
					if (filterApplies && filter.getLogic() == Filter.LOGIC.OR) {
						addVar = filterApplies;
						break;
					}				
					//If logical relationship is undefined and this filter succeeds, then return true
					//and include this variable.
					if (filter.getLogic() == null && filterApplies) {
						addVar = filterApplies;
						break;
					}
				}
				currentSelection++;
			}
		}

		// A filter with no subfilters and no selections yields false, so it never selects a
		// variable.
		return addVar;
	}
	
	/**
	 * Same evaluation scheme as applyVariableSelections, applied to one data row using only
	 * RecordSelection entries.
	 */
	private boolean applyRecordSelections(ArrayList<? extends Object> dataRow, Filter filter) throws Exception {
		boolean keepRec = false;
		boolean filterApplies = false;
		
		if (filter.getFilters().size() > 0){
			for (Filter subfilter: filter.getFilters()){
				filterApplies = applyRecordSelections(dataRow, subfilter);
				keepRec = filterApplies;

				//A matching subfilter keeps the record right away
				if (keepRec)
					return keepRec;
			}
		}
		
		if (filter.getSelections().size() > 0){
			int currentSelection = 1;
			for (Selection selection: filter.getSelections()){
				if (selection instanceof RecordSelection) {
					RecordSelection recordSelection = (RecordSelection) selection;
					filterApplies = analyzeRecordSelection(recordSelection, dataRow);
					//If a filter has an "AND" logical relationship between selections and this
					//selection does not apply, then return false and do not include this record.
					if (!filterApplies && filter.getLogic() == Filter.LOGIC.AND) {
						keepRec = filterApplies;
						break;
					}
					//If all filters succeed and all other filters have an "AND" logical relationship,
					//then we need to return true and include the record.
					if (filterApplies && filter.getLogic() == Filter.LOGIC.AND) {
						keepRec = filterApplies;
						if (currentSelection == filter.getSelections().size())
							break;
					}
					//If a filter has an "OR" logical relationship between selections and this
					//selection succeeds, then return true and include this record.
					if (filterApplies && filter.getLogic() == Filter.LOGIC.OR) {
						keepRec = filterApplies;
						break;
					}				
					//If logical relationship is undefined and this filter succeeds, then return true
					//and include this record.
					if (filter.getLogic() == null && filterApplies) {
						keepRec = filterApplies;
						break;
					}
				}
				currentSelection++;
			}
		}
		return keepRec;
	}
	
	/**
	 * Transformations run before any filtering so that variables they produce can be matched by
	 * the variable filters in transform().
	 */
	private void applyTransformations() throws Exception{
		for (Transformation transformation: transformDefinition.getTransformations()){
			transformation.Transform();
		}	
		
		//Loop through and gather each variable the transformations created
		for (Variable var : transformDefinition.gatherVariablesInformation().keySet()) {
			transformedVariables.add(var);
		}
	}

	/**
	 * All three comparisons ignore case and work on toString() of the attribute, so a null
	 * attribute raises a NullPointerException; an operator not listed matches nothing.
	 */
	private boolean checkOperator(Object varAttr, Selection.VAR_OPERATOR varOp, String value){
		boolean addVar = false;
		
		//Apply filters to variables
		switch (varOp){
		case EQUALS:
			if (varAttr.toString().equalsIgnoreCase(value))
				addVar = true;
			break;
		case CONTAINS:
			if (varAttr.toString().toLowerCase().contains(value.toLowerCase()))
				addVar = true;
			break;
		case STARTS_WITH:
			if (varAttr.toString().toLowerCase().startsWith(value.toLowerCase()))
				addVar = true;
			break;
		default:
			break;
		}
		
		return addVar;
	}

	private boolean analyzeVariableSelection(VariableSelection varSelection, Variable var) throws Exception {
		boolean addVar = false;

		//Apply filters to variables
		switch (varSelection.getFilterType()){
		case ATTR:
			addVar = checkVarByAttr(varSelection, var);
			break;
		case INDEX:
			addVar = checkVarByIndex(varSelection, var);
			break;
		case CATEGORY:
			addVar = checkVarByCategory(varSelection, var);
			break;
		default:
			break;
		}
		
		return addVar;
	}
	
	/**
	 * The row value is looked up by the target variable's position in dataFile.getVariables(); a
	 * value that is a Number is compared numerically, so 5 and "5.0" are equal under EQUALS.
	 */
	private boolean analyzeRecordSelection(RecordSelection recordSelection, List<? extends Object> dataRow) throws Exception {
		boolean keepRec = false;
		int variableIndex = getVariableIndex(recordSelection.getTargetVariable());
		Object value = dataRow.get(variableIndex);
		String targetValue = recordSelection.getTargetValue();

		switch (recordSelection.getCaseOperation()) {
		case EQUALS:
			if (value instanceof Number) {
				Double valueDub = Double.parseDouble(value.toString());
				Double targetValueDub = Double.parseDouble(targetValue);
				if (valueDub.equals(targetValueDub))
					keepRec = true;
			} else {
				if (value.toString().equalsIgnoreCase(targetValue))
					keepRec = true;
			}
			break;
		case NOT_EQUAL:
			if (value instanceof Number){
				Double valueDub = Double.parseDouble(value.toString());
				Double targetValueDub = Double.parseDouble(targetValue);
				if (!valueDub.equals(targetValueDub))
					keepRec = true;
			} else {
				if (!value.toString().equalsIgnoreCase(targetValue))
					keepRec = true;
			}
			break;
		// GREATER_THAN and LESS_THAN only apply to numeric values; a non-numeric value is never
		// kept, and a target that is not a number makes parseDouble throw NumberFormatException.
		case GREATER_THAN:
			if (value instanceof Number){
				Double valueDub = Double.parseDouble(value.toString());
				Double targetValueDub = Double.parseDouble(targetValue);
				if (valueDub > targetValueDub)
					keepRec = true;
			}
			break;
		case LESS_THAN:
			if (value instanceof Number){
				Double valueDub = Double.parseDouble(value.toString());
				Double targetValueDub = Double.parseDouble(targetValue);
				if (valueDub < targetValueDub)
					keepRec = true;
			}
			break;
		default:
			break;
		}
		
		return keepRec;
		
	}
	
	private boolean checkVarByAttr(VariableSelection varSelection, Variable var) {
		boolean addVar = false;

		switch (varSelection.getVarAttr()) {
		case ID:
			addVar = checkOperator(var.getId(),varSelection.getVarOp(), varSelection.getValue());
			break;
		case NAME:
			addVar = checkOperator(var.getName(),varSelection.getVarOp(), varSelection.getValue());
			break;
		case LABEL:
			addVar = checkOperator(var.getLabel(),varSelection.getVarOp(), varSelection.getValue());
			break;
		case FORMAT:
			addVar = checkOperator(var.getFormat(),varSelection.getVarOp(), varSelection.getValue());
			break;
		default:
			break;
		}

		return addVar;
	}

	private boolean checkVarByIndex(VariableSelection varSelection, Variable var) throws Exception {
		boolean addVar = false;
		List<Variable> variableList = new ArrayList<Variable>(dataFile.getVariables().values());
		
		// The index position is 1-based: position 1 matches the first variable. A variable not in
		// the list has indexOf -1, so it matches position 0.
		if (varSelection.getVarIndexPosition().intValue() == (variableList.indexOf(var) + 1)){
			addVar = true;
		}

		return addVar;
	}

	/**
	 * Any variable with a non-empty code list id matches, whatever values the selection carries.
	 */
	private boolean checkVarByCategory(VariableSelection varSelection, Variable var) {
		boolean addVar = false;

		if (var.getCodeListId() != null && !var.getCodeListId().equals(""))
			addVar = true;

		return addVar;
	}
	
	private void transform() throws Exception {
		//First, apply any transformations to the data/variables
		applyTransformations();
		
		//Iterate through all records and keep the index of each record a filter selects
		for (Long rec = 0L; rec < dataFile.getRecordCount(); rec++) {
			ArrayList<? extends Object> dataRow = dataFile.getDataSource().getRecord(rec);
			
			for (Filter filter : transformDefinition.getFilters()){
				boolean keepRec = applyRecordSelections(dataRow, filter);
				if (keepRec)
					transformDefinition.addRecordIndex(rec); 
			}
		}

		//Iterate through all variables and check each filter and log applicable columns/variables
		if (transformDefinition.getFilters().size() > 0){
			for (Variable var: dataFile.getVariables().values()){
				// A variable is added once for each matching filter, so the subset can hold
				// duplicates.
				for (Filter filter : transformDefinition.getFilters()){
					
					boolean addVar = applyVariableSelections(filter, var);
					
					if (addVar)
						variableSubset.add(var);
					
				}
			}
			
			// Variables produced by transformations are checked against the same filters as the
			// data file's own variables and appended after them.
			for (Variable var: transformedVariables){
				for (Filter filter : transformDefinition.getFilters()){
					
					boolean addVar = applyVariableSelections(filter, var);
					
					if (addVar)
						variableSubset.add(var);
					
				}				
			}
		}
	}

	/**
	 * Matching ignores case; if no name matches, the result equals the variable count, one past
	 * the last index, so the row lookup that follows throws IndexOutOfBoundsException.
	 */
	private int getVariableIndex(String varName) throws Exception {
		int variableIndex = 0;

		for (Variable var: dataFile.getVariables().values()){
			if (var.getName().equalsIgnoreCase(varName))
				break;
			variableIndex++;
		}
		
		
		return variableIndex;
	}

	/**
	 * Returns the live list, not a copy; changes made by the caller change this transformer's
	 * result.
	 */
	public List<Variable> getVariableSubset() {
		return variableSubset;
	}
	
	public int getVariableCount() {
		return variableSubset.size();
	}
	
	public int getRecordCount() {
		return transformDefinition.getRecordIndex().size();
	}
	
	public ArrayList<Long> getRecordIndex(){
		return transformDefinition.getRecordIndex();
	}
	
	public TransformDefinition getTransformDefinition() {
		return transformDefinition;
	}
	
}
