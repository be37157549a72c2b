/*
 * Pairs a zip file with one entry inside it; both are exposed as public fields that the
 * constructor sets.
 */
package com.valnemex.uaa.common;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class UpdateArchive{

	private UpdateManager manager;
	
	public UpdateArchive(UpdateManager manager, ZipEntry entry, ZipFile zip){
		this.entry = entry;
		this.zipFile = zip;
	}
	
	public ZipFile zipFile;

	public ZipEntry entry;

}
