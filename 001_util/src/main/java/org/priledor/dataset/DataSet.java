package org.priledor.dataset;

/**
 * A data set whose values a caller streams to SummaryStatisticsGenerator one at a time, instead of
 * the generator reading them from a DataFile.
 */
public class DataSet {

}
