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
		filter.getRecordFilters().add(new RecordFilter(dataFile.getVariables().get("name"), "ann"));
		RecordFilter bobAged30 = new RecordFilter(dataFile.getVariables().get("name"), "Bob");
		bobAged30.setRecordFilter(new RecordFilter(dataFile.getVariables().get("age"), "30.0"));
		filter.getRecordFilters().add(bobAged30);
		filter.getRecordFilters().add(new RecordFilter(dataFile.getVariables().get("name"), "di \"d\""));
		dataFile.getFilters().add(filter);
		dataFile.getFilters().add(new Filter(null));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			new Subsetter(dataFile).generateSubsets();
		} finally {
			System.setOut(stdout);
		}

		assertEquals(String.join(System.lineSeparator(),
				"{age=age, name=name}", "[30.0, Ann]", "[50.0, Di \"D\"]",
				"{id=id, age=age, name=name, sex=sex}", "[1.0, 30.0, Ann, 1.0]", "[2.0, 40.0, Bob, 2.0]",
				"[3.0, null, Cy, d, 1.0]", "[4.0, 50.0, Di \"D\", 2.0]", ""), out.toString());
	}
}
