/*
 * Supplies the gRPC stubs for the two file services as CDI beans, all built on one lazily created
 * channel to a fixed cluster-local service host. Each producer is marked @Singleton, so the
 * container calls it once and shares that stub.
 */
package com.gitee.solbetix.file.client.cdi;

import com.gitee.solbetix.common.grpc.client.GrpcChannel;

import io.grpc.ManagedChannel;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Produces;
import jakarta.inject.Singleton;

import solbetix.basic.FileBasicGrpc;
import solbetix.file.FileGrpc;

@ApplicationScoped
public class FileClientConfig {

  /**
   * Shared by every producer and guarded by the synchronized getter.
   */
  protected static ManagedChannel channel = null;

  /**
   * Reuses the open channel; if it is null, shut down or terminated, a new one is opened and
   * replaces it.
   */
  public static synchronized ManagedChannel getManagedChannel() {
    if (null != channel && !channel.isShutdown() && !channel.isTerminated()) {
      return channel;
    }
    channel = GrpcChannel.getServiceChannel("solbetix-file-service.solbetix.svc.cluster.local");
    return channel;
  }

  // FileGrpc
  @Produces
  @Singleton
  public static FileGrpc.FileBlockingStub getFileBlockingStub() {
    return FileGrpc.newBlockingStub(getManagedChannel());
  }

  @Produces
  @Singleton
  public static FileGrpc.FileFutureStub getFileFutureStub() {
    return FileGrpc.newFutureStub(getManagedChannel());
  }

  @Produces
  @Singleton
  public static FileGrpc.FileStub getFileStub() {
    return FileGrpc.newStub(getManagedChannel());
  }

  // FileBasicGrpc
  @Produces
  @Singleton
  public static FileBasicGrpc.FileBasicBlockingStub getFileBasicBlockingStub() {
    return FileBasicGrpc.newBlockingStub(getManagedChannel());
  }

  @Produces
  @Singleton
  public static FileBasicGrpc.FileBasicFutureStub getFileBasicFutureStub() {
    return FileBasicGrpc.newFutureStub(getManagedChannel());
  }

  @Produces
  @Singleton
  public static FileBasicGrpc.FileBasicStub getFileBasicStub() {
    return FileBasicGrpc.newStub(getManagedChannel());
  }

}
