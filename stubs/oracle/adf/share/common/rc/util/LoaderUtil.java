// Stand-in for the framework's LoaderUtil: only the member the tool calls.
package oracle.adf.share.common.rc.util;

import java.net.URL;
import java.net.URLClassLoader;

public class LoaderUtil {
    public static ClassLoader getLoader(URL[] urls, ClassLoader parent) {
        return new URLClassLoader(urls, parent);
    }
}
