package org.tortador;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Test helper: one filter in front of an echo servlet in embedded Jetty, reached through a
 * LocalConnector, with the web app root (getRealPath("/")) in the given folder.
 */
public class EchoServer {

  public final Server server = new Server();

  /**
   * LocalConnector feeds raw bytes through Jetty without opening a socket.
   */
  private final LocalConnector connector = new LocalConnector(server);

  public EchoServer(Filter filter, File root, Map<String, String> initParams) throws Exception {
    server.addConnector(connector);
    ServletContextHandler context = new ServletContextHandler();
    // getRealPath("/") then points into root, where the upload tests look for stored files.
    context.setResourceBase(root.getPath());
    FilterHolder holder = new FilterHolder(filter);
    holder.setInitParameters(initParams);
    // REQUEST only, so the filter does not run again on forwards or includes.
    context.addFilter(holder, "/*", EnumSet.of(DispatcherType.REQUEST));
    // Every path, such as /echo?q=1, reaches the echo.
    context.addServlet(Echo.class, "/*");
    server.setHandler(context);
    // Starting also runs the filter's init, so a failing init throws out of this constructor.
    server.start();
  }

  /**
   * Sends the request line and headers (each ending in CRLF) with the body, and returns the whole
   * response: status line, headers and the echo.
   */
  public String request(String head, byte[] body) throws Exception {
    ByteArrayOutputStream raw = new ByteArrayOutputStream();
    // ISO-8859-1 maps each header char to one byte; Content-Length counts body bytes, and
    // Connection: close lets getResponse return once the response ends.
    raw.write((head + "Host: localhost\r\nConnection: close\r\nContent-Length: " + body.length + "\r\n\r\n")
        .getBytes(StandardCharsets.ISO_8859_1));
    raw.write(body);
    ByteBuffer response = connector.getResponse(ByteBuffer.wrap(raw.toByteArray()));
    // Decoded as UTF-8, the charset the echo asks for; status line and headers read the same
    // either way.
    return StandardCharsets.UTF_8.decode(response).toString();
  }

  /**
   * Prints the request encoding and every parameter with all its values, one a line, in UTF-8;
   * asks for text/html so that a replaced content type shows.
   */
  public static class Echo extends HttpServlet {
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
      // Set before getWriter, since the writer's charset is fixed once it is taken.
      response.setContentType("text/html");
      response.setCharacterEncoding("UTF-8");
      PrintWriter out = response.getWriter();
      out.println("encoding=" + request.getCharacterEncoding());
      // Names come in the container's order, so tests look for lines with contains rather than by
      // position.
      for(Enumeration<?> names = request.getParameterNames(); names.hasMoreElements();) {
        String name = (String) names.nextElement();
        // Arrays.toString gives lines such as "q=[1]" and "f=[a, b]", the forms the tests match.
        out.println(name + "=" + Arrays.toString(request.getParameterValues(name)));
      }
    }
  }

}
