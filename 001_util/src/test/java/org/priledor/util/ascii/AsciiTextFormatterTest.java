/*
 * Tests AsciiTextFormatter on the TestData file in each ASCII layout, writing into a StringWriter
 * so the output can be compared as one string. JUnit builds a fresh instance for each test, so
 * changes to rows, options and display widths stay within one test. Later tests attach a
 * Transformer to check that only the selected records and variables, created ones included, are
 * written. The last test checks the SQL export that splits the columns across files.
 */
package org.priledor.util.ascii;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.priledor.dataset.DataFile;
import org.priledor.dataset.Filter;
import org.priledor.dataset.RecordSelection;
import org.priledor.dataset.Selection;
import org.priledor.dataset.TransformDefinition;
import org.priledor.dataset.Variable;
import org.priledor.dataset.VariableSelection;
import org.priledor.fileformat.AsciiFileFormat;
import org.priledor.fileformat.AsciiFileFormat.ASCII_FORMAT;
import org.priledor.util.TestData;
import org.priledor.util.subsettransformer.Transformer;
import org.priledor.util.tranformations.Multiplication;

class AsciiTextFormatterTest {
	private final DataFile dataFile = TestData.dataFile();
	private final AsciiExportOptions options = new AsciiExportOptions();
	private final AsciiTextFormatter formatter = new AsciiTextFormatter(dataFile, options);

	/**
	 * The BufferedWriter is flushed before reading, or buffered text would not reach the
	 * StringWriter; "NULL" is the null marker and the boolean turns the header row on.
	 */
	private String write(ASCII_FORMAT format, boolean names) throws Exception {
		StringWriter out = new StringWriter();
		BufferedWriter writer = new BufferedWriter(out);
		formatter.writeFormattedData(new AsciiFileFormat(format), writer, "NULL", names);
		writer.flush();
		return out.toString();
	}

	@Test
	void csvQuotesCommasAndQuotesAndSeparatesTheValuesWithCommas() throws Exception {
		// Numbers are written without ".0" and the null age as nothing; a value holding a comma is
		// quoted and its inner quotes doubled.
		assertEquals("id,age,name,sex\n1,30,Ann,1\n2,40,Bob,2\n3,,\"Cy, d\",1\n4,50,\"Di \"\"D\"\"\",2\n",
				write(ASCII_FORMAT.CSV, true));
	}

	@Test
	void csvSqlWritesTheNullValueAndQuotesATextNull() throws Exception {
		// The text value spelled null is quoted, which sets it apart from the unquoted NULL
		// written for the missing age.
		TestData.row(dataFile, 5.0, 20.0, "null", 1.0);
		assertEquals("1,30,Ann,1\n2,40,Bob,2\n3,NULL,\"Cy, d\",1\n4,50,\"Di \"\"D\"\"\",2\n5,20,\"null\",1\n",
				write(ASCII_FORMAT.CSV_SQL, false));
	}

	@Test
	void delimitedEndsEachValueWithATab() throws Exception {
		// A tab follows every value, the last one included.
		assertTrue(write(ASCII_FORMAT.DELIMITED, false).startsWith("1\t30\tAnn\t1\t\n2\t"));
	}

	@Test
	void fixedPadsNumbersLeftAndCutsTextToWidthAndTheWidthModes() throws Exception {
		int[] widths = { 3, 4, 5, 3 };
		int i = 0;
		for (Variable var : dataFile.getVariables().values()) {
			var.setTextDisplayWidth(widths[i++]);
		}
		// With widths 3, 4, 5 and 3, numbers are right-aligned and text is left-aligned and cut,
		// so Di "D" shrinks to five characters.
		assertEquals("  1  30Ann    1\n  2  40Bob    2\n  3    Cy, d  1\n  4  50Di \"D  2\n", write(ASCII_FORMAT.FIXED, false));

		options.setReportOnly(true);
		// false leaves the chosen mode as it is
		options.setOptimize(false);
		options.setThrowException(false);
		options.setAutoAdjust(false);
		// In report-only mode the value that would be cut is written as an asterisk instead.
		assertTrue(write(ASCII_FORMAT.FIXED, false).endsWith("  4  50*      2\n"));

		options.setNoAdjustment(true);
		options.setReportOnly(false);
		// With no adjustment and report-only off, the text that does not fit is expected to make
		// writing throw.
		assertThrows(RuntimeException.class, () -> write(ASCII_FORMAT.FIXED, false));

		// OPTIMIZE writes a number wider than its column whole
		options.setOptimize(true);
		TestData.row(dataFile, 5.0, 12345.0, "Ed", 1.0);
		// 12345 needs five characters in age's width of 4; it is written whole and pushes the
		// later columns right.
		assertTrue(write(ASCII_FORMAT.FIXED, false).endsWith("  512345Ed     1\n"));
	}

	@Test
	void writesOnlyTheRecordsAndVariablesOfASubsetTransformer() throws Exception {
		TransformDefinition definition = new TransformDefinition();
		Filter filter = new Filter(Filter.LOGIC.AND);
		filter.getSelections().add(new VariableSelection(Filter.VAR_ATTR.NAME, Selection.VAR_OPERATOR.STARTS_WITH, "a"));
		// Under AND, names starting with "a" keep only age, and age above 35 keeps records 2 and
		// 4, so the null age of record 3 is left out.
		filter.getSelections().add(new RecordSelection("age", RecordSelection.CASE_OPERATION.GREATER_THAN, "35"));
		definition.getFilters().add(filter);
		formatter.setSubsetTransformer(new Transformer(dataFile, definition));

		assertEquals("age\n40\n50\n", write(ASCII_FORMAT.CSV, true));
		assertEquals("40\n50\n", write(ASCII_FORMAT.CSV_SQL, false));
	}

	@Test
	void writesCreatedVariablesInTheHeaderAndTheRows() throws Exception {
		TransformDefinition definition = new TransformDefinition();
		// Creates a variable named id*age, which the filter below selects by that name.
		definition.getTransformations().add(new Multiplication(
				List.of(dataFile.getVariables().get("id"), dataFile.getVariables().get("age")), dataFile.getDataSource()));
		Filter filter = new Filter(null);
		filter.getSelections().add(new VariableSelection(Filter.VAR_ATTR.NAME, Selection.VAR_OPERATOR.EQUALS, "age"));
		filter.getSelections().add(new VariableSelection(Filter.VAR_ATTR.NAME, Selection.VAR_OPERATOR.EQUALS, "id*age"));
		definition.getFilters().add(filter);
		formatter.setSubsetTransformer(new Transformer(dataFile, definition));

		// The null age in record 3 makes the product null too, written empty in CSV and as NULL in
		// CSV_SQL.
		assertEquals("age,id*age\n30,30\n40,80\n,\n50,200\n", write(ASCII_FORMAT.CSV, true));
		assertEquals("30,30\n40,80\nNULL,NULL\n50,200\n", write(ASCII_FORMAT.CSV_SQL, false));
		dataFile.getVariables().get("age").setTextDisplayWidth(3);
		// Age now has width 3, while the created variable, with nothing set, takes the default
		// width of 8.
		assertEquals(" 30      30\n 40      80\n           \n 50     200\n", write(ASCII_FORMAT.FIXED, false));
	}

	@Test
	void sqlExportWritesOneFileForEachBlockOfColumns(@TempDir Path dir) throws Exception {
		String exportFile = dir.resolve("out.csv").toString();

		// Blocks of 3 columns put id, age and name in table1 and sex in table2, each file named by
		// inserting .tableN before the extension.
		List<String> files = formatter.writeFormattedDataSql(new AsciiFileFormat(ASCII_FORMAT.CSV_SQL), exportFile, "NULL", false, 3);

		assertEquals(List.of(dir.resolve("out.table1.csv").toString(), dir.resolve("out.table2.csv").toString()), files);
		assertEquals("1,30,Ann\n2,40,Bob\n3,NULL,\"Cy, d\"\n4,50,\"Di \"\"D\"\"\"\n", Files.readString(Path.of(files.get(0))));
		assertEquals("1\n2\n1\n2\n", Files.readString(Path.of(files.get(1))));
		// A null format still exports, and blocks of 2 split the four columns into two files.
		assertEquals(2, formatter.writeFormattedDataSql(null, exportFile, "NULL", false, 2).size());
	}
}
