/*
 * Builds, for each filter of a data file, a subset of its variables and rows, and prints the
 * chosen variables and the rows that remain. Variable filters pick columns, which are then
 * regrouped into rows. Their column order gives each variable's index, and record filters use that
 * index to decide which rows stay. A chained filter must also pass, so a chain acts as AND, while
 * separate filters in one list act as OR.
 */
package org.priledor.util.subsetter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.priledor.dataset.DataFile;
import org.priledor.dataset.Filter;
import org.priledor.dataset.RecordFilter;
import org.priledor.dataset.Variable;
import org.priledor.dataset.VariableFilter;

public class Subsetter {
	
	private DataFile originalDataFile;
	private ArrayList<DataFile> subsets = new ArrayList<DataFile>();
	
	public Subsetter(DataFile originalDataFile){
		this.originalDataFile = originalDataFile;
	}	
	
	public void generateSubsets() throws Exception {
		for(Filter filter : originalDataFile.getFilters()){
			// Set afresh by each variable filter below, so it ends true if any filter in the list
			// accepts the variable.
			boolean addVar = false;
			LinkedHashMap<String,Variable> subVariables = new LinkedHashMap<String,Variable>();
			LinkedHashMap<String,Integer> varIndex = new LinkedHashMap<String,Integer>();
			ArrayList<ArrayList<Object>> dataByRow = new ArrayList<ArrayList<Object>>();
			for(Variable var : originalDataFile.getVariables().values()){				
				if(filter.getVariableFilters().size()>0){
					for(VariableFilter varFilter : filter.getVariableFilters()){
						addVar = checkVarFilter(varFilter,var);
						if(addVar){
							break;
						}
					}
					if(addVar){
						subVariables.put(var.getName(), var);
						// Appends this variable's i-th value to row i, creating the row on first
						// use, so each row holds the chosen variables' values in the order they
						// were chosen.
						for(int i=0;i<originalDataFile.getDataSource().getValues(var).size();i++){
							try{
								// Probes for row i; the out-of-range exception from get is what
								// triggers adding the row.
								dataByRow.get(i);
							}catch(Exception e){
								dataByRow.add(new ArrayList<Object>());
							}							
							dataByRow.get(i).add(originalDataFile.getDataSource().getValues(var).get(i));							
						}
					}
				}else{
					// With no variable filters, every variable and record is copied as is, and the
					// break ends the variable loop because the whole file is already taken.
					subVariables = originalDataFile.getVariables();
					for(ArrayList record : originalDataFile.getDataSource().getRecords()){
						dataByRow.add(record);
					}
					break;
				}
			}									
			// Each index equals the variable's column in a row, since both follow the insertion
			// order of subVariables; the third chosen variable reads record.get(2).
			int count = 0;
			for(Variable var : subVariables.values()){
				varIndex.put(var.getName(), count);
				count++;
			}	
			// once we know which vars are going to be in the subset and 
			// which are not (subVariables and dataByRow) 						
			LinkedHashMap<ArrayList,Boolean> recordActions = new LinkedHashMap<ArrayList,Boolean>();
			// A row is kept if any record filter accepts it, because a stored false can later
			// become true but never the reverse. With no record filters, no row gets an entry and
			// none is removed.
			for(ArrayList record : dataByRow){				
				for(RecordFilter recordFilter: filter.getRecordFilters()){
					boolean keepRecord = checkRecordFilter(recordFilter,record,varIndex);
					if(recordActions.get(record) == null){
						recordActions.put(record, keepRecord);
					}else if(recordActions.get(record) == false){
						if(keepRecord){
							recordActions.put(record, keepRecord);
						}
					}					
				}
			}
			// once we know which records are going to be in the subset and 
			// which are not
			for(ArrayList record : recordActions.keySet()){
				// Rows are matched by ArrayList equality and duplicate rows share one entry in
				// recordActions, so every row equal in content is removed.
				if(recordActions.get(record)==false){
					while(dataByRow.remove(record));
				}
			}

			// Results are only printed: first the subset's variables, then each remaining row.
			System.out.println(subVariables);
			for(ArrayList record : dataByRow){
				System.out.println(record);
			}
			
		}
	}
	
	/**
	 * @param varFilter
	 * @param var
	 * @return True for inclusion false for exclusion
	 */
	private boolean checkVarFilter(VariableFilter varFilter, Variable var){
		boolean addVar = false;
		switch(varFilter.getVarAttr()){
		case NAME:
			addVar = checkSpecificity(var.getName(), varFilter.getSpecificity(), varFilter.getValue());			
			break;
		case LABEL:
			addVar = checkSpecificity(var.getLabel(), varFilter.getSpecificity(), varFilter.getValue());
			break;
		case FORMAT:
			addVar = checkSpecificity(var.getFormat(), varFilter.getSpecificity(), varFilter.getValue());
			break;
		case DATA_TYPE:
			addVar = checkSpecificity(var.getDataType(), varFilter.getSpecificity(), varFilter.getValue());
			break;
		case PROPRIETARY_DATA_TYPE:
			addVar = checkSpecificity(var.getProprietaryDataType(), varFilter.getSpecificity(), varFilter.getValue());
			break;
		default:
			break;
		}
		// A chained filter is checked only after this one matched, so both must pass.
		if(varFilter.getVariableFilter()!=null && addVar){
			addVar = checkVarFilter(varFilter.getVariableFilter(),var);
		}
		return addVar;
	}
	
	private boolean checkRecordFilter(RecordFilter recordFilter,ArrayList record, LinkedHashMap<String, Integer> varIndex){
		boolean keepRecord = false;
		// Compares the cell's string form case-insensitively with the filter value, so a numeric
		// cell 5 matches "5". A missing value, or a variable the subset leaves out, matches
		// nothing.
		Integer index = varIndex.get(recordFilter.getVar().getName());
		Object value = index == null ? null : record.get(index);
		if(value != null && value.toString().
				equalsIgnoreCase(recordFilter.getValue())){
			keepRecord = true;
		}
		// A chained record filter must also match for the row to be kept.
		if(recordFilter.getRecordFilter()!=null && keepRecord){
			keepRecord = checkRecordFilter(recordFilter.getRecordFilter(),record,varIndex);
		}
		return keepRecord;
	}
	
	/**
	 * Compares the attribute's string form with the value, ignoring case. EQUALS needs the whole
	 * text to match and CONTAINS a substring, so the label "Age Group" contains "age"; any other
	 * specificity matches nothing.
	 */
	public boolean checkSpecificity(Object varAttr,Filter.SPECIFICITY specificity, String value){
		boolean addVar = false;
		switch (specificity){
		case EQUALS:
			if(varAttr.toString().equalsIgnoreCase(value)){
				addVar = true;
			}
			break;
		case CONTAINS:
			if(varAttr.toString().toLowerCase().contains(value.toLowerCase())){
				addVar = true;
			}
			break;
		default:
			break;
		}
		return addVar;
	}
	
	public DataFile getOriginalDataFile() {
		return originalDataFile;
	}

	public ArrayList<DataFile> getSubsets() {
		return subsets;
	}

}
