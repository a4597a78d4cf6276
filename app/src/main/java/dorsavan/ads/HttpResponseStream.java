package dorsavan.ads;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class HttpResponseStream extends FilterInputStream {
   public final HttpURLConnection connection;

   public HttpResponseStream(HttpURLConnection connection) throws IOException {
      super(openStream(connection));
      this.connection = connection;
   }

   // Falls back to the error stream when the response body cannot be opened.
   private static InputStream openStream(HttpURLConnection connection) throws IOException {
      try {
         return connection.getInputStream();
      } catch (IOException e) {
         return connection.getErrorStream();
      }
   }

   @Override
   public void close() throws IOException {
      super.close();
      this.connection.disconnect();
   }
}
