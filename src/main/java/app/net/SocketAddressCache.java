/*
 * Caches resolved socket addresses by host and port, so repeated lookups reuse one
 * InetSocketAddress.
 */
package app.net;

import java.net.InetSocketAddress;
import java.util.ArrayList;

/**
 * host, port 쌍에 대응하는 InetSocketAddress를 최대 32개까지 캐시하며, 요청시 캐시된 값을 준다.
 */
public class SocketAddressCache {

    public class CachedAddress {

        public CachedAddress(String host, int port) {
            // Constructing InetSocketAddress with a host name resolves it immediately.
            address = new InetSocketAddress(StringUtils.passThrough(host),
                    port);
            this.host = host;
            this.port = port;
        }

        public InetSocketAddress address;
        public String host;
        public int port;
    }

    private final ArrayList<CachedAddress> addresses = new ArrayList<CachedAddress>();

    /**
     * Linear search with host.equals, so a null host throws.
     */
    public InetSocketAddress resolve(String host, int port) {
        boolean found = false;
        CachedAddress cur = null;
        int count = addresses.size();
        for (int i = 0; i < count; i++) {
            cur = this.addresses.get(i);
            if (host.equals(cur.host) && port == cur.port) {
                found = true;
                break;
            }
        }
        if (found)
            return cur.address;

        CachedAddress created = new CachedAddress(host, port);
        // Unresolved hosts are neither cached nor returned, so the next call retries the lookup.
        if (created.address.getAddress() == null)
            return null;
        // When 32 entries are held, new addresses are still returned but not stored.
        if (count < 32)
            addresses.add(created);
        return created.address;
    }

    public void remove(String host, int port) {
        if (host == null || port < 0)
            return;
        int count = addresses.size();
        for (int i = 0; i < count; i++) {
            CachedAddress cur = this.addresses.get(i);
            // Removes only the first match; entries are unique because resolve adds only after a
            // failed search.
            if (host.equals(cur.host) && port == cur.port) {
                addresses.remove(i);
                break;
            }
        }
    }

}
