/*
 * Strips a view tree of the references it holds: listeners, drawable callbacks, images,
 * backgrounds, tags and WebView instances, and empties every ViewGroup. releaseViewResources
 * handles one view, and unbindChildViews walks a group depth first. The two unbindReferences entry
 * points start from a view or from an id found in an activity, and they swallow any exception.
 */
package com.zallaza.oasis.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * clear view resource -
 */

public class ViewUnbindHelper {

    public static void unbindChildViews(ViewGroup viewGroup){
       
        // Children are visited by index and the group is emptied only after the loop, so no
        // removal shifts the indexes during the walk.
        int childCount = viewGroup.getChildCount();
        for(int i = 0; i < childCount ; i++){
            View view = viewGroup.getChildAt(i);

            // Each child is released before its own children, then its subtree is emptied by the
            // recursive call.
            releaseViewResources(view);

            if(view instanceof ViewGroup){
                unbindChildViews((ViewGroup) view);
            }

        }

        try {
            viewGroup.removeAllViews();
        } catch(Exception e){}
    }


    public static void releaseViewResources(View v){

        // Each call sits in its own try so one failure does not stop the remaining clearing steps.
        try {
            v.setOnClickListener(null);
        } catch(Exception e){}

        try {
            v.setOnCreateContextMenuListener(null);
        } catch(Exception e){}

        try {
            v.setOnFocusChangeListener(null);
        } catch(Exception e){}

        try {
            v.setOnKeyListener(null);
        } catch(Exception e){}

        try {
            v.setOnLongClickListener(null);
        } catch(Exception e){}

        try {
            v.setOnClickListener(null);
        } catch(Exception e){}

        try {
            v.setTouchDelegate(null);
        } catch(Exception e){}

        Drawable d = v.getBackground();
        if(null != d){
            try {
                // Clearing the callback detaches the background drawable so it no longer refers
                // back to this view.
                d.setCallback(null);
            }catch (Exception e){}

        }

        if(v instanceof ImageView){
            //Retrieve image
            ImageView imageView = ((ImageView) v);

            Drawable drawable = imageView.getDrawable();

            if(null != drawable){
                drawable.setCallback(null);
            }

            if(drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

                Bitmap bitmap = bitmapDrawable.getBitmap();
                // A bitmap decoded from resources is immutable and shared through their cache
                // with every other view showing it, so only a mutable one is recycled here.
                if (bitmap.isMutable()) {
                    bitmap.recycle();
                }


            }
            // Removing the drawable leaves the view with no reference to the bitmap that may have
            // just been recycled.
            imageView.setImageDrawable(null);

        } else if(v instanceof WebView){
            // The WebView is destroyed here and cannot be used again after this call.
            v.destroyDrawingCache();
            ((WebView) v).destroy();
        }

        try {
            v.setBackgroundDrawable(null);
        } catch(Exception e){}

        try {
            v.setAnimation(null);
        } catch(Exception e){}

        try {
            v.setContentDescription(null);
        } catch (Exception e){}

        try {
            v.setTag(null);
        } catch (Exception e){}
    }



    public static void unbindReferences(View view){

        if(null != view){
            try {

                // The root view is released first, then a ViewGroup root is emptied recursively; a
                // null view does nothing.
                releaseViewResources(view);

                if(view instanceof ViewGroup){
                    unbindChildViews((ViewGroup) view);
                }

            } catch(Exception e){}
        }
    }

    public static void unbindReferences(Activity activity, int viewID){
        try {

            // findViewById returns null when the id is not in the activity's layout, and then
            // nothing is touched.
            View view = activity.findViewById(viewID);

            if(null != view){

                releaseViewResources(view);

                if(view instanceof ViewGroup){
                    unbindChildViews((ViewGroup) view);
                }
            }
        } catch(Exception e){}
    }
}
