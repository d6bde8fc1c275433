/*
 * Builds upload limits from configuration once, then wraps each multipart request in a
 * FileuploadRequestWrapper that shares those limits. init resolves and creates the temporary
 * upload directory, parses the in-memory threshold and maximum file size with constant fallbacks,
 * logs them, and stores them in a WrapperMetadata. It also reads the default encoding, which the
 * caller must already have placed in configuration. The request wrap must run before the response
 * wrap, which only wraps when the request was wrapped.
 */
package org.tortador.fileupload;

import java.io.File;
import java.text.NumberFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.tortador.config.Configuration;
import org.tortador.encoding.EncodingHandler;
import org.tortador.fileupload.conf.Constraints;
import org.tortador.fileupload.wrapper.FileuploadRequestWrapper;
import org.tortador.fileupload.wrapper.FileuploadResponseWrapper;
import org.tortador.filter.wrapper.WrapperMetadata;
import org.tortador.log.TortadorLoggerManager;
import org.tortador.util.TextUtil;

/**
 * FileUploadFactory
 */
public class FileUploadFactory {
  
  private WrapperMetadata metadata;
  
  //default encoding
  private String defaultEncoding;
  
  /**
   * Static, so it is shared by every instance and holds whichever directory the latest init
   * resolved.
   */
  private static String tmpFileUploadPath;
  
  /**
   * 임시 업로드 경로 반환
   * @return absolute path of the upload directory
   */
  public static String getTmpFileUploadPath() {
    return tmpFileUploadPath;
  }
  
  
  public void init(Configuration configuration) {
    int threshold = 0;            //메모리 점유 사이즈
    long fileSize = 0;            //최대 파일크기
    String tmpUploadPathStr = null;
    
    tmpUploadPathStr = configuration.getParam(Constraints.UPLOAD_PATH_PARAM);
    if(tmpUploadPathStr == null || "".equals(tmpUploadPathStr.trim())) {      
      // getRealPath may return null, which would give the path "null/tortador_upload".
      String contextPath = configuration.getServletContext().getRealPath("/");
      tmpUploadPathStr = contextPath + "/tortador_upload";
    }
    
    File tmpUploadPath = new File(tmpUploadPathStr);
      // If the path already names a regular file, mkdirs is skipped and the isFile test below
      // throws.
      if(!tmpUploadPath.exists()) {
        tmpUploadPath.mkdirs();
      }
    
      if(tmpUploadPath.isFile()){
        throw new FileUploadException(tmpUploadPathStr + " is File Path.");
      }
      
    tmpFileUploadPath = tmpUploadPath.getAbsolutePath();
    
    String tSize = TextUtil.getNumberString(configuration.getParam(Constraints.MAX_MEMORY_SIZE));
    // A null, non-numeric or out-of-int-range value makes parsing fail, so the constant default
    // applies, e.g. 3000000000 falls back.
    try {
      threshold = Integer.parseInt(tSize);
    } catch(Exception e) {
      threshold = Constraints.MAX_MEMORY_SIZE_DEFAULT;
    }
        
    tSize = TextUtil.getNumberString(configuration.getParam(Constraints.MAX_FILE_SIZE));
    try {
      fileSize = Long.parseLong(tSize);
    } catch (Exception e) {
      // Default limit is 100 MB.
      fileSize = Constraints.MAX_FILE_SIZE_DEFAULT;
    }
    
    metadata = new WrapperMetadata();
    // Stores the path string as configured or derived, not the absolute form kept in
    // tmpFileUploadPath.
    metadata.setParameter(Constraints.UPLOAD_PATH_PARAM, tmpUploadPathStr);
    metadata.setParameter(Constraints.MAX_MEMORY_SIZE, String.valueOf(threshold));
    metadata.setParameter(Constraints.MAX_FILE_SIZE, String.valueOf(fileSize));
    
    NumberFormat nf = NumberFormat.getInstance();
    TortadorLoggerManager.getLogger().info("Threshold(Memory) size is set to " + nf.format(threshold) + " bytes");
    TortadorLoggerManager.getLogger().info("Maximum upload file size is set to " + nf.format(fileSize) + " bytes");
    TortadorLoggerManager.getLogger().info("Upload a file path is set to " + tmpUploadPath.getAbsolutePath());
    
    defaultEncoding = configuration.getParam(EncodingHandler.DEFAULT_ENCODING_PARAM);
    return ;
  }
  
  public HttpServletRequest wrap(HttpServletRequest request) {
    HttpServletRequest httpRequest = request;
    // Non-multipart requests are returned unchanged; every wrapper gets the same metadata
    // instance.
    boolean isMultipart = ServletFileUpload.isMultipartContent(request);
    if(isMultipart) {
      FileuploadRequestWrapper wrapper = new FileuploadRequestWrapper(request, Constraints.WRAP_TYPE_DESC, Constraints.WRAPING_DESC, defaultEncoding);
      wrapper.setWrapperMetadata(metadata);
      httpRequest = wrapper;
    }
    return httpRequest;
  }

  public HttpServletResponse wrap(HttpServletRequest httpRequest, HttpServletResponse response) {
    HttpServletResponse httpResponse = response;
    // Keys off the request type, so it must be given the result of wrap(request).
    if(httpRequest instanceof FileuploadRequestWrapper) {
      httpResponse = new FileuploadResponseWrapper(httpRequest, response);
    }
    return httpResponse;
  }

  public void destroy() {
    metadata = null;
  }
  
}
