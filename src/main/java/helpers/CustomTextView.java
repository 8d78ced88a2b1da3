/*
 * A text view that draws its text with a font loaded from the app's assets, applied by every
 * constructor through one shared setup step.
 */
package helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs){

        // Loads the font asset anew for each view; if the asset is missing, createFromAsset throws
        // during construction.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/digital7.ttf"));

    }

}
