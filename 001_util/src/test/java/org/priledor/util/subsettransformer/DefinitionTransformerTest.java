/*
 * Checks DefinitionTransformer's variable subsetting: includes and excludes under AND, OR or null
 * logic, nested filters, and selection by index or id. In the fixture id, age and sex match the
 * F8.2 format, and only sex is a category variable.
 */
package org.priledor.util.subsettransformer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.priledor.dataset.CompoundFilter;
import org.priledor.dataset.DataFile;
import org.priledor.dataset.Filter;
import org.priledor.dataset.TransformDefinition;
import org.priledor.dataset.VariableFilter;
import org.priledor.dataset.VariableFilter.VAR_OPERATOR;
import org.priledor.util.TestData;

class DefinitionTransformerTest {
	/**
	 * JUnit makes a new instance for each test, so the id set in the last test does not leak into
	 * the others.
	 */
	private final DataFile dataFile = TestData.dataFile();
	private final VariableFilter isAge = new VariableFilter(Filter.VAR_ATTR.NAME, VAR_OPERATOR.EQUALS, "age");
	private final VariableFilter numeric = new VariableFilter(Filter.VAR_ATTR.FORMAT, VAR_OPERATOR.EQUALS, "F8.2");
	private final VariableFilter coded = new VariableFilter(Filter.FILTER_TYPE.CATEGORY);

	private static CompoundFilter compound(Filter.LOGIC logic, List<Filter> includes, List<Filter> excludes) {
		CompoundFilter filter = new CompoundFilter(logic);
		filter.getIncludes().addAll(includes);
		filter.getExcludes().addAll(excludes);
		return filter;
	}

	private DefinitionTransformer subset(Filter filter) throws Exception {
		TransformDefinition definition = new TransformDefinition();
		definition.getFilters().add(filter);
		DefinitionTransformer transformer = new DefinitionTransformer(dataFile);
		transformer.generateSubsets(definition);
		return transformer;
	}

	@Test
	void compoundFilterSubsetsVariablesWithTheirDataAndCodeLists() throws Exception {
		DefinitionTransformer transformer = subset(compound(Filter.LOGIC.OR, List.of(isAge, coded), List.of()));

		// OR keeps age and sex in file order; each row keeps only those columns, with the missing
		// age still null, and only sex's code list comes along.
		assertEquals(List.of("age", "sex"), List.copyOf(transformer.getSubVariables().keySet()));
		assertEquals(List.of(Arrays.asList(30.0, 1.0), Arrays.asList(40.0, 2.0), Arrays.asList(null, 1.0),
				Arrays.asList(50.0, 2.0)), transformer.getDataByRow());
		assertEquals(List.of("SEX"), List.copyOf(transformer.getCodeLists().keySet()));
		assertEquals(Map.of("age", 0, "sex", 1), transformer.getVarIndex());
		// The two index maps are inverses: one maps a name to its column position, the other maps
		// the position back to the name.
		assertEquals(Map.of(0, "age", 1, "sex"), transformer.getVarIndex2());
	}

	@Test
	void includesUnderAndAndNested() throws Exception {
		// AND needs both: numeric and category leaves sex; a nested OR of age or category, ANDed
		// with numeric, leaves age and sex.
		assertEquals(List.of("sex"), List.copyOf(subset(compound(Filter.LOGIC.AND,
				List.of(numeric, coded), List.of())).getSubVariables().keySet()));
		CompoundFilter nested = compound(Filter.LOGIC.OR, List.of(isAge, coded), List.of());
		assertEquals(List.of("age", "sex"), List.copyOf(subset(compound(Filter.LOGIC.AND,
				List.of(nested, numeric), List.of())).getSubVariables().keySet()));
	}

	@Test
	void excludesDropMatchingVariables() throws Exception {
		// Excludes under OR drop a variable matching any of them; with null logic the nested
		// numeric exclude leaves name; under AND only a variable matching both is dropped, so sex
		// goes; includes and excludes together give numeric minus category.
		assertEquals(List.of("id", "name"), List.copyOf(subset(compound(Filter.LOGIC.OR,
				List.of(), List.of(isAge, coded))).getSubVariables().keySet()));
		CompoundFilter nested = compound(Filter.LOGIC.OR, List.of(numeric), List.of());
		assertEquals(List.of("name"), List.copyOf(subset(compound(null,
				List.of(), List.of(nested))).getSubVariables().keySet()));
		assertEquals(List.of("id", "age", "name"), List.copyOf(subset(compound(Filter.LOGIC.AND,
				List.of(), List.of(numeric, coded))).getSubVariables().keySet()));
		assertEquals(List.of("id", "age"), List.copyOf(subset(compound(Filter.LOGIC.OR,
				List.of(numeric), List.of(coded))).getSubVariables().keySet()));
	}

	@Test
	void variableFilterByZeroBasedIndexAndById() throws Exception {
		// Index 2 counts from zero, giving the third variable, and the id "V2" matches "v2"
		// without regard to case.
		assertEquals(List.of("name"), List.copyOf(subset(new VariableFilter(2)).getSubVariables().keySet()));
		dataFile.getVariables().get("age").setId("V2");
		assertEquals(List.of("age"), List.copyOf(subset(new VariableFilter(Filter.VAR_ATTR.ID, VAR_OPERATOR.EQUALS, "v2"))
				.getSubVariables().keySet()));
	}
}
