package org.priledor.dataset;

import java.util.LinkedHashMap;

/**
 * The codes of a coded variable, keyed by code value, in the order they were added.
 */
public class CodeList {
	/**
	 * Putting a code value a second time replaces its Code but keeps its first position.
	 */
	private LinkedHashMap<String, Code> codeList = new LinkedHashMap<String, Code>();

	public LinkedHashMap<String, Code> getCodeList() {
		return codeList;
	}
}
