package oracle.adf.library.rc.dependencies;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.adf.share.services.URLDescriptor;
import oracle.ide.net.URLFactory;

/**
 * One library dependency, from a comma-separated argument string, the kind first:
 * "ext,id", "url,jarURL", "locked,jarURL" or "sibling,label,projectFile,jarURL[,jarURL...]".
 * Any other string is an ID only.
 */
public class LibDepURLDescriptor extends URLDescriptor {
    private String arg;
    private String[] parts;
    private List<URL> entries = new ArrayList<URL>();

    public LibDepURLDescriptor(String arg) {
        this.arg = arg;
        // Fields are positional: the kind at 0, then ID, jar URL or label at 1, and the project
        // file at 2 for siblings. A string with no comma leaves only parts[0], so the getters
        // reading 1 or 2 throw.
        this.parts = arg.split(",");
        if (parts[0].equals("sibling")) {
            // Sibling jar URLs start after kind, label and project file; other kinds leave the
            // list empty.
            for (int i = 3; i < parts.length; i++) {
                entries.add(URLFactory.newURL(parts[i]));
            }
        }
    }

    public boolean isExtensionLib() {
        return parts[0].equals("ext");
    }

    public boolean isLocked() {
        return parts[0].equals("locked");
    }

    public int getSiblingCount() {
        return entries.size();
    }

    public List<URL> getLibraryEntries() {
        return entries;
    }

    public String getShortLabel() {
        return parts[1];
    }

    public String getFromJpr() {
        return parts[2];
    }

    public URL getJarURL() {
        return URLFactory.newURL(parts[1]);
    }

    /** A URL for URL-named and locked libraries, else the ID string */
    public Object getID() {
        if (isLocked() || parts[0].equals("url")) {
            return getJarURL();
        }
        return isExtensionLib() ? parts[1] : arg;
    }

    public String getToolTipText() {
        return arg;
    }

    public String toString() {
        return getID().toString();
    }
}
