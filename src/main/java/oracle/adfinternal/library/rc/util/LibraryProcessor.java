package oracle.adfinternal.library.rc.util;

import java.io.PrintStream;
import java.net.URL;
import java.util.HashSet;
import java.util.List;

import oracle.adf.library.rc.dependencies.LibDepURLDescriptor;

/** Resolves the libraries that a jar's dependencies name */
public interface LibraryProcessor {
    /**
     * Implementations here keep the driver to hand printDependencies back to it; NonIdeHelper also
     * loads its definitions file here.
     */
    void setupHelper(Driver driver, PrintStream ps, PrintStream errps);

    /** Called for each extension library dependency */
    void printDependencies(LibDepURLDescriptor descr, HashSet<String> seenItems, String offset);

    /** The jar URLs of a library, or null when it cannot be resolved */
    List<URL> getLibraryURLs(Object libID);
}
