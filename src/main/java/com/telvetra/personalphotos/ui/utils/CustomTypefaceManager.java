/*
 * Loads font typefaces from the app's assets and caches them in memory, keyed by an int style. One
 * process-wide instance is created lazily by getInstance. getTypeface(int) maps the style to a
 * fixed font file and reads the assets only on the first request for each style.
 * getTypeface(String, int) builds the path from a family name plus a style suffix and loads it on
 * every call. Both overloads write to the same style-keyed cache.
 */
package com.telvetra.personalphotos.ui.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * A singleton class to hold custom fonts.
 */
public class CustomTypefaceManager {

    /**
     * Extra style keys outside the platform Typeface styles (NORMAL, BOLD, ITALIC and BOLD_ITALIC
     * are 0 to 3), so both switches can tell them apart from those.
     */
    public static final int TYPEFACE_LIGHT = 1337;
    public static final int TYPEFACE_SEMI_BOLD = 1338;
    public static final int TYPEFACE_MEDIUM = 1339;

    private static CustomTypefaceManager sInstance;

    /**
     * The null check runs inside the class lock, so concurrent first callers create only one
     * instance; the context passed by any later caller is ignored.
     */
    public static CustomTypefaceManager getInstance(Context context) {
        synchronized (CustomTypefaceManager.class) {
            if (sInstance == null) {
                sInstance = new CustomTypefaceManager(context);
            }
        }

        return sInstance;
    }

    private Context mContext;

    private SparseArray<Typeface> mTypefaces = new SparseArray<>();

    CustomTypefaceManager(Context context) {
        // Keeps the application context so the long-lived instance does not hold on to whichever
        // activity first asked for it.
        mContext = context.getApplicationContext();
    }

    public Typeface getTypeface(int style) {
        // A style with no cached entry, including any unknown value, is loaded once and then
        // served from the cache; unknown styles fall back to the regular font file but are cached
        // under their own key.
        Typeface typeface = mTypefaces.get(style);
        if (typeface == null) {
            String typefacePath;

            switch (style) {
                case Typeface.BOLD:
                    typefacePath = "fonts/sofia_pro_bold.otf";
                    break;

                case Typeface.ITALIC:
                    typefacePath = "fonts/sofia_pro_italic.otf";
                    break;

                case Typeface.BOLD_ITALIC:
                    typefacePath = "fonts/sofia_pro_bold_italic.otf";
                    break;

                case Typeface.NORMAL:
                    typefacePath = "fonts/sofia_pro_regular.otf";
                    break;

                case TYPEFACE_LIGHT:
                    typefacePath = "fonts/sofia_pro_light.otf";
                    break;

                case TYPEFACE_SEMI_BOLD:
                    typefacePath = "fonts/sofia_pro_semi_bold.otf";
                    break;

                case TYPEFACE_MEDIUM:
                    typefacePath = "fonts/sofia_pro_medium.otf";
                    break;

                default:
                    typefacePath = "fonts/sofia_pro_regular.otf";
                    break;
            }

            // create font from assets and put it in the memory for future access
            typeface = Typeface.createFromAsset(mContext.getAssets(), typefacePath);
            mTypefaces.put(style, typeface);
        }
        return typeface;
    }

    public Typeface getTypeface(String fontFamily, int style) {
        String style_string;
        switch (style) {
            case Typeface.BOLD:
                style_string = "bold";
                break;
            case Typeface.ITALIC:
                style_string = "italic";
                break;

            case Typeface.BOLD_ITALIC:
                style_string = "bold_italic";
                break;

            case Typeface.NORMAL:
                style_string = "regular";
                break;

            case TYPEFACE_LIGHT:
                style_string = "light";
                break;

            case TYPEFACE_SEMI_BOLD:
                style_string = "semi_bold";
                break;

            case TYPEFACE_MEDIUM:
                style_string = "medium";
                break;

            default:
                style_string = "regular";
                break;
        }
        // For example, family "sofia_pro" with TYPEFACE_LIGHT gives "fonts/sofia_pro_light.otf",
        // the same file getTypeface(int) maps that style to.
        String typefacePath = "fonts/" + fontFamily + "_" + style_string + ".otf";

        // create font from assets and put it in the memory for future access
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), typefacePath);
        // The result is stored under the style alone, so it replaces whatever getTypeface(int) had
        // cached for that style.
        mTypefaces.put(style, typeface);
        return typeface;
    }
}
