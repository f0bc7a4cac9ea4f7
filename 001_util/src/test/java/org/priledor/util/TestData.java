/*
 * Builds small data files for the tests. Variables are keyed by name in insertion order, so
 * columns follow the order of the add calls, and each row is a mutable list of values in that same
 * order.
 */
package org.priledor.util;

import java.util.ArrayList;
import java.util.Arrays;

import org.priledor.dataset.Code;
import org.priledor.dataset.CodeList;
import org.priledor.dataset.DataFile;
import org.priledor.dataset.Variable;

/**
 * A small data file for the tests: id, age (one missing), name (text with a comma and a quote)
 * and sex, coded by the code list SEX.
 */
public class TestData {

	public static Variable add(DataFile dataFile, String name, Variable.DATA_TYPE type) {
		Variable var = new Variable(name, name + " label", type);
		// NUMERIC variables get F8.2 and every other type gets A20.
		var.setFormat(type == Variable.DATA_TYPE.NUMERIC ? "F8.2" : "A20");
		dataFile.getVariables().put(name, var);
		return var;
	}

	public static void row(DataFile dataFile, Object... values) {
		// Copied into an ArrayList because Arrays.asList returns a fixed-size list.
		dataFile.getDataSource().getRecords().add(new ArrayList<Object>(Arrays.asList(values)));
	}

	/**
	 * Arguments alternate code and label; an odd count throws ArrayIndexOutOfBoundsException at
	 * the last code. A repeated code replaces the earlier Code but keeps its place.
	 */
	public static CodeList codeList(String... codesAndLabels) {
		CodeList codeList = new CodeList();
		for (int i = 0; i < codesAndLabels.length; i += 2) {
			codeList.getCodeList().put(codesAndLabels[i], new Code(codesAndLabels[i], codesAndLabels[i + 1], false));
		}
		return codeList;
	}

	public static DataFile dataFile() {
		DataFile dataFile = new DataFile();
		add(dataFile, "id", Variable.DATA_TYPE.NUMERIC);
		add(dataFile, "age", Variable.DATA_TYPE.NUMERIC);
		add(dataFile, "name", Variable.DATA_TYPE.TEXT);
		add(dataFile, "sex", Variable.DATA_TYPE.NUMERIC).setCodeListId("SEX");
		dataFile.getCodeLists().put("SEX", codeList("1", "male", "2", "female"));
		row(dataFile, 1.0, 30.0, "Ann", 1.0);
		row(dataFile, 2.0, 40.0, "Bob", 2.0);
		// The one missing value that the statistics and export tests rely on.
		row(dataFile, 3.0, null, "Cy, d", 1.0);
		row(dataFile, 4.0, 50.0, "Di \"D\"", 2.0);
		return dataFile;
	}
}
