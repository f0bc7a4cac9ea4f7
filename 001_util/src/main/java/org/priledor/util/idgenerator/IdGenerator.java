/*
 * Contract for producing an id string for a given object, possibly failing.
 */
package org.priledor.util.idgenerator;

import org.priledor.util.IdGeneratorException;

public interface IdGenerator {
    String generateId(Object object) throws IdGeneratorException;
}
