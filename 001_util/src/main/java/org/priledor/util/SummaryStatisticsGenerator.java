package org.priledor.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.priledor.dataset.DataFile;
import org.priledor.dataset.DataSet;
import org.priledor.dataset.SummaryStatistics;
import org.priledor.dataset.SummaryStatisticsOptions;
import org.priledor.dataset.Variable;

/**
 * Accumulates per-variable summary statistics into SummaryStatistics objects keyed by the options
 * id; numeric stats needing all values (stdev, median, mode) are finished in a second pass after
 * the first pass has stored the mean and counts.
 */
public class SummaryStatisticsGenerator {
    DataFile dataFile;
    DataSet dataset;
    SummaryStatisticsOptions summaryStatisticsOptions;
    public boolean initiallyContainedValid = true;
    public boolean initiallyContainedInvalid = true;
    public boolean initiallyContainedMean = true;
    public boolean secondRun = false;

    public SummaryStatisticsGenerator(){
    }

    public SummaryStatisticsGenerator(DataFile dataFile, SummaryStatisticsOptions summaryStatisticsOptions){
        this.dataFile = dataFile;
        // Only this constructor runs checkForSecondRun, so the dataset constructor leaves
        // secondRun false and the options unchanged.
        this.summaryStatisticsOptions = checkForSecondRun(summaryStatisticsOptions);
    }

    public SummaryStatisticsGenerator (DataSet dataset, SummaryStatisticsOptions summaryStatisticsOptions){
        this.dataset = dataset;
        this.summaryStatisticsOptions = summaryStatisticsOptions;
    }

    // The Second Run computes summary statistics like mode, standard deviation, and median
    // that require the collected variable values or the final mean.
    public SummaryStatisticsOptions checkForSecondRun (SummaryStatisticsOptions summaryOptions){

        // check if we need a second run so we can collect all the values in a numeric variable
        if (summaryOptions.stats.contains(SummaryStatisticsOptions.STATS.STDEV) || summaryOptions.stats.contains(SummaryStatisticsOptions.STATS.MEDIAN) ||
                summaryOptions.stats.contains(SummaryStatisticsOptions.STATS.MODE)){
            // This flag is read by updateSummaryStatistics and stored on each SummaryStatistics,
            // which decides whether secondRun() is called.
            secondRun = true;
        }
        // check if we need to have Mean, Valid/Invalid to compute Std if Std is requested and we don't have the Mean, Valid/Invalid
        if (summaryOptions.stats.contains(SummaryStatisticsOptions.STATS.STDEV) && !summaryOptions.stats.contains(SummaryStatisticsOptions.STATS.MEAN)){
            // STDEV needs the mean and the valid/invalid counts, so they are added here and the
            // initiallyContained flags record those that were not requested, so that
            // computeSummaryStatisticsByVariable can remove them again afterwards.
            summaryOptions.stats.add(SummaryStatisticsOptions.STATS.MEAN);
            if (summaryOptions.stats.add(SummaryStatisticsOptions.STATS.VALID))
                initiallyContainedValid = false;
            if (summaryOptions.stats.add(SummaryStatisticsOptions.STATS.INVALID))
                initiallyContainedInvalid = false;
            initiallyContainedMean = false;
        }
        // check if we need to have and keep track of Valid to compute Mean if Mean is requested and we don't have the Valid info
        if (summaryOptions.stats.contains(SummaryStatisticsOptions.STATS.MEAN) && !summaryOptions.stats.contains(SummaryStatisticsOptions.STATS.VALID)){
            // The mean divides the weighted total by the valid count, so VALID must be collected
            // whenever MEAN is.
            summaryOptions.stats.add(SummaryStatisticsOptions.STATS.VALID);
            initiallyContainedValid = false;
        }
        // The same options object is changed in place and returned, so callers that share it see
        // the added stats.
        return summaryOptions;
    }

    // generate summary statistics for string values directly from the dataset
    public void checkStringFrequencies(Variable var, String stringVal, Double weightValue) {
        String id = summaryStatisticsOptions.getId();

        // Checks for string frequencies and updates SummaryStatistics object representing an 'id' for running summary statistics
        // check if datum is valid
        if (stringVal == null || stringVal.isEmpty()){
            // Empty strings are treated like null and counted as invalid rather than as a
            // frequency key.
            stringVal = null;
        }

        SummaryStatistics sumStat;

        // if the variable already has a SumStat obj for this set of sum stat options, then put in that object
        // else create a new SumStat obj for that set of sum stat options and insert into var's sumStatMap
        if (var.getSummaryStatistics(id) != null){ // placed statistics if not null
            sumStat = var.getSummaryStatistics(id);
        } else {
            sumStat = new SummaryStatistics (summaryStatisticsOptions, var, dataFile);
            var.getSumStatMap().put(id, sumStat);
        }

        // store valid and invalid values using sumStat class and set that to variables
        if (stringVal != null) {

            Double frequency = sumStat.getFrequencies().get(stringVal);

            if (frequency != null) {
                frequency += weightValue;
            } else {
                frequency = weightValue;
            }
            sumStat.getFrequencies().put(stringVal, frequency);

            double valid = sumStat.getValid();
            sumStat.setValid (valid += weightValue);

        } else { //  if stringVal is null increase invalid frequency count
            double invalid = sumStat.getInvalid();
            // Invalid values count 1 each, not the case weight, unlike valid values which add
            // weightValue.
            sumStat.setInvalid (invalid + 1);
        }
    }

    // generate summary statistics for numeric values directly from the dataset
    public void checkSumStatsFromDS(Variable var, Double doubleVal, Double weightValue) {
        String id = summaryStatisticsOptions.getId();

        // Checks for numerics and updates SummaryStatistics object representing an 'id' for running summary statistics
        // check if datum is valid
        if (doubleVal == null || doubleVal.equals(Double.NaN)){
            // Double.equals treats NaN as equal to NaN, so this check works where a == comparison
            // would not.
            doubleVal = null;
        }

        SummaryStatistics sumStat;

        // if the variable already has a SumStat obj for this set of sum stat options, then put in that object
        // else create a new SumStat obj for that set of sum stat options and insert into var's sumStatMap
        if (var.getSummaryStatistics(id) != null){ // placed statistics if not null
            sumStat = var.getSummaryStatistics(id);
        } else {
            sumStat = new SummaryStatistics(summaryStatisticsOptions, var, dataFile);
            var.getSumStatMap().put(id, sumStat);
        }

        // store valid and invalid ("NaN" values) using sumStat class and set that to variables
        if (doubleVal != null) {
            // These comparisons assume the object starts with max and min values that any real
            // value can replace.
            if (doubleVal > sumStat.getMax()) {
                sumStat.setMax(doubleVal);
            }
            if (doubleVal < sumStat.getMin()) {
                sumStat.setMin(doubleVal);
            }
            double meanValTtl = sumStat.getMeanValTotal();
            // The weighted sum is kept so that the mean can later be computed as total divided by
            // weighted valid count.
            sumStat.setMeanValTotal(meanValTtl + (doubleVal * weightValue));

            Double frequency = sumStat.getFrequencies().get(doubleVal);

            if (frequency != null) {
                frequency += weightValue;
            } else {
                frequency = weightValue;
            }
            sumStat.getFrequencies().put(doubleVal, frequency);

            double valid = sumStat.getValid();
            sumStat.setValid (valid += weightValue);

        } else { //  if doubleVal is null increase invalid frequency count
            double invalid = sumStat.getInvalid();
            sumStat.setInvalid (invalid + 1);
        }
    }

    // compute summary statistics for numeric values from the dataset
    public void computeSumStatResultsFromDS (Variable var){
        String id = summaryStatisticsOptions.getId();

        double mean = 0;
        double mode = 0;
        double stanDev;
        double variance;
        double most = 0; // highest frequency seen so far
        // This is the sample divisor n-1 taken from the weighted valid count; with one valid value
        // it is 0, which is handled below.
        double divisor = var.getSummaryStatistics(id).getValid()-1;
        double totalDev = var.getSummaryStatistics(id).getTotalDev();

        // if valid is not 0; divide meanValue by valid values;
        if (var.getSummaryStatistics(id).getValid() > 0){
            // if valid, calculate statistics
            mean = var.getSummaryStatistics(id).getMeanValTotal()/var.getSummaryStatistics(id).getValid();
            mean = roundDouble(mean);
        }

        // for each val in frequency map
        for (Object valueKey :var.getSummaryStatistics(id).getFrequencies().keySet()) {
            // The cast to Double for the mode assumes keys from checkSumStatsFromDS; string keys
            // from checkStringFrequencies would fail that cast.
            if (!valueKey.equals(Double.NaN) && !valueKey.toString().isEmpty() && valueKey != null){
                String valueStr = valueKey.toString();
                Double value = 0.0;
                // A key that does not parse stays at 0.0 and still contributes its deviation from
                // the mean.
                try{value = Double.valueOf(valueStr);
                }catch(Exception e){}
                double deviation = (value - mean);
                deviation = Math.pow(deviation,2);

                // total deviation: squared deviation of value from mean, multiplied by its frequency, summed over all values
                Double frequency = var.getSummaryStatistics(id).getFrequencies().get(valueKey);
                deviation = (deviation * frequency);
                totalDev += deviation;
                // totalDev is read from the object before the loop, so calling this method twice
                // on the same object adds the deviations again.
                var.getSummaryStatistics(id).setTotalDev(totalDev);

                // keep the value with the highest frequency (mode)
                if(frequency > most) {
                    most = frequency;
                    mode = (Double) valueKey;
                }
            }
        }

        // Example: a single valid value gives divisor 0 and totalDev 0, so stdev and variance are
        // 0.
        if (totalDev == 0 && divisor == 0){ //stdDev is therefore zero
            stanDev = 0;
            variance = 0;
        } else {
            if (divisor == 0) {
                // When divisor is 0 but there is some deviation, dividing by 1 keeps the result
                // finite.
                divisor = 1;
                stanDev = totalDev / divisor;
            } else {
                stanDev = totalDev / divisor;
            }
        }
        stanDev = Math.abs(stanDev);
        // The value before the square root is the variance; it is rounded separately from the
        // standard deviation.
        variance = stanDev;
        variance = roundDouble(variance);

        stanDev = Math.sqrt(stanDev);
        stanDev = roundDouble(stanDev);

        var.getSummaryStatistics(id).setMean(mean);
        var.getSummaryStatistics(id).setMode(mode);
        var.getSummaryStatistics(id).setStdDeviation(stanDev);
        var.getSummaryStatistics(id).setVariance(variance);

    }

    private void computeMean(Variable var, SummaryStatisticsOptions summaryOptions) {
        if(var.getSummaryStatistics(summaryOptions.getId()).getValid() > 0){
            // if valid, calculate statistics
            double mean = var.getSummaryStatistics(summaryOptions.getId()).getMeanValTotal()/var.getSummaryStatistics(summaryOptions.getId()).getValid();
            mean = roundDouble(mean);
            var.getSummaryStatistics(summaryOptions.getId()).setMean(mean);
        }
    }

    private void computeMedian(Variable var, SummaryStatisticsOptions summaryOptions) {
        ArrayList<Double> values = var.getSummaryStatistics(summaryOptions.getId()).getValues();

        if (values.size() > 0){
            // if valid, calculate statistics
            values = quickSort(values, 0, values.size()-1);
            // For an even count this is the mean of the two middle values; for example
            // [1,2,3,4] gives 2.5.
            int middle = values.size()/2;
            String valString = values.get(middle).toString();
            Double medianVal = Double.valueOf(valString);
            if (values.size() % 2 == 0) {
                medianVal = (medianVal + values.get(middle-1)) / 2;
            }
            var.getSummaryStatistics(summaryOptions.getId()).setMedian(medianVal);
        }
    }

    // generate mode (value with highest frequency) for numeric values
    private void computeNumericMode(Variable var, SummaryStatisticsOptions summaryOptions) {
        double mode = 0;
        double most = 0; // highest frequency seen so far

        for (Object val : var.getSummaryStatistics(summaryOptions.getId()).getFrequencies().keySet()){

            Double frequency = var.getSummaryStatistics(summaryOptions.getId()).getFrequencies().get(val);

            // keep the value with the highest frequency (mode)
            if(frequency > most) {
                most = frequency;
                mode = (Double) val;
            }
        }
        var.getSummaryStatistics(summaryOptions.getId()).setMode(mode);
    }

    // generate mode (string value with highest frequency)
    private void computeTextMode(Variable var, SummaryStatisticsOptions summaryOptions) {
        String mode = "";
        double strMost = 0; // highest frequency seen so far

        for (Object strKey : var.getSummaryStatistics(summaryOptions.getId()).getFrequencies().keySet()){
            Double frequency = var.getSummaryStatistics(summaryOptions.getId()).getFrequencies().get(strKey);

            // keep the value with the highest frequency (mode)
            if(frequency > strMost) {
                strMost = frequency;
                mode = (String) strKey;
            }
        }
        var.getSummaryStatistics(summaryOptions.getId()).setMode(mode);
    }

    /**
     * devValueList is filled in record order, so index j lines up with the record index used as
     * the key in weightValues.
     */
    private void computeWeightedStandardDeviation(Variable var, SummaryStatisticsOptions summaryOptions, LinkedHashMap<Long, Double> weightValues) throws Exception {
        double weight = 1;
        double mean = var.getSummaryStatistics(summaryOptions.getId()).getMean();
        double totalDev = var.getSummaryStatistics(summaryOptions.getId()).getTotalDev();
        ArrayList<Double> devValues = var.getSummaryStatistics(summaryOptions.getId()).getDevValueList();

        for (Long j = 0L; j < devValues.size(); j++) {
            Double value;
            if (devValues.get(j.intValue()) != null && !devValues.get(j.intValue()).equals(Double.NaN)) {
                String valueStr = devValues.get(j.intValue()).toString();
                value = Double.valueOf(valueStr);
            } else {
                value = null;
            }

            if (weightValues.get(j) != null) {
                // A missing or null weight counts as weight 1.
                weight = weightValues.get(j);
            } else {
                weight = 1;
            }

            if (value != null) {
                double deviation = (value - mean);
                deviation = Math.pow(deviation, 2);

                if (summaryOptions.getWeightVariables().size() > 0) {
                    totalDev += (deviation*weight);
                } else {
                    totalDev += deviation;
                }
                var.getSummaryStatistics(summaryOptions.getId()).setTotalDev(totalDev);
            }
        }
        calculateFinalStdDev(var, totalDev, summaryOptions);
    }

    private void calculateFinalStdDev(Variable var, Double totalDev, SummaryStatisticsOptions summaryOptions) {
        double stanDev;
        double variance;
        double valid = var.getSummaryStatistics(summaryOptions.getId()).getValid();
        double invalid = var.getSummaryStatistics(summaryOptions.getId()).getInvalid();

        // Unweighted divisor: records minus invalid minus 1. For example 10 records with 2 invalid
        // gives 7.
        double divisor = dataFile.getRecordCount()-1- invalid;

        if(summaryOptions.getWeightVariables().size() > 0) {
            // With weights, the divisor is the summed weight of valid values rather than n-1.
            divisor = valid;
        }

        stanDev = totalDev/divisor;
        stanDev = Math.abs(stanDev);
        variance = stanDev;
        variance = roundDouble(variance);

        stanDev = Math.sqrt(stanDev);
        stanDev = roundDouble(stanDev);

        var.getSummaryStatistics(summaryOptions.getId()).setStdDeviation(stanDev);
        var.getSummaryStatistics(summaryOptions.getId()).setVariance(variance);
    }

    private void computeUnweightedStandardDeviation(Variable var, SummaryStatisticsOptions summaryOptions) throws Exception {
        double totalDev;
        double mean;


        mean = var.getSummaryStatistics(summaryOptions.getId()).getMean();
        totalDev = var.getSummaryStatistics(summaryOptions.getId()).getTotalDev();

        // for each val in frequency map
        for (Object valueKey : var.getSummaryStatistics(summaryOptions.getId()).getDevValueMap().keySet()) {
            Double value;
            if (valueKey != null && !valueKey.equals(Double.NaN)) {
                String valueStr = valueKey.toString();
                value = Double.valueOf(valueStr);
            } else {
                value = null;
            }

            if (value != null) {
                double deviation = (value - mean);
                deviation = Math.pow(deviation, 2);

                // Each key is a distinct value and the map holds how many records had it, so one
                // squared deviation is multiplied by that count.
                Double equalDeviations = var.getSummaryStatistics(summaryOptions.getId()).getDevValueMap().get(valueKey);
                deviation = (deviation * equalDeviations);
                totalDev += deviation;
                var.getSummaryStatistics(summaryOptions.getId()).setTotalDev(totalDev);
            }
        }
        calculateFinalStdDev(var, totalDev, summaryOptions);
    }

    public void computeSummaryStatisticsByVariable (Variable var) throws Exception {
        // Stats removed again after the previous variable are added back for this one
        checkForSecondRun(summaryStatisticsOptions);
        LinkedHashMap<Long, Double> weightValues  = getWeightValues(summaryStatisticsOptions);

        // A fresh object replaces any earlier one under the same id, so each call starts from
        // empty counts.
        SummaryStatistics summaryStatistics = new SummaryStatistics (summaryStatisticsOptions, var, dataFile);
        var.getSumStatMap().put(summaryStatistics.getId(), summaryStatistics);

        // A non-empty include list wins; the exclude list is only checked when nothing is
        // explicitly included.
        if (((summaryStatisticsOptions.getIncludedVariables().size() == 0) &&
                (!summaryStatisticsOptions.getExcludedVariables().contains(var)))
                || (summaryStatisticsOptions.getIncludedVariables().contains(var))) {

            switch (var.getDataType()) {
                case TEXT:
                    updateTextSummaryStatistics(var, summaryStatisticsOptions, weightValues);
                    break;
                case NUMERIC:
                    updateSummaryStatistics(var, summaryStatisticsOptions, weightValues);
                    break;
                case DATETIME:
                    updateTextSummaryStatistics(var, summaryStatisticsOptions, weightValues);
                    break;
                default:
                    break;
            }

            // The second pass relies on the mean, valid and invalid values stored by the first
            // pass.
            if (var.getSummaryStatistics(summaryStatisticsOptions.getId()).isSecondRun()) secondRun(var, summaryStatisticsOptions, weightValues);

        }
        // Stats added by checkForSecondRun are removed here so the options reflect what the caller
        // asked for; the next call adds them back.
        if (!initiallyContainedInvalid && summaryStatisticsOptions.getStats().contains(SummaryStatisticsOptions.STATS.INVALID)){
            summaryStatisticsOptions.removeStat(SummaryStatisticsOptions.STATS.INVALID);
        }
        if (!initiallyContainedValid && summaryStatisticsOptions.getStats().contains(SummaryStatisticsOptions.STATS.VALID)){
            summaryStatisticsOptions.removeStat(SummaryStatisticsOptions.STATS.VALID);
        }
        if (!initiallyContainedMean && summaryStatisticsOptions.getStats().contains(SummaryStatisticsOptions.STATS.MEAN)){
            summaryStatisticsOptions.removeStat(SummaryStatisticsOptions.STATS.MEAN);
        }
    }

    int partition(ArrayList<Double> values, int left, int right) {
        int i = left;
        int j = right;
        double tmp;
        // This is a Hoare-style partition; it returns the index where the right part starts, and
        // both parts may hold values equal to the pivot.
        double pivot = values.get((left + right) / 2);

        while (i <= j) {
            while(values.get(i) < pivot) {
                i++;
            }
            while (values.get(j) > pivot) {
                j--;
            }
            if (i <= j) {
                tmp = values.get(i);
                values.set(i, values.get(j));
                values.set(j, tmp);
                i++;
                j--;
            }
        }
        return i;
    }

    /**
     * The list is sorted in place and the same list is returned; recursion depth can grow with the
     * list size for unlucky pivots.
     */
    ArrayList<Double> quickSort(ArrayList<Double> values, int left, int right) {
        int index = partition(values, left, right);
        if (left < index - 1) {
            quickSort(values, left, index - 1);
        }
        if (index < right) {
            quickSort(values, index, right);
        }
        return values;
    }

    public double roundDouble (double value){
        // This rounds to at most three decimals; for example 2.34567 becomes 2.346. The formatter
        // uses a point as decimal separator whatever the default locale, so parseDouble reads it.
        DecimalFormat decimal = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
        String transferStr = decimal.format(value);
        double roundedValue = Double.parseDouble(transferStr);

        return roundedValue;
    }

    public void secondRun(Variable var, SummaryStatisticsOptions summaryOptions, LinkedHashMap<Long, Double> weightValues) throws Exception {
        switch (var.getDataType()) {
            case TEXT:
                if (summaryOptions.stats.contains(SummaryStatisticsOptions.STATS.MODE)){
                    computeTextMode(var, summaryOptions);
                }
                break;
            case NUMERIC:{
                // The stats are handled in set order; STDEV reads the mean that was already set in
                // the first pass, so the order does not affect it.
                for (SummaryStatisticsOptions.STATS stat : summaryOptions.stats) {
                switch (stat) {
                    case STDEV:
                        if (summaryOptions.getWeightVariables().size() > 0){
                            computeWeightedStandardDeviation(var, summaryOptions, weightValues);
                        } else {
                            computeUnweightedStandardDeviation(var, summaryOptions);
                        }
                        break;
                    case MEDIAN:
                        computeMedian(var, summaryOptions);
                        break;
                    case MODE:
                        computeNumericMode(var, summaryOptions);
                        break;
                    default:
                        break;
                    }

                }
                break;
            }
            case DATETIME:
                if (summaryOptions.stats.contains(SummaryStatisticsOptions.STATS.MODE)){
                    computeTextMode(var, summaryOptions);
                }
                break;
            default:
                break;
        }

    }

    public void updateSummaryStatistics (Variable var, SummaryStatisticsOptions summaryOptions, LinkedHashMap<Long, Double> weightValues) throws Exception {
        Double max = var.getSummaryStatistics(summaryOptions.getId()).getMax();
        Double min = var.getSummaryStatistics(summaryOptions.getId()).getMin();
        double meanValTotal = var.getSummaryStatistics(summaryOptions.getId()).getMeanValTotal();


        double weight = 1;
        double valid = 0;
        double invalid = 0;

        for (long i = 0; i < dataFile.getRecordCount(); i++) {

            Object dataValue = dataFile.getDataSource().getValue(var, i);
            // As above, a record without a weight counts with weight 1.
            if (weightValues.get(i) != null) {
                weight = weightValues.get(i);
            } else {
                weight = 1;
            }

            Double value;
            if (dataValue != null && ! dataValue.toString().equals("")){
                String valueStr = dataValue.toString();
                // A non-numeric string throws NumberFormatException and aborts the whole variable.
                value = Double.valueOf(valueStr);
            } else {
                value = null;
            }

            if (value != null && !value.equals(Double.NaN)){
                valid += weight;
                for (SummaryStatisticsOptions.STATS stat : summaryOptions.getStats()) {
                    // The weighted value is only used for the mean; max, min and median use the
                    // raw value.
                    Double weightedValue = value*weight;
                    switch (stat) {
                        case MAX:
                            if (value > max) {
                                max = value;
                            }
                            break;
                        case MIN:
                            if (value < min) {
                                min = value;
                            }
                            break;
                        case MEAN:
                            meanValTotal  += weightedValue;
                            break;
                            // frequency map for freq and mode - weighted counts
                        case FREQ:
                        case MODE:
                            // FREQ and MODE share one frequency map, so each value is counted once
                            if (stat == SummaryStatisticsOptions.STATS.MODE && summaryOptions.getStats().contains(SummaryStatisticsOptions.STATS.FREQ)) break;
                            Double frequency = var.getSummaryStatistics(summaryOptions.getId()).getFrequencies().get(value);
                            if (frequency == null) {
                                frequency = 0.0;
                            }
                            frequency += weight;
                            var.getSummaryStatistics(summaryOptions.getId()).getFrequencies().put(value, frequency);
                            break;
                            // numeric values list are non-weighted, sorting and adding dups necessary in finding the median
                        case MEDIAN:
                            // Median values are added once per record without weight, so the
                            // median is unweighted.
                            var.getSummaryStatistics(summaryOptions.getId()).getValues().add(value);
                            break;
                        default:
                            break;
                        }
                    }
                } else {
                    // Here invalid values add the case weight, unlike checkSumStatsFromDS which
                    // adds 1.
                    invalid += weight;
                }

            // Null values are also recorded here, and both stdev methods skip them later; the
            // weighted list must keep one entry per record so indexes match weightValues.
            if (secondRun) {
                if (summaryOptions.getWeightVariables().size() > 0){
                    var.getSummaryStatistics(summaryOptions.getId()).addToDevValueList(value); // add all values to list and calculate total dev by multiplying deviation by corresponding case weights
                }  else {
                    // map value keys to the number of times each value occurs
                    Double frequency = var.getSummaryStatistics(summaryOptions.getId()).getDevValueMap().get(value);
                    if (frequency == null) {
                        frequency = 0.0;
                    }
                    frequency += 1;
                    var.getSummaryStatistics(summaryOptions.getId()).getDevValueMap().put(value, frequency);
                }
            }
        }

        var.getSummaryStatistics(summaryOptions.getId()).setMax(max);
        var.getSummaryStatistics(summaryOptions.getId()).setMin(min);
        // With no valid values this divides by zero and stores NaN as the mean.
        var.getSummaryStatistics(summaryOptions.getId()).setMean(meanValTotal/valid);
        var.getSummaryStatistics(summaryOptions.getId()).setSecondRun(secondRun);
        var.getSummaryStatistics(summaryOptions.getId()).setValid(valid);
        var.getSummaryStatistics(summaryOptions.getId()).setInvalid(invalid);

    }

    //use this for text and datetime variables; does not compute max and min
    public void updateTextSummaryStatistics (Variable var, SummaryStatisticsOptions summaryOptions, LinkedHashMap<Long, Double> weightValues) throws Exception {

        double weight = 1;

        double valid = 0;
        double invalid = 0;

        for (long i = 0; i < dataFile.getRecordCount(); i++) {

            Object dataValue = dataFile.getDataSource().getValue(var, i);
            if (weightValues.get(i) != null) {
                weight = weightValues.get(i);
            } else {
                weight = 1;
            }

            // get corresponding case weight to keep total freq via frequency map
            String strValue;
            // Null is kept as a frequency key of its own, so missing values can become the mode.
            if (dataValue != null){
                strValue = dataValue.toString();
            } else {
                strValue = null;
            }

            for (SummaryStatisticsOptions.STATS stat : summaryOptions.stats) {
                switch (stat) {
                    case FREQ:
                    case MODE:
                        if (stat == SummaryStatisticsOptions.STATS.MODE && summaryOptions.stats.contains(SummaryStatisticsOptions.STATS.FREQ)) break;
                        Double frequency = var.getSummaryStatistics(summaryOptions.getId()).getFrequencies().get(strValue);
                        if (frequency == null) {
                            frequency = 0.0;
                        }
                        frequency += weight;
                        var.getSummaryStatistics(summaryOptions.getId()).getFrequencies().put(strValue, frequency);
                        break;
                    default:
                        break;
                }
            }
        }
        // Text and datetime variables have no numeric range, so max and min are set to 0.
        var.getSummaryStatistics(summaryOptions.getId()).setMax(0.0);
        var.getSummaryStatistics(summaryOptions.getId()).setMin(0.0);
        var.getSummaryStatistics(summaryOptions.getId()).setSecondRun(secondRun);

    }

    public DataFile getDataFile() {
        return dataFile;
    }

    public void setDataFile(DataFile dataFile) {
        this.dataFile = dataFile;
    }

    public SummaryStatisticsOptions getSummaryStatisticsOptions() {
        return summaryStatisticsOptions;
    }

    public void setSummaryStatisticsOptions(SummaryStatisticsOptions summaryStatisticsOptions) {
        this.summaryStatisticsOptions = summaryStatisticsOptions;
    }

    // this method returns a map linking each case with its weight (multiply the row's weight values for that case)
    public LinkedHashMap<Long, Double> getWeightValues(SummaryStatisticsOptions summaryOptions) throws Exception {
        LinkedHashMap<Long, Double> weightList = new LinkedHashMap<Long, Double>();

        for (Variable weightVar : summaryOptions.getWeightVariables()){

            ArrayList<? extends Object> weightData = dataFile.getDataSource().getValues(weightVar);

            // The key is the row index, the same index used when reading values in the update
            // methods.
            for (Long i = 0L; i < weightData.size(); i++ ) {

                if (weightData.get(i.intValue()) != null) {
                    String weightStr = weightData.get(i.intValue()).toString();

                    Double weightDouble = 1.0;
                    // Non-numeric weight variables count as weight 1 for each non-null row.
                    if (weightVar.getDataType() == Variable.DATA_TYPE.NUMERIC) {
                        weightDouble = Double.valueOf(weightStr);
                    }

                    if (weightList.get(i) == null) {
                        weightList.put(i, weightDouble);
                    } else {
                        // With several weight variables, their values for a row are multiplied;
                        // for example 2 and 1.5 give 3.
                        weightList.put(i, (weightList.get(i) * weightDouble));
                    }
                } else {
                    // A null weight leaves the product of the row's other weights as it is; a row
                    // whose weights are all null keeps a null entry.
                    weightList.putIfAbsent(i, null);
                }
            }
        }
        return weightList;
    }
}
