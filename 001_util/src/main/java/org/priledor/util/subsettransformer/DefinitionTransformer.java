/*
 * Picks a subset of a data file's variables by testing each one against a filter tree, and gathers
 * the chosen variables, their code lists and their values laid out row by row. The constructor
 * records each variable's position in the original file, which index filters compare against.
 * generateSubsets runs each filter of a definition in turn, resets the working maps, tests every
 * variable through applyFilters or checkVarFilter, and hands matches to addVariable. addVariable
 * adds one column of values to the row lists. After selection, the chosen variables are numbered
 * by name and by position, and the getters expose the state left by the last filter run.
 */
package org.priledor.util.subsettransformer;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.priledor.dataset.CodeList;
import org.priledor.dataset.CompoundFilter;
import org.priledor.dataset.DataFile;
import org.priledor.dataset.Filter;
import org.priledor.dataset.TransformDefinition;
import org.priledor.dataset.Variable;
import org.priledor.dataset.VariableFilter;

public class DefinitionTransformer {

    private DataFile originalDataFile;

    private LinkedHashMap<String, Variable> subVariables;
    private LinkedHashMap<String, CodeList> codeLists;

    /**
     * Maps a selected variable's name to its column position in each row of dataByRow.
     */
    private LinkedHashMap<String, Integer> varIndex;
    /**
     * Reverse of varIndex: maps a column position back to the variable name.
     */
    LinkedHashMap<Integer, String> varIndex2;

    /**
     * Outer list is indexed by row; each inner list holds one value per selected variable, in the
     * order the variables were added.
     */
    private ArrayList<ArrayList<Object>> dataByRow;

    /**
     * Zero-based position of each variable in the original file's iteration order, filled once by
     * the constructor and read only by checkVarByIndex.
     */
    private LinkedHashMap<Variable, Integer> originalVarIndex = new LinkedHashMap<>();

    public DefinitionTransformer(DataFile originalDataFile) throws Exception {
        this.originalDataFile = originalDataFile;
        int count = 0;
        for (Variable var : this.originalDataFile.getVariables().values()) {
            originalVarIndex.put(var, count);
            count++;
        }
    }

    public void generateSubsets(TransformDefinition transformDefinition) throws Exception {
        for (Filter filter : transformDefinition.getFilters()) {
            // Every filter starts from fresh maps, so results do not pile up across filters; after
            // the loop the fields describe only the last filter's subset.
            subVariables = new LinkedHashMap<>();
            codeLists = new LinkedHashMap<>();
            varIndex = new LinkedHashMap<>();
            varIndex2 = new LinkedHashMap<>();
            dataByRow = new ArrayList<>();

            // A filter that is neither compound nor a variable filter selects no variables.
            if (filter instanceof CompoundFilter) {
                for (Variable var : originalDataFile.getVariables().values()) {
                    boolean addVar = applyFilters((CompoundFilter) filter, var);
                    
                    if (addVar) {
                        addVariable(var);
                    }
                }
            } else if (filter instanceof VariableFilter) {
                for (Variable var : originalDataFile.getVariables().values()) {
                    boolean addVar = checkVarFilter((VariableFilter) filter, var);
                    
                    if (addVar) {
                        addVariable(var);
                    }
                }
            }
            
            // Numbering follows subVariables' insertion order, which is the same order addVariable
            // appended columns, so position n names the n-th value of every row.
            int count = 0;
            for (Variable var : subVariables.values()) {
                varIndex.put(var.getName(), count);
                varIndex2.put(count, var.getName());
                count++;
            }
        }
    }

    public void addVariable(Variable var) throws Exception {
        subVariables.put(var.getName(), var);
        // get corresponding values of this variable
        for (int i = 0; i < originalDataFile.getDataSource().getValues(var).size(); i++) {
            // get throws when row i does not exist yet, and the catch appends it; since i rises
            // from 0, the new row lands exactly at index i.
            try {
                dataByRow.get(i);
            } catch (Exception e) {
                dataByRow.add(new ArrayList<>());
            }

            Object value = originalDataFile.getDataSource().getValues(var).get(i);
            dataByRow.get(i).add(value);
        }
 
        // An empty code-list id means the variable has no code list to carry over.
        if (!var.getCodeListId().equals("")) {
            codeLists.put(var.getCodeListId(), originalDataFile.getCodeLists().get(var.getCodeListId()));
        }
    }
  
    /**
     * Example: AND with includes [name EQUALS "age" (hit), name CONTAINS "x" (miss)] stops at the
     * miss and returns false; with OR, the first hit alone returns true.
     */
    public boolean applyFilters(CompoundFilter compoundFilter, Variable var) {
        boolean addVar = false;
        boolean filterApplies = false;

        if (compoundFilter.getIncludes().size() > 0) {
            for (Filter filter : compoundFilter.getIncludes()) {
                if (filter instanceof CompoundFilter) {
                    filterApplies = applyFilters((CompoundFilter) filter, var);
                } else if (filter instanceof VariableFilter) {
                    VariableFilter varFilter = (VariableFilter) filter;
                    filterApplies = checkVarFilter(varFilter, var);
                }

                // Nested compound filters count like variable filters. AND holds while every
                // include matches and stops at the first miss; OR stops at the first hit.
                if (compoundFilter.getLogic() == Filter.LOGIC.AND) {
                    addVar = filterApplies;
                    if (!filterApplies)
                        break;
                } else if (filterApplies && compoundFilter.getLogic() == Filter.LOGIC.OR) {
                    addVar = filterApplies;
                    break;
                }
            }
        }

        // Excludes can drop a variable that the includes kept, or any variable when there are
        // no includes.
        if (compoundFilter.getExcludes().size() > 0) {
            // With no includes, every variable counts as included before the excludes are checked.
            boolean included = addVar || compoundFilter.getIncludes().size() == 0;
            addVar = included;
            for (Filter filter : compoundFilter.getExcludes()) {
                if (filter instanceof CompoundFilter) {
                    filterApplies = applyFilters((CompoundFilter) filter, var);
                } else if (filter instanceof VariableFilter) {
                    VariableFilter varFilter = (VariableFilter) filter;
                    filterApplies = checkVarFilter(varFilter, var);
                }

                // Under AND, the variable is dropped only when every exclude matches, so the
                // first one that does not match keeps it and stops the scan.
                if (!filterApplies && compoundFilter.getLogic() == Filter.LOGIC.AND) {
                    addVar = included;
                    break;
                } else if (filterApplies && compoundFilter.getLogic() == Filter.LOGIC.OR) {
                    addVar = false;
                    break;
                }

                // Reached only while the excludes keep matching under AND, or for logic other than
                // AND and OR. If every AND exclude matches, the variable stays dropped. Example:
                // excludes [A hit, B hit] give false, but [A hit, B miss] give back the included
                // value.
                if (filterApplies) {
                    addVar = false;
                }
            }
        }

        return addVar;
    }

    /**
     * A filter type not listed below leaves the result false.
     */
    private boolean checkVarFilter(VariableFilter varFilter, Variable var) {
        boolean addVar = false;
        switch (varFilter.getFilterType()) {
            case ATTR:
                addVar = checkVarByAttr(varFilter, var);
                break;
            case INDEX:
                addVar = checkVarByIndex(varFilter, var);
                break;
            case CATEGORY:
                addVar = checkVarByCategory(varFilter, var);
                break;
        }

        return addVar;
    }

    /**
     * Reads the chosen attribute of the variable and tests it with the filter's operator and
     * value.
     */
    public boolean checkVarByAttr(VariableFilter varFilter, Variable var) {
        boolean addVar = false;
        switch (varFilter.getVarAttr()) {
            case ID:
                addVar = checkOperator(var.getId(), varFilter.getVarOp(), varFilter.getValue());
                break;
            case NAME:
                addVar = checkOperator(var.getName(), varFilter.getVarOp(), varFilter.getValue());
                break;
            case LABEL:
                addVar = checkOperator(var.getLabel(), varFilter.getVarOp(), varFilter.getValue());
                break;
            case FORMAT:
                addVar = checkOperator(var.getFormat(), varFilter.getVarOp(), varFilter.getValue());
                break;
        }

        return addVar;
    }

    public boolean checkVarByIndex(VariableFilter varFilter, Variable var) {
        boolean addVar = false;

        // Example: a filter with position 0 matches only the first variable of the original file,
        // whatever the subset.
        if (varFilter.getVarIndexPosition() == originalVarIndex.get(var)) {
            addVar = true;
        }

        return addVar;
    }

    /**
     * Matches any variable that has categories or a non-empty code-list id; the filter's value and
     * operator are not consulted.
     */
    public boolean checkVarByCategory(VariableFilter varFilter, Variable var) {
        boolean addVar = false;

        if (var.getCategories() != null && var.getCategories().size() > 0) {
            addVar = true;
        } else if (var.getCodeListId() != null && !var.getCodeListId().equals("")) {
            addVar = true;
        }

        return addVar;
    }

    /**
     * Every comparison is case-insensitive and uses the attribute's toString. Example: CONTAINS
     * "age" matches a name "AvgAge", and EQUALS "ID" matches "id". An operator not listed gives
     * false.
     */
    public boolean checkOperator(Object varAttr, VariableFilter.VAR_OPERATOR varOp, String value) {
        boolean addVar = false;
        switch (varOp) {
            case EQUALS:
                if (varAttr.toString().equalsIgnoreCase(value)) {
                    addVar = true;
                }
                break;
            case CONTAINS:
                if (varAttr.toString().toLowerCase().contains(value.toLowerCase())) {
                    addVar = true;
                }
                break;
            case STARTS_WITH:
                if (varAttr.toString().toLowerCase().startsWith(value.toLowerCase())) {
                    addVar = true;
                }
            default:
                break;
        }

        return addVar;
    }

    public DataFile getOriginalDataFile() {
        return originalDataFile;
    }

    public LinkedHashMap<String, Variable> getSubVariables() {
        return subVariables;
    }

    public void setSubVariables(LinkedHashMap<String, Variable> subVariables) {
        this.subVariables = subVariables;
    }

    public LinkedHashMap<String, CodeList> getCodeLists() {
        return codeLists;
    }

    public void setCodeLists(LinkedHashMap<String, CodeList> codeLists) {
        this.codeLists = codeLists;
    }

    public LinkedHashMap<String, Integer> getVarIndex() {
        return varIndex;
    }

    public void setVarIndex(LinkedHashMap<String, Integer> varIndex) {
        this.varIndex = varIndex;
    }

    public LinkedHashMap<Integer, String> getVarIndex2() {
        return varIndex2;
    }

    public void setVarIndex2(LinkedHashMap<Integer, String> varIndex2) {
        this.varIndex2 = varIndex2;
    }

    public ArrayList<ArrayList<Object>> getDataByRow() {
        return dataByRow;
    }

    public void setDataByRow(ArrayList<ArrayList<Object>> dataByRow) {
        this.dataByRow = dataByRow;
    }

    public void setOriginalDataFile(DataFile originalDataFile) {
        this.originalDataFile = originalDataFile;
    }
}
