package com.jaltalor.ad;

public class AppConfig {
    /**
     * The game server. The system property game.server points the app at another one, such as a
     * stand-in on this machine.
     */
    public static final String HOST = System.getProperty("game.server", "https://gameapi.example");
    public static final String URL_CONFIG = HOST + "/heliescape";
    public static final String URL_I_DATA = HOST + "/i/data";
    public static final String URL_I_POSITION = HOST + "/i/position";
}
