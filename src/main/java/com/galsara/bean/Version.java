/*
 * Holds a version code and a download URL, both as plain Strings.
 */
package com.galsara.bean;

public class Version {
	
	public String versioncode;
	public String downloadurl;

}
