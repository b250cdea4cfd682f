/*
 * Static accessors for the device's default Locale and its OS release string; getNativeLocale
 * supplies HttpTask's Accept-Language header.
 */
package jp.co.bririnix.util;

import android.os.Build;

import java.util.Locale;

/**
 * 
 * 電話端末情報クラス
 *
 */
public class PhoneInfo {
    /**
     * ネイティブ言語の文字列を返します.
     * @return ネイティブ言語の文字列
     */
    public static String getNativeLanguage(){
        return Locale.getDefault().getLanguage();
    }
    
    /**
     * ネイティブロケールの文字列を返します.
     * @return ネイティブロケールの文字列
     */
    public static String getNativeLocale(){
        // Locale.toString joins language and country, for example "ja_JP", while getNativeLanguage
        // returns only "ja".
        return Locale.getDefault().toString();
    }

    /**
     * ネイティブOSのバージョンを文字列で返します.
     * @return ネイティブOSのバージョンを返します.
     */
    public static String getNativeOsVersion(){
        return Build.VERSION.RELEASE;
    }
}
