/*
 * Describes one column of a data file. Name, label and data type are fixed at construction; id,
 * format, proprietary type, code list id and display width can be set later. The optional string
 * attributes start empty rather than null. Summary statistics computed for the variable are kept
 * on it, one entry per options id, so results from different option sets sit side by side.
 */
package org.priledor.dataset;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One column of a data file. An empty code list id means the variable has no code list.
 */
public class Variable {
	public enum DATA_TYPE { NUMERIC, TEXT, DATETIME };
	/**
	 * Empty until setId, as are format and proprietary type, so callers can compare them with ""
	 * without a null check.
	 */
	private String id = "";
	private String name;
	private String label;
	private String format = "";
	private DATA_TYPE dataType;
	private String proprietaryDataType = "";
	private String codeListId = "";
	/**
	 * Separate from the code list named by codeListId, and returned by reference for callers to
	 * fill.
	 */
	private ArrayList<Code> categories = new ArrayList<Code>();
	/**
	 * Defaults to 8; the fixed-width export tests set it for each variable to size its column.
	 */
	private int textDisplayWidth = 8;
	/**
	 * Summary statistics of this variable, keyed by the id of the options that produced them.
	 */
	private LinkedHashMap<String, SummaryStatistics> sumStatMap = new LinkedHashMap<String, SummaryStatistics>();

	public Variable(String name, String label, DATA_TYPE dataType) {
		this.name = name;
		this.label = label;
		this.dataType = dataType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public DATA_TYPE getDataType() {
		return dataType;
	}

	public String getProprietaryDataType() {
		return proprietaryDataType;
	}

	public void setProprietaryDataType(String proprietaryDataType) {
		this.proprietaryDataType = proprietaryDataType;
	}

	public String getCodeListId() {
		return codeListId;
	}

	public void setCodeListId(String codeListId) {
		this.codeListId = codeListId;
	}

	public ArrayList<Code> getCategories() {
		return categories;
	}

	public int getTextDisplayWidth() {
		return textDisplayWidth;
	}

	public void setTextDisplayWidth(int textDisplayWidth) {
		this.textDisplayWidth = textDisplayWidth;
	}

	public LinkedHashMap<String, SummaryStatistics> getSumStatMap() {
		return sumStatMap;
	}

	/**
	 * Returns null when no statistics were stored under this id.
	 */
	public SummaryStatistics getSummaryStatistics(String id) {
		return sumStatMap.get(id);
	}

	/**
	 * Returns the bare name, so string concatenation and printed lists show only the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
