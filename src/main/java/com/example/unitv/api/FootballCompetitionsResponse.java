/*
 * Holds the competitions answer as two flat lists that the caller joins by matching
 * CompetitionInfo.getCountryId() against CountryInfo.getId(). The fields have no setters and are
 * only filled by deserialization. Either list stays null when its key is absent from the JSON.
 */
package com.example.unitv.api;

import java.util.List;

/**
 * Answer of FootballApi.getActiveCompetitions: {"countries":[{id,name}],
 * "competitions":[{id,name,countryId}]}.
 */
public class FootballCompetitionsResponse {
    private List<CountryInfo> countries;
    private List<CompetitionInfo> competitions;

    public List<CountryInfo> getCountries() {
        return countries;
    }

    public List<CompetitionInfo> getCompetitions() {
        return competitions;
    }

    public static class CountryInfo {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class CompetitionInfo {
        private int id;
        private String name;
        private int countryId;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getCountryId() {
            return countryId;
        }
    }
}
