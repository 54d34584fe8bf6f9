/*
 * One static call does the whole job: it checks the locale's language and country and, only when a
 * conversion is due, lazily builds a single shared ICU transliterator and runs the text through
 * it.
 */
package cn.ralvitor.ecalendar.pad.common;

import android.content.Context;

import com.ibm.icu.text.Transliterator;

import java.util.Locale;

/**
 * Gives Chinese text in the script of the context's locale: simplified text stays as it is under
 * any locale but a traditional Chinese one (zh-TW, zh-HK, zh-MO), where ICU's Hans-Hant
 * transliterator converts it.
 */
public class ChineseFanAndJian {
    private static Transliterator toTraditional;

    public static String fomateChinese(String text, Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        // A plain zh locale with no country, or zh-CN or zh-SG, returns the text unchanged.
        if (!"zh".equals(locale.getLanguage())
                || !(country.equals("TW") || country.equals("HK") || country.equals("MO"))) {
            return text;
        }
        // The class lock guards both the lazy creation and the transliterate call, so concurrent
        // callers never build two instances or use the shared one at the same time.
        synchronized (ChineseFanAndJian.class) {
            if (toTraditional == null) {
                toTraditional = Transliterator.getInstance("Hans-Hant");
            }
            return toTraditional.transliterate(text);
        }
    }
}
