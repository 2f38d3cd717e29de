// Stands in for the version-check library (com.allenliu.versionchecklib), which no registry serves.
package com.allenliu.versionchecklib.v2.builder;

import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

public class RequestVersionBuilder {

    private String requestUrl;

    public RequestVersionBuilder setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public DownloadBuilder request(RequestVersionListener listener) {
        return new DownloadBuilder(requestUrl, listener);
    }
}
