/*
 * Configuration built from a servlet FilterConfig; all behaviour comes from AbstractConfiguration,
 * with nothing added here.
 */
package org.tortador.encoding.conf;

import javax.servlet.FilterConfig;

import org.tortador.config.AbstractConfiguration;

/**
 * 인코딩처리기 설정 클래스
 */
public class EncodingConf extends AbstractConfiguration {

  public EncodingConf(FilterConfig filterConfig) {
    super(filterConfig);
  }
  
}
