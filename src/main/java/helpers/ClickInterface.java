/*
 * Declares callbacks for registering negative and positive button click listeners.
 */
package helpers;

import android.view.View;

interface ClickInterface {
    void onNegativeButtonClick(View.OnClickListener listener);
    void onPositiveButtonClick(View.OnClickListener listener);
}
