/*
 * Holds a display name and an optional code as public fields, and toString prints both.
 */
package com.telnerix.widget;

import android.content.Context;

public class ActionItem {
    public String name;
    public String code;

    public ActionItem(String name) {
        this.name = name;
    }

    /**
     * The context argument is not stored; only the name is kept.
     */
    public ActionItem(Context mContext, String name) {
        this.name = name;
    }
    public ActionItem(String name,String code) {
        this.name = name;
        this.code = code;
    }

    @Override
    public String toString() {
        return "ActionItem [code=" + code + ", name=" + name + "]";
    }
    
}
