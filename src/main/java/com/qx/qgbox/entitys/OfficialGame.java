package com.qx.qgbox.entitys;

import org.json.JSONObject;

/**
 * A game the server knows (postGetOfficialGameList, data[]); a preset is posted against its id.
 */
public class OfficialGame {
    private String name;
    private int gameId;

    public OfficialGame(JSONObject object) {
        name = object.optString("name");
        gameId = object.optInt("gameId");
    }

    public String getName() {
        return name;
    }

    public int getGameId() {
        return gameId;
    }
}
