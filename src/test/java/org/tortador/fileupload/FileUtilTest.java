/*
 * Checks that getSafeFileName returns a free name unchanged and adds an "(n)" index before the
 * extension when the name is taken.
 */
package org.tortador.fileupload;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void safeFileNameTakesTheNextFreeIndex() throws IOException {
    String path = folder.getRoot().getPath();
    FileUtil util = FileUtil.getInstance();

    assertEquals("a.txt", util.getSafeFileName(path, "a.txt"));
    folder.newFile("a.txt");
    folder.newFile("a(2).txt");
    folder.newFile("a(x).txt");
    // Since a(2).txt exists, the result is a(3).txt: it is one above the highest index, not the
    // free slot at 1. a(x).txt is not counted.
    assertEquals("a(3).txt", util.getSafeFileName(path, "a.txt"));
    folder.newFile("atxt");
    assertEquals("a(3).txt", util.getSafeFileName(path, "a.txt"));

    folder.newFile("readme");
    // A name without an extension gets its index at the end, starting at 1.
    assertEquals("readme(1)", util.getSafeFileName(path, "readme"));
  }
}
