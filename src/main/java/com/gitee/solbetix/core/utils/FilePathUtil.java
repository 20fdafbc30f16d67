package com.gitee.solbetix.core.utils;

import java.io.File;

/**
 * 文件路径工具.
 */
public class FilePathUtil {

  /**
   * 获取本地路径（根目录 solbetix.file.root）.
   *
   * @param fileName 文件名
   * @return 本地路径
   */
  public static String realPath(String fileName) {
    return new File(System.getProperty("solbetix.file.root", "files"), fileName).getPath();
  }
}
