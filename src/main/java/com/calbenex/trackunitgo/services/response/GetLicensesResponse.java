package com.calbenex.trackunitgo.services.response;

import java.util.List;

/**
 * The current terms: their id (sent back on accept), version and the licenses, each an HTML body.
 */
public class GetLicensesResponse {
    private String id;
    private String version;
    private List<License> list;

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public List<License> getList() {
        return list;
    }

    public static class License {
        private String header;
        private String body;

        public String getHeader() {
            return header;
        }

        public String getBody() {
            return body;
        }
    }
}
