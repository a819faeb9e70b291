package ru.belvelia.francaisandfood.utils;

/**
 * Constants shared by the API managers.
 */
public class Consts {

    /**
     * The API server's address comes from the "francaisandfood.api" setting (a system property),
     * this machine by default. Every request appends "&method=..." and its parameters.
     */
    public static final String BASE_URL = System.getProperty("francaisandfood.api",
            "http://localhost:8080/api") + "?format=json";
}
