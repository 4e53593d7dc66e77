// Stand-in for the framework's ResourceService: only the members the tool calls.
package oracle.adf.share.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

/**
 * Reads every META-INF/oracle.adf.share.services.ResourceService file a loader finds, one entry a line:
 * "plugin serviceType" or "resource resourceType descriptorClass argument string".
 */
public class ResourceService {
    /** The plugins of a service type, "*" for all */
    public Collection<ServicePlugin> getPluginsForType(ClassLoader loader, String type) throws IOException {
        List<ServicePlugin> plugins = new ArrayList<ServicePlugin>();
        for (String[] entry : getEntries(loader, "plugin", type)) {
            plugins.add(new ServicePlugin(entry[1]));
        }
        return plugins;
    }

    /** The resources of a type, each made by its descriptor class's constructor from the argument string */
    public Collection<URLDescriptor> getResourcesForType(ClassLoader loader, String type) {
        List<URLDescriptor> resources = new ArrayList<URLDescriptor>();
        try {
            for (String[] entry : getEntries(loader, "resource", type)) {
                Class<?> cls = Class.forName(entry[2]);
                resources.add((URLDescriptor)cls.getConstructor(String.class).newInstance(entry.length > 3 ? entry[3] : ""));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return resources;
    }

    private List<String[]> getEntries(ClassLoader loader, String kind, String type) throws IOException {
        List<String[]> entries = new ArrayList<String[]>();
        Enumeration<URL> files = loader.getResources("META-INF/" + ResourceService.class.getName());
        while (files.hasMoreElements()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(files.nextElement().openStream(), "UTF-8"));
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    String[] entry = line.trim().split("\\s+", 4);
                    if (entry[0].equals(kind) && entry.length > 1 && (type.equals("*") || entry[1].equals(type))) {
                        entries.add(entry);
                    }
                }
            } finally {
                in.close();
            }
        }
        return entries;
    }
}
