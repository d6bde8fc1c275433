package org.tortador.filter.chain;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.config.Configuration;

/**
 * Handler
 * <pre>HandlerChain 이 차례로 실행하는 요청 처리기</pre>
 */
public interface Handler {

  /**
   * Called before any request; after destroy the same instance may be initialised again.
   */
  public void init(Configuration configuration);

  /**
   * Handles the request and passes it on with chain.doHandle.
   */
  public void doHandle(HandlerChain chain, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException;

  /**
   * May be followed by another init on the same instance.
   */
  public void destroy();

}
