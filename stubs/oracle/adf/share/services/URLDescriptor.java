// Stand-in for the framework's URLDescriptor: the base of resource descriptors.
package oracle.adf.share.services;

public class URLDescriptor {
}
