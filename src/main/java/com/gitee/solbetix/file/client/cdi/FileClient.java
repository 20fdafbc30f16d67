/*
 * Provides files on the local disk, downloading a missing one from the file service over gRPC,
 * plus static helpers that fetch the service stubs. Each helper looks the stub bean up in the
 * running CDI container and returns a copy carrying the shared call credentials, so a CDI
 * container must be active before any of these methods run. downloadFile uses the basic blocking
 * stub: the server streams the file as HttpBody chunks, which FileClientUtil writes into the local
 * file.
 */
package com.gitee.solbetix.file.client.cdi;

import com.gitee.solbetix.common.grpc.client.GrpcChannel;
import com.gitee.solbetix.core.lib.FileClientUtil;
import com.gitee.solbetix.core.utils.FilePathUtil;
import com.google.api.HttpBody;

import jakarta.enterprise.inject.spi.CDI;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import solbetix.basic.FileBasicGrpc;
import solbetix.file.FileGrpc;
import solbetix.protobuf.DownloadSrcReq;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文件客户端.
 */
public class FileClient {

  private static final Log log = LogFactory.getLog(FileClient.class);

  /**
   * 文件下载.
   *
   * @param fileName 文件名
   */
  public static File downloadFile(String fileName) throws IOException {
    // The mapped local path is only where the file is stored; the server is still asked for the
    // original fileName as the source.
    String realFilePath = FilePathUtil.realPath(fileName);
    File file = new File(realFilePath);
    // A file already present is returned without contacting the server, so a stale local copy is
    // never refreshed.
    if (!file.exists()) {
      DownloadSrcReq srcReq = DownloadSrcReq.newBuilder()
          .setFileSrc(fileName).build();
      // Blocking server-streaming call; the iterator yields the chunks lazily while download
      // consumes it, so network errors surface inside the download call.
      Iterator<HttpBody> body = FileClient.getFileBasicBlockingStub().downloadFileBySrc(srcReq);
      FileClientUtil.download(body, file);
    }
    // Checking again catches a download that produced no file; it only logs, and the File is still
    // returned, so callers must check exists() themselves.
    if (!file.exists()) {
      log.error("找不到文件：" + realFilePath);
    }
    return file;
  }

  /**
   * 获取FileBlockingStub.
   *
   * @return FileBlockingStub
   */
  public static FileGrpc.FileBlockingStub getFileBlockingStub() {
    // withCallCredentials returns a new stub, so the injected singleton is left untouched and
    // credentials are read again on every call.
    return CDI.current().select(FileGrpc.FileBlockingStub.class).get()
        .withCallCredentials(GrpcChannel.getCallCredentials());
  }

  /**
   * 获取FileFutureStub.
   *
   * @return FileFutureStub
   */
  public static FileGrpc.FileFutureStub getFileFutureStub() {
    return CDI.current().select(FileGrpc.FileFutureStub.class).get()
        .withCallCredentials(GrpcChannel.getCallCredentials());
  }

  /**
   * 获取FileStub.
   *
   * @return FileStub
   */
  public static FileGrpc.FileStub getFileStub() {
    return CDI.current().select(FileGrpc.FileStub.class).get()
        .withCallCredentials(GrpcChannel.getCallCredentials());
  }

  /**
   * 获取FileBasicBlockingStub.
   *
   * @return FileBasicBlockingStub
   */
  public static FileBasicGrpc.FileBasicBlockingStub getFileBasicBlockingStub() {
    return CDI.current().select(FileBasicGrpc.FileBasicBlockingStub.class).get()
        .withCallCredentials(GrpcChannel.getCallCredentials());
  }

  /**
   * 获取FileBasicFutureStub.
   *
   * @return FileBasicFutureStub
   */
  public static FileBasicGrpc.FileBasicFutureStub getFileBasicFutureStub() {
    return CDI.current().select(FileBasicGrpc.FileBasicFutureStub.class).get()
        .withCallCredentials(GrpcChannel.getCallCredentials());
  }

  /**
   * 获取FileBasicStub.
   *
   * @return FileBasicStub
   */
  public static FileBasicGrpc.FileBasicStub getFileBasicStub() {
    return CDI.current().select(FileBasicGrpc.FileBasicStub.class).get()
        .withCallCredentials(GrpcChannel.getCallCredentials());
  }
}
