/*
 * Lists three statistics packages as a nested enum.
 */
package org.priledor.util.dataforge;

public class DataForgeUtilities {
	
	public enum STATPACK { SPSS, STATA, SAS };

}
