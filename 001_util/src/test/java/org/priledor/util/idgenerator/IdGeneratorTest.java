/*
 * Checks the two id generators: AlphaNumIdGenerator's letter-first ids, its shared reserved set
 * and its failure once every candidate is taken, and UUIDIdGenerator's underscore-prefixed UUIDs.
 */
package org.priledor.util.idgenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.priledor.util.IdGeneratorException;

class IdGeneratorTest {

	@Test
	void alphaNumericIdStartsWithALetterAndIsReserved() throws Exception {
		HashSet<String> reserved = new HashSet<String>();

		// The returned id is expected to be added to the set passed in.
		String id = new AlphaNumIdGenerator(6, reserved).generateId(null);

		assertTrue(id.matches("[A-Za-z][A-Za-z0-9]{5}"), id);
		assertTrue(reserved.contains(id));
	}

	@Test
	void reservedIdsAreNeverReturnedAndTooManyCollisionsThrow() throws Exception {
		HashSet<String> reserved = new HashSet<String>();
		// With all 26 upper-case letters reserved, a one-character id can only be a lower-case
		// letter, since the first character must be a letter.
		for (char c = 'A'; c <= 'Z'; c++) {
			reserved.add(String.valueOf(c));
		}
		for (int i = 0; i < 10; i++) {
			assertTrue(AlphaNumIdGenerator.generateUniqueId(1, reserved).matches("[a-z]"));
		}
		for (char c = 'a'; c <= 'z'; c++) {
			reserved.add(String.valueOf(c));
		}

		// Once all 52 letters are reserved no one-character id exists, so the call must give up
		// with a message containing "(50)".
		IdGeneratorException e = assertThrows(IdGeneratorException.class,
				() -> AlphaNumIdGenerator.generateUniqueId(1, reserved));
		assertTrue(e.getMessage().contains("(50)"), e.getMessage());
	}

	@Test
	void uuidIdIsThePrefixAndARandomUuid() {
		UUIDIdGenerator generator = new UUIDIdGenerator();

		String id = generator.generateId(null);

		assertEquals('_', id.charAt(0));
		assertEquals(id.substring(1), UUID.fromString(id.substring(1)).toString());
	}
}
