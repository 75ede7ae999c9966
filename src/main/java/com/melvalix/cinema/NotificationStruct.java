/*
 * Holds one notification record, built either field by field or from a JSON object, and passes it
 * between Android components as a Parcelable. writeToParcel and the private Parcel constructor
 * move the same five fields in the same order, with the data object crossing as JSON text. The
 * integer constants give named values for the notification code, and the string constants name
 * internal link types.
 */
package com.melvalix.cinema;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationStruct implements Parcelable {

	public String _id;
	/**
	 * Notification kind; the integer constants below give named values for it.
	 */
	public int _code;
	public int _read;
	public JSONObject _data;
	public String _createTime;
	
	public NotificationStruct(String id, int code, int read, JSONObject data, String createTime)
	{
		_id = id;
		_code = code;
		_read = read;
		_data = data;
		_createTime = createTime;
	}
	
	public NotificationStruct(JSONObject jsonItem)
	{
        // Missing keys don't throw: optString yields an empty string, optInt zero, and
        // optJSONObject null when data is absent or not an object.
        _id = jsonItem.optString("id"); 
        _code = jsonItem.optInt("code");
        _read = jsonItem.optInt("read");
        _data = jsonItem.optJSONObject("data");
        // The JSON key is createdTime, though the field is _createTime.
        _createTime = jsonItem.optString("createdTime"); 
	}
	
	public static final int NOTICE_RECEIVE = 21;		
	public static final int JOIN_USER = 41;
	
	public static final int FOLLOW_ME = 51;
	public static final int FOLLOW_EACH_OTHER = 52;
	
	
	//   .post_uploaded
	public static final int POST_UPLOADED = 61;		
	//   .like_on_post
	public static final int LIKE_ON_POST = 62;
	//   .comment_on_post
	public static final int COMMENT_ON_POST = 63;
	
	//  Badge숫자 업데이트 용도
	public static final int BADGE_UPDATE = 31;
	
	public static final int COMMENT_ON_POST_UPDATE_ONLY = 64;


	//   메시지 받기 Noti
	public static final int MESSAGE_ON_ME = 91;
	
	//   내 메시지를 상대방이 읽음 Noti
	public static final int READ_MY_MESSAGE = 92;
	
	
	public static final String INTERNAL_LINK_TYPE_POST = "post";
	public static final String INTERNAL_LINK_TYPE_PROFILE = "profile";
	public static final String INTERNAL_LINK_TYPE_TOPIC = "topic";
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_id);
		dest.writeInt(_code);
		dest.writeInt(_read);
		// A parcel can't carry a JSONObject, so the data crosses as its text.
		dest.writeString(_data != null ? _data.toString() : null);
		dest.writeString(_createTime);
	}
	

	/**
	 * Fields are read in exactly the order writeToParcel wrote them; changing one side without the
	 * other misaligns every later field.
	 */
	private NotificationStruct(Parcel in) {
		_id = in.readString();
		_code = in.readInt();
		_read = in.readInt();
		// A null _data reads back as null.
		String data = in.readString();
		try {
			_data = data != null ? new JSONObject(data) : null;
		} catch (JSONException e) {
			// Text that no longer parses as JSON leaves _data null instead of failing the whole
			// unparcel.
			_data = null;
		}
		_createTime = in.readString();
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances from a parcel; newArray only
	 * sizes an empty array.
	 */
	public static final Parcelable.Creator<NotificationStruct> CREATOR = new Parcelable.Creator<NotificationStruct>() {
		public NotificationStruct createFromParcel(Parcel in) {
			return new NotificationStruct(in);
		}

		public NotificationStruct[] newArray(int size) {
			return new NotificationStruct[size];
		}
	};
	
}
