package org.priledor.fileformat;

/**
 * The layout of an ASCII export. A new format is tab delimited until another layout is chosen.
 */
public class AsciiFileFormat {
	/**
	 * CSV_SQL writes the null marker for a missing value where CSV leaves the field empty.
	 */
	public enum ASCII_FORMAT { CSV, CSV_SQL, DELIMITED, FIXED };
	private ASCII_FORMAT asciiFormat = ASCII_FORMAT.DELIMITED;

	public AsciiFileFormat() {
	}

	public AsciiFileFormat(ASCII_FORMAT asciiFormat) {
		this.asciiFormat = asciiFormat;
	}

	public ASCII_FORMAT getAsciiFormat() {
		return asciiFormat;
	}
}
