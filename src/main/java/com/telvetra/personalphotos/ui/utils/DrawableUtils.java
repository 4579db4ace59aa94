/*
 * Maps search category ids to icon resources and hands out tinted drawables. Each tinted copy is
 * cached per resource and colour in a static map that all instances share.
 */
package com.telvetra.personalphotos.ui.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.data.db.model.CategoryID;

import java.util.HashMap;

public class DrawableUtils {

    private final static HashMap<String, Drawable> mCache = new HashMap();



    public static int getCategorySearchIconId(int categoryId) {
        switch (categoryId) {
            case CategoryID.THINGS:
                return R.drawable.ic_things;
            case CategoryID.GEOLOCATION:
                return R.drawable.ic_place;
            case CategoryID.FACES:
                return R.drawable.ic_people;
            // DATES and EVENT share one icon; any id not listed gets the default suggestion icon.
            case CategoryID.DATES:
            case CategoryID.EVENT:
                return R.drawable.ic_events;
            case CategoryID.DOCUMENT:
                return R.drawable.doc;
            case CategoryID.NEAR_DUPLICATE:
                return R.drawable.ic_photo_library_white_24dp;
            default:
                return R.drawable.ic_default_suggestion;

        }
    }

    public Drawable getColoredDrawable(Context context, int resId, int color, boolean isRaw) {
        // When isRaw is false, color is a colour resource id and is resolved to an ARGB value
        // first, so the cache key always uses the resolved colour.
        if (!isRaw) color = context.getResources().getColor(color);
        // For example, resId 42 with opaque black (-16777216) gives the key "42_-16777216".
        String cacheKey = String.valueOf(resId) + "_" + String.valueOf(color);
        if (!mCache.containsKey(cacheKey)) {
            // mutate() gives this drawable its own state, so the colour filter does not tint other
            // drawables loaded from the same resource; every later caller with the same key
            // receives this same cached object.
            Drawable drawable = context.getResources().getDrawable(resId).mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mCache.put(cacheKey, drawable);
        }
        return mCache.get(cacheKey);
    }
}
