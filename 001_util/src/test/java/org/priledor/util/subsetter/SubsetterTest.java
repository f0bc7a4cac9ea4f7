/*
 * Captures what Subsetter.generateSubsets prints for each filter of a DataFile: the map of kept
 * variables, then each kept row. The fixture holds id, age, name and sex for four rows, whose
 * values the unfiltered block lists.
 */
package org.priledor.util.subsetter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.priledor.dataset.DataFile;
import org.priledor.dataset.Filter;
import org.priledor.dataset.RecordFilter;
import org.priledor.dataset.VariableFilter;
import org.priledor.util.TestData;

class SubsetterTest {

	@Test
	void printsTheVariablesAndRowsEachFilterKeeps() throws Exception {
		DataFile dataFile = TestData.dataFile();
		Filter filter = new Filter(null);
		filter.getVariableFilters().add(new VariableFilter(Filter.VAR_ATTR.NAME, Filter.SPECIFICITY.EQUALS, "AGE"));
		VariableFilter containsA = new VariableFilter(Filter.VAR_ATTR.NAME, Filter.SPECIFICITY.CONTAINS, "a");
		containsA.setVariableFilter(new VariableFilter(Filter.VAR_ATTR.DATA_TYPE, Filter.SPECIFICITY.EQUALS, "text"));
		filter.getVariableFilters().add(containsA);
		// Record values match without regard to case and with embedded quotes intact; a nested
		// record filter must also match, so Bob, aged 40, fails the age 30.0 condition and only
		// the Ann and Di rows print.
		filter.getRecordFilters().add(new RecordFilter(dataFile.getVariables().get("name"), "ann"));
		RecordFilter bobAged30 = new RecordFilter(dataFile.getVariables().get("name"), "Bob");
		bobAged30.setRecordFilter(new RecordFilter(dataFile.getVariables().get("age"), "30.0"));
		filter.getRecordFilters().add(bobAged30);
		filter.getRecordFilters().add(new RecordFilter(dataFile.getVariables().get("name"), "di \"d\""));
		dataFile.getFilters().add(filter);
		// A filter with no conditions keeps every variable and row, which gives the second block.
		dataFile.getFilters().add(new Filter(null));

		assertEquals(String.join(System.lineSeparator(),
				"{age=age, name=name}", "[30.0, Ann]", "[50.0, Di \"D\"]",
				"{id=id, age=age, name=name, sex=sex}", "[1.0, 30.0, Ann, 1.0]", "[2.0, 40.0, Bob, 2.0]",
				"[3.0, null, Cy, d, 1.0]", "[4.0, 50.0, Di \"D\", 2.0]", ""), print(dataFile));
	}

	@Test
	void rejectedDuplicateRowsAllGoAndMissingOrLeftOutValuesMatchNothing() throws Exception {
		DataFile dataFile = TestData.dataFile();
		TestData.row(dataFile, 5.0, 60.0, "Bob", 1.0);
		Filter names = new Filter(null);
		names.getVariableFilters().add(new VariableFilter(Filter.VAR_ATTR.NAME, Filter.SPECIFICITY.EQUALS, "name"));
		// Age is not among this filter's kept variables, so its 40.0 condition matches no row and
		// only Ann prints; the age filter below keeps age, so there the condition does match.
		names.getRecordFilters().add(new RecordFilter(dataFile.getVariables().get("age"), "40.0"));
		names.getRecordFilters().add(new RecordFilter(dataFile.getVariables().get("name"), "Ann"));
		dataFile.getFilters().add(names);
		Filter ages = new Filter(null);
		ages.getVariableFilters().add(new VariableFilter(Filter.VAR_ATTR.NAME, Filter.SPECIFICITY.EQUALS, "age"));
		ages.getRecordFilters().add(new RecordFilter(dataFile.getVariables().get("age"), "40.0"));
		dataFile.getFilters().add(ages);

		assertEquals(String.join(System.lineSeparator(), "{name=name}", "[Ann]", "{age=age}", "[40.0]", ""), print(dataFile));
	}

	private static String print(DataFile dataFile) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped for an auto-flushing stream and restored in finally, so a failing
		// subsetter does not leave later output captured.
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			new Subsetter(dataFile).generateSubsets();
		} finally {
			System.setOut(stdout);
		}
		return out.toString();
	}
}
