/*
 * Runs the driver's javaMain end to end on jars built in a temporary folder. It captures standard
 * output per run and errors in a shared buffer, then checks the indented dependency tree, the log
 * and the exit codes. Each jar holds one resource file whose lines declare plugins and dependency
 * resources pointing at other jars in the same folder. Libraries are resolved three ways: by
 * default, by a processor class named on the command line, and from a definitions file.
 */
package oracle.adfinternal.library.rc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.adf.library.rc.dependencies.LibDepURLDescriptor;
import oracle.ide.net.URLFactory;

public class DriverTest {
    /**
     * Prefix of a resource line whose descriptor class parses the rest as a dependency argument
     * string.
     */
    private static final String DEP = "resource ADF_LibraryDependencies " + LibDepURLDescriptor.class.getName() + " ";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ByteArrayOutputStream err = new ByteArrayOutputStream();

    /** Resolves an extension library named by a jar's path to that jar */
    public static class PathProcessor implements LibraryProcessor {
        private Driver driver;

        public void setupHelper(Driver driver, PrintStream ps, PrintStream errps) {
            this.driver = driver;
        }

        public void printDependencies(LibDepURLDescriptor descr, HashSet<String> seenItems, String offset) {
            driver.printDependencies(descr, seenItems, offset);
        }

        public List<URL> getLibraryURLs(Object libID) {
            // With libID /t/other.jar this yields jar:file:/t/other.jar!/.
            return Collections.singletonList(URLFactory.newURL("jar:file:" + libID + "!/"));
        }
    }

    /** Writes a jar whose resource file holds the lines; returns its path */
    private String jar(String name, String... lines) throws IOException {
        File file = new File(tmp.getRoot(), name);
        JarOutputStream out = new JarOutputStream(new FileOutputStream(file));
        // This entry name is the one ResourceService scans for on the jar's loader.
        out.putNextEntry(new ZipEntry("META-INF/oracle.adf.share.services.ResourceService"));
        out.write(String.join("\n", lines).getBytes("UTF-8"));
        out.close();
        return file.getPath();
    }

    private String run(String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Driver.javaMain(args, new PrintStream(out), new PrintStream(err));
        return out.toString();
    }

    private void assertExitCode(int code, String... args) {
        try {
            run(args);
            // Reached only when javaMain returns normally, which counts as a failure here.
            fail("no exit code " + code);
        } catch (ExitCodeException e) {
            assertEquals(code, e.code);
        }
    }

    @Test
    public void printsTreeOfEachDependencyKind() throws Exception {
        String third = jar("third.jar", "plugin Third");
        // The sibling argument holds a label, a project file and one jar, and that jar itself
        // depends on third.jar.
        String sibling = DEP + "sibling,Sib,Sib.jpr,file:" + jar("sib.jar", "plugin Sib", DEP + "locked,file:" + third);
        // lib.jar names the same sibling twice and third.jar again after sib.jar. The expected
        // tree prints the second sibling as its label only and leaves out the repeated third.jar.
        String lib = jar("lib.jar", "plugin Alpha", "plugin Beta", sibling, sibling, DEP + "locked,file:" + third,
            DEP + "locked,file:" + tmp.getRoot() + "/missing.jar", DEP + "url,file:" + jar("url.jar", "plugin Url"), DEP + "ext,Ext", DEP + "odd,kind");
        final List<String> logged = new ArrayList<String>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getLevel() + " " + record.getMessage());
            }
            public void flush() {}
            public void close() {}
        };
        Logger logger = Logger.getLogger(Driver.class.getName());
        logger.addHandler(handler);
        String cwd = new File("").getAbsolutePath();
        // The jar is passed by a path relative to the working directory; the expected header shows
        // it made absolute as a file: URL.
        String relative = new File(cwd).toPath().relativize(new File(lib).toPath()).toString();
        String out;
        try {
            out = run(relative);
        } finally {
            // Removing the handler stops it from collecting records in later tests.
            logger.removeHandler(handler);
        }
        String root = "file:" + tmp.getRoot();
        assertEquals("Dependency Analysis of:\n  file:" + cwd + "/" + relative
            + "\n      Strategies: Alpha Beta"
            + "\n    Sib (deployed from Sib.jpr)\n      " + root + "/sib.jar\n          Strategies: Sib"
            + "\n        " + root + "/third.jar\n            Strategies: Third"
            + "\n    Sib (deployed from Sib.jpr)"
            + "\n    " + root + "/missing.jar    >>> Jar not found."
            + "\n    " + root + "/url.jar\n        Strategies: Url\n", out);
        // Only the unknown kind is logged, and the ext dependency prints nothing under the default
        // resolution.
        assertEquals("[SEVERE Ignoring: odd,kind]", logged.toString());
        assertTrue(err.toString().contains("Total startup time (millis): "));
    }

    @Test
    public void processorNamedByClassResolvesExtensionLibraries() throws Exception {
        String other = jar("other.jar", "plugin Other");
        // Here ext names a jar path, which PathProcessor turns into that jar's URL.
        String lib = jar("lib.jar", DEP + "ext," + other);
        // "-" stands where a definitions file would go, and the third argument names the processor
        // class.
        assertEquals("Dependency Analysis of:\n  file:" + lib + "\n    " + other
            + "\n      file:" + other + "\n          Strategies: Other\n",
            run(lib, "-", PathProcessor.class.getName()));
    }

    @Test
    public void failuresCarryExitCodes() throws Exception {
        // No arguments, a Windows-style path and a missing jar each give 9999; an unloadable
        // processor class gives 999.
        assertExitCode(9999);
        assertExitCode(9999, "C:\\x.jar");
        assertExitCode(9999, tmp.getRoot() + "/missing.jar");
        assertExitCode(999, jar("lib.jar"), "-", "no.such.Processor");
    }

    @Test
    public void definitionsFileResolvesLibraries() throws Exception {
        // inner.jar is reached only through the definitions file and itself names an undefined
        // library.
        jar("inner.jar", "plugin Inner", DEP + "ext,Undefined");
        String plain = jar("plain.jar");
        String lib = jar("lib.jar", DEP + "ext,Ext");
        File defs = tmp.newFile("defs.xml");
        // One library with a relative classpath entry and one absolute file: URL entry.
        Files.write(defs.toPath(), ("<libraries><library name=\"Ext\"><classpath>inner.jar</classpath>"
            + "<classpath>file:" + plain + "</classpath></library></libraries>").getBytes("UTF-8"));
        String root = "file:" + tmp.getRoot();
        assertEquals("Dependency Analysis of:\n  file:" + lib
            + "\n    Ext\n      " + root + "/inner.jar\n          Strategies: Inner"
            + "\n        Undefined    >>> Library not found."
            + "\n      " + root + "/plain.jar\n",
            run(lib, defs.getPath()));
        // A definitions file that cannot be read must end the run with 999.
        assertExitCode(999, lib, tmp.getRoot() + "/none.xml");
    }
}
