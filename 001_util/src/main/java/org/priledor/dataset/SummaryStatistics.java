/*
 * Holds one variable's results under one options id, together with the running totals and value
 * lists that a generator fills in while it passes over the values. The class computes nothing
 * itself: every number arrives through a setter or through a list or map returned by reference.
 * Only the options' id is kept from the constructor, and it is the key under which a Variable
 * stores this object.
 */
package org.priledor.dataset;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The summary statistics of one variable under one set of options, with the running totals that
 * SummaryStatisticsGenerator keeps while it reads the values. Max and min start beyond any real
 * value, so the first value replaces them.
 */
public class SummaryStatistics {
	private String id;
	/**
	 * Weighted count of each value: a Double for numeric values, a String (or null) for text.
	 */
	private LinkedHashMap<Object, Double> frequencies = new LinkedHashMap<Object, Double>();
	/**
	 * Doubles rather than counts because they sum weights: in the tests, weights 1, 2 and 2 on the
	 * three non-missing ages give a valid of 5.
	 */
	private double valid;
	private double invalid;
	private double meanValTotal;
	private double totalDev;
	private double mean;
	private Double max = Double.NEGATIVE_INFINITY;
	private Double min = Double.POSITIVE_INFINITY;
	/**
	 * Declared as Object so the two setMode overloads can share it, a boxed Double for numeric
	 * values and a String for text; it stays null until one of them is called.
	 */
	private Object mode;
	/**
	 * A boxed Double, so it stays null until a median is set, unlike the primitive statistics,
	 * which start at 0.
	 */
	private Double median;
	private double stdDeviation;
	private double variance;
	/**
	 * There is no setter; callers add to the list this getter returns.
	 */
	private ArrayList<Double> values = new ArrayList<Double>();
	private boolean secondRun;
	/**
	 * Appended through addToDevValueList, while devValueMap has no adder and is filled through the
	 * map its getter returns.
	 */
	private ArrayList<Double> devValueList = new ArrayList<Double>();
	private LinkedHashMap<Double, Double> devValueMap = new LinkedHashMap<Double, Double>();

	/**
	 * Only the id is read, so every statistic starts at its field default: 0, null, or the
	 * infinities for max and min.
	 */
	public SummaryStatistics(SummaryStatisticsOptions summaryStatisticsOptions, Variable var, DataFile dataFile) {
		this.id = summaryStatisticsOptions.getId();
	}

	public String getId() {
		return id;
	}

	public LinkedHashMap<Object, Double> getFrequencies() {
		return frequencies;
	}

	public double getValid() {
		return valid;
	}

	public void setValid(double valid) {
		this.valid = valid;
	}

	public double getInvalid() {
		return invalid;
	}

	public void setInvalid(double invalid) {
		this.invalid = invalid;
	}

	public double getMeanValTotal() {
		return meanValTotal;
	}

	public void setMeanValTotal(double meanValTotal) {
		this.meanValTotal = meanValTotal;
	}

	public double getTotalDev() {
		return totalDev;
	}

	public void setTotalDev(double totalDev) {
		this.totalDev = totalDev;
	}

	public double getMean() {
		return mean;
	}

	public void setMean(double mean) {
		this.mean = mean;
	}

	public Double getMax() {
		return max;
	}

	public void setMax(Double max) {
		this.max = max;
	}

	public Double getMin() {
		return min;
	}

	public void setMin(Double min) {
		this.min = min;
	}

	public Object getMode() {
		return mode;
	}

	/**
	 * The double is boxed, so getMode returns a Double equal to the matching numeric frequency
	 * key.
	 */
	public void setMode(double mode) {
		this.mode = mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public Double getMedian() {
		return median;
	}

	public void setMedian(Double median) {
		this.median = median;
	}

	public double getStdDeviation() {
		return stdDeviation;
	}

	public void setStdDeviation(double stdDeviation) {
		this.stdDeviation = stdDeviation;
	}

	public double getVariance() {
		return variance;
	}

	public void setVariance(double variance) {
		this.variance = variance;
	}

	public ArrayList<Double> getValues() {
		return values;
	}

	public boolean isSecondRun() {
		return secondRun;
	}

	public void setSecondRun(boolean secondRun) {
		this.secondRun = secondRun;
	}

	public void addToDevValueList(Double value) {
		devValueList.add(value);
	}

	public ArrayList<Double> getDevValueList() {
		return devValueList;
	}

	public LinkedHashMap<Double, Double> getDevValueMap() {
		return devValueMap;
	}
}
