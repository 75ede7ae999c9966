package com.melvalix.cinema;

/**
 * Class file for Google Cloud Messaging signaturePermission
 * 
 */
public final class Manifest {
	// defining signaturePermission name
	public final static class permission {
		/**
		 * GCM delivers only to apps holding this permission, so it must match the one declared in
		 * the manifest.
		 */
		public static final String C2D_MESSAGE = "com.melvalix.cinema.permission.C2D_MESSAGE";
	}
}
