/*
 * Reads a library definitions XML file once, in setupHelper, into a map from each library name to
 * its classpath URLs, and answers getLibraryURLs from that map. Printing dependencies is handed
 * back to the driver given to setupHelper, so setupHelper must run before either other method. Any
 * parse or URL failure ends the run with exit code 999.
 */
package oracle.adfinternal.library.rc.util;

import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.adf.library.rc.dependencies.LibDepURLDescriptor;

/**
 * Resolves libraries outside the IDE from a library definitions file:
 * <library name="id"><classpath>jar path or URL</classpath>...</library>
 */
public class NonIdeHelper implements LibraryProcessor {
    private String defsPath;
    private Driver driver;
    private Map<String, List<URL>> libraries = new HashMap<String, List<URL>>();

    public NonIdeHelper(String defsPath) {
        this.defsPath = defsPath;
    }

    public void setupHelper(Driver driver, PrintStream ps, PrintStream errps) {
        this.driver = driver;
        File defsFile = new File(defsPath).getAbsoluteFile();
        try {
            // Paths in the file are relative to its folder
            URL base = new URL("file:" + defsFile.getPath());
            NodeList libs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(defsFile)
                .getElementsByTagName("library");
            for (int i = 0; i < libs.getLength(); i++) {
                Element lib = (Element)libs.item(i);
                List<URL> urls = new ArrayList<URL>();
                NodeList cp = lib.getElementsByTagName("classpath");
                for (int j = 0; j < cp.getLength(); j++) {
                    // With defs.xml in /t, the text "inner.jar" resolves to file:/t/inner.jar,
                    // while a text that is already a full file: URL replaces the base.
                    urls.add(new URL(base, cp.item(j).getTextContent().trim()));
                }
                // A repeated name overwrites the earlier library's list.
                libraries.put(lib.getAttribute("name"), urls);
            }
        } catch (Exception e) {
            throw new ExitCodeException(999, defsPath, e);
        }
    }

    public void printDependencies(LibDepURLDescriptor descr, HashSet<String> seenItems, String offset) {
        driver.printDependencies(descr, seenItems, offset);
    }

    public List<URL> getLibraryURLs(Object libID) {
        // A name the file does not define gives null, which the interface treats as unresolvable.
        return libraries.get(libID.toString());
    }
}
