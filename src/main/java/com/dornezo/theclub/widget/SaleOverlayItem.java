/*
 * A sale map item that adds nothing of its own and passes location, title, text, mark and an
 * optional id straight to the PIMapOverlayItem constructors.
 */
package com.dornezo.theclub.widget;

import com.torreria.android.api.maps.PIMapLocation;
import com.torreria.android.api.maps.PIMapOverlayItem;

public class SaleOverlayItem extends PIMapOverlayItem
{
    public SaleOverlayItem(PIMapLocation location, String title, String text, int mark, long id)
    {
        super(location, title, text, mark, id);
    }

    public SaleOverlayItem(PIMapLocation location, String title, String text, int mark)
    {
        super(location, title, text, mark);
    }

}
