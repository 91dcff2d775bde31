/*
 * Builds and runs one GET or POST call. The factories store the URL without its scheme, the
 * headers and an optional body. executeRequest rebuilds the full URL with a scheme chosen from
 * TestFlight.ENV, adds the headers and sends the request through one client shared by all
 * instances. getClient is static and synchronized, so concurrent first calls still build a single
 * client.
 */
package com.quanovel.lib.core.networking;

import com.quanovel.lib.TestFlight;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpRequest 
{	
    /**
     * A single client is shared by every request and is built on first use. Requests may overlap,
     * each holding its connection until its body is read.
     */
    private static DefaultHttpClient sDefaultHttpClient;
	
	private final boolean mIsPost;
	private final String mURL;
	private final Map<String, String> mHeaders;
	private final HttpEntity mPostData;
	
	/**
	 * Only the host is checked; a null header map is allowed and means no extra headers.
	 */
	public static HttpRequest createGet(String host, Map<String, String> headers)
	{
		if(host == null) {
			throw new NullPointerException("host parameter can not be null");
		}
		return new HttpRequest(host, headers, false, null);
	}

	/**
	 * postData may be null, which sends a POST with no body.
	 */
	public static HttpRequest createPost(String host, Map<String, String> headers, HttpEntity postData)
	{
		if(host == null) {
			throw new NullPointerException("host parameter can not be null");
		}
		return new HttpRequest(host, headers, true, postData);
	}
	
	private HttpRequest(String url, Map<String, String> headers, boolean isPost, HttpEntity postData)
	{
		mURL = removeProtocol(url.trim());
        mHeaders = headers;
		mIsPost = isPost;
		mPostData = postData;
	}
    
    /**
     * The first call builds the client. Its timeout, where it is not -1, sets both the connect and
     * socket waits. Later calls return that same client and do not look at the timeout they pass.
     */
    private static synchronized HttpClient getClient(int timeoutMilliseconds) {
        if(sDefaultHttpClient != null) {
        	return sDefaultHttpClient;
        }
        BasicHttpParams httpParams = new BasicHttpParams();
        if(timeoutMilliseconds != -1)
        {
            HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMilliseconds);
            HttpConnectionParams.setSoTimeout(httpParams, timeoutMilliseconds);
        }
        // The default client's schemes, under a connection manager that lets requests overlap.
        final SchemeRegistry schemes = new DefaultHttpClient(httpParams).getConnectionManager().getSchemeRegistry();
        sDefaultHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemes), httpParams);
        return sDefaultHttpClient;
    }
    
    private static String removeProtocol(String url)
    {
    	int start = 0;
    	if(url.startsWith("http://")) {
    		start = 7;
    	} else if(url.startsWith("https://")) {
    		start = 8;
    	} else {
    		return url;
    	}
    	
    	return url.substring(start);
    }
    
    /**
     * Adds one header per map key; addHeader appends a header instead of replacing an existing
     * one.
     */
    private void setHeadersInRequest(HttpRequestBase request)
    {
        if(mHeaders != null)
        {
            for(String headerKey : mHeaders.keySet())
            {
                request.addHeader(headerKey, mHeaders.get(headerKey));
            }
        }
    }
    
    public HttpResponse executeRequest() throws IOException
    {
    	return executeRequest(-1);
    }
    
	public HttpResponse executeRequest(int timeoutMilliseconds) throws IOException
	{
		HttpRequestBase request;
        if(mIsPost)
        {
            request = new HttpPost(getUrl());
            if(mPostData != null)
            {
                ((HttpPost)request).setEntity(mPostData);
            }
        }
        else
        {
            request = new HttpGet(getUrl());
        }
        // A URL that parses but has no host is turned into an IOException naming the stored,
        // scheme-less URL, before the client is reached.
        if(request.getURI().getHost() == null) {
        	throw new IOException("Could not resolve " + mURL);
        }
        setHeadersInRequest(request);
        return getClient(timeoutMilliseconds).execute(request);
	}
	
	public Map<String, String> getHeaders()
	{
		return mHeaders;
	}
	
	/**
	 * The scheme is chosen on each call, so a change to TestFlight.ENV after construction changes
	 * the URL that is used.
	 */
	public String getUrl()
	{
        // Production uses HTTPS; all other environments use plain HTTP.
        if(TestFlight.ENV == NetworkEnvironment.PRODUCTION) {
        	return "https://" + mURL;
        } else {
        	return "http://" + mURL;
        }
	}
}
