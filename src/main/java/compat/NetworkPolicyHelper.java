/*
 * Asks the platform network security policy whether cleartext traffic to a given host is
 * permitted.
 */
package compat;

import android.security.NetworkSecurityPolicy;

public final class NetworkPolicyHelper {

    public static boolean isCleartextPermitted(NetworkSecurityPolicy policy, String hostname) {
        return policy.isCleartextTrafficPermitted(hostname);
    }
}
