// Stand-in for the IDE's URLFileSystem: only the member the tool calls.
package oracle.ide.net;

import java.io.File;
import java.net.URL;

public class URLFileSystem {
    /** The file's time, for file: URLs and the archive of jar: URLs; -1 when it is not there */
    public static long lastModified(URL url) {
        String path = url.getPath();
        if (url.getProtocol().equals("jar")) {
            int i = path.indexOf("!/");
            URL archive = URLFactory.newURL(i == -1 ? path : path.substring(0, i));
            return archive == null ? -1 : lastModified(archive);
        }
        File file = new File(path);
        return url.getProtocol().equals("file") && file.exists() ? file.lastModified() : -1;
    }
}
