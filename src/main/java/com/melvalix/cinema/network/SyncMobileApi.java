/*
 * Checks a URL with a blocking GET and reports whether the server answered 200 OK.
 */
package com.melvalix.cinema.network;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SyncMobileApi
{
	/**
	 * Uses a fresh client for each call and applies the timeout to both connection setup and
	 * socket reads; any failure is caught and printed, which leaves the response null, so the
	 * method returns false.
	 */
	public static boolean testUrl(String url, int timeout_millis)
	{
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse = null;
        
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout_millis);
        HttpConnectionParams.setSoTimeout(params, timeout_millis);
		
		try
		{
			// UnknownHostException and ClientProtocolException are subclasses of IOException, so
			// they must be caught before it or the later clauses would not compile.
			httpResponse = client.execute(httpGet);
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The status line is already read, so the client's connections can be released now.
		client.getConnectionManager().shutdown();
        
        if (httpResponse != null)
        {
        	// Any other status, such as 404 or 500, returns false.
        	if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
        	{
        		return true;
        	}
        }
        
        return false;
	}
}
