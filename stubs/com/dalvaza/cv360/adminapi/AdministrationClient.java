// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.cv360.adminapi;

import com.dalvaza.cv360.config.ConfigurationSerializer;

import java.net.URL;

import org.apache.commons.io.IOUtils;

/** Reads the staging configuration of an application at <address>/<appId>/<SimpleName>.xml. */
public class AdministrationClient {

    private final String address;

    public AdministrationClient(String address) {
        this.address = address;
    }

    public <T> T getConfiguration(String appId, Class<T> klass) throws Exception {
        URL url = new URL(address + "/" + appId + "/" + klass.getSimpleName() + ".xml");
        return ConfigurationSerializer.deserializeConfiguration(IOUtils.toByteArray(url), klass);
    }
}
