/*
 * Builds the form parameters and URL for the "auth/register" POST. Public fields hold the request
 * data. getRequestParam copies the account type, access token, token secret and user info into a
 * map, and putRequestParams turns each non-null entry into a string parameter.
 */
package com.melvalix.cinema.network.packet;

import com.loopj.android.http.RequestParams;
import com.melvalix.cinema.GlobalSetting;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthRegister
{
	public static final String kRequestPageName = "auth/register";
	public static final String kUserNameKey = "userName";
	public static final String kEmailKey = "email";
	public static final String kPassword = "password";
	public static final String kaccount_type = "account_type";
	public static final String kaccess_token = "access_token";
	public static final String kaccess_token_secret = "access_token_secret";
	public static final String kuserinfo = "userinfo";

	public String id = "";
	public String email = "";
	public String password = "";

	/**
	 * account_type is a primitive, so it is always sent, as "0" unless set; the three reference
	 * fields below are left out of the request while null.
	 */
	public int account_type = 0;
    public String access_token = null;
    public String access_token_secret = null;
    public JSONObject userinfo = null;
    
    public AuthRegister() {}
    
    public AuthRegister(String id, String email, String password) 
    {
		this.id = id;
		this.email = email;
		this.password = password;
	}
    public AuthRegister(int account_type, String access_token,String access_token_secret, 
    		JSONObject userinfo) 
    {
		this.account_type = account_type;
		this.access_token = access_token;
		this.access_token_secret = access_token_secret;
		this.userinfo = userinfo;
	}

	public RequestParams getRequestParam()
	{
		return getRequestParam(this);
	}
	
	public static RequestParams getRequestParam(AuthRegister obj)
	{		
		HashMap<String, Object> Hashparams = new HashMap<String, Object>();

		Hashparams.put(kaccount_type, obj.account_type);
		Hashparams.put(kaccess_token, obj.access_token);
		Hashparams.put(kaccess_token_secret, obj.access_token_secret);		
		// The JSONObject is sent as its toString() output, which is JSON text, in a single
		// parameter.
		Hashparams.put(kuserinfo, obj.userinfo);

		return putRequestParams(Hashparams);
	}

	private static RequestParams putRequestParams(
			HashMap<String, Object> Hashparams) {
		
		RequestParams params = new RequestParams();
		// HashMap iteration order is unspecified, so the order of parameters in the request is not
		// fixed.
		for(Map.Entry<String, Object> entry : Hashparams.entrySet()) 
		{
			String key = entry.getKey();
			Object value = entry.getValue();

			if (value != null) 
			{
				params.put(key, value.toString());
			}
		}
		
		return params;
	}
	
	public static String getRequestUrl()
	{
		// Built from the fixed API base, the page name and the suffix from GlobalSetting.
		return "https://media-host.example/api/v1/" + kRequestPageName + GlobalSetting.kAspDotNetExtension;
	}
}
