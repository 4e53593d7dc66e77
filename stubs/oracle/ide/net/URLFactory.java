// Stand-in for the IDE's URLFactory: only the members the tool calls.
package oracle.ide.net;

import java.net.MalformedURLException;
import java.net.URL;

public class URLFactory {
    /** The URL, or null when it is malformed */
    public static URL newURL(String spec) {
        try {
            return new URL(spec);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** jar:archive!/entry */
    public static URL newJarURL(URL archive, String entry) {
        return newURL("jar:" + archive + "!/" + entry);
    }
}
