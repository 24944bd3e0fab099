// Stand-in for the support library's android.support.v7.app.AlertDialog, which is not served
// here: a plain dialog and the Builder members that apps call and the aspects' pointcuts name.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;

public class AlertDialog extends Dialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns a bare dialog, unlike the library's, which applies the builder's title, buttons
         * and theme.
         */
        public AlertDialog create() {
            return new AlertDialog(context);
        }
    }
}
