/*
 * Picks a non-clashing file name in a directory by appending the next free (n) index before the
 * extension. getSafeFileName lists the entries that the inner filter matches as the same base name
 * and extension with an optional numeric index, takes the highest index, and adds one.
 */
package org.tortador.fileupload;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * FileUtil
 * 
 */
public class FileUtil {
  private static FileUtil util = new FileUtil();
    
  private FileUtil() {
    
  }
  
  public static FileUtil getInstance() {
    return util;
  }
  
  public String getSafeFileName(String path, String fileName) {
    String safeFileName = null;
    File f = new File(path + File.separator + fileName);
    if(f.exists()){
      
      File filePath = new File(path);
      int fileCnt = 0;
      
      FilenameCheckFilter fileFilter = new FilenameCheckFilter(fileName);
      String[] deletes = filePath.list(fileFilter);
      
      for(int i=0;i<deletes.length;i++) {
        String tSeq = fileFilter.getSeq(deletes[i]);
        // The unindexed original counts as index 0, e.g. with a.txt and a(2).txt present the
        // result is a(3).txt.
        if("".equals(tSeq)) tSeq = "(0)";
        
        // An index too large for int makes parseInt throw here.
        int tNum = Integer.parseInt(tSeq.substring(1, tSeq.length()-1));
        if(fileCnt < tNum) 
          fileCnt = tNum;
      }
      fileCnt++;
      
      safeFileName = fileFilter.getFileName()
                        + "(" + fileCnt + ")"
                        + ("".equals(fileFilter.getFileExt()) ? "" : "."+fileFilter.getFileExt());
    } else {
      safeFileName = fileName;
    }
    
    return safeFileName;
  }
  
  
  /**
   * 파일명 체크 필터
   */
  class FilenameCheckFilter implements FilenameFilter {
    String fileName;
    String fileExt;
    
    FilenameCheckFilter(String fileName) {
      // Splits at the last dot: archive.tar.gz gives base archive.tar and extension gz; a name
      // without a dot has an empty extension.
      if(fileName.indexOf(".") > -1) {
        int pos = fileName.lastIndexOf(".");
        this.fileExt = fileName.substring(pos+1);
        this.fileName = fileName.substring(0, pos);
      } else {
        this.fileName = fileName;
        this.fileExt = "";
      }
    }
    
    public String getFileName() {
      return fileName;
    }
    
    public String getFileExt() {
      return fileExt;
    }

    public boolean accept(File dir, String name) {
      if(name == null) return false;
      String tSeq = getSeq(name);
      if(tSeq == null) return false;
      if("".equals(tSeq)) return true;
      
      // Accepts (0), (7) or (12) but rejects other suffixes, e.g. ab.txt against base a yields b
      // and fails.
      return Pattern.matches("[(][1-9]?[0-9]+[)]", tSeq);
    }
    
    /**
     * 파일명의 파일명(인덱스)확장자 에서 인덱스 추출
     * test1.log => ""
     * test1(2).log => (2)
     * @param name
     * @return index
     */
    public String getSeq(String name) {
      String tSeq = null;
      // Returns null when the name does not begin with the base name or, with an extension, does
      // not end with a dot and the extension after it.
      if(name.startsWith(fileName)) {
        if("".equals(fileExt)) {
          tSeq = name.substring(fileName.length());
        } else {
          // Traces a(2).txt with base a and extension txt: the cut runs from 1 to the dot at 4,
          // giving (2); a.txt gives an empty string.
          if(name.endsWith("." + fileExt) && name.length() > fileName.length() + fileExt.length())
            tSeq = name.substring(fileName.length(), name.lastIndexOf(fileExt)-1);
        }
      }
      return tSeq;
    }
  };
  
}
