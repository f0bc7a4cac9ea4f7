/*
 * Checks Transformer, which applies a TransformDefinition's filters to a DataFile at construction
 * and exposes the kept variables and zero-based record indexes. Selections within a filter combine
 * by its logic, with null acting as OR, and a definition's transformations add variables that
 * filters can then select.
 */
package org.priledor.util.subsettransformer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.priledor.dataset.DataFile;
import org.priledor.dataset.Filter;
import org.priledor.dataset.RecordSelection;
import org.priledor.dataset.RecordSelection.CASE_OPERATION;
import org.priledor.dataset.Selection;
import org.priledor.dataset.TransformDefinition;
import org.priledor.dataset.Variable;
import org.priledor.dataset.VariableSelection;
import org.priledor.util.TestData;
import org.priledor.util.tranformations.Multiplication;

class TransformerTest {
	private final DataFile dataFile = TestData.dataFile();

	private static Filter filter(Filter.LOGIC logic, Selection... selections) {
		Filter filter = new Filter(logic);
		filter.getSelections().addAll(Arrays.asList(selections));
		return filter;
	}

	private static VariableSelection attr(Filter.VAR_ATTR attr, Selection.VAR_OPERATOR op, String value) {
		return new VariableSelection(attr, op, value);
	}

	private Transformer transform(Filter... filters) throws Exception {
		TransformDefinition definition = new TransformDefinition();
		definition.getFilters().addAll(Arrays.asList(filters));
		return new Transformer(dataFile, definition);
	}

	private List<String> names(Transformer transformer) {
		List<String> names = new ArrayList<String>();
		for (Variable var : transformer.getVariableSubset()) {
			names.add(var.getName());
		}
		return names;
	}

	@Test
	void subsetsVariablesAndRecords() throws Exception {
		// STARTS_WITH "A" matches only age, so names compare without regard to case; age above 35
		// keeps rows 1 and 3 (ages 40 and 50), while row 0 (30) and row 2 (missing age) drop.
		Transformer transformer = transform(filter(Filter.LOGIC.AND,
				attr(Filter.VAR_ATTR.NAME, Selection.VAR_OPERATOR.STARTS_WITH, "A"),
				new RecordSelection("age", CASE_OPERATION.GREATER_THAN, "35")));

		assertEquals(List.of("age"), names(transformer));
		assertEquals(1, transformer.getVariableCount());
		assertEquals(List.of(1L, 3L), transformer.getRecordIndex());
		assertEquals(2, transformer.getRecordCount());
	}

	@Test
	void logicBetweenVariableSelections() throws Exception {
		VariableSelection isId = attr(Filter.VAR_ATTR.NAME, Selection.VAR_OPERATOR.EQUALS, "id");
		// The lower-case "f8.2" still matches the F8.2 format, and the label search for "SEX"
		// matches only the sex variable.
		VariableSelection numeric = attr(Filter.VAR_ATTR.FORMAT, Selection.VAR_OPERATOR.EQUALS, "f8.2");
		VariableSelection labelSex = attr(Filter.VAR_ATTR.LABEL, Selection.VAR_OPERATOR.CONTAINS, "SEX");

		// AND keeps variables that meet every selection, OR or null logic those that meet any; id
		// and the sex label share no variable, so AND keeps none.
		assertEquals(List.of("id"), names(transform(filter(Filter.LOGIC.AND, numeric, isId))));
		assertEquals(List.of("id", "sex"), names(transform(filter(Filter.LOGIC.OR, isId, labelSex))));
		assertEquals(List.of("id", "sex"), names(transform(filter(null, isId, labelSex))));
		assertEquals(List.of(), names(transform(filter(Filter.LOGIC.AND, isId, labelSex))));
		// Ids also match without regard to case.
		dataFile.getVariables().get("sex").setId("V4");
		assertEquals(List.of("sex"), names(transform(filter(null, attr(Filter.VAR_ATTR.ID, Selection.VAR_OPERATOR.EQUALS, "v4")))));
	}

	@Test
	void subFiltersIndexAndCategorySelections() throws Exception {
		// The index selection and the category sub-filter are expected to yield age and sex
		// between them.
		Filter outer = filter(Filter.LOGIC.AND, new VariableSelection(2));
		outer.getFilters().add(filter(null, new VariableSelection(Filter.FILTER_TYPE.CATEGORY)));

		assertEquals(List.of("age", "sex"), names(transform(outer)));
	}

	@Test
	void recordOperations() throws Exception {
		// Column names and text values match without regard to case, and numbers compare by value,
		// so "2" and "2.0" both hit id 2.0. LESS_THAN 50 keeps ages 30 and 40, because the missing
		// age and 50 itself fail. Under AND, sex 2 (rows 1 and 3) and age above 45 (row 3) leave
		// row 3.
		assertEquals(List.of(1L), transform(filter(null,
				new RecordSelection("NAME", CASE_OPERATION.EQUALS, "bob"))).getRecordIndex());
		assertEquals(List.of(1L), transform(filter(null,
				new RecordSelection("id", CASE_OPERATION.EQUALS, "2"))).getRecordIndex());
		assertEquals(List.of(0L, 2L, 3L), transform(filter(null,
				new RecordSelection("id", CASE_OPERATION.NOT_EQUAL, "2.0"))).getRecordIndex());
		assertEquals(List.of(0L, 1L), transform(filter(null,
				new RecordSelection("age", CASE_OPERATION.LESS_THAN, "50"))).getRecordIndex());
		assertEquals(List.of(3L), transform(filter(Filter.LOGIC.AND,
				new RecordSelection("sex", CASE_OPERATION.EQUALS, "2"),
				new RecordSelection("age", CASE_OPERATION.GREATER_THAN, "45"))).getRecordIndex());
	}

	@Test
	void multiplicationCreatesAVariableOfProducts() throws Exception {
		// Multiplication builds a variable named "id*age", which the name filter then selects; the
		// products are 1*30, 2*40 and 4*50, and the row with no age gives null.
		TransformDefinition definition = new TransformDefinition();
		List<Variable> factors = List.of(dataFile.getVariables().get("id"), dataFile.getVariables().get("age"));
		definition.getTransformations().add(new Multiplication(factors, dataFile.getDataSource()));
		definition.getFilters().add(filter(null, attr(Filter.VAR_ATTR.NAME, Selection.VAR_OPERATOR.EQUALS, "id*age")));

		Transformer transformer = new Transformer(dataFile, definition);

		Variable product = transformer.getVariableSubset().get(0);
		assertEquals(Variable.DATA_TYPE.NUMERIC, product.getDataType());
		assertEquals(1, transformer.getVariableCount());
		assertEquals(Arrays.asList(30.0, 80.0, null, 200.0), definition.gatherVariablesInformation().get(product));
	}
}
