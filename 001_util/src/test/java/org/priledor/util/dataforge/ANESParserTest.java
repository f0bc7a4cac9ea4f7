/*
 * Checks that ANESParser, given the URI string of an HTML study page, fills its study fields and
 * section map once retrieveAnesInformation runs, and leaves them unset when the page cannot be
 * read.
 */
package org.priledor.util.dataforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class ANESParserTest {

	/**
	 * The separate-thread timeout fails the test after ten seconds if reading the page hangs.
	 */
	@Test
	@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void readsTheBulletedFieldsAndSectionsOfAStudyPage(@TempDir Path dir) throws Exception {
		Path page = dir.resolve("study.html");
		// Fields sit after an image bullet as "Label: value", and sections start at a bold
		// paragraph; Weights appears twice and the assertions expect the first value.
		Files.writeString(page, String.join("\n",
				"<html><body>",
				"<img src=\"b.gif\"><h2>2020 Time Series Study</h2>",
				"<img src=\"b.gif\"> Type of study: <b>Cross-section&nbsp;</b>",
				"<img src=\"b.gif\"> Sample universe: Adults in the 50 states",
				"<img src=\"b.gif\"> Sample composition: Fresh cross-section",
				"<img src=\"b.gif\"> Sample selection: Address-based",
				"<img src=\"b.gif\"> Number of waves: 2",
				"<img src=\"b.gif\"> Completions: 8,280",
				"<img src=\"b.gif\"> Modes used: Web, video, phone",
				"<img src=\"b.gif\"> Instrument format: CAWI",
				"<img src=\"b.gif\"> Weights: Full sample weight",
				"<img src=\"b.gif\"> Auxiliary files: Codebook",
				"<img src=\"b.gif\"> Weights: Second weight",
				"<p><b>Overview</b></p>",
				"First line <i>of</i> text.",
				"Second line.",
				"<p><b>Empty</b></p>",
				"<p><b>Methods</b></p>",
				"Method body.",
				"</body></html>"));
		ANESParser parser = new ANESParser(page.toUri().toString());

		parser.retrieveAnesInformation();

		assertEquals("2020 Time Series Study", parser.getStudy());
		// The bold tags and the trailing non-breaking space are expected to be stripped.
		assertEquals("Cross-section", parser.getTypeOfStudy());
		assertEquals("Adults in the 50 states", parser.getSampleUniverse());
		assertEquals("Fresh cross-section", parser.getSampleComposition());
		assertEquals("Address-based", parser.getSampleSelection());
		assertEquals("2", parser.getNumberOfWaves());
		assertEquals("8,280", parser.getCompletions());
		assertEquals("Web, video, phone", parser.getModesUsed());
		assertEquals("CAWI", parser.getInstrumentFormat());
		assertEquals("Full sample weight", parser.getWeights());
		assertEquals("Codebook", parser.getAuxiliaryFiles());
		// Inline tags drop out and a section's lines are joined with no separator; a header
		// followed at once by another header maps to an empty string.
		assertEquals(Map.of("Overview", "First line of text.Second line.", "Empty", "", "Methods", "Method body."),
				parser.getContentMap());
	}

	@Test
	void anUnreachableAddressLeavesTheFieldsEmpty(@TempDir Path dir) {
		ANESParser parser = new ANESParser(dir.resolve("missing.html").toUri().toString());

		parser.retrieveAnesInformation();

		// A read failure is expected to leave the fields null and the section map empty rather
		// than null.
		assertNull(parser.getStudy());
		assertEquals(Map.of(), parser.getContentMap());
	}
}
