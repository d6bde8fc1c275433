/*
 * Checks that parseDate reads the RFC 1123, RFC 1036 and asctime forms of one date to the same
 * instant. Text that is no date, and null, both give -1.
 */
package org.tortador.filter.conf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RequestDateConvertorTest {

  /** Sun, 06 Nov 1994 08:49:37 GMT */
  private static final long DATE = 784111777000L;

  @Test
  public void parsesTheThreeHttpDateForms() {
    assertEquals(DATE, RequestDateConvertor.parseDate("Sun, 06 Nov 1994 08:49:37 GMT"));
    assertEquals(DATE, RequestDateConvertor.parseDate("Sunday, 06-Nov-94 08:49:37 GMT"));
    // The asctime form pads a one-digit day with a space, which the single d in its pattern
    // accepts.
    assertEquals(DATE, RequestDateConvertor.parseDate("Sun Nov  6 08:49:37 1994"));
  }

  @Test
  public void junkOrNullIsMinusOne() {
    assertEquals(-1, RequestDateConvertor.parseDate("yesterday"));
    assertEquals(-1, RequestDateConvertor.parseDate(null));
  }
}
