/*
 * Builds light-themed MaterialDialog instances with centered content, fixed button colors and
 * fixed title and content sizes, and returns them unshown for the caller to display. Each builder
 * turns off cancellation, leaves out the title or content when its text is empty, and falls back
 * to string resources for button labels. Button presses call the supplied listeners after the
 * library's own callback handling. Some variants also forward the back key or a cancel event to a
 * listener, and the cancel path passes null instead of the dialog.
 */
package com.zallaza.oasis.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.zallaza.oasis.R;

public class MaterialDialogUtil {

    /**
     * Global switch read only by alert(). Set it before building to center the title in every
     * later alert.
     */
    public static boolean centerTitle;

    /**
     * Callback interfaces handed in by callers. Every builder here checks each listener for null
     * before calling it.
     */
    public interface OnSelectionListener {
        void onSelection(@NonNull MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface OnPositiveListener {
        void onPositive(@NonNull MaterialDialog dialog);
    }

    public interface OnPositiveInputListener {
        void onPositive(@NonNull MaterialDialog dialog, @NonNull EditText input, CharSequence text);
    }

    public interface OnNegativeListener {
        void onNegative(@NonNull MaterialDialog dialog);
    }

    public interface OnNegativeInputListener {
        void onNegative(@NonNull MaterialDialog dialog, @NonNull EditText input, CharSequence text);
    }

    public static MaterialDialog alert(@NonNull Context context, String title, String text,
                                       String negative, String positive,
                                       OnNegativeListener negativeListener, OnPositiveListener positiveListener) {

        // Back-key forwarding is off in this overload.
        return alert(context, title, text, negative, positive, false, negativeListener, positiveListener);
    }

    public static MaterialDialog alert(@NonNull Context context, String title, String text,
                                       String negative, String positive, boolean cancel,
                                       final OnNegativeListener negativeListener, final OnPositiveListener positiveListener) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // Non-cancelable, so the usual cancel path does not close the dialog. The key listener
        // below relies on this.
        builder.cancelable(false);

        // Only this method reads centerTitle; the other builders leave the title gravity at its
        // default.
        if (centerTitle) {
            builder.titleGravity(GravityEnum.CENTER);
        }
        builder.contentGravity(GravityEnum.CENTER);
        builder.theme(Theme.LIGHT);

        if (!TextUtils.isEmpty(title)) builder.title(title);
        if (!TextUtils.isEmpty(text)) builder.content(text);

        // A negative button appears when a label is given, or with the cancel string when only a
        // listener is given. With neither, the dialog has a single button.
        if (!TextUtils.isEmpty(negative)) {
            builder.negativeText(negative);
        } else {
            if (negativeListener != null) {
                builder.negativeText(R.string.cancel);
            }
        }

        // The positive button is always present and is labelled R.string.ok by default.
        if (!TextUtils.isEmpty(positive)) {
            builder.positiveText(positive);
        } else {
            builder.positiveText(R.string.ok);
        }

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // super runs first, so the library's default handling happens before the caller's
                // listener.
                super.onPositive(dialog);
                if (positiveListener != null) {
                    positiveListener.onPositive(dialog);
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                if (negativeListener != null) {
                    negativeListener.onNegative(dialog);
                }
            }
        });
        builder.positiveColorRes(R.color.color_7B6E66).negativeColorRes(R.color.color_666666);
        final MaterialDialog dialog = builder.build();
        // Applied on the built dialog, so taps outside it do not close it either.
        dialog.setCanceledOnTouchOutside(false);

        // With cancel set, releasing the back key calls the negative listener once per press,
        // since only ACTION_UP is checked. Returning false leaves the key to the dialog's own
        // handling, and the dialog is non-cancelable, so closing it is up to the listener.
        if (cancel) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (negativeListener != null) {
                            negativeListener.onNegative(dialog);
                        }
                    }
                    return false;
                }
            });
        }

        // Sizes are set in scaled pixels after build, because they act on the views of the built
        // dialog.
        dialog.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        return dialog;
    }

    /**
     * Single-button confirm dialog. No negative text is set, so onNegative adds nothing, and the
     * back key has no listener.
     */
    public static MaterialDialog confirmAlert(@NonNull Context context, String title, String text, String positive, final OnPositiveListener positiveListener) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.cancelable(false);

        builder.contentGravity(GravityEnum.CENTER);
        builder.theme(Theme.LIGHT);

        if (!TextUtils.isEmpty(title)) builder.title(title);
        if (!TextUtils.isEmpty(text)) builder.content(text);

        if (!TextUtils.isEmpty(positive)) {
            builder.positiveText(positive);
        } else {
            builder.positiveText(R.string.ok);
        }

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                if (positiveListener != null) {
                    positiveListener.onPositive(dialog);
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });
        builder.positiveColorRes(R.color.color_7B6E66).negativeColorRes(R.color.color_666666);
        final MaterialDialog dialog = builder.build();
        dialog.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        return dialog;
    }

    /**
     * Same single-button dialog as confirmAlert, but taps outside are blocked and releasing the
     * back key calls the positive listener, so backing out counts as confirming.
     */
    public static MaterialDialog confirmAlertNotCancel(@NonNull Context context, String title, String text, String positive, final OnPositiveListener positiveListener) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.cancelable(false);

        builder.contentGravity(GravityEnum.CENTER);
        builder.theme(Theme.LIGHT);

        if (!TextUtils.isEmpty(title))
            builder.title(title);
        if (!TextUtils.isEmpty(text))
            builder.content(text);

        if (!TextUtils.isEmpty(positive)) {
            builder.positiveText(positive);
        } else {
            builder.positiveText(R.string.ok);
        }

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                if (positiveListener != null) {
                    positiveListener.onPositive(dialog);
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });
        builder.positiveColorRes(R.color.color_7B6E66).negativeColorRes(R.color.color_666666);
        final MaterialDialog dialog = builder.build();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (positiveListener != null) {
                        positiveListener.onPositive(dialog);
                    }
                }
                return false;
            }
        });
        dialog.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        return dialog;
    }

    /**
     * Single-button dialog for a JavaScript alert. A cancel event also calls the positive
     * listener, so that listener runs whether the dialog is confirmed or cancelled.
     */
    public static MaterialDialog onJsAlert(@NonNull Context context, String title, String text, String positive, final OnPositiveListener positiveListener) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.cancelable(false);

        builder.contentGravity(GravityEnum.CENTER);
        builder.theme(Theme.LIGHT);

        if (!TextUtils.isEmpty(title)) builder.title(title);
        if (!TextUtils.isEmpty(text)) builder.content(text);

        if (!TextUtils.isEmpty(positive)) {
            builder.positiveText(positive);
        } else {
            builder.positiveText(R.string.ok);
        }

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                if (positiveListener != null) {
                    positiveListener.onPositive(dialog);
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });
        builder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (positiveListener != null) {
                    // Passes null, not the dialog, so an OnPositiveListener used here must accept
                    // a null dialog despite the @NonNull annotation.
                    positiveListener.onPositive(null);
                }
            }
        });
        builder.positiveColorRes(R.color.color_7B6E66).negativeColorRes(R.color.color_666666);
        final MaterialDialog dialog = builder.build();
        dialog.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        return dialog;
    }

    /**
     * Two-button dialog for a JavaScript confirm. It is built like alert() but without
     * centerTitle, touch-outside or back-key handling, and a cancel event maps to the negative
     * listener.
     */
    public static MaterialDialog onJsConfirm(@NonNull Context context, String title, String text, String negative, String positive, final OnNegativeListener negativeListener, final OnPositiveListener positiveListener) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.cancelable(false);

        builder.contentGravity(GravityEnum.CENTER);
        builder.theme(Theme.LIGHT);

        if (!TextUtils.isEmpty(title)) builder.title(title);
        if (!TextUtils.isEmpty(text)) builder.content(text);

        if (!TextUtils.isEmpty(negative)) {
            builder.negativeText(negative);
        } else {
            if (negativeListener != null) {
                builder.negativeText(R.string.cancel);
            }
        }

        if (!TextUtils.isEmpty(positive)) {
            builder.positiveText(positive);
        } else {
            builder.positiveText(R.string.ok);
        }

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                if (positiveListener != null) {
                    positiveListener.onPositive(dialog);
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                if (negativeListener != null) {
                    negativeListener.onNegative(dialog);
                }
            }
        });
        builder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (negativeListener != null) {
                    // As in onJsAlert, the cancel path passes null as the dialog, so the negative
                    // listener must cope with it.
                    negativeListener.onNegative(null);
                }
            }
        });
        builder.positiveColorRes(R.color.color_7B6E66).negativeColorRes(R.color.color_666666);
        final MaterialDialog dialog = builder.build();
        dialog.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        return dialog;
    }

}
