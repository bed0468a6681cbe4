/*
 * Builds Volley JSON requests from state held on one shared instance. Callers set method, base
 * URL, headers, body and listeners through chained setters, then call send to get a
 * JsonObjectRequest to enqueue. send resolves the URL and captures headers and body at that
 * moment. The response callbacks then reset the per-request fields and either save history and
 * report success, or route the failure through handleError. Alongside this, historyEntry collects
 * method, header, body and result, and each successful response appends it to
 * VolleyManager.history.
 */
package l.net;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {
    public static final ApiRequest instance = new ApiRequest();
    /**
     * Collects one request's method, body, header, url and result; it is replaced by a new object
     * after saveHistory appends it.
     */
    private JSONObject historyEntry;
    /**
     * Volley method constant passed to JsonObjectRequest; it stays at its initial value until
     * setMethod matches a name.
     */
    private int requestMethod;
    private ResponseListener responseListener;
    private AuthListener authListener;
    private String tag;
    private HashMap<String, Object> headers;
    private String body;
    /**
     * Set in send when the URL resolves; reset uses it to log the duration.
     */
    private long startTime;
    private String path;
    private String baseUrl;
    private String endpoint;
    private String url;
    /**
     * Milliseconds used as the retry policy's initial timeout; reset returns it to 0.
     */
    private int timeout;

    public interface AuthListener {
        void onAuthFailure();
    }

    public interface ResponseListener {
        void onError(String str);

        void onSuccess(JSONObject jSONObject);
    }

    private ApiRequest() {
        this.tag = ApiRequest.class.getName();
        this.body = null;
        this.url = "";
        this.path = "";
        this.baseUrl = "";
        this.endpoint = "";
        this.timeout = 0;
        this.headers = new HashMap<>();
        this.requestMethod = 111;
        this.historyEntry = new JSONObject();
    }

    public enum Method {
        POST,
        GET,
        PUT,
        PATCH,
        DELETE,
        DEPRECATED_GET_OR_POST
    }

    /**
     * Callers share this instance. Listeners are read when a response arrives, so setting a new
     * listener before then redirects the earlier request's callbacks.
     */
    public static ApiRequest getInstance() {
        return instance;
    }

    public ApiRequest setListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
        return this;
    }

    public ApiRequest setAuthListener(AuthListener authListener) {
        this.authListener = authListener;
        return this;
    }

    public ApiRequest setBaseUrl(String str) {
        this.baseUrl = str;
        return this;
    }

    /**
     * Records the body string in historyEntry, replacing the JSONObject stored by setBody, then
     * encodes it as UTF-8. A null body gives null, so the request carries no body.
     */
    private byte[] getBodyBytes() {
        try {
            if (this.body != null) {
                Log.d(getClass().getName(), this.body.toString());
                putBody(this.body);
            }
            if (this.body != null) {
                return this.body.getBytes("utf-8");
            }
            return null;
        } catch (UnsupportedEncodingException e) {
            VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", this.body, "utf-8");
            return null;
        }
    }

    /**
     * Called once per send. The map it returns is what the request sends, and its string form is
     * recorded in historyEntry.
     */
    private Map<String, String> buildHeaders() {
        Map<String, String> hashMap = new HashMap<>();
        // Set first so a caller's Content-Type in headers overrides it. A non-String header value
        // is sent in its string form.
        hashMap.put("Content-Type", "application/json");
        try {
            for (Map.Entry<String, Object> entry : this.headers.entrySet()) {
                hashMap.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        } catch (Exception e) {
        }
        putHeader(hashMap.toString());
        Log.d(ApiRequest.class.getName() + "Header info here", hashMap.keySet().toString());
        return hashMap;
    }

    /**
     * When a response listener is set, responses with data are handled by HTTP status; without
     * response data, the error class picks the message. A 401 only notifies the auth listener, and
     * nothing reaches the response listener when it is null.
     */
    public void handleError(VolleyError volleyError) {
        VolleyLog.d(this.tag, "Error: " + volleyError.getMessage());
        NetworkResponse networkResponse = volleyError.networkResponse;
        if (networkResponse != null && networkResponse.data != null && this.responseListener != null) {
            int statusCode = networkResponse.statusCode;
            if (statusCode == 400) {
                // A 400 body holding both message and error keys gives two onError calls; a body
                // that is not JSON gives the generic message.
                String errorBody = new String(networkResponse.data);
                Log.e(this.tag, errorBody);
                if (this.responseListener != null) {
                    try {
                        JSONObject errorJson = new JSONObject(errorBody);
                        if (errorJson.has("message")) {
                            this.responseListener.onError(errorJson.getString("message"));
                        }
                        if (errorJson.has("error")) {
                            this.responseListener.onError(errorJson.getString("error"));
                        }
                    } catch (Exception e) {
                        this.responseListener.onError("Something went wrong.");
                    }
                }
            } else if (statusCode == 401) {
                AuthListener authListener = this.authListener;
                if (authListener != null) {
                    authListener.onAuthFailure();
                }
            } else if (statusCode == 503) {
                this.responseListener.onError("Something went wrong.");
            } else {
                String responseBody = new String(networkResponse.data);
                if (this.responseListener != null) {
                    try {
                        // Other statuses expect the message nested under result: for example
                        // {"result":{"message":"m"}} reports m, and any other shape falls back to
                        // the generic text.
                        JSONObject result = new JSONObject(responseBody).getJSONObject("result");
                        this.responseListener.onError(result.getString("message"));
                        VolleyLog.d(this.tag, "Error: " + result.getString("message"));
                    } catch (Exception e) {
                        this.responseListener.onError("Something went wrong.");
                    }
                }
            }
        } else if (this.responseListener != null) {
            if (volleyError instanceof TimeoutError) {
                this.responseListener.onError("Something went wrong.");
                VolleyLog.d(this.tag, "Error: TimeoutError");
            } else if (volleyError instanceof NoConnectionError) {
                this.responseListener.onError("No internet connection");
                VolleyLog.d(this.tag, "Error: No internet connection");
            } else if (volleyError instanceof AuthFailureError) {
                // An auth failure without response data reports the generic error and also
                // notifies the auth listener.
                VolleyLog.d(this.tag, "Error: AuthFailureError");
                this.responseListener.onError("Something went wrong.");
                AuthListener authFailureListener = this.authListener;
                if (authFailureListener != null) {
                    authFailureListener.onAuthFailure();
                }
            } else if (volleyError instanceof ServerError) {
                VolleyLog.d(this.tag, "Error: ServerError");
                this.responseListener.onError("Something went wrong.");
            } else if (volleyError instanceof NetworkError) {
                VolleyLog.d(this.tag, "Error: NetworkError");
                this.responseListener.onError("Something went wrong.");
            } else if (volleyError instanceof ParseError) {
                VolleyLog.d(this.tag, "Error: ParseError");
                this.responseListener.onError("Something went wrong.");
            } else if (volleyError.getMessage().contains("Bad URL")) {
                VolleyLog.d(this.tag, "Error: Bad URL");
                this.responseListener.onError("Something went wrong.");
            } else {
                VolleyLog.d(this.tag, "Error: No Discove");
                this.responseListener.onError("Something went wrong.");
            }
        }
        // Runs after every branch above and records the response body. A failed parse in putResult
        // is caught and printed.
        if (volleyError.networkResponse != null) {
            // On error this result stays in historyEntry, which saveHistory appends only on
            // success, replacing result at that point.
            putResult(new String(volleyError.networkResponse.data));
        }
    }

    public ApiRequest setHeaders(HashMap<String, Object> hashMap) {
        // Replaces the previous headers. Passing null just clears them, and Content-Type is always
        // set to JSON afterwards.
        this.headers.clear();
        if (hashMap != null) {
            this.headers.putAll(hashMap);
        }
        this.headers.put("Content-Type", "application/json");
        return this;
    }

    // A full URL wins; otherwise path and endpoint are joined.
    private boolean resolveUrl() {
        try {
            String fullUrl = this.baseUrl;
            String basePath = this.path;
            String endpointPath = this.endpoint;
            // Blank or whitespace-only values count as absent. Example: with baseUrl empty, path
            // "p/" and endpoint "e" give url "p/e". If either part is blank, false is returned and
            // url is left unchanged.
            if (this.baseUrl.toString().trim().equalsIgnoreCase("")) {
                fullUrl = null;
            }
            if (this.path.toString().trim().equalsIgnoreCase("")) {
                basePath = null;
            }
            if (this.endpoint.toString().trim().equalsIgnoreCase("")) {
                endpointPath = null;
            }
            if (fullUrl != null) {
                this.url = fullUrl;
                return true;
            } else if (basePath == null || endpointPath == null) {
                return false;
            } else {
                this.url = basePath + endpointPath;
                return true;
            }
        } catch (Exception e) {
            // Any exception is printed and treated as unresolved, so send returns null.
            e.printStackTrace();
            return false;
        }
    }


    public ApiRequest setMethod(Method method) {
        // Records the enum name in historyEntry before mapping it to Volley's constant.
        putMethod(method.toString().trim());
        String trim = method.toString().trim();
        // Sentinel meaning no name matched, in which case requestMethod keeps its previous value.
        char methodIndex = Character.MAX_VALUE;
        // Each case is confirmed by equals on the name, so only an exact match sets methodIndex;
        // the index then selects the Volley constant below.
        switch (trim.hashCode()) {
            case -1899113241:
                if (trim.equals("DEPRECATED_GET_OR_POST")) {
                    methodIndex = 3;
                    break;
                }
                break;
            case 70454:
                if (trim.equals("GET")) {
                    methodIndex = 1;
                    break;
                }
                break;
            case 79599:
                if (trim.equals("PUT")) {
                    methodIndex = 5;
                    break;
                }
                break;
            case 2461856:
                if (trim.equals("POST")) {
                    methodIndex = 0;
                    break;
                }
                break;
            case 75900968:
                if (trim.equals("PATCH")) {
                    methodIndex = 4;
                    break;
                }
                break;
            case 2012838315:
                if (trim.equals("DELETE")) {
                    methodIndex = 2;
                    break;
                }
                break;
        }
        if (methodIndex == 0) {
            this.requestMethod = Request.Method.POST;
        } else if (methodIndex == 1) {
            this.requestMethod = Request.Method.GET;
        } else if (methodIndex == 2) {
            this.requestMethod = Request.Method.DELETE;
        } else if (methodIndex != 3) {
            if (methodIndex == 4) {
                this.requestMethod = Request.Method.PATCH;
            } else if (methodIndex == 5) {
                this.requestMethod = Request.Method.PUT;
            }
        } else {
            this.requestMethod = Request.Method.DEPRECATED_GET_OR_POST;
        }
        return this;
    }


    public void reset() {
        // Logged seconds wrap at 60: an elapsed 75300 ms becomes 75 s and is shown as 15 sec.
        long elapsed = System.currentTimeMillis() - this.startTime;
        Log.d(ApiRequest.class.getName(), this.url + "\ntime take :" + String.valueOf((int) ((elapsed / 1000) % 60)) + " sec");
        // Clears only per-request data. Listeners, baseUrl, path, endpoint, method and tag carry
        // over to the next request.
        this.headers.clear();
        this.body = null;
        this.url = "";
        this.timeout = 0;
    }

    public void putBody(Object obj) {
        try {
            this.historyEntry.put("body", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putHeader(String str) {
        try {
            this.historyEntry.put("header", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putMethod(String str) {
        try {
            this.historyEntry.put("method", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putResult(String str) {
        Log.d("setHistoryResponse", str);
        try {
            this.historyEntry.put("result", new JSONObject(str));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires url to still be set, so onResponse calls this before reset. If appending fails, the
     * exception is printed and the current entry is kept.
     */
    public void saveHistory(JSONObject jSONObject) {
        try {
            this.historyEntry.put("url", this.url);
            this.historyEntry.put("result", jSONObject);
            VolleyManager.history.put(this.historyEntry);
            this.historyEntry = new JSONObject();
            Log.d(getClass().getName(), String.valueOf(VolleyManager.history.length()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returned to Volley through the request's getParams override; always an empty map.
     */
    public Map<String, String> getParams() {
        return new HashMap();
    }


    public ApiRequest setBody(JSONObject jSONObject) {
        try {
            this.historyEntry.put("body", jSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the string form is kept for sending; getBodyBytes turns it into bytes when send
        // builds the request.
        this.body = jSONObject.toString();
        return this;
    }

    public JsonObjectRequest send() {
        Log.d(ApiRequest.class.getName(), this.path);
        logSeparator();
        Log.d(ApiRequest.class.getName(), this.endpoint);
        logSeparator();
        Log.d(ApiRequest.class.getName(), this.url);
        logSeparator();
        Log.d(ApiRequest.class.getName(), this.url);
        logSeparator();
        if (this.body != null) {
            Log.d(ApiRequest.class.getName(), this.body.toString());
        }
        logSeparator();
        Log.d(ApiRequest.class.getName(), this.headers.keySet().toString());
        logSeparator();
        // When neither baseUrl nor both path and endpoint are set, no request is built and null is
        // returned; VolleyManager.add ignores null.
        if (resolveUrl()) {
            this.startTime = System.currentTimeMillis();
            // Taken now: the shared instance may be reset or set up for the next request before
            // the network thread sends this one.
            final Map<String, String> requestHeaders = buildHeaders();
            final byte[] requestBody = getBodyBytes();
            // The null JSON argument leaves the request body to the getBody override below.
            JsonObjectRequest request = new JsonObjectRequest(this.requestMethod, this.url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jSONObject) {
                    Log.d(ApiRequest.this.tag, jSONObject.toString());
                    // saveHistory reads url, so it must run before reset clears it. The listener
                    // is told last, after the per-request fields are cleared.
                    ApiRequest.this.saveHistory(jSONObject);
                    ApiRequest.this.reset();
                    if (ApiRequest.this.responseListener != null) {
                        ApiRequest.this.responseListener.onSuccess(jSONObject);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // handleError uses only the listeners and tag, which reset leaves alone, so
                    // clearing first does not affect error reporting.
                    ApiRequest.this.reset();
                    ApiRequest.this.handleError(volleyError);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return requestHeaders;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return ApiRequest.this.getParams();
                }

                @Override
                public byte[] getBody() {
                    return requestBody;
                }
            };
            // Volley's DefaultRetryPolicy takes this as the initial timeout in milliseconds; the
            // retry count and backoff multiplier keep their defaults.
            request.setRetryPolicy(new DefaultRetryPolicy(this.timeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            return request;
        }
        return null;
    }

    public void logSeparator() {
        Log.d(ApiRequest.class.getName(), "++++++++++++++++++++++++++++++++++++++++++++++++++");
        Log.d(ApiRequest.class.getName(), "++++++++++++++++++++++++++++++++++++++++++++++++++");
    }
}
