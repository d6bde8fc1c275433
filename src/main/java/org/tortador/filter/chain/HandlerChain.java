package org.tortador.filter.chain;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HandlerChain
 * <pre>요청마다 만들어지며, 처리기를 차례로 실행한 뒤 컨테이너의 FilterChain 으로 넘긴다</pre>
 */
public class HandlerChain {

  private Handler[] handlers;

  private FilterChain filterChain;

  /**
   * Index of the next handler; it only moves forward, so one chain serves one request only.
   */
  private int position = 0;

  public HandlerChain(Handler[] handlers, FilterChain filterChain) {
    this.handlers = handlers;
    this.filterChain = filterChain;
  }

  /**
   * Calls the next handler, or after the last one the container's FilterChain.
   */
  public void doHandle(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    // A handler that never calls chain.doHandle ends the request there; calling it twice runs
    // later handlers or the FilterChain twice.
    if(position < handlers.length)
      handlers[position++].doHandle(this, request, response);
    else
      filterChain.doFilter(request, response);
  }

}
