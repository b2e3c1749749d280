/*
 * Runs as a Runnable that fetches a URL and either copies its bytes into a file or reads a Java
 * object from the stream, counting bytes as it goes. The constructor's Lombok @NonNull checks
 * reject null arguments, and @Data generates the accessors that progress views such as
 * ConsoleProgressBar can read. The listener hears start, then stop or fail, and done is set only
 * after a full run.
 */
package app.progress;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import lombok.Data;
import lombok.NonNull;

import app.strings10.StringDecoder;

@Data
public class DownloadTask implements Runnable {
   private long timestamp = System.currentTimeMillis();
   @NonNull
   private ResourceLoader owner;
   private String label = StringDecoder.decode(StringDecoder.primaryPool(10));
   /**
    * contentLength comes from URLConnection and is -1 when the server sends no length.
    */
   private int bytesRead, contentLength;
   @NonNull
   private DownloadMode mode;
   @NonNull
   private String url;
   @NonNull
   private File file;
   @NonNull
   private TaskListener listener;
   private Object result;
   private boolean done;

   public DownloadTask(@NonNull ResourceLoader owner, @NonNull DownloadMode mode, @NonNull String url, @NonNull File file, @NonNull TaskListener listener) {
      this.owner = owner;
      this.mode = mode;
      this.url = url;
      this.file = file;
      this.listener = listener;
   }

   // Hand-written setter: no null check on the listener.
   public void setListener(TaskListener listener) {
      this.listener = listener;
   }

   /**
    * Holds null until an OBJECT-mode run reaches readObject.
    */
   public Object getValue() {
      return result;
   }

   public ConsoleProgressBar createProgressBar() {
      return new ConsoleProgressBar(this);
   }

   @Override
   public void run() {
      InputStream in = null;
      OutputStream out = null;
      try {
         var conn = new URL(url).openConnection();
         contentLength = conn.getContentLength();
         in = conn.getInputStream();

         if (mode == DownloadMode.FILE)
            out = Files.newOutputStream(file.toPath());
         else {
            var objects = new ObjectInputStream(conn.getInputStream());
            // Only classes of the JDK's java.base module are read back; any other class is refused.
            objects.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.base/*;!*"));
            in = objects;
         }
         // buffer size and write offset are derived from encoded constants
         byte[] buffer = new byte[-109463524 + (StringDecoder.decode(StringDecoder.secondaryPool(20)).length() ^ 0x6864be2)];
         // Called before the first read, so listeners first see bytesRead at zero.
         listener.start(this);
         int read;
         // Each call asks for at most 1024 bytes whatever the buffer's length, so the buffer must
         // hold at least 1024 bytes or read throws IndexOutOfBoundsException.
         while ((read = in.read(buffer, 0, 1024)) != -1) {
            if (mode == DownloadMode.FILE)
               out.write(buffer, StringDecoder.decode(StringDecoder.primaryPool(13)).length() ^ 0x10, read);
            // Counted in both modes.
            bytesRead += read;
         }
         if (mode == DownloadMode.OBJECT)
            result = ((ObjectInputStream) in).readObject();

         if (out != null) {
            out.flush();
            out.close();
         }
         in.close();

         listener.stop(this);
         // Skipped when any step throws, because the catch sends the exception to listener.fail
         // instead.
         done = true;
      }
      catch (Exception ex) { listener.fail(this, ex); }
      finally {
         // Closes whatever is still open when the read fails; closing twice does nothing.
         try (var openIn = in; var openOut = out) { } catch (IOException ignored) { }
      }
   }

}
