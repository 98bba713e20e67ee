/*
 * Holds app-wide settings as public mutable static fields: the splash delay, the ads switch and ad
 * identifiers, the legal page address and the address of the apps JSON list.
 */
package com.teltaro.quran.surat_the_cave.config;

public class AppConfig {

    public static int splashDelay = 3000;

    //ADS
    public static boolean adsEnabled = true;
    public static String interstitialAdUnit = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String bannerAdUnit = "YOUR_BANNER_AD_UNIT_ID";
    public static String appId = "YOUR_ADMOB_APP_ID";
    public static String publisherId = "YOUR_PUBLISHER_ID";
    public static String legalUrl = "https://www.publisher.example/legal.html";

    //JSON
    public static String appsJsonUrl = "https://data.publisher.example/android/json/apps.json";
}
