/*
 * Writes a temporary preferences file and checks how GlobalConfig parses keys, values, lists,
 * booleans and comments.
 */
package org.mitre.implus;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class GlobalConfigTest {
	@Test
	public void preferencesFileParsing() throws Exception {
		File f = File.createTempFile("implus", ".cfg");
		Files.write(f.toPath(), "# comment\nT_Name =  v # trailing\nt_double==x\nt_three=a=b\nt_list=a, b ;c\nt_flag=No\n".getBytes());
		GlobalConfig.loadPreferences(f);
		// Keys match regardless of case and surrounding spaces; the value keeps its spaces but
		// loses the trailing # comment.
		assertEquals("  v ", GlobalConfig.getCustomOption(" t_name "));
		assertEquals("x", GlobalConfig.getCustomOption("t_double"));
		// A doubled = still yields x, but two separate = signs yield no option.
		assertNull(GlobalConfig.getCustomOption("t_three"));
		assertArrayEquals(new String[] { "a", "b", "c" }, GlobalConfig.getCustomOptionAsList("t_list"));
		assertFalse(GlobalConfig.getCustomOptionAsBoolean("t_flag"));
		assertTrue(GlobalConfig.getCustomOptionAsBoolean("t_name"));
		// A missing option throws PLUSException rather than reading as false.
		try {
			GlobalConfig.getCustomOptionAsBoolean("t_missing");
			fail("missing option");
		} catch (PLUSException expected) {
		}
	}
}
