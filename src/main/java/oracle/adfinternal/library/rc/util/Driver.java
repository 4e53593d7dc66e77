/*
 * Prints an indented tree of archive dependencies, starting from the jar named by the first
 * argument. javaMain turns that argument into a jar URL and builds a Driver. The Driver picks a
 * LibraryProcessor: the one passed in, a class named by the third argument, a NonIdeHelper for the
 * second argument, or a no-op. It then walks archives recursively, printing each archive's plugin
 * service types and its "ADF_LibraryDependencies" descriptors, and hands extension libraries and
 * library-ID lookups to the provider. One seenItems set shared across the walk stops repeats and
 * cycles, and failures surface as ExitCodeException, whose code main passes to System.exit.
 */
package oracle.adfinternal.library.rc.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.adf.library.rc.dependencies.LibDepURLDescriptor;
import oracle.adf.library.rc.res.Res;
import oracle.adf.share.common.ClassUtils;
import oracle.adf.share.common.rc.util.LoaderUtil;
import oracle.adf.share.common.util.ADFJarUtil;
import oracle.adf.share.services.ResourceService;
import oracle.adf.share.services.ServicePlugin;
import oracle.adf.share.services.URLDescriptor;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;

public class Driver {
    private static final Logger logger =
        Logger.getLogger(Driver.class.getName());

    /**
     * Handles extension-library descriptors and resolves library IDs to URLs; it is fixed in the
     * constructor before setupHelper runs.
     */
    private LibraryProcessor provider;
    private PrintStream ps;
    private PrintStream errps;

    public Driver(String[] args, PrintStream ps, PrintStream errps) {
        this(args, null, ps, errps);
    }

    public Driver(String[] args, LibraryProcessor provider, PrintStream ps, PrintStream errps) {
        long beginTime = System.currentTimeMillis();
        this.provider = provider;
        this.ps = ps;
        this.errps = errps;
        
        // Use a detail provider that seems most apropriate if not passed in from caller
        if (this.provider == null) {
            // A third argument takes priority over a second; args[0] is the jar location, which
            // javaMain consumes separately.
            if (args.length > 2) {
                String helperClass = args[2].trim();
                try {
                    // The named class must be instantiable through newInstance and castable to
                    // LibraryProcessor; any failure, including a bad cast, becomes exit code 999.
                    this.provider = (LibraryProcessor)ClassUtils.forName(helperClass, Driver.class).newInstance();
                } catch (Exception e) {
                    throw new ExitCodeException(999, helperClass, e);
                }
            } else if (args.length > 1) {
                this.provider = new NonIdeHelper(args[1]);
            } else {
                // A no-op provider that resolves no libraries
                this.provider = new LibraryProcessor() {
                    public void setupHelper(Driver driver, PrintStream ps, PrintStream errps) {}
                    public void printDependencies(LibDepURLDescriptor descr, HashSet<String> seenItems, String offset) {}
                    public List<URL> getLibraryURLs(Object libID) { return null; }
                };
            }
        }
        // Runs after all fields are set so the provider can call back into this Driver, and runs
        // for caller-supplied providers too.
        this.provider.setupHelper(this, ps, errps);
        // Timing goes to the error stream so the normal stream holds only the tree.
        errps.println("\nTotal startup time (millis): "+(System.currentTimeMillis()-beginTime));
    }

    public static void main(String[] args) {
        try {
            javaMain(args, null, System.out, System.err);
        } catch (ExitCodeException e) {
            e.printStackTrace(System.err);
            // Only ExitCodeException sets the exit status; other runtime exceptions propagate out
            // of main.
            System.exit(e.code);
        }
    }

    public static void javaMain(String[] args, PrintStream ps, PrintStream errPs) {
        javaMain(args, null, ps, errPs);
    }

    public static void javaMain(String[] args, LibraryProcessor provider, PrintStream ps, PrintStream errPs) {
        // The location is checked before the Driver is built, so a bad argument fails before any
        // provider class is loaded.
        URL jarURL = getJarURLFromArgsOrFail(args);
        Driver driver = new Driver(args, provider, ps, errPs);
        // One set serves the whole run, so a jar reached by several paths is expanded only once.
        HashSet<String> seenItems = new HashSet<String>();
        ps.print("Dependency Analysis of:");
        // Each nesting level adds two spaces to this starting offset.
        driver.printDependencies(jarURL, seenItems, "  ");
        ps.println();
    }
    
    /** Print throught the archive identified by the jarURL */
    public void printDependencies(URL jarURL, HashSet<String> seenItems, String offset) {
        // Return right away if the jarURL is not an archive
        if (!isArchiveURL(jarURL)) {
            return;
        }

        String jarName = getSimpleJarName(jarURL);
        // Ignore jars we have already seen
        if (seenItems.contains(jarName)) {
            return;
        }
        seenItems.add(jarName);
        // The name is printed before the existence check, so a missing jar shows its name followed
        // by the marker.
        ps.print("\n"+offset+cleanupJarProtocol(jarURL));
        if (URLFileSystem.lastModified(jarURL) == -1) {
            ps.print("    >>> Jar not found.");
            return;
        }
        
        // Look any service plugins
        String strategyStr = getStrategyList(jarURL);
        // An empty string means no plugins were found, so the Strategies line is omitted.
        if (strategyStr.length() != 0) {
            ps.print("\n"+offset+"    Strategies: " + strategyStr);
        }
        // Look for library dependencies
        Collection<URLDescriptor> depDescrs = getDependencyDescrs(jarURL);
        if (depDescrs.size() == 0) {
            return;
        }
        offset += "  ";
        for (URLDescriptor urlDescr : depDescrs) {
            LibDepURLDescriptor depDescr = (LibDepURLDescriptor)urlDescr;
            // Branches are tried in order and the first match wins; extension libraries never
            // reach the later branches because of the continue.
            if (depDescr.isExtensionLib()) {
                // Have the provider deal with extension dependencies
                provider.printDependencies(depDescr, seenItems, offset);
                continue;
            } else if (depDescr.getSiblingCount() > 0) {
                // Is it a sibling dependency, then do that
                String key = MessageFormat.format(Res.get("DEP_URL_VALID_TIP"), depDescr.getShortLabel(), depDescr.getFromJpr());
                ps.print("\n"+offset+key);
                if (seenItems.contains(key)) {
                    continue;
                }
                seenItems.add(key);
                for (URL siblingURL : depDescr.getLibraryEntries()) {
                    printDependencies(siblingURL, seenItems, offset+"  ");
                }
            } else if (depDescr.isLocked() && !depDescr.isExtensionLib()) {
                // A locked non extension lib points at a jar URL. Look at it
                printDependencies(depDescr.getJarURL(), seenItems, offset);
            } else if (depDescr.getID() instanceof URL) {
                // Catch all for any other URL-based dependencies
                printDependencies((URL)depDescr.getID(), seenItems, offset);
            } else {
                // Descriptors that match no branch are logged, not printed.
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.severe("Ignoring: "+depDescr.getToolTipText());
                }
            }
        }
    }

    /**
     * Prints the descriptor, then asks the provider for the URLs of its library and walks each
     * one; the dedup key is the ID's toString, and the descriptor line is printed even when
     * already seen.
     */
    public void printDependencies(LibDepURLDescriptor descr, HashSet<String> seenItems, String offset) {
        ps.print("\n"+offset+descr);
        String id = descr.getID().toString();
        if (seenItems.contains(id)) {
            return;
        }
        seenItems.add(id);
        // Have the provider return URLs for any lib identified in the dependency descriptor
        List<URL> classpathURLs = provider.getLibraryURLs(descr.getID());
        // A null result means not found, while an empty list just prints nothing more.
        if (classpathURLs == null) {
            ps.print("    >>> Library not found.");
            return;
        }
        offset += "  ";
        for (URL url : classpathURLs) {
            // Stripping turns jar:file:/a/b.jar!/ into file:/a/b.jar, which isArchiveURL then
            // accepts by its extension.
            printDependencies(cleanupJarProtocol(url), seenItems, offset);
        }
    }

    /** Strip the jar protocol and any entry path, leaving the URL of the archive itself */
    private final URL cleanupJarProtocol(URL jarURL) {
        // Example: the path of jar:file:/x/y.jar!/ is "file:/x/y.jar!/"; cutting at the last '!'
        // leaves "file:/x/y.jar". Without a '!', the whole path is kept.
        if (ADFJarUtil.isJarProtocol(jarURL)) {
            String path = jarURL.getPath();
            int i = path.lastIndexOf('!');
            if (i == -1) {
                i = path.length();
            }
            jarURL = URLFactory.newURL(path.substring(0, i));
        }
        return jarURL;
    }

    /**
     * Example: for path "file:/x/lib/y.jar!/", px is the index of '!', p is the last '/' before
     * it, and the result is "y.jar". With no '/', p is -1 and the name starts at index 0.
     */
    private String getSimpleJarName(URL jarURL) {
        String path = jarURL.getPath();
        int px = path.lastIndexOf('!');
        if (px == -1) {
            px = path.length();
        }
        int p = path.lastIndexOf('/', px-1);
        return path.substring(p+1, px);
    }

    /** An archive cannot be recognized by the URL protocol alone, so check the path too */
    private boolean isArchiveURL(URL url) {
        // A jar or zip protocol counts as an archive whatever the path is.
        if (ADFJarUtil.isJarProtocol(url) || url.getProtocol().equals("zip")) {
            return true;
        }
        String path = url.getPath();
        // scheme:path.extension
        if (path.endsWith(".jar") || path.endsWith(".JAR") ||  path.endsWith(".zip") || path.endsWith(".ZIP")) {
            return true;
        }
        // Any '!' in the path also counts, since it marks an entry inside an archive.
        return (path.lastIndexOf('!') != -1);
    }

    /**
     * A single ResourceService instance serves both the dependency lookup and the plugin lookup.
     */
    private ResourceService resSvc = new ResourceService();

    /** Look up resources of type "ADF_LibraryDependencies" in the archive */
    private Collection<URLDescriptor> getDependencyDescrs(URL jarURL) {
        // The loader sees only this archive and is closed after the lookup when it is Closeable;
        // errors from close are ignored.
        ClassLoader loader = LoaderUtil.getLoader(new URL[] { jarURL }, null);
        try {
            return resSvc.getResourcesForType(loader, "ADF_LibraryDependencies");
        } finally {
            if (loader instanceof Closeable) {
                try {
                    ((Closeable)loader).close();
                } catch (Throwable t) {
                }
            }
        }
    }
    
    /** Using the oracle.adf.share.services package, list the service types of all plugins found in the archive */
    private String getStrategyList(URL url) {
        // Starts as null so the finally block can cope with getLoader throwing before assignment.
        ClassLoader loader = null;
        Collection<ServicePlugin> plugins;
        try {
            loader = LoaderUtil.getLoader(new URL[] { url }, null);
            // The type "*" is passed so that plugins of every service type are returned.
            plugins = resSvc.getPluginsForType(loader, "*");
        } catch (IOException ioe) {
            // An IOException here aborts the whole run with code 99999.
            throw new ExitCodeException(99999, "", ioe);
        } finally {
            if (loader instanceof Closeable) {
                try {
                    ((Closeable)loader).close();
                } catch (Throwable t) {
                }
            }
        }
        StringBuilder buf = new StringBuilder();
        for (ServicePlugin plugin : plugins) {
            buf.append(plugin.getServiceType()+" ");
        }
        // Types are joined with single spaces, and trim removes the trailing one.
        return buf.toString().trim();
    }

    private static URL getJarURLFromArgsOrFail(String[] args) {
        if (args.length == 0) {
            throw new ExitCodeException(9999, "A valid jar location must be supplied");
        }
        URL jarURL = null;
        try {
            // A colon is taken as a sign of a scheme, as in "file:/x/y.jar", and the string is
            // used as a URL directly.
            if (args[0].indexOf(':') != -1) {
                jarURL = URLFactory.newJarURL(new URL(args[0]), "");
            } else {
                // No scheme, so make sure that we have an absolute path
                String pwd = (args[0].charAt(0) != '/') ? new File("").getAbsolutePath()+"/" : "";
                String absStr = "file:"+pwd+args[0];
                jarURL = URLFactory.newJarURL(new URL(absStr), "");
            }
            // A result without '!' is not accepted as a jar URL and fails with code 9999.
            if (jarURL.toString().indexOf('!') == -1) {
                throw new ExitCodeException(9999, "A valid jar location must be supplied:\n  "+args[0]);
            }
            // A lastModified value of -1 is treated as "not found", the same test
            // printDependencies uses.
            if (URLFileSystem.lastModified(jarURL) == -1) {
                throw new ExitCodeException(9999, "A valid jar not found at:\n "+jarURL);
            }
            return jarURL;
        } catch (IOException e) {
            throw new ExitCodeException(9999, "", e);
        }
    }
}
