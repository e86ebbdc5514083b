/*
 * Turns a resource ID into the loaded resource object, choosing the Resources getter by the
 * ResType constant passed in. The result comes back as a plain Object, so the caller casts it to
 * the type that getter returns, for example a String for String or a boxed Integer for Integer.
 */
package com.torlatec.annotations;

import android.content.Context;
import android.view.animation.AnimationUtils;

/**
 * 加载资源
 */
public class ResLoader {

    public static Object loadRes(final ResType TYPE, final Context context, final int ID){

        Object res = null;
        // A null context or an ID below 1 returns null before any lookup, so ID 0 or a negative
        // value never reaches Resources.
        if(null == context || ID < 1){
            return  null;
        }
        switch (TYPE){
            case String:
                res = context.getResources().getString(ID);
                break;
            case StringArray:
                res = context.getResources().getStringArray(ID);
                break;
            case Integer:
                res = context.getResources().getInteger(ID);
                break;
            case IntArray:
                res = context.getResources().getIntArray(ID);
                break;
            case Drawable:
                res = context.getResources().getDrawable(ID);
                break;
            case Boolean:
                res = context.getResources().getBoolean(ID);
                break;
            case Color:
                res = context.getResources().getColor(ID);
                break;
            case ColorStateList:
                res = context.getResources().getColorStateList(ID);
                break;
            case Dimension:
                res = context.getResources().getDimension(ID);
                break;
            case DimensionPixelSize:
                res = context.getResources().getDimensionPixelSize(ID);
                break;
            case DimensionPixelOffset:
                res = context.getResources().getDimensionPixelOffset(ID);
                break;
            case Text:
                res = context.getResources().getText(ID);
                break;
            case TextArray:
                res = context.getResources().getTextArray(ID);
                break;
            case Movie:
                res = context.getResources().getMovie(ID);
                break;
            // Animations are not read through Resources but inflated with AnimationUtils, which
            // needs the context itself.
            case Animation:
                res = AnimationUtils.loadAnimation(context,ID);
                break;
            case Xml:
                res = context.getResources().getXml(ID);
                break;
            // A type with no case here leaves res null, so the caller gets null rather than an
            // exception.
            default:break;
        }

        return res;
    }
}
