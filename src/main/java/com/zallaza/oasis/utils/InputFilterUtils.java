/*
 * Provides shared InputFilter instances that accept or reject each chunk of typed or pasted text
 * by matching it against a character-class regex. Returning null keeps the text as entered, and
 * returning an empty string drops it. The whole source is tested, not only the start to end range.
 */
package com.zallaza.oasis.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class InputFilterUtils {

    public static InputFilter filterAlpha = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
            // The + quantifier makes an empty source fail, but returning "" for it still leaves a
            // deletion unchanged.
            Pattern ps = Pattern.compile("^[a-zA-Z]+$");
            if (!ps.matcher(source).matches()){
                return "";
            }
            return null;
        }
    };

    public static InputFilter filterAlphaNum = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
            Pattern ps = Pattern.compile("^[a-zA-Z0-9]*$");
            if (!ps.matcher(source).matches()){
                return "";
            }
            return null;
        }
    };

    public static InputFilter filterKor = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
            // The ranges cover Hangul compatibility jamo and precomposed syllables, so a chunk
            // mixing Korean with a digit or a Latin letter is rejected whole.
            Pattern ps = Pattern.compile("^[ㄱ-ㅣ가-힣]*$");
            if (!ps.matcher(source).matches()){
                return "";
            }
            return null;
        }
    };

    public static InputFilter filterKorAlpha = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
            Pattern ps = Pattern.compile("^[ㄱ-ㅣ가-힣a-zA-Z]*$");
            if (!ps.matcher(source).matches()){
                return "";
            }
            return null;
        }
    };

    // rejects input made up only of Korean characters, accepts anything else
    public static InputFilter filterAlphaNumSymbol = new InputFilter() {
        // A chunk such as a가 is not all Korean, so it passes unchanged, Korean included.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
            Pattern ps = Pattern.compile("^[ㄱ-ㅣ가-힣]*$");
            if (!ps.matcher(source).matches()){
                return null;
            }
            return "";
        }
    };
}
