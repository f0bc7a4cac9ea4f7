/*
 * Holds the settings for an ASCII export: a file format, a delimiter that starts as tab but
 * becomes a comma whenever a CSV format is supplied, one width mode read and set through
 * boolean-style accessors, a null-value string, an SQL flag, a maxSqlCol value, a fusion flag and
 * an id. The constructors and setAsciiFormat share the CSV rule, so the delimiter depends on the
 * order in which the format and delimiter are set.
 */
package org.priledor.util.ascii;

import java.util.UUID;

import org.priledor.fileformat.AsciiFileFormat;

public class AsciiExportOptions {
    /**
     * Only one mode is stored at a time, so the six modes are mutually exclusive; a new instance
     * starts in OPTIMIZE.
     */
    public enum WIDTH_MODE {
        OPTIMIZE, THROW_EXCEPTION, AUTO_ADJUST, PRE_COMPUTE, REPORT_ONLY, NO_ADJUSTMENT};
    private boolean SQL = false;
    private boolean fusion = false;
    AsciiFileFormat asciiFormat;
    private String id;
    private String delimiter = "\t";
    /**
     * Public, so callers can change the mode directly without going through the setters.
     */
    public WIDTH_MODE widthMode = WIDTH_MODE.OPTIMIZE;
    private String nullValue;
    private int maxSqlCol;

    /**
     * Leaves id null and the delimiter as tab, since no format is given to test for CSV.
     */
    public AsciiExportOptions() {
	asciiFormat = new AsciiFileFormat();
    }

    public AsciiExportOptions(AsciiFileFormat asciiFormat) {
	// Takes a random UUID string as the id; the two-argument constructor it calls already applies
	// the same null default and CSV delimiter that follow.
	this(UUID.randomUUID().toString(), asciiFormat);
	if (asciiFormat==null)
	    this.asciiFormat = new AsciiFileFormat();
	else {
	    this.asciiFormat = asciiFormat;
	    if (this.asciiFormat.getAsciiFormat()==AsciiFileFormat.ASCII_FORMAT.CSV)
		delimiter = ",";
	}
    }

    public AsciiExportOptions(String id, AsciiFileFormat asciiFormat) {
	this.id = id;
	// A null format is replaced by a default AsciiFileFormat, so a newly constructed instance
	// never holds a null format.
	if (asciiFormat==null)
	    this.asciiFormat = new AsciiFileFormat();
	else {
	    this.asciiFormat = asciiFormat;
	    // Only a CSV format changes the delimiter; every other format keeps the tab default.
	    if (this.asciiFormat.getAsciiFormat()==AsciiFileFormat.ASCII_FORMAT.CSV)
		delimiter = ",";
	}
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public AsciiFileFormat getAsciiFormat() {
	return asciiFormat;
    }

    public void setAsciiFormat(AsciiFileFormat asciiFormat) {
	this.asciiFormat = asciiFormat;
	// Setting a CSV format overwrites any delimiter set earlier with a comma, but setting a
	// non-CSV format leaves the delimiter as it was; a null argument throws NullPointerException
	// here.
	if (this.asciiFormat.getAsciiFormat()==AsciiFileFormat.ASCII_FORMAT.CSV)
	    delimiter = ",";
    }

    public int getMaxSqlCol() {
	return maxSqlCol;
    }

    public void setMaxSqlCol(int maxSqlCol) {
	this.maxSqlCol = maxSqlCol;
    }

    /**
     * Each isX method compares against the single stored mode, so at most one of them returns
     * true.
     */
    public boolean isOptimize() {
	if (widthMode==WIDTH_MODE.OPTIMIZE)
	    return true;
	return false;
    }

    /**
     * Each width-mode setter given true replaces the current mode, since only one mode is held;
     * given false it leaves the current mode unchanged.
     */
    public void setOptimize(boolean optimize) {
	if (optimize)
	    this.widthMode = WIDTH_MODE.OPTIMIZE;
    }

    public boolean isThrowException() {
	if (widthMode==WIDTH_MODE.THROW_EXCEPTION)
	    return true;
	return false;
    }

    public void setThrowException(boolean throwException) {
	if (throwException)
	    this.widthMode = WIDTH_MODE.THROW_EXCEPTION;
    }

    public boolean isAutoAdjust() {
	if (widthMode==WIDTH_MODE.AUTO_ADJUST)
	    return true;
	return false;
    }

    public void setAutoAdjust(boolean autoAdjust) {
	if (autoAdjust)
	    this.widthMode = WIDTH_MODE.AUTO_ADJUST;
    }

    public void setDelimiter(String delimiter) {
        // A later setAsciiFormat with a CSV format replaces this value with a comma, so set the
        // delimiter after the format.
        this.delimiter = delimiter;
    }

    public String getDelimiter() {
	return delimiter;
    }

    public boolean isPreCompute() {
	if (widthMode==WIDTH_MODE.PRE_COMPUTE)
	    return true;
	return false;
    }

    public void setPreCompute(boolean preCompute) {
	if (preCompute)
	    this.widthMode = WIDTH_MODE.PRE_COMPUTE;
    }

    public boolean isReportOnly() {
	if (widthMode==WIDTH_MODE.REPORT_ONLY)
	    return true;
	return false;
    }

    public void setReportOnly(boolean reportOnly) {
	if (reportOnly)
	    this.widthMode = WIDTH_MODE.REPORT_ONLY;
    }

    public boolean isNoAdjustment() {
	if (widthMode==WIDTH_MODE.NO_ADJUSTMENT)
	    return true;
	return false;
    }

    public void setNoAdjustment(boolean noAdjustment) {
	if (noAdjustment)
	    this.widthMode = WIDTH_MODE.NO_ADJUSTMENT;
    }

    public String getNullValue() {
        return nullValue;
    }

    public void setNullValue(String nullValue) {
        this.nullValue = nullValue;
    }

    public WIDTH_MODE getWidthMode() {
	return widthMode;
    }

    /**
     * Accepts null, in which case every isX width check returns false.
     */
    public void setWidthMode(WIDTH_MODE widthMode) {
	this.widthMode = widthMode;
    }

    public boolean isSQL() {
        return SQL;
    }

    public void setSQL(boolean sQL) {
        SQL = sQL;
    }

    public boolean isFusion() {
        return fusion;
    }

    public void setFusion(boolean fusion) {
        this.fusion = fusion;
    }
}
