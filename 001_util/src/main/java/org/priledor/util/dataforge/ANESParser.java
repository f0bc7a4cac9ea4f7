/*
 * Downloads the page at the address given to the constructor and scans its HTML line by line,
 * collecting labelled study fields and titled text sections. A line holding an image tag goes to
 * processBulletedInfo, which stores the text after a known label, cleaned by trimAnesLine. A line
 * holding both a paragraph and a bold tag starts a section. The tag-stripped lines after it are
 * joined into contentMap under the bold text. Getters return null or an empty map until
 * retrieveAnesInformation has run, and any exception while reading ends parsing silently, keeping
 * whatever was stored so far.
 */
package org.priledor.util.dataforge;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ANESParser {

	private String address;
	private String study;
	private String typeOfStudy;
	private String sampleUniverse;
	private String sampleComposition;
	private String sampleSelection;
	private String numberOfWaves;
	private String completions;
	private String modesUsed;
	private String instrumentFormat;
	private String weights;
	private String auxiliaryFiles;
	/**
	 * LinkedHashMap keeps sections in page order; a repeated title replaces the earlier body but
	 * keeps its first position.
	 */
	private Map<String, String> contentMap = new LinkedHashMap<String, String>();

	public ANESParser(String address) {

		this.address = address;
	}

	public void retrieveAnesInformation() {

		try {
			// Create a URL for the desired page
			URL url = new URL(address);
			URLConnection urlConnection = url.openConnection();

			InputStream is = urlConnection.getInputStream();

			BufferedReader buffReader = new BufferedReader(
					new InputStreamReader(is));

			String line = null;

			while ((line = buffReader.readLine()) != null) {

				// The image check comes first, so a line holding both an image tag and a bold
				// paragraph is treated only as a bulleted field.
				if (line.contains("<img")) {

					processBulletedInfo(line);

				} else if (line.contains("<p>") && line.contains("<b>")) {

					// we find the title
					String sectionTitle = line.substring(
							line.indexOf("<b>") + 3, line.indexOf("</b>"));

					// Following lines are joined with no separator, so "a" then "<i>b</i>" give
					// the body "ab". The title is the text between the first "<b>" and "</b>"; if
					// "</b>" is missing, substring throws and parsing stops.
					String body = "";
					// The mark always stands just before the next line to read, so a title
					// straight after this one is read again by the outer loop.
					buffReader.mark(1000);
					// Ends at the next title or at end of stream; at end of stream the outer
					// readLine also returns null, so the last section is still stored below.
					while ((line = buffReader.readLine()) != null) {

						if (line.contains("<p>") && line.contains("<b>")) {

							// Steps back to the last mark so the outer loop reads the next title
							// again.
							buffReader.reset();
							break;

						} else {
							// we are still under the same title
							line = line.replaceAll("<.*?>", "");

							// The 1000-character limit covers the next line read; a longer title
							// line can make reset fail, which ends parsing through the catch.
							buffReader.mark(1000);

							body += line;
						}
					}

					contentMap.put(sectionTitle, body);
				}

			}

			is.close();

		} catch (Exception e) {

		}

	}

	private void processBulletedInfo(String line) {

		// A line fills at most one field, the first label matched in this chain, and the null
		// checks keep only the first value seen for each field.
		if (line.contains("<h2>")) {

			if (study == null) {
				study = line.substring(line.indexOf("<h2>") + 4,
						line.indexOf("</h2>"));
			}

		} else if (line.contains("Type of study:")) {

			if (this.typeOfStudy == null) {

				// The last four characters of the label plus 4 give the offset just past the
				// colon, so "Type of study: Panel" yields " Panel" and then "Panel".
				this.typeOfStudy = line.substring(line.indexOf("udy:") + 4,
						line.length());

				this.typeOfStudy = trimAnesLine(typeOfStudy);
			}

		} else if (line.contains("Sample universe:")) {

			if (this.sampleUniverse == null) {

				this.sampleUniverse = line.substring(line.indexOf("rse:") + 4,
						line.length());

				this.sampleUniverse = trimAnesLine(sampleUniverse);
			}

		} else if (line.contains("Sample composition:")) {

			if (this.sampleComposition == null) {

				this.sampleComposition = line.substring(
						line.indexOf("ion:") + 4, line.length());
				this.sampleComposition = trimAnesLine(sampleComposition);
			}

		} else if (line.contains("Sample selection:")) {

			if (this.sampleSelection == null) {

				this.sampleSelection = line.substring(line.indexOf("ion:") + 4,
						line.length());
				this.sampleSelection = trimAnesLine(sampleSelection);
			}

		} else if (line.contains("Number of waves:")) {
			if (this.numberOfWaves == null) {

				this.numberOfWaves = line.substring(line.indexOf("ves:") + 4,
						line.length());
				this.numberOfWaves = trimAnesLine(numberOfWaves);
			}

		} else if (line.contains("Completions:")) {
			if (this.completions == null) {

				this.completions = line.substring(line.indexOf("ons:") + 4,
						line.length());
				this.completions = trimAnesLine(completions);
			}

		} else if (line.contains("Modes used:")) {
			if (this.modesUsed == null) {

				this.modesUsed = line.substring(line.indexOf("sed:") + 4,
						line.length());
				this.modesUsed = trimAnesLine(modesUsed);
			}

		} else if (line.contains("Instrument format:")) {
			if (this.instrumentFormat == null) {

				this.instrumentFormat = line.substring(line.indexOf("mat:") + 4,
						line.length());
				this.instrumentFormat = trimAnesLine(instrumentFormat);
			}

		} else if (line.contains("Weights:")) {
			if (this.weights == null) {

				this.weights = line.substring(line.indexOf("hts:") + 4,
						line.length());
				this.weights = trimAnesLine(weights);
			}

		} else if (line.contains("Auxiliary files:")) {
			if (this.auxiliaryFiles == null) {

				this.auxiliaryFiles = line.substring(line.indexOf("les:") + 4,
						line.length());
				this.auxiliaryFiles = trimAnesLine(auxiliaryFiles);
			}

		}
	}

	/**
	 * Removes tags and non-breaking-space entities before trimming, so "<b> x&nbsp;</b>" becomes
	 * "x".
	 */
	private String trimAnesLine(String line) {

		line = line.replaceAll("<.*?>", "");
		line = line.replaceAll("&nbsp;", "").trim();

		return line;

	}

	public String getAddress() {
		return address;
	}

	public String getTypeOfStudy() {
		return typeOfStudy;
	}

	public String getSampleUniverse() {
		return sampleUniverse;
	}

	public String getSampleComposition() {
		return sampleComposition;
	}

	public String getSampleSelection() {
		return sampleSelection;
	}

	public String getNumberOfWaves() {
		return numberOfWaves;
	}

	public String getCompletions() {
		return completions;
	}

	public String getModesUsed() {
		return modesUsed;
	}

	public String getInstrumentFormat() {
		return instrumentFormat;
	}

	public String getWeights() {
		return weights;
	}

	public String getAuxiliaryFiles() {
		return auxiliaryFiles;
	}

	public String getStudy() {
		return study;
	}

	/**
	 * Returns the parser's own map, so changes made by a caller show up here.
	 */
	public Map<String, String> getContentMap() {
		return contentMap;
	}

}
