/*
 * Defines an ApiTask that also carries a collection of extra requests. When run, it hands them to
 * the client's request call along with the url, params and a loaded flag, and stores the outcome
 * in result.
 */
package cn.velderio.net;

import java.util.Collection;

import org.json.JSONObject;

public class BatchRequest extends ApiTask {
    private final Collection extras;
    private boolean loaded;

    public BatchRequest(String urlMethod, ApiClient apiClient,
            Collection requests, JSONObject otherParams, TaskCallback callback) {
        super(urlMethod, apiClient, otherParams, callback);
        this.extras = requests;
    }

    @Override
    protected void performRequest() {
        result = client.request(this, url, loaded, extras, params);
    }
}
