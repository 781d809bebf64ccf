package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for material-dialogs' MaterialDialog, with only the members this app calls.
 * The real library (0.9.x) needs the Android support libraries, which no reachable registry
 * serves. show() shows a plain android.app.AlertDialog with the title, message, a positive
 * button that closes it, and the inflated custom view.
 */
public class MaterialDialog extends AlertDialog {

    private View customView;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        if (builder.title != 0) {
            setTitle(builder.title);
        }
        if (builder.content != 0) {
            setMessage(builder.context.getText(builder.content));
        }
        if (builder.positiveText != 0) {
            setButton(BUTTON_POSITIVE, builder.context.getText(builder.positiveText), (OnClickListener) null);
        }
        if (builder.customView != 0) {
            customView = LayoutInflater.from(builder.context).inflate(builder.customView, null);
            setView(customView);
        }
    }

    public View getCustomView() {
        return customView;
    }

    public static class Builder {
        private final Context context;
        private int title;
        private int content;
        private int positiveText;
        private int customView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int title) {
            this.title = title;
            return this;
        }

        public Builder content(int content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.customView = layoutRes;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
