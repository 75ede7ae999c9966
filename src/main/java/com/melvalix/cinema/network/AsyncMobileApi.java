/*
 * Wraps the shared AsyncHttpClient for two POST requests. Each request is built from a packet
 * class's static URL and the packet's parameters, and the reply goes to the caller's handler.
 */
package com.melvalix.cinema.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.melvalix.cinema.Information;
import com.melvalix.cinema.network.packet.AuthRegister;
import com.melvalix.cinema.network.packet.PersonInvite;

public class AsyncMobileApi
{
	/**
	 * Configures the shared client rather than a private one, so the user agent and cookie store
	 * set here apply to every later request from any instance; this form adds no session cookie.
	 */
	public AsyncMobileApi(Context c)
	{
		AsyncHttpClient http = AsyncHttpClientSingleton.getSingleton();
		http.setUserAgent(Information.getUserAgent(c));
		http.setCookieStore(AsyncHttpClientSingleton.getSessionCookie(c, null));
	}
	
	public AsyncMobileApi(Context c, String session_id)
	{
		AsyncHttpClient http = AsyncHttpClientSingleton.getSingleton();
		http.setUserAgent(Information.getUserAgent(c));
		http.setCookieStore(AsyncHttpClientSingleton.getSessionCookie(c, session_id));
	}
	
	public void postRegister(AuthRegister packet, AsyncHttpResponseHandler response_handler)
	{
		AsyncHttpClient http = AsyncHttpClientSingleton.getSingleton();
		
		http.post(AuthRegister.getRequestUrl(), packet.getRequestParam(), response_handler);
	}
	
	public void postInvite(PersonInvite packet, AsyncHttpResponseHandler response_handler)
	{
		AsyncHttpClient http = AsyncHttpClientSingleton.getSingleton();
		
		http.post(PersonInvite.getRequestUrl(), packet.getRequestParam(), response_handler);
	}
}
