package com.talbero.framework.test;

import com.talbero.framework.util.BizFailure;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the host framework: reads test files from the class path. */
public class TestFileUtils {

  public static String getFileContentsAsString(String inPath) {
    String path = inPath.startsWith("/") ? inPath.substring(1) : inPath;
    InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
    if (in == null) {
      throw BizFailure.create("no such file on the class path: " + inPath);
    }
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0;) {
        out.write(buf, 0, n);
      }
      in.close();
      return out.toString("UTF-8");
    } catch (IOException e) {
      throw BizFailure.wrap(e);
    }
  }
}
