package org.priledor.dataset;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * The statistics to compute, under an id that keys the results on each variable, for the included
 * variables (all when none is named) less the excluded ones, weighted by the weight variables.
 */
public class SummaryStatisticsOptions {
	public enum STATS { MAX, MIN, MEAN, FREQ, MODE, MEDIAN, STDEV, VALID, INVALID };
	/**
	 * Public and live: getStats returns this same set, so removeStat and any caller change what is
	 * computed.
	 */
	public EnumSet<STATS> stats = EnumSet.noneOf(STATS.class);
	private String id;
	private ArrayList<Variable> includedVariables = new ArrayList<Variable>();
	private ArrayList<Variable> excludedVariables = new ArrayList<Variable>();
	private ArrayList<Variable> weightVariables = new ArrayList<Variable>();

	/**
	 * Repeated stats collapse into one entry of the EnumSet. Passing no stats gives an empty set.
	 */
	public SummaryStatisticsOptions(String id, STATS... stats) {
		this.id = id;
		for (STATS stat : stats) {
			this.stats.add(stat);
		}
	}

	public EnumSet<STATS> getStats() {
		return stats;
	}

	public void removeStat(STATS stat) {
		stats.remove(stat);
	}

	public String getId() {
		return id;
	}

	public ArrayList<Variable> getIncludedVariables() {
		return includedVariables;
	}

	public ArrayList<Variable> getExcludedVariables() {
		return excludedVariables;
	}

	public ArrayList<Variable> getWeightVariables() {
		return weightVariables;
	}
}
