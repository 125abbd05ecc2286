package com.zalvidor.messaging.widget;

import android.content.Context;
import android.content.res.Resources;

/**
 * Static helper only; it is never instantiated.
 */
public class ListWidgets
{
    private ListWidgets() {
      
    }
    
    /**
     * Calculates the number of rows that can be displayed in a list widget of a given height
     * 
     * @param context The android context
     * @param widgetHeight The target widget height in pixels
     * @param titleHeightResource The dimension resource of the title row height
     * @param moreHeightResouce The dimension resource of the more button height
     * @param rowHeightResource The dimension resource of a single conversation list row height
     * @return The number of rows that can be displayed.
     */
    public static int calculateRowCount(Context context, int widgetHeight, int titleHeightResource, int moreHeightResouce, int rowHeightResource) {
        int rowCount;
        Resources resources = context.getResources();
        int heightGeneral = widgetHeight;
        int titleHeight = resources.getDimensionPixelSize(titleHeightResource);
        int moreHeight = resources.getDimensionPixelSize(moreHeightResouce);
        int rowHeight = resources.getDimensionPixelSize(rowHeightResource);
        
        // For example, 400 px height with a 48 px title, 40 px more button and 64 px rows gives
        // 312/64 = 4.875, which rounds down to 4. The result is zero or negative when the title and
        // more button fill the height.
        rowCount = (int) Math.floor((float)(heightGeneral - moreHeight - titleHeight) / (float)rowHeight);
        
        return rowCount;
    }

}
