/*
 * A servlet filter that runs one EncodingHandler, named "encoding", ahead of the container's
 * filter chain. init configures the handler once with a FileuploadConf built from the
 * FilterConfig, and destroy releases it. The same handler serves every request passing through
 * this filter instance. doFilter builds a fresh HandlerChain for each request, because the chain
 * keeps its own position counter.
 */
package org.tortador.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.encoding.EncodingHandler;
import org.tortador.fileupload.conf.FileuploadConf;
import org.tortador.filter.chain.Handler;
import org.tortador.filter.chain.HandlerChain;

/**
 * TortadorFilter
 * <pre>EncodingHandler 를 HandlerChain 으로 실행하는 필터</pre>
 */
public class TortadorFilter implements Filter {

  private EncodingHandler handler = new EncodingHandler("encoding");

  /**
   * The handler is configured with the init-params, the bundled tortador.xml filling the unset ones.
   */
  public void init(FilterConfig config) throws ServletException {
    handler.init(new FileuploadConf(config));
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    // The casts assume HTTP; any other ServletRequest type fails with ClassCastException before a
    // handler runs.
    new HandlerChain(new Handler[] {handler}, chain).doHandle((HttpServletRequest) request, (HttpServletResponse) response);
  }

  public void destroy() {
    handler.destroy();
  }

}
