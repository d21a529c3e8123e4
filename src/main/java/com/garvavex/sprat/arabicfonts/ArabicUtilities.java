package com.garvavex.sprat.arabicfonts;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/**
 * Arabic text for display: letters in the form their place in the word asks for.
 */
public class ArabicUtilities {

    public static String reshapeSentence(String sentence) {
        try {
            return new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(sentence);
        } catch (ArabicShapingException e) {
            return sentence;
        }
    }
}
