/*
 * Builds the form parameters and URL for the "person/invite" POST from three public string fields,
 * leaving out any that are null.
 */
package com.melvalix.cinema.network.packet;

import com.loopj.android.http.RequestParams;
import com.melvalix.cinema.GlobalSetting;

import java.util.HashMap;
import java.util.Map;

public class PersonInvite
{
	public static final String kRequestPageName = "person/invite";
	public static final String kphonesKey = "phones";
	public static final String kEmailKey = "email";
	public static final String kmessage = "message";

	/**
	 * Fields start as "" rather than null, so an unset field is still sent as an empty parameter;
	 * only setting it to null leaves it out.
	 */
	public String phones = "";
	public String email = "";
	public String message = "";
    
    public PersonInvite() {}
    
    public PersonInvite(String phones, String email, String message) 
    {
		this.phones = phones;
		this.email = email;
		this.message = message;
	}

	public RequestParams getRequestParam()
	{
		return getRequestParam(this);
	}
	
	public static RequestParams getRequestParam(PersonInvite obj)
	{		
		HashMap<String, Object> Hashparams = new HashMap<String, Object>();

		Hashparams.put(kphonesKey, obj.phones);
		Hashparams.put(kEmailKey, obj.email);
		Hashparams.put(kmessage, obj.message);
		return putRequestParams(Hashparams);
	}

	private static RequestParams putRequestParams(
			HashMap<String, Object> Hashparams) {
		
		RequestParams params = new RequestParams();
		// Works the same way as in AuthRegister: each non-null value becomes its toString() form,
		// in HashMap order, which is unspecified.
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
		return "https://media-host.example/api/v1/" + kRequestPageName + GlobalSetting.kAspDotNetExtension;
	}
}
