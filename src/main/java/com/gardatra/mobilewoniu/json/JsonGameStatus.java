/*
 * Turns a game status reply into a list of GameStatus entries. When getCode() is 1, getMessage()
 * is parsed as a JSON array, and each element is passed as text to the GameStatus constructor.
 * That constructor reads the S_TYPE, S_GAME_NAME, S_STATE and N_GAME_ID keys, each only if
 * present. The list is final and starts empty, so getList never returns null.
 */
package com.gardatra.mobilewoniu.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏状态
 * 
 * 
 */
public class JsonGameStatus extends JsonBase {
	/** 游戏状态列表 */
	private final List<GameStatus> list = new ArrayList<GameStatus>();

	public JsonGameStatus(String json) {
		super(json);
		try {
			if (getCode()==1) {
				JSONArray jsonTemp = new JSONArray(getMessage());

				for (int i = 0; i < jsonTemp.length(); i++) {

					// A bad element is caught inside GameStatus, so its entry is still added with
					// unset fields. A failure while reading the array itself ends the loop, and
					// the earlier entries are kept.
					list.add(new GameStatus(jsonTemp.getString(i)));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<GameStatus> getList() {
		return list;
	}

	/**
	 * 游戏信息
	 * 
	 * 
	 */
	public static class GameStatus {
		private String type;
		private String gameName;
		private String state;
		/**
		 * Stays 0 when N_GAME_ID is absent or parsing fails before reaching it; the string fields
		 * stay null in the same cases.
		 */
		private int gameId;

		public GameStatus(String json) {
			try {
				JSONObject jsonTemp = new JSONObject(json);

				if (jsonTemp.has("S_TYPE")) {
					type = jsonTemp.getString("S_TYPE");
				}
				if (jsonTemp.has("S_GAME_NAME")) {
					gameName = jsonTemp.getString("S_GAME_NAME");
				}
				if (jsonTemp.has("S_STATE")) {
					state = jsonTemp.getString("S_STATE");
				}
				if (jsonTemp.has("N_GAME_ID")) {
					gameId = jsonTemp.getInt("N_GAME_ID");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getType() {
			return type;
		}

		public String getGameName() {
			return gameName;
		}

		public String getState() {
			return state;
		}

		public int getGameId() {
			return gameId;
		}
	}
}
