/*
 * Holds configuration key names, default limits and fixed descriptor strings used by the
 * file-upload code.
 */
package org.tortador.fileupload.conf;

public abstract class Constraints {
	public static final String UPLOAD_PATH_PARAM="server.upload.path";
	public static final String MAX_MEMORY_SIZE="max.memory.size";
	public static final int MAX_MEMORY_SIZE_DEFAULT=512*1024;
	public static final String MAX_FILE_SIZE="max.file.size";
	/**
	 * 512*1024 is 524,288 and 100*1024*1024 is 104,857,600; the int product fits before it widens
	 * to long.
	 */
	public static final long MAX_FILE_SIZE_DEFAULT=100*1024*1024;
	public static final String WRAP_TYPE_DESC="multipart/form-data";
	public static final String WRAPING_DESC="fileupload wrapping wrapper";
	
	public static final String UPLOAD_FILE_NAMES="tortador.fileupload.filelist";
}
