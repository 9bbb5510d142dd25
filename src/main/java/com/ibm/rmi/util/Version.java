/*
 * Builds the ORB's version strings and checks the ORB level against the running JVM. The string
 * constants are assembled when the class loads, so PARTNER_VERSION already calls
 * PartnerVersionUtil at that time. checkVersions reads java.version with privileges and cuts it to
 * a major.minor number. It throws INITIALIZE when only one of the ORB and the JDK is at level 1.4
 * or above. logVersions traces FULL and the JVM full version, and main prints MAIN.
 */
package com.ibm.rmi.util;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.io.LibraryManager;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INITIALIZE;

/**
 * This holds the ORB Version information
 */
public class Version
{

	public final static String PROJECT_NAME	= "IBM Java ORB";
    public final static String BUILD = "orbsol131-20031017 (+sov:68352,70899)";

	public final static String FULL = PROJECT_NAME 
					+ " build " + BUILD;

	/**
	 * The major number is written in hex and the minor in decimal, so major 10 and minor 3 give
	 * "a:3".
	 */
	public final static String PARTNER_VERSION
	    = Integer.toHexString(getVersionMajor()) + ":" + getVersionMinor();

	public final static String MAIN = FULL + " version " + PARTNER_VERSION;

        public static String asString() {
            // The suffix depends on whether LibraryManager.load() reports that the native library
            // loaded.
            if (LibraryManager.load())
                return FULL + " using native library";
            else
                return FULL + " native library unavailable";
        }

        public static String getBuildLevel() {
            return BUILD;
        }

        public static short getVersionMajor() {
            return PartnerVersionUtil.getORB_MAJOR();
        }

        public static short getVersionMinor() {
            return PartnerVersionUtil.getORB_MINOR();
        }

        private static final String thisClassName
            = "com.ibm.rmi.util.Version";
 
     // getBaseversion:  To find out the JVM version
     private static String getBaseversion() {
 
         String baseversion =
           (String) AccessController.doPrivileged(
             new PrivilegedAction() {
               public Object run() {
                 return System.getProperty("java.version");
               }
             });
 
 
         // Keeps the text before the second dot, so "1.4.2_01" becomes "1.4" for the numeric
         // check.
         return(baseversion.substring(0,
           baseversion.indexOf('.', baseversion.indexOf('.')+1)));
     }

    // Provide access to full java fullversion.
    private static String fullversion = null;
    private static String getFullversion() {

        return (String) AccessController.doPrivileged(
            new PrivilegedAction() {
              public Object run() {
                return System.getProperty("java.fullversion");
              }
            });
    }

    // Log JVM versions to a trace.
    public static void logVersions() {
        if (ORBRas.isTrcLogging) {
            // The property is read only on the first traced call and is then reused from the
            // static field.
            if (fullversion == null) {
                fullversion = getFullversion();
            }
            ORBRas.orbTrcLogger.trace(8208L, thisClassName, "logVersions:117", Version.FULL);
            ORBRas.orbTrcLogger.trace(8208L, thisClassName, "logVersions:124", fullversion);
        }
    }

    public static void checkVersions() {

		String message = "";
        String jdkVersion = getBaseversion();
		short major = getVersionMajor();
		short minor = getVersionMinor();
		// A value like "1.3" parses to 1.3, which the checks below compare with 1.4.
		double jdkLevel = Double.valueOf(jdkVersion);

        try {
	        
			if(!PartnerVersionUtil.isORB14OrGreater(major,minor) && (jdkLevel >= 1.4d)) {
						message = "Cannot use a 1.3.x ORB with a 1.4.x JDK";
	 		        	System.err.println(message);
	 		        	throw new Exception(message);
			} 
			else if(PartnerVersionUtil.isORB14OrGreater(major,minor) && (jdkLevel < 1.4d)) {
						message = "Cannot use a 1.4.x ORB with a 1.3.x JDK";
	 		        	System.err.println(message);
	 		        	throw new Exception(message);
			} 

        } catch(Exception e) {
            // Both mismatch branches end up here, so each failure is traced before it is rethrown
            // as INITIALIZE with COMPLETED_NO.
            ORBRas.orbTrcLogger.exception(4104L, thisClassName, "checkVersions:160", e);
            throw new org.omg.CORBA.INITIALIZE(e.toString(),
                                               1229124869,
                                               CompletionStatus.COMPLETED_NO);
        }
	}

	public static void main (String[] args)
	{
		System.out.println (MAIN);
	}

}
