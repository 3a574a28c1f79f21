package com.torreria.android.api.dao;

import android.database.Cursor;

/**
 * One promotion per row. Columns: _id, promotion_type_id, type ("Sale"/"Event"), title,
 * description, start_date and end_date ("yyyyMMdd"), place_uuid, display_image.
 */
public class PIMapPromotionDataCursor extends PIMapDataCursor {

    public PIMapPromotionDataCursor(Cursor cursor) {
        super(cursor);
    }
}
