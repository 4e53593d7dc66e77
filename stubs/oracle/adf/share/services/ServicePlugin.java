// Stand-in for the framework's ServicePlugin: only the member the tool calls.
package oracle.adf.share.services;

public class ServicePlugin {
    private String serviceType;

    public ServicePlugin(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceType() {
        return serviceType;
    }
}
