/*
 * Checked exception raised when an id generator cannot produce an id.
 */
package org.priledor.util;

public class IdGeneratorException extends Exception {
	private static final long serialVersionUID = -1224066112474842287L;

	public IdGeneratorException(String s) {
        super(s);
    }

}
