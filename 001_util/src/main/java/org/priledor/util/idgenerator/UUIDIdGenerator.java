/*
 * Produces ids as a prefix, an underscore by default, followed by a random UUID string; the object
 * argument is ignored.
 */
package org.priledor.util.idgenerator;

import java.util.UUID;

public class UUIDIdGenerator implements IdGenerator {

    String prefix = "_";
    
    @Override
    public String generateId(Object object) {
	String uniqueId = prefix+UUID.randomUUID().toString();
	return uniqueId;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * A null prefix is concatenated as the text null.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

}
