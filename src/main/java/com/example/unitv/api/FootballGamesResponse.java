/*
 * Holds the games list parsed from the games answer; the list is null, not empty, when the JSON
 * has no "games" key.
 */
package com.example.unitv.api;

import com.example.unitv.model.FootballGame;

import java.util.List;

/**
 * Answer of FootballApi.getGames: {"games":[...]}, each game in FootballGame's JSON form.
 */
public class FootballGamesResponse {
    private List<FootballGame> games;

    public List<FootballGame> getGames() {
        return games;
    }
}
