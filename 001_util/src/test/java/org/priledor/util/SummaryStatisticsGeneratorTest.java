/*
 * Tests SummaryStatisticsGenerator on the four-record TestData file and on values streamed in one
 * at a time. Each test builds options under an id, runs the generator on one or more variables,
 * then reads the results back from the variable under that id. The expected numbers are worked out
 * in the comments: unweighted variance divides by n-1, weighted variance by the valid weight, and
 * results come back rounded to three decimals, as 1.667 and 1.291 show.
 */
package org.priledor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.priledor.dataset.DataFile;
import org.priledor.dataset.DataSet;
import org.priledor.dataset.SummaryStatistics;
import org.priledor.dataset.SummaryStatisticsOptions;
import org.priledor.dataset.SummaryStatisticsOptions.STATS;
import org.priledor.dataset.Variable;

class SummaryStatisticsGeneratorTest {

	/**
	 * Every STATS constant, so one run fills every result field.
	 */
	private static SummaryStatisticsOptions allStats() {
		return new SummaryStatisticsOptions("all", STATS.MAX, STATS.MIN, STATS.MEAN, STATS.FREQ, STATS.MODE,
				STATS.MEDIAN, STATS.STDEV, STATS.VALID, STATS.INVALID);
	}

	@Test
	void numericVariableOfADataFile() throws Exception {
		DataFile dataFile = TestData.dataFile();
		Variable age = dataFile.getVariables().get("age");
		SummaryStatisticsOptions options = allStats();

		new SummaryStatisticsGenerator(dataFile, options).computeSummaryStatisticsByVariable(age);

		// 30, 40, 50 and one missing: mean 40, squared deviations 100 + 0 + 100 over n-1 = 2
		SummaryStatistics stats = age.getSummaryStatistics(options.getId());
		assertEquals(50.0, stats.getMax());
		assertEquals(30.0, stats.getMin());
		assertEquals(40.0, stats.getMean());
		// The null age of record 3 counts as invalid, not as zero.
		assertEquals(3.0, stats.getValid());
		assertEquals(1.0, stats.getInvalid());
		assertEquals(Map.of(30.0, 1.0, 40.0, 1.0, 50.0, 1.0), stats.getFrequencies());
		// Each value occurs once, and the expected mode is 30, the first value seen, so ties go to
		// the earliest value.
		assertEquals(30.0, stats.getMode());
		// Middle of 30, 40 and 50; the missing record is left out.
		assertEquals(40.0, stats.getMedian());
		assertEquals(100.0, stats.getVariance());
		assertEquals(10.0, stats.getStdDeviation());
	}

	@Test
	void weightedStatistics() throws Exception {
		DataFile dataFile = TestData.dataFile();
		Variable age = dataFile.getVariables().get("age");
		SummaryStatisticsOptions options = allStats();
		// sex weighs the records 1, 2, 1, 2
		options.getWeightVariables().add(dataFile.getVariables().get("sex"));

		new SummaryStatisticsGenerator(dataFile, options).computeSummaryStatisticsByVariable(age);

		// valid weight 1 + 2 + 2 = 5, total 30 + 80 + 100 = 210, mean 42;
		// 1*12^2 + 2*2^2 + 2*8^2 = 280 over the valid weight 5 = 56
		SummaryStatistics stats = age.getSummaryStatistics(options.getId());
		assertEquals(5.0, stats.getValid());
		assertEquals(42.0, stats.getMean());
		assertEquals(Map.of(30.0, 1.0, 40.0, 2.0, 50.0, 2.0), stats.getFrequencies());
		// 40 and 50 both weigh 2, and the tie again goes to the earlier value, 40.
		assertEquals(40.0, stats.getMode());
		assertEquals(56.0, stats.getVariance());
		// sqrt(56) = 7.4833..., rounded to three decimals.
		assertEquals(7.483, stats.getStdDeviation());
	}

	@Test
	void medianOfAnEvenCountIsTheMeanOfTheTwoMiddleValues() throws Exception {
		DataFile dataFile = TestData.dataFile();
		Variable id = dataFile.getVariables().get("id");
		SummaryStatisticsOptions options = new SummaryStatisticsOptions("median", STATS.MEDIAN);

		new SummaryStatisticsGenerator(dataFile, options).computeSummaryStatisticsByVariable(id);

		// ids 1, 2, 3 and 4: the middle pair 2 and 3 averages to 2.5.
		assertEquals(2.5, id.getSummaryStatistics("median").getMedian());
	}

	@Test
	void standardDeviationAloneStaysRightForEveryVariable() throws Exception {
		DataFile dataFile = TestData.dataFile();
		Variable age = dataFile.getVariables().get("age");
		Variable id = dataFile.getVariables().get("id");
		SummaryStatisticsOptions options = new SummaryStatisticsOptions("sd", STATS.STDEV);
		SummaryStatisticsGenerator generator = new SummaryStatisticsGenerator(dataFile, options);

		// One generator serves both variables, so age must still give 10 and id its own figures:
		// no total may carry over from one variable to the next.
		generator.computeSummaryStatisticsByVariable(age);
		generator.computeSummaryStatisticsByVariable(id);

		// 1, 2, 3, 4: mean 2.5, squared deviations 5 over 3
		assertEquals(10.0, age.getSummaryStatistics("sd").getStdDeviation());
		assertEquals(1.667, id.getSummaryStatistics("sd").getVariance());
		assertEquals(1.291, id.getSummaryStatistics("sd").getStdDeviation());
		// STDEV needs a mean and a count, yet the caller's set must come back holding only STDEV.
		assertEquals(Set.of(STATS.STDEV), options.getStats());

		SummaryStatisticsOptions counted = new SummaryStatisticsOptions("n", STATS.STDEV, STATS.VALID, STATS.INVALID);
		new SummaryStatisticsGenerator(dataFile, counted).computeSummaryStatisticsByVariable(age);
		// When VALID and INVALID are asked for, they must stay in the set as well.
		assertEquals(Set.of(STATS.STDEV, STATS.VALID, STATS.INVALID), counted.getStats());
	}

	@Test
	void aMissingWeightCountsOne() throws Exception {
		DataFile dataFile = TestData.dataFile();
		Variable id = dataFile.getVariables().get("id");
		Variable age = dataFile.getVariables().get("age");
		SummaryStatisticsOptions options = new SummaryStatisticsOptions("w", STATS.FREQ);
		// age weighs the ids, and record 3 has a null age.
		options.getWeightVariables().add(age);

		new SummaryStatisticsGenerator(dataFile, options).computeSummaryStatisticsByVariable(id);

		// The null weight counts as 1, so id 3 gets 1 while the other ids get their ages 30, 40
		// and 50.
		assertEquals(Map.of(1.0, 30.0, 2.0, 40.0, 3.0, 1.0, 4.0, 50.0), id.getSummaryStatistics("w").getFrequencies());
	}

	@Test
	void roundingDoesNotDependOnTheDefaultLocale() throws Exception {
		DataFile dataFile = TestData.dataFile();
		Variable id = dataFile.getVariables().get("id");
		Locale locale = Locale.getDefault();
		// German formatting writes the decimal separator as a comma, so rounding must not go
		// through the default locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			new SummaryStatisticsGenerator(dataFile, new SummaryStatisticsOptions("sd", STATS.STDEV)).computeSummaryStatisticsByVariable(id);
		} finally {
			// Restored in finally, so a failed run cannot leave later tests in the German locale.
			Locale.setDefault(locale);
		}
		assertEquals(1.291, id.getSummaryStatistics("sd").getStdDeviation());
	}

	@Test
	void textFrequenciesAndModeAndExcludedVariables() throws Exception {
		DataFile dataFile = TestData.dataFile();
		// A fifth record makes Bob two of five names, so Bob is the single mode.
		TestData.row(dataFile, 5.0, 60.0, "Bob", 1.0);
		Variable name = dataFile.getVariables().get("name");
		Variable age = dataFile.getVariables().get("age");
		SummaryStatisticsOptions options = allStats();
		options.getExcludedVariables().add(age);
		SummaryStatisticsGenerator generator = new SummaryStatisticsGenerator(dataFile, options);

		generator.computeSummaryStatisticsByVariable(name);
		generator.computeSummaryStatisticsByVariable(age);

		SummaryStatistics stats = name.getSummaryStatistics(options.getId());
		// Text values are keys exactly as written, comma and quotes included.
		assertEquals(Map.of("Ann", 1.0, "Bob", 2.0, "Cy, d", 1.0, "Di \"D\"", 1.0), stats.getFrequencies());
		assertEquals("Bob", stats.getMode());
		// An excluded variable still gets a statistics object under the id, but it stays empty: no
		// frequencies and valid 0.
		assertTrue(age.getSummaryStatistics(options.getId()).getFrequencies().isEmpty());
		assertEquals(0.0, age.getSummaryStatistics(options.getId()).getValid());
	}

	@Test
	void runningStatisticsFromStreamedValues() {
		DataFile dataFile = TestData.dataFile();
		Variable age = dataFile.getVariables().get("age");
		Variable name = dataFile.getVariables().get("name");
		SummaryStatisticsOptions options = new SummaryStatisticsOptions("stream");
		// Built on an empty DataSet, so all values come from the calls below and none from the
		// data file.
		SummaryStatisticsGenerator generator = new SummaryStatisticsGenerator(new DataSet(), options);

		generator.checkSumStatsFromDS(age, 2.0, 1.0);
		generator.checkSumStatsFromDS(age, 4.0, 1.0);
		generator.checkSumStatsFromDS(age, 4.0, 1.0);
		// NaN counts as invalid, which the invalid count of 1 below confirms.
		generator.checkSumStatsFromDS(age, Double.NaN, 1.0);
		generator.checkStringFrequencies(name, "a", 2.0);
		// The empty string counts as invalid text and never becomes a frequency key.
		generator.checkStringFrequencies(name, "", 1.0);
		// Finishes the numeric results for age; name's text frequencies are read without any such
		// call.
		generator.computeSumStatResultsFromDS(age);

		// 2, 4, 4: mean 3.333, squared deviations 1.777 + 2 * 0.445 = 2.667 over n-1 = 2
		SummaryStatistics stats = age.getSummaryStatistics("stream");
		assertEquals(4.0, stats.getMax());
		assertEquals(2.0, stats.getMin());
		assertEquals(3.0, stats.getValid());
		assertEquals(1.0, stats.getInvalid());
		assertEquals(3.333, stats.getMean());
		// 4 occurs twice.
		assertEquals(4.0, stats.getMode());
		// 2.667 / 2 = 1.333, and sqrt(1.333...) = 1.155.
		assertEquals(1.333, stats.getVariance());
		assertEquals(1.155, stats.getStdDeviation());
		SummaryStatistics text = name.getSummaryStatistics("stream");
		assertEquals(Map.of("a", 2.0), text.getFrequencies());
		assertEquals(2.0, text.getValid());
		assertEquals(1.0, text.getInvalid());
	}
}
