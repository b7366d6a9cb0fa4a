package com.galvedor.iframe.commons.mail;

/**
 * 	<code>IFileAttachment</code> is a common interface of any attachment
 * 	<code>Object</code>. It stores the details of the file
 * 	(e.g. file path and filename).
 *
 */
public interface IFileAttachment {

	/**
	 * Get the path part of the file (e.g. for C:\TEMP\xyz.txt<br>
	 * the path part is C:\TEMP\)
	 */
	String getFilePath();
	
	/**
	 * Get the file name part of the file (e.g. for C:\TEMP\xyz.txt<br>
	 * the file name part is xyz.txt)
	 */
	String getFileName();
	
}
