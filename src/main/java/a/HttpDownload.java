/*
 * Downloads a URL into a file in one blocking call. It returns true only when the server answers
 * 200 and the whole body has been copied to filePath; any other status, and any exception, returns
 * false.
 */
package a;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownload {

    public static Boolean save(String urlText, String filePath) {
        boolean res = false;
        try {
            URL url = new URL(urlText);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Only the connect phase is bounded, at 30 s.
            connection.setConnectTimeout(30000);
            connection.setUseCaches(false);

            // Replies other than 200 create no file and leave res false.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                FileOutputStream out = new FileOutputStream(filePath);

                int sz = 0;
                // Copies through a 4 KB buffer until read() returns -1 at end of stream.
                byte[] buff = new byte[4 * 1024];
                while ((sz = in.read(buff)) != -1) {
                    out.write(buff, 0, sz);
                }
                out.close();
                in.close();

                res = true;
            }
            connection.disconnect();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return res;
    }
}
