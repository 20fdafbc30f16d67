/*
 * Writes a streamed gRPC response of HttpBody chunks into a local file, creating parent folders
 * first and deleting the partial file when the stream fails with a gRPC status.
 */
package com.gitee.solbetix.core.lib;

import com.google.api.HttpBody;

import io.grpc.StatusRuntimeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文件客户端工具.
 */
public class FileClientUtil {

  private static final Log log = LogFactory.getLog(FileClientUtil.class);

  /**
   * 写入文件，失败时删除.
   *
   * @param body 流式内容
   * @param file 目标文件
   */
  public static void download(Iterator<HttpBody> body, File file) throws IOException {
    // Going through the absolute file keeps a bare name such as "a.bin" from having a null parent.
    file.getAbsoluteFile().getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file)) {
      // With a blocking server-streaming stub, server errors surface here from hasNext or next as
      // StatusRuntimeException.
      while (body.hasNext()) {
        body.next().getData().writeTo(out);
      }
    } catch (StatusRuntimeException e) {
      log.error("文件下载失败：" + file.getPath(), e);
      // Runs after try-with-resources has closed the stream; an IOException passes to the caller
      // without this cleanup.
      file.delete();
    }
  }
}
