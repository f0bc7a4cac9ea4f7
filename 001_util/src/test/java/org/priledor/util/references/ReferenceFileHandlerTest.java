/*
 * Round-trips maps through ReferenceFileHandler's two file formats, using entries long enough to
 * span several 8192-byte reads.
 */
package org.priledor.util.references;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReferenceFileHandlerTest {

	@Test
	void simpleReferencesReadBackAsWrittenPastTheReadBuffer(@TempDir Path dir) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// 600 short entries and one 20000-character value make the file larger than three
		// 8192-byte blocks, so reading must carry values across buffer refills.
		for (int i = 0; i < 600; i++) {
			map.put("key" + i, "value" + i);
		}
		map.put("long", "v".repeat(20000));
		File file = dir.resolve("simple.ref").toFile();

		ReferenceFileHandler.writeSimpleReferences(map, file);

		assertTrue(file.length() > 8192 * 3);
		assertEquals(map, ReferenceFileHandler.readSimpleReferences(file));
	}

	@Test
	void readingReferencesGivesTheInverseMap(@TempDir Path dir) throws Exception {
		String longKey = "k".repeat(10000);
		Map<String, Set<String>> map = new HashMap<String, Set<String>>();
		map.put("a", Set.of("x", "y"));
		map.put("b", Set.of("y"));
		map.put(longKey, Set.of("z"));
		File file = dir.resolve("refs.ref").toFile();

		ReferenceFileHandler.writeReferences(map, file);

		// readReferences inverts the written map: each value becomes a key mapped to every key
		// that listed it, so "y", listed under "a" and "b", reads back as y to {a, b}.
		assertEquals(Map.of("x", Set.of("a"), "y", Set.of("a", "b"), "z", Set.of(longKey)),
				ReferenceFileHandler.readReferences(file));
	}
}
