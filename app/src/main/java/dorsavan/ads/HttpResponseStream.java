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

   // Falls back to the error stream when the response body cannot be opened; without one (no
   // response came) the connection is let go and the opening error is thrown.
   private static InputStream openStream(HttpURLConnection connection) throws IOException {
      try {
         return connection.getInputStream();
      } catch (IOException e) {
         InputStream errorStream = connection.getErrorStream();
         if (errorStream == null) {
            connection.disconnect();
            throw e;
         }
         return errorStream;
      }
   }

   @Override
   public void close() throws IOException {
      super.close();
      this.connection.disconnect();
   }
}
