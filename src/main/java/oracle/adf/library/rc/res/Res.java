/*
 * Holds the tool's message patterns in a list resource bundle and looks each one up by key.
 */
package oracle.adf.library.rc.res;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/** The tool's messages */
public class Res extends ListResourceBundle {
    protected Object[][] getContents() {
        return new Object[][] {
            // {0} the short label, {1} the project file
            { "DEP_URL_VALID_TIP", "{0} (deployed from {1})" },
        };
    }

    /**
     * An unknown key makes getString throw MissingResourceException.
     */
    public static String get(String key) {
        return ResourceBundle.getBundle(Res.class.getName()).getString(key);
    }
}
