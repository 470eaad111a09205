/*
 * Looks up resource ids by name at run time in the context's own package, with one method per
 * resource type, so layouts, views, drawables, styles, strings and xml are found by name rather
 * than by compiled constants.
 */
package com.velleto.utils;

import android.content.Context;

/**
 * 获取res资源类
 */
public class MResource {

    private Context mContext;


    public MResource(Context context) {
        this.mContext = context;
    }

    /**
     * Each lookup returns 0 when the package has no resource of that name and type, so callers
     * must treat 0 as not found.
     */
    public int getLayoutId(String resName) {
        return mContext.getResources().getIdentifier(resName, "layout", mContext.getPackageName());
    }

    public int getResId(String resName) {
        return mContext.getResources().getIdentifier(resName, "id", mContext.getPackageName());
    }

    public int getResDraw(String resName) {
        return mContext.getResources().getIdentifier(resName, "drawable", mContext.getPackageName());
    }

    public int getResStyle(String resName) {
        return mContext.getResources().getIdentifier(resName, "style", mContext.getPackageName());
    }

    public int getResStyleable(String resName) {
        return mContext.getResources().getIdentifier(resName, "styleable", mContext.getPackageName());
    }

    public int getResStr(String resName) {
        return mContext.getResources().getIdentifier(resName, "string", mContext.getPackageName());
    }

    public int getResXml(String resName) {
        return mContext.getResources().getIdentifier(resName, "xml", mContext.getPackageName());
    }
}
