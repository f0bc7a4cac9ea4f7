/*
 * Tests Harmonizer.HarmonizeCodeLists on data files whose variables point at code lists. In the
 * first test, SEX and GENDER are equal lists, REORDERED has the same pairs in another order, SPLIT
 * differs in its codes, and plain has no list. The expectations are these: only lists equal pair
 * by pair and in the same order merge into the one seen first, the duplicate is then removed, and
 * a list shared by two variables survives.
 */
package org.priledor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.priledor.dataset.DataFile;
import org.priledor.dataset.Variable;

class HarmonizerTest {

	@Test
	void variablesWithEqualCodeListsShareTheFirstAndDuplicatesAreRemoved() throws Exception {
		DataFile dataFile = new DataFile();
		Variable sex = TestData.add(dataFile, "sex", Variable.DATA_TYPE.NUMERIC);
		Variable gender = TestData.add(dataFile, "gender", Variable.DATA_TYPE.NUMERIC);
		Variable reordered = TestData.add(dataFile, "reordered", Variable.DATA_TYPE.NUMERIC);
		Variable plain = TestData.add(dataFile, "plain", Variable.DATA_TYPE.TEXT);
		Variable split = TestData.add(dataFile, "split", Variable.DATA_TYPE.NUMERIC);
		sex.setCodeListId("SEX");
		gender.setCodeListId("GENDER");
		reordered.setCodeListId("REORDERED");
		dataFile.getCodeLists().put("SEX", TestData.codeList("1", "male", "2", "female"));
		dataFile.getCodeLists().put("GENDER", TestData.codeList("1", "male", "2", "female"));
		dataFile.getCodeLists().put("REORDERED", TestData.codeList("2", "female", "1", "male"));
		// the same text as SEX when codes and labels run together
		split.setCodeListId("SPLIT");
		dataFile.getCodeLists().put("SPLIT", TestData.codeList("1m", "ale", "2", "female"));

		new Harmonizer(dataFile).HarmonizeCodeLists();

		// GENDER matches SEX code for code and label, so gender is moved to SEX, the list added
		// first.
		assertEquals("SEX", gender.getCodeListId());
		assertEquals("REORDERED", reordered.getCodeListId());
		// plain keeps the empty id that marks no code list.
		assertEquals("", plain.getCodeListId());
		// SPLIT stays apart, so lists are compared code by code and not by their joined text.
		assertEquals("SPLIT", split.getCodeListId());
		// Only GENDER is dropped, and the others keep their insertion order in the LinkedHashMap.
		assertEquals(List.of("SEX", "REORDERED", "SPLIT"), List.copyOf(dataFile.getCodeLists().keySet()));
	}

	@Test
	void aListSharedByTwoVariablesIsKept() throws Exception {
		DataFile dataFile = new DataFile();
		Variable first = TestData.add(dataFile, "first", Variable.DATA_TYPE.NUMERIC);
		Variable second = TestData.add(dataFile, "second", Variable.DATA_TYPE.NUMERIC);
		first.setCodeListId("YESNO");
		second.setCodeListId("YESNO");
		dataFile.getCodeLists().put("YESNO", TestData.codeList("1", "yes", "0", "no"));

		new Harmonizer(dataFile).HarmonizeCodeLists();

		assertEquals("YESNO", second.getCodeListId());
		// A list with no duplicate is kept, even though two variables share it.
		assertEquals(List.of("YESNO"), List.copyOf(dataFile.getCodeLists().keySet()));
	}
}
