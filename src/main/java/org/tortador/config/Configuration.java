package org.tortador.config;

import javax.servlet.ServletContext;

/**
 * Configuration
 * <pre>처리기 설정: 이름으로 읽고 쓰는 파라미터와 서블릿 컨텍스트</pre>
 */
public interface Configuration {

  /**
   * @return the value of the parameter, or null when it is unset
   */
  public String getParam(String name);

  /**
   * Sets or replaces the parameter.
   */
  public void setParam(String name, String value);

  /**
   * May be null, as the FilterConfig built in FileuploadConfTest shows.
   */
  public ServletContext getServletContext();

}
