/*
 * Servlet filter that sets each request's character encoding from a req-charset header, else from
 * the org.tortador.encoding init parameter, falling back to UTF-8 when the chosen name is
 * rejected.
 */
package org.tortador.encoding;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class TortadorEncodingFilter implements Filter {
  
  private static String ENCODING_PARAM_NAME = "org.tortador.encoding";
  private static String DEFAULT_ENCODING = "UTF-8";
  
  private String ctxEncoding;
 
  /**
   * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
   */
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    
    // Assumes an HTTP request; any other request type fails this cast.
    HttpServletRequest httpRequest = (HttpServletRequest) request;
    String reqCharset = httpRequest.getHeader("req-charset");
    if(reqCharset == null || reqCharset.length() == 0) 
      reqCharset = ctxEncoding;
    
    try{
      
      httpRequest.setCharacterEncoding(reqCharset);
      
    } catch (UnsupportedEncodingException e) {
      // Covers both an unknown header value and an unsupported init parameter, e.g. a req-charset
      // header of foo yields UTF-8.
      httpRequest.setCharacterEncoding(DEFAULT_ENCODING);
    }
    
    // Only the request encoding is set; the response passes through untouched.
    chain.doFilter(httpRequest, response);
  }

  /**
   * @see javax.servlet.Filter#destroy()
   */
  public void destroy() {

  }

  /**
   * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
   */
  public void init(FilterConfig config) throws ServletException {
    this.ctxEncoding = config.getInitParameter(ENCODING_PARAM_NAME);
    // A missing or empty org.tortador.encoding init parameter yields UTF-8.
    if(this.ctxEncoding == null || this.ctxEncoding.length() == 0) 
      this.ctxEncoding = DEFAULT_ENCODING;
  }

}
