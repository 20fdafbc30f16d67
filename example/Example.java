/*
 * Starts a Weld container, then for each command-line name gets a file from
 * FileClient.downloadFile and prints its path with its length, or "missing" when nothing exists
 * there.
 */
import com.gitee.solbetix.file.client.cdi.FileClient;

import java.io.File;

import org.jboss.weld.environment.se.Weld;

public class Example {

  public static void main(String[] args) throws Exception {
    try (var container = new Weld().initialize()) {
      for (String name : args) {
        File file = FileClient.downloadFile(name);
        System.out.println(file.getPath() + " " + (file.exists() ? file.length() : "missing"));
      }
    }
  }
}
