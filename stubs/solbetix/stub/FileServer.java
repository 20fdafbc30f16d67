// Stand-in for the file service: serves the files of one folder over FileBasic.
package solbetix.stub;

import com.google.api.HttpBody;
import com.google.protobuf.ByteString;

import io.grpc.ServerBuilder;
import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import solbetix.basic.FileBasicGrpc;
import solbetix.protobuf.DownloadSrcReq;

public class FileServer extends FileBasicGrpc.FileBasicImplBase {

  private final File folder;

  public FileServer(File folder) {
    this.folder = folder;
  }

  @Override
  public void downloadFileBySrc(DownloadSrcReq req, StreamObserver<HttpBody> out) {
    byte[] data;
    try {
      data = Files.readAllBytes(new File(folder, req.getFileSrc()).toPath());
    } catch (IOException e) {
      out.onError(Status.NOT_FOUND.withDescription(req.getFileSrc()).asRuntimeException());
      return;
    }
    for (int i = 0; i < data.length; i += 8192) {
      int n = Math.min(8192, data.length - i);
      out.onNext(HttpBody.newBuilder().setData(ByteString.copyFrom(data, i, n)).build());
    }
    out.onCompleted();
  }

  public static void main(String[] args) throws Exception {
    ServerBuilder.forPort(Integer.parseInt(args[0])).addService(new FileServer(new File(args[1])))
        .build().start().awaitTermination();
  }
}
