package com.cyvaren.kmc.kut.utilities.version;

/**
 * Cyvaren Mobile Capture Utilities Version
 */

public class KutVersion
{
   /**
    * Never reassigned in this class, so getPackageVersion always returns this literal.
    */
   private static String packageVersion = "2.0.0.0.0.500";

	/**
	 * Returns the package version.
	 * 
	 * @return version string
	 */
	public static String getPackageVersion()
   {
		return packageVersion;
	}

}
