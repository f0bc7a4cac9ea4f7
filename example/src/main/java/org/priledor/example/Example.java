/*
 * Every later step reads the one DataFile built first, so its variables, code list and records
 * must be in place before statistics, subsetting or export run. The formatter writes the whole
 * file until setSubsetTransformer hands it the transformer, and after that it writes the subset;
 * the Validator works on its own XML document.
 */
package org.priledor.example;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.xmlbeans.XmlObject;
import org.priledor.dataset.Code;
import org.priledor.dataset.CodeList;
import org.priledor.dataset.DataFile;
import org.priledor.dataset.Filter;
import org.priledor.dataset.RecordSelection;
import org.priledor.dataset.Selection;
import org.priledor.dataset.SummaryStatistics;
import org.priledor.dataset.SummaryStatisticsOptions;
import org.priledor.dataset.SummaryStatisticsOptions.STATS;
import org.priledor.dataset.TransformDefinition;
import org.priledor.dataset.Variable;
import org.priledor.dataset.VariableSelection;
import org.priledor.fileformat.AsciiFileFormat;
import org.priledor.util.SummaryStatisticsGenerator;
import org.priledor.util.ascii.AsciiExportOptions;
import org.priledor.util.ascii.AsciiTextFormatter;
import org.priledor.util.subsettransformer.Transformer;
import org.priledor.util.xmlbeans.Validator;

/**
 * Builds a small data file, computes its summary statistics, subsets it, writes it as CSV and
 * validates a small XML document.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		DataFile dataFile = new DataFile();
		Variable age = new Variable("age", "Age in years", Variable.DATA_TYPE.NUMERIC);
		Variable city = new Variable("city", "City of residence", Variable.DATA_TYPE.TEXT);
		Variable vote = new Variable("vote", "Voted in the last election", Variable.DATA_TYPE.NUMERIC);
		// This id is the key under which the code list is stored below.
		vote.setCodeListId("YESNO");
		for (Variable var : Arrays.asList(age, city, vote)) {
			dataFile.getVariables().put(var.getName(), var);
		}
		CodeList yesNo = new CodeList();
		yesNo.getCodeList().put("1", new Code("1", "yes", false));
		yesNo.getCodeList().put("0", new Code("0", "no", false));
		dataFile.getCodeLists().put("YESNO", yesNo);
		// Values follow the variable order age, city, vote, and the third record's age is missing.
		// Each row is copied into an ArrayList because Arrays.asList gives a fixed-size list.
		Object[][] records = { { 34.0, "Lyon", 1.0 }, { 51.0, "Paris", 0.0 }, { null, "Paris", 1.0 },
				{ 27.0, "Nantes", 1.0 }, { 62.0, "Lyon", 0.0 } };
		for (Object[] record : records) {
			dataFile.getDataSource().getRecords().add(new ArrayList<Object>(Arrays.asList(record)));
		}

		// The options' name "summary" is the key the results are read back under.
		SummaryStatisticsOptions options = new SummaryStatisticsOptions("summary", STATS.MAX, STATS.MIN,
				STATS.MEAN, STATS.FREQ, STATS.MODE, STATS.MEDIAN, STATS.STDEV, STATS.VALID, STATS.INVALID);
		SummaryStatisticsGenerator generator = new SummaryStatisticsGenerator(dataFile, options);
		generator.computeSummaryStatisticsByVariable(age);
		generator.computeSummaryStatisticsByVariable(city);
		// If the missing age is left out, the four ages 34, 51, 27 and 62 give min 27, max 62 and
		// mean 174/4 = 43.5.
		SummaryStatistics ageStats = age.getSummaryStatistics("summary");
		System.out.println("age: valid " + ageStats.getValid() + ", invalid " + ageStats.getInvalid() + ", min "
				+ ageStats.getMin() + ", max " + ageStats.getMax() + ", mean " + ageStats.getMean() + ", median "
				+ ageStats.getMedian() + ", standard deviation " + ageStats.getStdDeviation());
		// City counts are Lyon 2, Paris 2 and Nantes 1, so the mode has two candidates.
		System.out.println("city: frequencies " + city.getSummaryStatistics("summary").getFrequencies() + ", mode "
				+ city.getSummaryStatistics("summary").getMode());

		TransformDefinition definition = new TransformDefinition();
		// AND joins the category selection and the city condition, and the nested filter adds city
		// by name. With the case-insensitive matching the Transformer tests expect, "paris" drops
		// the two Paris rows and leaves rows 0, 3 and 4.
		Filter filter = new Filter(Filter.LOGIC.AND);
		filter.getSelections().add(new VariableSelection(Filter.FILTER_TYPE.CATEGORY));
		filter.getSelections().add(new RecordSelection("city", RecordSelection.CASE_OPERATION.NOT_EQUAL, "paris"));
		Filter names = new Filter(null);
		names.getSelections().add(new VariableSelection(Filter.VAR_ATTR.NAME, Selection.VAR_OPERATOR.EQUALS, "city"));
		filter.getFilters().add(names);
		definition.getFilters().add(filter);
		Transformer transformer = new Transformer(dataFile, definition);
		System.out.println("subset: variables " + transformer.getVariableSubset() + ", records "
				+ transformer.getRecordIndex());

		AsciiFileFormat csv = new AsciiFileFormat(AsciiFileFormat.ASCII_FORMAT.CSV);
		AsciiTextFormatter formatter = new AsciiTextFormatter(dataFile, new AsciiExportOptions(csv));
		// The writer wraps System.out and is flushed, not closed, after each write: closing it
		// would close System.out, and without the flush the buffered CSV would appear out of order
		// with the println lines.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(System.out));
		System.out.println("whole file as CSV:");
		formatter.writeFormattedData(csv, writer, "", true);
		writer.flush();
		System.out.println("subset as CSV:");
		formatter.setSubsetTransformer(transformer);
		formatter.writeFormattedData(csv, writer, "", true);
		writer.flush();

		Validator validator = new Validator(XmlObject.Factory.parse(
				"<survey><complete>true</complete><records>5</records></survey>"));
		validator.addExpression("XPATH|ERROR|/survey/complete|survey is complete");
		// The first check passes because complete is true; the XQUERY check fails because 5 is not
		// above 10 and is logged as a warning.
		validator.addExpression("XQUERY|WARNING|<r>{/survey/records > 10}</r>|more than ten records");
		System.out.println("validation errors: " + validator.validate());
	}
}
