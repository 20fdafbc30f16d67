/*
 * Builds the gRPC client pieces: a plaintext channel whose target can be replaced by a system
 * property named after the host, and call credentials that add a bearer token, read from system
 * property solbetix.token, to each call's metadata.
 */
package com.gitee.solbetix.common.grpc.client;

import io.grpc.CallCredentials;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Metadata;

import java.util.concurrent.Executor;

/**
 * gRPC通道.
 */
public class GrpcChannel {

  /**
   * 获取服务通道，系统属性 host 可改写地址.
   *
   * @param host 服务主机名
   * @return ManagedChannel
   */
  public static ManagedChannel getServiceChannel(String host) {
    // Example: host "files" targets "files:9090" unless system property "files" is set, say to
    // "localhost:5000", which is then used as the whole target.
    return ManagedChannelBuilder.forTarget(System.getProperty(host, host + ":9090"))
        .usePlaintext().build();
  }

  /**
   * 获取调用凭证（solbetix.token）.
   *
   * @return CallCredentials
   */
  public static CallCredentials getCallCredentials() {
    return new CallCredentials() {
      @Override
      public void applyRequestMetadata(RequestInfo info, Executor executor,
          MetadataApplier applier) {
        Metadata headers = new Metadata();
        // The property is read on every call, so a token set after the credentials were made still
        // applies; if it is unset, concatenation sends "Bearer null".
        headers.put(Metadata.Key.of("Authorization", Metadata.ASCII_STRING_MARSHALLER),
            "Bearer " + System.getProperty("solbetix.token"));
        applier.apply(headers);
      }
    };
  }
}
