/*
 * Runs HTTP requests over a small set of shared PooledHttpClient instances kept in two pools: up
 * to 2 clients for priority requests and up to 10 for normal ones, so the two kinds never wait on
 * each other's clients. Each pool maps a client to the number of requests using it. execute
 * acquires a client, runs the request and releases it, and a client whose count reaches zero
 * leaves the map. Before every request applyProxy sets or clears the client's proxy from the
 * active APN, which NetworkUtil2 classifies. A failed request is printed and gives a null
 * response.
 */
package com.evrovan.androidtool.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.evrovan.androidtool.MobileTools;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;

public class HttpClientManager {

    public static final int HTTP_OK = 200;

    public static final String HOST_MAIN = "market.example";
    public static final String HOST_CONFIG = "config.market.example";
    public static final String HOST_DOWNLOAD = "download.market.example";
    public static final String HOST_MOBILE = "mobile.market.example";

    public static final String HEADER_HOST = "Host";

    public static final int MAX_PRIORITY_CLIENTS = 2;
    public static final int MAX_NORMAL_CLIENTS = 10;

    /**
     * Client to in-flight request count; each map also serves as the lock for its own pool.
     */
    private HashMap<HttpClient, Integer> priorityClientCounts = new HashMap<HttpClient, Integer>();
    private HashMap<HttpClient, Integer> normalClientCounts = new HashMap<HttpClient, Integer>();

    private static HttpClientManager instance;

    private HttpClientManager() {

    }

    public static synchronized HttpClientManager getInstance() {
        if (null == instance) {
            instance = new HttpClientManager();
        }
        return instance;
    }

    /**
     * Returns null when the request threw, so callers must check the result.
     */
    public HttpResponse execute(HttpUriRequest req, boolean priority) {
        HttpResponse response;
        HttpClient client;
        if (priority) {
            client = acquireClient(priorityClientCounts, MAX_PRIORITY_CLIENTS);
            response = executeRequest(client, req);
            // executeRequest catches every Exception, so this release is still reached when the
            // request fails.
            releaseClient(priorityClientCounts, client);
        } else {
            client = acquireClient(normalClientCounts, MAX_NORMAL_CLIENTS);
            response = executeRequest(client, req);
            releaseClient(normalClientCounts, client);
        }
        return response;
    }

    private HttpClient acquireClient(HashMap<HttpClient, Integer> clientCounts, int maxCount) {
        HttpClient client;
        synchronized (clientCounts) {
            // Below the cap each request gets a new client, so a pool fills before any client is
            // shared. Example: with 10 normal clients busy, the eleventh request picks one at
            // random and raises its count from 1 to 2.
            if (clientCounts.size() < maxCount) {
                client = new PooledHttpClient();
                clientCounts.put(client, 1);
            } else {
                Random r = new Random();
                // Puts happen only while size < maxCount, so here the map holds exactly maxCount
                // entries and any index in [0, maxCount) is valid.
                int ind = r.nextInt(maxCount);
                client = (HttpClient) clientCounts.keySet().toArray()[ind];
                int c = clientCounts.get(client);
                c++;
                clientCounts.put(client, c);
            }
        }
        return client;
    }

    private void releaseClient(HashMap<HttpClient, Integer> clientCounts, HttpClient client) {
        synchronized (clientCounts) {
            int c = clientCounts.get(client);
            c --;
            // Dropping an idle client frees a slot, so the next acquire creates a new client
            // instead of sharing one.
            if (c <= 0) {
                clientCounts.remove(client);
            } else  {
                clientCounts.put(client, c);
            }
        }
    }

    private HttpResponse executeRequest(HttpClient client, HttpUriRequest request) {
        HttpResponse response = null;
        try {
            applyProxy(client);
            response = client.execute(request);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public static void applyProxy(HttpClient client) {
        Context appContext = MobileTools.getInstance();
        ConnectivityManager mConnMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnMgr.getActiveNetworkInfo();
        int apnType = NetworkUtil2.getApnType(mNetworkInfo);
        // 是否为wap类型的网络
        boolean bWapNetwork = NetworkUtil2.isWapType(apnType);

        if (bWapNetwork) {
            HttpHost proxy;
            String pro;
            if (apnType == NetworkUtil2.TYPE_CTWAP) {
                pro = "10.0.0.200";
            } else if(apnType == NetworkUtil2.TYPE_3GWAP
                    || apnType == NetworkUtil2.TYPE_CMWAP
                    || apnType == NetworkUtil2.TYPE_UNIWAP) {
                pro = "10.0.0.172";
            } else {
                // Up to API 16 the proxy is read from the preferred APN row; later versions, or a
                // missing row or proxy value, use the fixed proxy.
                if (Build.VERSION.SDK_INT <= 16){
                    try {
                        pro = NetworkUtil2.getPreferredProxy();
                    } catch (Exception e) {
                        pro = null;
                    }
                    if (pro == null || pro.length() == 0) {
                        pro = "10.0.0.172";
                    }
                } else {
                    pro = "10.0.0.172";
                }
            }
            proxy = new HttpHost(pro, 80, "http");
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        } else {
            // Wi-Fi and non-WAP mobile networks clear any proxy left on this shared client by an
            // earlier WAP request.
            client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
    }
}
