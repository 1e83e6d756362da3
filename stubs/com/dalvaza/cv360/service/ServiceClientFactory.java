// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.cv360.service;

import java.net.ConnectException;

/** Service addresses, read from the system property named after the service. */
public class ServiceClientFactory {

    public static String getServiceInfo(String serviceName) throws ConnectException {
        String address = System.getProperty(serviceName);
        if (address == null) {
            throw new ConnectException("Service '" + serviceName + "' is not known");
        }
        return address;
    }
}
