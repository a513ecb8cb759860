/*
 * Static helpers for Android views: fill a ListView with numbered labels whose taps show and print
 * the chosen item, print a view's geometry to standard output, switch the window's fullscreen
 * flag, and lay views out side by side to the right of a parent. setViewWidths calls printView on
 * each view it places.
 */
package com.zallaza.oasis.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class ViewUtils {

    /**
     * layoutResId is passed to ArrayAdapter as the item layout resource. Labels run from message+"1"
     * to message+itemCount, so "Item" with 3 gives Item1, Item2, Item3. A negative itemCount
     * throws when the array is built.
     */
    public static void initListView(Context context, ListView listview, String message, int itemCount, int layoutResId) {

        String[] items = new String[itemCount];

        for (int i = 0; i < itemCount; i++) {
            items[i] = message + (i+1);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, layoutResId, items);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This local message hides the method's message parameter; it joins the tapped
                // position with the adapter's item at that position.
                String message = "itemaaaaaaaaaaaaaaaaaaaaaaaaaaaaa[" + position + "]=" + parent.getItemAtPosition(position);
                Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();

                System.out.println(message);
            }
        });
    }

    /**
     * A null view prints "tag=null" and returns; otherwise it prints left and top (relative to the
     * view's parent), the laid-out width and height, the measured sizes and the scroll offsets.
     */
    public static void printView(String tag, View v) {
        System.out.println(tag + "=" + v);
        if (v == null) {
            return;
        }

        System.out.print("[" + v.getLeft());
        System.out.print(", " + v.getTop());
        System.out.print(", " + "w=" + v.getWidth());
        System.out.println(", " + "h=" + v.getHeight() + "]");

        System.out.println("mw=" + v.getMeasuredWidth() + ", mh=" + v.getMeasuredHeight());

        System.out.println("scroll [" + v.getScrollX() + "," + v.getScrollY() + "]");
    }

    public static void setFullscreen(Activity activity, View secondaryView, boolean fullscreen) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        if(fullscreen) {
            // OR sets only the fullscreen bit, and AND with its complement below clears only that
            // bit, so other window flags keep their values.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;

            // The secondary view's system UI visibility is reset only when leaving fullscreen, and
            // only if one is given.
            if (secondaryView != null) {
                secondaryView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        // Changes to the attributes copy take effect only once they are set back on the window.
        window.setAttributes(attrs);
    }

    public static void setViewWidths(View parent, View[] views) {

        // The parent's size is read once; before the parent is laid out both values are 0, so
        // every view gets zero size.
        int viewWidth = parent.getWidth();
        int viewHeight =  parent.getHeight();

        for (int i=0; i<views.length; i++) {
            View v = views[i];
            // Each view is one parent width wide and starts one width further right: with a
            // 300x200 parent, view 0 spans 300 to 600 and view 1 spans 600 to 900.
            v.layout(viewWidth * (i+1), 0, viewWidth * (i+2), viewHeight);

            printView("view["+i+"]", v);
        }
    }
}
