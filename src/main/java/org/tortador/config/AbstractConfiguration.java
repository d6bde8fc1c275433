/*
 * Keeps a handler's settings as a name-to-string map filled from the filter's init-params,
 * together with the servlet context from the same FilterConfig. getParam returns null for a name
 * never set. setParam adds a name or overwrites it, including one that came from an init-param.
 */
package org.tortador.config;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

/**
 * AbstractConfiguration
 * <pre>필터 설정의 init-param 으로 시작하는 설정</pre>
 */
public abstract class AbstractConfiguration implements Configuration {

  private Map<String, String> params = new HashMap<String, String>();

  private ServletContext servletContext;

  /**
   * Parameters start as the filter's init-params.
   */
  public AbstractConfiguration(FilterConfig filterConfig) {
    this.servletContext = filterConfig.getServletContext();
    for(Enumeration<?> names = filterConfig.getInitParameterNames(); names.hasMoreElements();) {
      String name = (String) names.nextElement();
      // getInitParameter is called by name, so each listed name maps to the value the container
      // holds for it.
      params.put(name, filterConfig.getInitParameter(name));
    }
  }

  public String getParam(String name) {
    return params.get(name);
  }

  public void setParam(String name, String value) {
    params.put(name, value);
  }

  public ServletContext getServletContext() {
    return servletContext;
  }

}
