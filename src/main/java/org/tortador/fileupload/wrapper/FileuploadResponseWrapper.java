/*
 * Wraps a response so that every setContentType call sets text/plain whatever type is passed; the
 * constructor's request argument is not kept.
 */
package org.tortador.fileupload.wrapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * fileupload响应包装,响应的Content-Type固定为text/plain
 *
 */
public class FileuploadResponseWrapper extends HttpServletResponseWrapper {
	public FileuploadResponseWrapper(HttpServletRequest request,HttpServletResponse response ){
		super(response);
	}
	
	/**
	 * 忽略传入的contentType,始终使用text/plain
	 */
	public void setContentType(String contentType){
		super.setContentType("text/plain");
	}
}
