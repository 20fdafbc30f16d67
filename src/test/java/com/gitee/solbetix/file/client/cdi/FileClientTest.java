/*
 * Serves a temp folder through the FileServer stub on an in-process gRPC server, with an
 * interceptor that records each call's Authorization header. System properties then point the
 * client at that server, a second temp folder and a token before Weld starts. The tests cover
 * downloading and then reusing the local copy, the token header, and channel caching.
 */
package com.gitee.solbetix.file.client.cdi;

import static org.junit.Assert.*;

import io.grpc.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.jboss.weld.environment.se.Weld;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solbetix.protobuf.DownloadSrcReq;
import solbetix.stub.FileServer;

public class FileClientTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  static File served;
  /**
   * Volatile because the interceptor writes it on a server thread and the test reads it on its own
   * thread.
   */
  static volatile String authorization;

  @BeforeClass
  public static void start() throws Exception {
    served = tmp.newFolder();
    ServerInterceptor auth = new ServerInterceptor() {
      @Override
      public <Q, R> ServerCall.Listener<Q> interceptCall(ServerCall<Q, R> call, Metadata headers,
          ServerCallHandler<Q, R> next) {
        authorization = headers.get(
            Metadata.Key.of("Authorization", Metadata.ASCII_STRING_MARSHALLER));
        return next.startCall(call, headers);
      }
    };
    // Port 0 lets the OS pick a free port, which getPort reads back for the target property.
    Server server = ServerBuilder.forPort(0)
        .addService(ServerInterceptors.intercept(new FileServer(served), auth)).build().start();
    System.setProperty("solbetix-file-service.solbetix.svc.cluster.local",
        "localhost:" + server.getPort());
    // FilePathUtil.realPath resolves names against this root, so local copies land in a fresh temp
    // folder.
    System.setProperty("solbetix.file.root", tmp.newFolder().getPath());
    System.setProperty("solbetix.token", "secret");
    new Weld().initialize();
  }

  @Test
  public void downloadsOnceThenReusesLocalCopy() throws Exception {
    // 20000 bytes arrive from the stub as three chunks of 8192, 8192 and 3616 bytes, so the client
    // must join several messages.
    byte[] data = new byte[20000];
    new Random().nextBytes(data);
    File source = new File(served, "a.bin");
    Files.write(source.toPath(), data);
    assertArrayEquals(data, Files.readAllBytes(FileClient.downloadFile("a.bin").toPath()));
    // With the source gone, the next call can only succeed by reusing the copy from the first
    // download.
    source.delete();
    assertArrayEquals(data, Files.readAllBytes(FileClient.downloadFile("a.bin").toPath()));
    // A name the server lacks yields a File that does not exist, not an exception.
    assertFalse(FileClient.downloadFile("none").exists());
  }

  @Test
  public void fileBasicStubCarriesToken() {
    // hasNext forces the call; the stub answers NOT_FOUND, but the interceptor has already
    // recorded the header.
    assertThrows(StatusRuntimeException.class, () -> FileClient.getFileBasicBlockingStub()
        .downloadFileBySrc(DownloadSrcReq.newBuilder().setFileSrc("none").build()).hasNext());
    assertEquals("Bearer secret", authorization);
  }

  @Test
  public void channelIsSharedUntilShutDown() {
    FileClientConfig.channel = null; // a channel of its own: earlier stubs keep theirs
    ManagedChannel channel = FileClientConfig.getManagedChannel();
    assertSame(channel, FileClientConfig.getManagedChannel());
    channel.shutdownNow();
    // Once the cached channel is shut down, the next call builds a new one instead of returning
    // it.
    assertNotSame(channel, FileClientConfig.getManagedChannel());
  }
}
