/*
 * Resolves a default charset at init and applies per-request charsets as one link of a handler
 * chain. init reads the default from configuration, writes the resolved name back, then starts a
 * FileUploadFactory that reads that same parameter. Each doHandle wraps multipart requests and
 * their responses. It then sets the request encoding from a req-charset header or the default,
 * echoes a res-charset header, and passes the possibly wrapped pair down the chain.
 */
package org.tortador.encoding;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.config.Configuration;
import org.tortador.fileupload.FileUploadFactory;
import org.tortador.filter.chain.Handler;
import org.tortador.filter.chain.HandlerChain;
import org.tortador.io.SystemProperty;

/**
 * EncodingHandler
 * <pre>charset 변환 클래스</pre>
 */
public class EncodingHandler implements Handler {
  
  public static final String DEFAULT_ENCODING_PARAM = "default.encoding";
  
  private Configuration configuration;
  
  private String defaultEncoding = "utf-8";
  

  private String name;
  
  public EncodingHandler(String name) {
    this.name = name;
  }
  
  public String getName() {
    return name;
  }

  public void init(Configuration configuration) {
    this.configuration = configuration;
    
    //Default Charset Encoding Setting
    String encd = this.configuration.getParam(DEFAULT_ENCODING_PARAM);
    if(encd != null && !"".equals(encd))
      defaultEncoding = encd;
    // Reached only when the field is null, as after destroy; the platform default name is then
    // used, reset once if absent or unsupported.
    if(defaultEncoding == null) {
      //fall back to the system default encoding
      defaultEncoding = SystemProperty.getDefaultEncodingName();
      if(defaultEncoding == null || !Charset.isSupported(defaultEncoding)) {
        SystemProperty.resetDefaultEncodingName();
        defaultEncoding = SystemProperty.getDefaultEncodingName();
      }
    }
    // Must precede fileUploadFactory.init, which reads this parameter as its own default encoding.
    this.configuration.setParam(DEFAULT_ENCODING_PARAM, defaultEncoding);
    
    if(!Charset.isSupported(defaultEncoding))
      throw new EncodingException(defaultEncoding+ " is Unsupported Encoding Type.");
    
    fileUploadFactory = new FileUploadFactory();
    fileUploadFactory.init(configuration);
    
  }
  
  private FileUploadFactory fileUploadFactory;
  
  public void doHandle(HandlerChain chain, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    
    request = fileUploadFactory.wrap(request);
    // Order matters: the response is wrapped only if the first call turned the request into a
    // FileuploadRequestWrapper.
    response = fileUploadFactory.wrap(request, response);
    
    String reqCharset = request.getHeader("req-charset");
    String resCharset = request.getHeader("res-charset");
    
    if(reqCharset == null || "".equals(reqCharset)) 
      reqCharset = defaultEncoding;
    if(resCharset == null || "".equals(resCharset)) 
      resCharset = defaultEncoding;
    
    try {
      request.setCharacterEncoding(reqCharset);
      response.setHeader("res-charset", resCharset);
    } catch (UnsupportedEncodingException e) {
      // Only setCharacterEncoding can raise this, e.g. for a req-charset header naming an unknown
      // charset; it is rethrown unchecked.
      throw new EncodingException(e);
    }
    
    chain.doHandle(request, response);
    
    return ;
  }


  public void destroy() {
    
    configuration = null;
    defaultEncoding = null;
    
    // Requires a prior init, since the factory is created there.
    fileUploadFactory.destroy();
    fileUploadFactory = null;
  }

}
