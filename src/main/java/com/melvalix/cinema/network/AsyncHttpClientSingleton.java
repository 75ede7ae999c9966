/*
 * Holds one shared AsyncHttpClient, created lazily on first request, and builds persistent cookie
 * stores that can carry a session cookie.
 */
package com.melvalix.cinema.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import com.melvalix.cinema.GlobalSetting;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class AsyncHttpClientSingleton
{
	private static AsyncHttpClient _async_http = null;
	
	protected AsyncHttpClientSingleton()
	{
		throw new UnsupportedOperationException();
	}

	public static AsyncHttpClient getSingleton()
	{
		if (_async_http == null)
		{
			_async_http = new AsyncHttpClient();
		}
		
		return _async_http;
	}
	
	public static CookieStore getSessionCookie(Context c, String session_id)
	{
		PersistentCookieStore cookie_store = new PersistentCookieStore(c);
		
		// A null or empty session id returns the store as loaded from the context's persistent
		// storage, with no session cookie added.
		if (session_id != null && session_id.length() > 0)
		{
			BasicClientCookie newCookie = new BasicClientCookie(GlobalSetting.kCookieNameForSession, session_id);
			// The cookie is scoped to the same host that the packet classes' request URLs point
			// to.
			newCookie.setDomain("media-host.example");
			newCookie.setPath(GlobalSetting.kCookiePath);
			newCookie.setVersion(GlobalSetting.kCookieVersion);
			cookie_store.addCookie(newCookie);
		}

		return cookie_store;
	}
}
