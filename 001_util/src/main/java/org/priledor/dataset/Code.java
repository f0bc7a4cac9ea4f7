package org.priledor.dataset;

/**
 * One code of a code list: its value, its label and whether it marks a missing value.
 */
public class Code {
	private String code;
	private String label;
	private boolean missing;

	/**
	 * The code, label and missing flag are set only here; the class has no setters.
	 */
	public Code(String code, String label, boolean missing) {
		this.code = code;
		this.label = label;
		this.missing = missing;
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	public boolean isMissing() {
		return missing;
	}
}
