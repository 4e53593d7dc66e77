// Stand-in for the framework's ADFJarUtil: only the member the tool calls.
package oracle.adf.share.common.util;

import java.net.URL;

public class ADFJarUtil {
    public static boolean isJarProtocol(URL url) {
        return "jar".equals(url.getProtocol());
    }
}
