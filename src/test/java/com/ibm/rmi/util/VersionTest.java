/*
 * Checks Version's static entry points: the line main prints, the native-library note in asString,
 * the JDK check in checkVersions, and logVersions' tracing. Each test swaps a JVM-wide stream,
 * property or flag and restores it in finally, so later tests see normal settings.
 */
package com.ibm.rmi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.CORBA.ras.ORBRas;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INITIALIZE;

public class VersionTest {

	@Test
	public void mainPrintsTheVersion() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes the captured bytes complete once main returns.
		System.setOut(new PrintStream(printed, true));
		try {
			Version.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals(Version.MAIN, printed.toString().trim());
		assertTrue(Version.MAIN.endsWith(" version 103:1"));
	}

	@Test
	public void asStringTellsTheNativeLibraryIsUnavailable() {
		assertTrue(Version.asString().endsWith(" native library unavailable"));
	}

	@Test
	public void checkVersionsRefusesThisJdkAndAcceptsA13Jdk() {
		try {
			// The running JVM does not report a 1.3 version, so the check refuses it with
			// INITIALIZE.
			Version.checkVersions();
			fail();
		} catch (INITIALIZE e) {
			assertEquals(1229124869, e.minor);
			assertEquals(CompletionStatus.COMPLETED_NO, e.completed);
			assertTrue(e.getMessage().contains("Cannot use a 1.3.x ORB with a 1.4.x JDK"));
		}
		String javaVersion = System.getProperty("java.version");
		// A 1.3.x value is accepted, which shows the check reads java.version at call time.
		System.setProperty("java.version", "1.3.1_09");
		try {
			Version.checkVersions();
		} finally {
			System.setProperty("java.version", javaVersion);
		}
	}

	@Test
	public void logVersionsTracesOnlyWhileTracingIsOn() {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		System.setProperty("java.fullversion", "17-test");
		try {
			// Nothing should be printed while tracing is off; the flag is global, hence its reset
			// in finally.
			ORBRas.isTrcLogging = false;
			Version.logVersions();
			assertEquals("", printed.toString());
			ORBRas.isTrcLogging = true;
			Version.logVersions();
		} finally {
			ORBRas.isTrcLogging = false;
			System.setErr(err);
			System.clearProperty("java.fullversion");
		}
		assertTrue(printed.toString().contains(Version.FULL));
		assertTrue(printed.toString().contains("17-test"));
	}
}
