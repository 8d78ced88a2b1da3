/*
 * Maps a customer level number to its display name and image from resource arrays, using the same
 * index rule in both methods.
 */
package helpers;

import android.content.Context;
import android.content.res.TypedArray;

import com.pririlia.marketcashier.R;

public class UsersHelper {
    Context context;

    public UsersHelper(Context context) {
        this.context = context;
    }


    public String getCustomerLevelText(int level) {
        String levelName;
        // Levels below 1 map to index 0, and other levels to level minus one: level 0 and level 1
        // both give the first entry, and level 3 gives the third. A level above the array length
        // throws.
        if (level < 1){
            level = 0;
        }else{
            level = level - 1;
        }

        String[] levelNames = this.context.getResources().getStringArray(R.array.level_names);
        levelName = levelNames[level];
        return levelName;
    }

    public int getCustomerLevelDrawable(int level) {
        if (level < 1){
            level = 0;
        }else{
            level = level - 1;
        }

        TypedArray imgs = this.context.getResources().obtainTypedArray(R.array.level_images);
        int[] levelImageIds = new int[imgs.length()];
        for (int i = 0; i < levelImageIds.length; i++) {
            levelImageIds[i] = imgs.getResourceId(i, 0);
        }
        // Recycling releases the TypedArray; the ids were copied out first, so they remain usable.
        imgs.recycle();
        return levelImageIds[level];

    }
}
