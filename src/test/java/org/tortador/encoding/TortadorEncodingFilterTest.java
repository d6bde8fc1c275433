/*
 * Checks, through an embedded echo server, how TortadorEncodingFilter sets the request encoding. A
 * req-charset header wins over the org.tortador.encoding init-param. The init-param applies when
 * no header is sent. A header naming an unknown charset falls back to UTF-8 rather than to the
 * init-param, and the request still succeeds.
 */
package org.tortador.encoding;

import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tortador.EchoServer;

public class TortadorEncodingFilterTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private EchoServer echo;

  @After
  public void stop() throws Exception {
    echo.server.stop();
  }

  @Test
  public void headerThenInitParamThenUtf8SetTheRequestEncoding() throws Exception {
    echo = new EchoServer(new TortadorEncodingFilter(), folder.getRoot(),
        Collections.singletonMap("org.tortador.encoding", "EUC-KR"));
    // The assertion on the second request expects these bytes to decode to a single character,
    // which works only when the form is read as EUC-KR.
    byte[] body = "q=%C7%D1".getBytes("ISO-8859-1");
    String form = "Content-Type: application/x-www-form-urlencoded\r\n";

    String response = echo.request("POST / HTTP/1.1\r\n" + form + "req-charset: ISO-8859-1\r\n", body);
    assertTrue(response, response.contains("encoding=ISO-8859-1\n"));

    response = echo.request("POST / HTTP/1.1\r\n" + form, body);
    assertTrue(response, response.contains("encoding=EUC-KR\nq=[\ud55c]\n"));

    // These bytes are the UTF-8 form of that same character, so a 200 status with the decoded
    // value shows that the unknown charset gave way to UTF-8.
    response = echo.request("POST / HTTP/1.1\r\n" + form + "req-charset: no-such-charset\r\n", "q=%ED%95%9C".getBytes("ISO-8859-1"));
    assertTrue(response, response.startsWith("HTTP/1.1 200") && response.contains("encoding=UTF-8\nq=[\ud55c]\n"));
  }
}
