package com.bradezo.framework_library;

public class AppInfo {
	/** The manifest package; FileProvider authorities are built from it. */
	public static final String applicationId = "bradezo.dino.pack";
}
