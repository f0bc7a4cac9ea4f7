/*
 * Builds random ids from letters and digits, with a letter first, optionally checking each against
 * a reserved set that it then adds the new id to. generateId ignores its argument and passes the
 * instance's length and reserved set to the static generateUniqueId.
 */
package org.priledor.util.idgenerator;

import java.util.HashSet;
import java.util.Random;
import java.util.UUID;

import org.priledor.util.IdGeneratorException;

public class AlphaNumIdGenerator implements IdGenerator {
    int length = 16;
    /**
     * When null, no uniqueness check is made; otherwise the set is shared with the caller and
     * grows by one entry per generated id.
     */
    HashSet<String> reserved = null;

    public AlphaNumIdGenerator() {
    }

    public AlphaNumIdGenerator(int length) {
	setLength(length);
    }

    public AlphaNumIdGenerator(int length, HashSet<String> reserved) {
	setLength(length);
	setReserved(reserved);
    }

    @Override
    public String generateId(Object object) throws IdGeneratorException {
	return generateUniqueId(length, reserved);
    }

    public static String generateUniqueId(int length, HashSet<String> reserved) throws IdGeneratorException {
	String charsStr = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	char[] chars = charsStr.toCharArray();
	// A new Random is seeded on each call from the time, the class hash and random UUID bits.
	Random generator = new Random(System.currentTimeMillis()
		+ AlphaNumIdGenerator.class.hashCode()+UUID.randomUUID().getLeastSignificantBits());
	String id="";
	boolean isUnique=false;
	int iter = 0;
	while (isUnique==false) {
	    // first character is always a letter
	    id += chars[generator.nextInt(52)];
	    // A length of 1 or less still yields one letter, since the first character is added before
	    // this loop.
	    for (int i=1; i<length; i++) {
		id += chars[generator.nextInt(chars.length)];
	    }
	    if (reserved==null) {
		isUnique= true;
	    } else {  
		if (!reserved.contains(id)) {
		    isUnique = true;
		    reserved.add(id);
		} else { // already in the list
		    id = "";
		    iter++;
		    // After 50 collisions with the reserved set the call gives up with an exception
		    // reporting the length and set size.
		    if (iter<50) {
			continue;
		    } else {
			throw new IdGeneratorException(
				"Too many iterations in id generator ("+iter+
				"). " +
				"Key length is "+length+", reserved list contains " +
				reserved.size()+" keys.");
		    }
		}
	    }
	}

	return id;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public HashSet<String> getReserved() {
        return reserved;
    }

    public void setReserved(HashSet<String> reserved) {
        this.reserved = reserved;
    }
}
