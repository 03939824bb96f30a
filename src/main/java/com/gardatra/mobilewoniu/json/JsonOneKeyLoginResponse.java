/*
 * Turns a pushed login request into an object of thirteen string fields, with TYPE and MESSAGEID
 * taken from the top level and the rest from the nested DATA object. Both parsing loops walk only
 * the keys that are present, so a missing key leaves its field null. The same fields go through a
 * Parcel in one fixed order, and equals and hashCode decide when two messages count as the same
 * request.
 */
package com.gardatra.mobilewoniu.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed push message. TYPE and MESSAGEID are read at the top level; the other fields come from
 * the DATA object. Parcelable, as it travels in the push broadcast and in LoginVerifyActivity's intent.
 */
public class JsonOneKeyLoginResponse implements Parcelable{
	
	private String messageType;
	private String passport;
	private String digest;
	private String deviceNum;
	private String eventId;
	private String time;
	private String address;
	private String messageId;
	private String aid;
	private String uuid;
	private String gameName;
	private String deviceName;
	private String appId;
	
	public JsonOneKeyLoginResponse(String jsonResponse){
		// Parse errors are printed and swallowed. Fields read before the error keep their values
		// and the rest stay null. Key order is not fixed, so which fields survive can vary.
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			// Walking the keys, rather than asking for each name, means an absent key causes no
			// exception; only a value of the wrong kind does.
			Iterator iterator = jsonObject.keys();
			while(iterator.hasNext()){
				String key = (String)iterator.next();
				if("DATA".equals(key)){
					// getJSONObject throws if DATA is not an object, which ends the whole parse.
					JSONObject jsonData = jsonObject.getJSONObject("DATA");
					parseData(jsonData);
				}else if("MESSAGEID".equals(key)){
					// getString also accepts a number and returns its text, so MESSAGEID 42 is
					// stored as "42".
					this.messageId = jsonObject.getString("MESSAGEID");
				}else if("TYPE".equals(key)){
					this.messageType = jsonObject.getString("TYPE");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unknown keys are ignored, and a null object leaves every field unset.
	 */
	private void parseData(JSONObject jsonObject) throws JSONException{
		if(jsonObject != null){
			// The same key walk as in the constructor; a key with other casing, such as
			// "Passport", does not match and is skipped.
			Iterator iterator = jsonObject.keys();
			while(iterator.hasNext()){
				String key = (String)iterator.next();
				if("aid".equals(key)){
					this.aid = jsonObject.getString("aid");
				}else if("deviceNum".equals(key)){
					this.deviceNum = jsonObject.getString("deviceNum");
				}else if("digest".equals(key)){
					this.digest = jsonObject.getString("digest");
				}else if("eventId".equals(key)){
					this.eventId = jsonObject.getString("eventId");
				}else if("passport".equals(key)){
					this.passport = jsonObject.getString("passport");
				}else if("time".equals(key)){
					this.time = jsonObject.getString("time");
				}else if("loginAddress".equals(key)){
					String loginAdd = jsonObject.getString("loginAddress");
					// A JSON null reads as the text "null". That text, in any case, is treated as
					// no address.
					if(loginAdd == null || "null".equalsIgnoreCase(loginAdd)){
						this.address = null;
					}else{
						this.address = loginAdd;
					}
				}else if("uuid".equals(key)){
					this.uuid = jsonObject.getString("uuid");
				}else if("gameName".equals(key)){
					this.gameName = jsonObject.getString("gameName");
				}else if("deviceName".equals(key)){
					this.deviceName = jsonObject.getString("deviceName");
				}else if("appId".equals(key)){
					// appId is kept as text, so a value of 5 is stored as "5" and must be parsed
					// by whoever needs a number.
					this.appId = jsonObject.getString("appId");
				}
			}
		}
	}
	
	public String getMessageId(){
		return this.messageId;
	}
	
	public String getDeviceNum(){
		return deviceNum;
	}
	
	public String getAddress(){
		return address;
	}
	
	public String getMessageType(){
		return messageType;
	}

	/**
	 * 9 网页登录, 13 游戏登录, 14 客户端登录; 0 when TYPE is missing or not a number.
	 */
	public int getType(){
		try {
			// TYPE "13" gives 13 and "abc" gives 0. A null messageType also gives 0, because
			// parseInt throws NumberFormatException for null.
			return Integer.parseInt(messageType);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	public String getPassport(){
		return passport;
	}

	/**
	 * Compares all nine fields, with null equal only to null. hashCode uses the same fields and
	 * must stay in step with this method.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj)
	    	return true;
	    if(obj == null)
	    	return false;
	    // Comparing exact classes means an instance of a subclass is never equal to one of this
	    // class.
	    if(getClass() != obj.getClass())
	    	return false;
	    JsonOneKeyLoginResponse other = (JsonOneKeyLoginResponse) obj;
	    // Each field check returns false at the first difference, so two objects parsed from
	    // pushes with the same values come out equal.
	    if(address == null){
	          if(other.address != null){
	        	  return false;
	          }
	    }else if(!address.equals(other.address)){
	          return false;
	    }
	    if(aid == null){
	          if(other.aid != null){
	        	  return false;
	          }
	    }else if(!aid.equals(other.aid)){
	          return false;
	    }
	    if (deviceNum == null) {
			if (other.deviceNum != null)
				return false;
		} else if (!deviceNum.equals(other.deviceNum))
			return false;
		if (digest == null) {
			if (other.digest != null)
				return false;
		} else if (!digest.equals(other.digest))
			return false;
		if (eventId == null) {
			if (other.eventId != null)
				return false;
		} else if (!eventId.equals(other.eventId))
			return false;
		if (messageId == null) {
			if (other.messageId != null)
				return false;
		} else if (!messageId.equals(other.messageId))
			return false;
		if (messageType == null) {
			if (other.messageType != null)
				return false;
		} else if (!messageType.equals(other.messageType))
			return false;
		if (passport == null) {
			if (other.passport != null)
				return false;
		} else if (!passport.equals(other.passport))
			return false;
		if (time == null) {
			if (other.time != null)
				return false;
		} else if (!time.equals(other.time))
			return false;
		return true;
	}

	public String getEventId() {
		return eventId;
	}

	public String getTime() {
		return time;
	}

	public String getAid() {
		return aid;
	}

	public String getUuid() {
		return uuid;
	}

	public String getGameName() {
		return gameName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getAppId() {
		return appId;
	}
	
	/**
	 * Standard 31-multiplier combination with null hashing to 0. Any field added to equals must be
	 * added here too.
	 */
	@Override
	public int hashCode() {
		// Each step multiplies the running result by 31 and adds the next field's hash. The int
		// arithmetic wraps silently on overflow. Two messages with all nine fields null get the
		// same constant.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((address == null) ? 0 : address.hashCode());
		result = prime * result + ((aid == null) ? 0 : aid.hashCode());
		result = prime * result
				+ ((deviceNum == null) ? 0 : deviceNum.hashCode());
		result = prime * result + ((digest == null) ? 0 : digest.hashCode());
		result = prime * result + ((eventId == null) ? 0 : eventId.hashCode());
		result = prime * result
				+ ((messageId == null) ? 0 : messageId.hashCode());
		result = prime * result
				+ ((messageType == null) ? 0 : messageType.hashCode());
		result = prime * result + ((passport == null) ? 0 : passport.hashCode());
		result = prime * result + ((time == null) ? 0 : time.hashCode());
		return result;
	}
	
	@Override
	public String toString() {
		// Only the nine compared fields are printed.
		return "JsonOneKeyLoginResponse [messageType=" + messageType + ", passport="
				+ passport + ", digest=" + digest + ", deviceNum=" + deviceNum
				+ ", eventId=" + eventId + ", time=" + time + ", address="
				+ address + ", messageId=" + messageId + ", aid=" + aid + "]";
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(messageType);
		dest.writeString(passport);
		dest.writeString(digest);
		dest.writeString(deviceNum);
		dest.writeString(eventId);
		dest.writeString(time);
		dest.writeString(address);
		dest.writeString(messageId);
		dest.writeString(aid);
		dest.writeString(uuid);
		dest.writeString(gameName);
		dest.writeString(deviceName);
		dest.writeString(appId);
	}

	/**
	 * Private, so only CREATOR builds an instance from a Parcel. Reordering these reads against
	 * writeToParcel would silently shift values between fields.
	 */
	private JsonOneKeyLoginResponse(Parcel in) {
		messageType = in.readString();
		passport = in.readString();
		digest = in.readString();
		deviceNum = in.readString();
		eventId = in.readString();
		time = in.readString();
		address = in.readString();
		messageId = in.readString();
		aid = in.readString();
		uuid = in.readString();
		gameName = in.readString();
		deviceName = in.readString();
		appId = in.readString();
	}

	/**
	 * The platform looks up this static field by name when it rebuilds the object from a broadcast
	 * or an intent extra.
	 */
	public static final Creator<JsonOneKeyLoginResponse> CREATOR = new Creator<JsonOneKeyLoginResponse>() {
		@Override
		public JsonOneKeyLoginResponse createFromParcel(Parcel in) {
			return new JsonOneKeyLoginResponse(in);
		}

		@Override
		public JsonOneKeyLoginResponse[] newArray(int size) {
			return new JsonOneKeyLoginResponse[size];
		}
	};
}
