/*
 * Holds one database's connection settings and builds addresses from them: toString gives an http
 * or https address from host, while toWebSocketUri combines internalHost, namespace and a fixed
 * "v=5" query.
 */
package unnamed;

import java.net.URI;

public class RepoInfo {
    public String host;
    public String namespace;
    public String internalHost;
    public boolean secure;

    @Override
    public String toString() {
        return "http" + (this.secure ? "s" : "") + "://" + this.host;
    }

    public URI toWebSocketUri(){
        return URI.create(
                (this.secure ? "wss" : "ws")
                        + "://" + this.internalHost
                        + "/.ws?ns=" + this.namespace + "&v=5"
        );
    }

    public boolean isInternalHost() {
        // Checks only the "s-" prefix of internalHost.
        return internalHost.startsWith("s-");
    }

    public boolean isDemoHost() {
        return host.contains(".firebaseio-demo.com");
    }

    public boolean isProductionHost() {
        // True when host contains neither of the two domain substrings checked here.
        return    !host.contains(".firebaseio.com") && !host.contains(".firebaseio-demo.com");
    }

}
