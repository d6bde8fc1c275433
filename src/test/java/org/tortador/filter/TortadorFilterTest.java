/*
 * Runs TortadorFilter in front of the echo servlet in embedded Jetty and judges it only from the
 * raw HTTP response and the files it leaves. Each test fills the init-params map before calling
 * start, which builds the server with the temporary folder as web app root. Uploaded files are
 * expected under tortador_upload in that folder. Multipart bodies are built by hand with part
 * calls followed by one end call. After each test, stop shuts down any server that was started.
 */
package org.tortador.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tortador.EchoServer;
import org.tortador.encoding.EncodingException;

public class TortadorFilterTest {

  private static final String BOUNDARY = "tortadorBoundary";

  /**
   * The query string q=1 lets the multipart test check that URL parameters survive next to the
   * form fields.
   */
  private static final String MULTIPART = "POST /echo?q=1 HTTP/1.1\r\nContent-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private Map<String, String> params = new HashMap<String, String>();

  private TortadorFilter filter = new TortadorFilter();

  private EchoServer echo;

  @After
  public void stop() throws Exception {
    // echo stays null when start throws, as in the failed-init test, so there may be nothing to
    // stop.
    if(echo != null) echo.server.stop();
  }

  private EchoServer start() throws Exception {
    echo = new EchoServer(filter, folder.getRoot(), params);
    return echo;
  }

  private File uploadFolder() {
    return new File(folder.getRoot(), "tortador_upload");
  }

  /** Adds one part; a file part when fileName is not null. */
  private static void part(ByteArrayOutputStream body, String name, String fileName, byte[] content) throws IOException {
    // A file part adds a filename and a content type. Either kind of part ends its headers with a
    // blank line before the content, and the content is followed by CRLF.
    String disposition = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
        + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream") + "\r\n\r\n";
    body.write(disposition.getBytes(StandardCharsets.UTF_8));
    body.write(content);
    body.write("\r\n".getBytes(StandardCharsets.UTF_8));
  }

  private static byte[] end(ByteArrayOutputStream body) throws IOException {
    // The closing boundary ends in two dashes, so end must come after every part call for the
    // body.
    body.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
    return body.toByteArray();
  }

  @Test
  public void plainRequestCharsetsComeFromHeadersElseDefaultEncoding() throws Exception {
    params.put("default.encoding", "EUC-KR");
    start();

    String response = echo.request("GET / HTTP/1.1\r\nreq-charset: ISO-8859-1\r\nres-charset: UTF-16\r\n", new byte[0]);
    // req-charset sets the request encoding and res-charset comes back as a response header, both
    // overriding default.encoding.
    assertTrue(response, response.contains("res-charset: UTF-16\r\n") && response.contains("encoding=ISO-8859-1\n"));

    response = echo.request("GET / HTTP/1.1\r\n", new byte[0]);
    // Without either header, default.encoding EUC-KR is used for both the request and the
    // response.
    assertTrue(response, response.contains("res-charset: EUC-KR\r\n") && response.contains("encoding=EUC-KR\n"));
  }

  @Test
  public void multipartFieldsBecomeParametersAndFilesAreStoredUnderSafeNames() throws Exception {
    params.put("default.encoding", "UTF-8");
    start();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    part(body, "name", null, "\ud55c\uae00".getBytes(StandardCharsets.UTF_8));
    part(body, "res-charset", null, "EUC-KR".getBytes(StandardCharsets.UTF_8));
    // Both file parts use the field f. The Windows path is cut down to a.txt, so the second a.txt
    // must be stored as a(1).txt.
    part(body, "f", "C:\\docs\\a.txt", "first".getBytes(StandardCharsets.UTF_8));
    part(body, "f", "a.txt", "second".getBytes(StandardCharsets.UTF_8));

    String response = echo.request(MULTIPART, end(body));

    File first = new File(uploadFolder(), "a.txt");
    File second = new File(uploadFolder(), "a(1).txt");
    assertEquals("first", new String(Files.readAllBytes(first.toPath()), StandardCharsets.UTF_8));
    assertEquals("second", new String(Files.readAllBytes(second.toPath()), StandardCharsets.UTF_8));
    // The stored files appear as an extra parameter listing their paths in upload order.
    assertTrue(response, response.contains("tortador.fileupload.filelist=[" + first.getPath() + ", " + second.getPath() + "]\n"));
    assertTrue(response, response.contains("name=[\ud55c\uae00]\n") && response.contains("q=[1]\n"));
    // A res-charset form field sets the response charset just as the header does, and is echoed in
    // lower case.
    assertTrue(response, response.contains("res-charset: euc-kr\r\n"));
    // The servlet asked for text/html, so text/plain shows the filter replaced the content type.
    assertTrue(response, response.contains("Content-Type: text/plain"));
  }

  @Test
  public void zipModeStoresTheFirstEntryOfTheZipWithinMaxFileSize() throws Exception {
    // The limit is 1024 bytes. The first zip's entry is far below it, while the second zip's
    // 4096-byte entry is over it.
    params.put("max.file.size", "1024");
    start();
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    ZipOutputStream zipOut = new ZipOutputStream(zip);
    zipOut.putNextEntry(new ZipEntry("inner.txt"));
    zipOut.write("zipped".getBytes(StandardCharsets.UTF_8));
    zipOut.close();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    part(body, "f", "pack.zip", zip.toByteArray());

    // req-type: zip makes the filter unpack the upload, storing the entry and not the zip itself.
    String response = echo.request(MULTIPART + "req-type: zip\r\n", end(body));

    File inner = new File(uploadFolder(), "inner.txt");
    assertEquals("zipped", new String(Files.readAllBytes(inner.toPath()), StandardCharsets.UTF_8));
    assertTrue(response, response.contains("tortador.fileupload.filelist=[" + inner.getPath() + "]\n"));
    assertFalse(new File(uploadFolder(), "pack.zip").exists());

    zip.reset();
    zipOut = new ZipOutputStream(zip);
    zipOut.putNextEntry(new ZipEntry("big.bin"));
    zipOut.write(new byte[4096]);
    zipOut.close();
    body.reset();
    part(body, "f", "pack.zip", zip.toByteArray());
    response = echo.request(MULTIPART + "req-type: zip\r\n", end(body));
    // An entry over the limit fails the request with FileUploadException on a 500 page, and no
    // file of that name is left behind.
    assertTrue(response, response.startsWith("HTTP/1.1 500") && response.contains("FileUploadException"));
    assertFalse(new File(uploadFolder(), "big.bin").exists());
  }

  @Test
  public void bodyOverMaxFileSizeFailsBeforeTheServlet() throws Exception {
    // The limit is written with a comma. The 2048-byte part must still fail with
    // FileUploadException, which needs the value to be read as 1024.
    params.put("max.file.size", "1,024");
    start();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    part(body, "f", "big.bin", new byte[2048]);

    String response = echo.request(MULTIPART, end(body));

    assertTrue(response, response.startsWith("HTTP/1.1 500") && response.contains("FileUploadException"));
    // No echo output means the upload failed before the servlet ran.
    assertFalse(response, response.contains("encoding="));
  }

  @Test
  public void unsupportedDefaultEncodingFailsInit() throws Exception {
    // An unsupported default.encoding must stop startup rather than fail later on requests.
    params.put("default.encoding", "no-such-charset");
    try {
      start();
      fail("init passed");
    } catch (Exception e) {
      Throwable cause = e;
      while(cause != null && !(cause instanceof EncodingException)) cause = cause.getCause();
      assertTrue(String.valueOf(e), cause != null);
    }
  }

  @Test
  public void reInitWithoutDefaultEncodingTakesTheJvmDefault() throws Exception {
    start();
    // With no default.encoding set, the first start reports utf-8 as the response charset.
    assertTrue(echo.request("GET / HTTP/1.1\r\n", new byte[0]).contains("res-charset: utf-8\r\n"));

    echo.server.stop();
    // Stopping and starting the server initializes the same filter instance again. That second
    // init must take the JVM's file.encoding.
    echo.server.start();

    String response = echo.request("GET / HTTP/1.1\r\n", new byte[0]);
    assertTrue(response, response.contains("res-charset: " + System.getProperty("file.encoding") + "\r\n"));
  }
}
