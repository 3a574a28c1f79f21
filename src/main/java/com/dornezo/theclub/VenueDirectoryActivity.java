/*
 * Shows a venue's places in one list that can be sorted alphabetically, grouped by category, or
 * filtered by a name search. Favorites loaded in onResume are kept in a sorted map, and in
 * alphabetical mode they are shown as extra rows above the directory rows. The alphabetical
 * adapter adds those rows in getCount and getView and then fills them in bindView. The category
 * adapter reads a separate category cursor for each row. Search text is debounced through a
 * Handler and passed to the adapter's Filter. On click, the row position is mapped back to a place
 * id and UUID in the same way, and the venue map is opened for that place.
 */
package com.dornezo.theclub;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.theclub.touchstream.PI;
import com.dornezo.theclub.touchstream.PIProvider;
import com.dornezo.theclub.util.FavoriteHelper;
import com.dornezo.theclub.util.PIDataUtils;
import com.dornezo.theclub.widget.StandardActivity;
import com.dornezo.theclub.widget.ViewHolder;
import com.torreria.android.api.PIMapVenue;
import com.torreria.android.api.dao.PIMapPlaceCategoriesDataCursor;
import com.torreria.android.api.dao.PIMapPlaceDataCursor;
import com.torreria.android.api.dao.PIMapPlacesWithCategoryDataCursor;
import com.torreria.android.api.widget.PIVenuePlaceAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Display the listing of places inside the venue. You can sort by ascending
 * alphabetical order of the place name or by groups of place categories. You
 * can also search for a particular place by typing into the search field.
 * The favorites are read from local storage and listed first when the list
 * is sorted via alphabetical order.
 */
public class VenueDirectoryActivity extends ListActivity {
    /**
     * Alphabetical adapter. It is also the adapter that search results are filtered through, and
     * onListItemClick uses it to map positions in every mode.
     */
    private PIVenuePlaceAdapter mPlaceAdapter = null;
    /**
     * Adapter built over the places-by-category cursor. It is shown when the category button is
     * selected.
     */
    private PIVenuePlaceAdapter mPlaceAdapterWithCategories = null;
    /**
     * Cursor over the venue's places. runQueryOnBackgroundThread reopens it when it is null or
     * closed, and onDestroy closes it.
     */
    private PIMapPlaceDataCursor mPIMapPlaceDataCursor;
    /**
     * Category cursor created in onCreate. It is held only so that onDestroy can close it.
     */
    private PIMapPlacesWithCategoryDataCursor mPIMapPlacesWithCategoryDataCursor;
    private EditText mSearchSrcText;
    private Handler mSearchHandler;
    private Button mAlphaButton;
    private Button mCategoryButton;
    private LayoutInflater mLayoutInflater;
    private ListView mListView;
    private TextView mListViewEmpty;
    /**
     * Text of the last search that ran. The debounced runnable compares against it so the same
     * query does not run twice.
     */
    private String mLastSearchText;
    private Bitmap mDefaultLogo = null;
    private PIMapVenue mVenue;
    /**
     * Favorites read from local storage in onResume and written back in onPause. Its size decides
     * how many leading rows count as favorites.
     */
    private HashMap<String, String> mFavorites;
    /**
     * The same favorites, ordered by FavoriteHelper.ValueComparator. getView, bindView and
     * onListItemClick walk its entries in reverse to pick the favorite for a row.
     */
    private TreeMap<String, String> mSortedFavorites;
    /**
     * Set on the first list click and cleared in onResume, so repeated taps before the map screen
     * opens start only one activity.
     */
    private boolean mListItemClicked;

    /**
     * Cursor adapter whose row count and row mapping change with the sort mode read from the two
     * title-bar buttons. In alphabetical mode it puts the favorites ahead of the cursor rows.
     */
    private class AlphaPlaceAdapter extends PIVenuePlaceAdapter implements
            Filterable {
        /**
         * Set in getView just before the base class binds the row, and read by bindView in that
         * same call. It tells bindView whether the row being bound is a favorite.
         */
        private Boolean mIsFavorite = false;

        public AlphaPlaceAdapter(Cursor c) {
            super(getApplicationContext(), mVenue, c);
        }

        /**
         * {@link android.widget.Adapter#getCount()}
         * 
         * @return the number of rows, including the favorites when the list
         *         is sorted alphabetically.
         */
        @Override
        public int getCount() {
            // In alphabetical mode, each sorted favorite adds one row ahead of the cursor rows.
            // For example, 10 places and 2 favorites give 12 rows. The other modes use the cursor
            // count alone.
            if (mAlphaButton.isSelected()) {
                return (mSortedFavorites != null) ? super.getCount()
                        + mSortedFavorites.size() : super.getCount();
            } else {
                return super.getCount();
            }
        }

        /**
         * Overrides {@link android.widget.Adapter#getView(int, View, ViewGroup)
         * }
         * to accommodate the placement of favorites.
         */
        @Override
        public View getView(int position, View oldView, ViewGroup parent) {
            // The mode checked here must match getCount's, otherwise the shifted positions would
            // run past the cursor.
            if (mAlphaButton.isSelected()) {
                // The first favorites.size() positions are passed on unchanged and flagged as
                // favorites. Position 0 is always flagged, even when there are no favorites.
                // bindView ignores the flag in that case because it checks the favorites size
                // first.
                if (position < mSortedFavorites.size() || position == 0) {
                    mIsFavorite = true;
                    return super.getView(position, oldView, parent);
                } else {
                    mIsFavorite = false;
                    // Directory rows come after the favorites, so their position is shifted back
                    // into cursor range. With 2 favorites, list position 5 binds cursor row 3.
                    return super.getView(position - mSortedFavorites.size(),
                            oldView, parent);
                }
            } else {
                return super.getView(position, oldView, parent);
            }
        }

        /**
         * Gets whether the current ViewHolder represents a header.
         * 
         * @param holder
         *            ViewHolder to inspect for a header.
         * @return True if the <em>holder</em>'s header element is visible;
         *         otherwise, false.
         */
        public boolean wasHeader (ViewHolder holder) {
            return holder.header.getVisibility() == View.VISIBLE;
        }

        /**
         * Overrides {@link PIVenuePlaceAdapter}'s bindView method to display a
         * header on the name of the place directory or favorites, override the
         * TextView with the name, details and image of a place inside the venue
         * of choice.
         */
        @Override
        public void bindView(View v, Context aContext, Cursor aCursor) {
            // The size comes from mFavorites, while the entries come from mSortedFavorites. Both
            // hold the same keys, because onResume copies one map into the other.
            int mFavoritesSize = mFavorites.size();
            // The base getView has already moved the cursor to the position it was given, so for
            // favorite rows this is the favorite index and for directory rows it is the shifted
            // row.
            int mPosition = aCursor.getPosition();

            ViewHolder holderView = (ViewHolder) v.getTag();
            // Starts from the cursor row for this position. Favorite rows replace it below with
            // the cursor for the favorite place.
            PIMapPlaceDataCursor dataCursor = (PIMapPlaceDataCursor) getDataCursor(mPosition);
            PIMapPlacesWithCategoryDataCursor lDataCursor = null;

            // The three branches follow the title-bar buttons. When neither button is selected, as
            // after a search, rows are plain and have no headers.
            if (mAlphaButton.isSelected()) {
                if (mFavoritesSize > 0) {
                    // The "Favorites" header goes on the row at cursor position 0 only when
                    // getView flagged that row as a favorite.
                    if (isFavoriteHeader(dataCursor))
                        addHeader(holderView, "Favorites");

                    // Favorites are read from the end of the sorted map, at index size - position
                    // - 1. With 3 favorites, row 0 takes entry 2 and row 2 takes entry 0. The UUID
                    // stored as the key is turned into a place id, and that id into a cursor for
                    // the place.
                    if ((mPosition < mFavoritesSize) && mIsFavorite) {
                        List<Map.Entry<String, String>> lFavoritesList = new ArrayList<Map.Entry<String, String>>(
                                mSortedFavorites.entrySet());
                        String lPlaceUuid = lFavoritesList.get(
                                (mFavoritesSize - mPosition) - 1).getKey();
                        long lPlaceId = PIDataUtils.getPlaceId(mVenue,
                                lPlaceUuid);

                        dataCursor = PIDataUtils.getPIMapPlaceDataCursorForPlace(
                                mVenue, dataCursor, lPlaceId);
                        // Views are recycled, so a header left visible from an earlier binding has
                        // to be hidden on every favorite row except the first.
                        if (wasHeader(holderView) && mPosition != 0)
                            hideHeader(holderView);
                    } else {
                        // The first directory row, at cursor position 0, gets the "Directory"
                        // header. Any other directory row hides a header it may have kept from
                        // recycling.
                        if (dataCursor.getPosition() == 0) {
                            addHeader(holderView, "Directory");
                        } else {
                            if (wasHeader(holderView))
                                hideHeader(holderView);
                        }
                    }
                }
                // Directory and favorite rows both fill their fields from the place cursor. The
                // category cursor stays null here.
                setListViewImageRow(dataCursor, holderView, lDataCursor, false);

            } else if (mCategoryButton.isSelected()) {
                // A new places-by-category cursor is fetched for each bound row and moved to the
                // row's position. Headers and fields are then read from it.
                lDataCursor = mVenue.getPlacesByCategory();
                lDataCursor.setPosition(mPosition);
                setListViewImageRowByCategory(dataCursor, holderView,
                        lDataCursor);

            } else {
                // Search results never show headers, so headers are hidden here in case a recycled
                // view still has one.
                hideHeader(holderView);
                setListViewImageRow(dataCursor, holderView, lDataCursor, false);
            }
        }

        /**
         * True only for the first row of the category cursor, which always begins a group.
         */
        private boolean isFirstCategoryHeader(
                PIMapPlacesWithCategoryDataCursor aDataCursor) {
            if ((aDataCursor.getPosition() == 0)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * A row gets the favorites header only when it is the first row and getView marked it as a
         * favorite.
         */
        private boolean isFavoriteHeader(PIMapPlaceDataCursor aDataCursor) {
            return (aDataCursor.getPosition() == 0 && mIsFavorite) ? true : false;
        }

        private void addHeader(ViewHolder aHolder, String header) {
            aHolder.header.setVisibility(View.VISIBLE);
            aHolder.header.setText(header);
        }

        /**
         * A row starts a new group when its category name differs from the previous row's,
         * ignoring case. For example, rows "Bars", "bars", "Food" get headers at rows 0 and 2
         * only. The cursor is stepped back and then forward so it ends on the row it started on.
         * This is only called for rows after the first, so a previous row exists.
         */
        private boolean isCategoryHeader(
                PIMapPlacesWithCategoryDataCursor aDataCursor) {
            String placeCategory = aDataCursor.getCategoryName(), placeCategoryPrevious = "";

            aDataCursor.moveToPrevious();
            placeCategoryPrevious = aDataCursor.getCategoryName();
            aDataCursor.moveToNext();

            if (placeCategory.equalsIgnoreCase(placeCategoryPrevious)) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * GONE rather than INVISIBLE, so a hidden header takes up no space in the row.
         */
        private void hideHeader(ViewHolder aViewHolder) {
            aViewHolder.header.setVisibility(View.GONE);
        }

        /**
         * Chooses the row's header: the category name on the first row, or on any row whose
         * category differs from the previous row's. Otherwise the header is hidden. It then fills
         * the row from the category cursor.
         */
        private void setListViewImageRowByCategory(
                PIMapPlaceDataCursor aDataCursor, ViewHolder aViewHolder,
                PIMapPlacesWithCategoryDataCursor aDataCursorByCategory) {

            aDataCursorByCategory.getPosition();
            if (isFirstCategoryHeader(aDataCursorByCategory)) {
                String header = aDataCursorByCategory.getCategoryName();
                addHeader(aViewHolder, header);
            } else {
                if (isCategoryHeader(aDataCursorByCategory)) {
                    String header = aDataCursorByCategory.getCategoryName();
                    addHeader(aViewHolder, header);
                } else {
                    hideHeader(aViewHolder);
                }
            }
            setListViewImageRow(aDataCursor, aViewHolder,
                    aDataCursorByCategory, true);
        }

        /**
         * Fills name, summary, categories and logo for one row. When isCategory is true, the name
         * and id come from the category cursor, otherwise from the place cursor. The id is then
         * resolved to a place cursor, which supplies the zone, phone number, category list and
         * logo.
         */
        private void setListViewImageRow(PIMapPlaceDataCursor aDataCursor,
                ViewHolder aViewHolder,
                PIMapPlacesWithCategoryDataCursor aDataCursorByCategory,
                boolean isCategory) {
            String lServiceName = null;
            long lPlaceId = 0;

            if (isCategory)
                lServiceName = aDataCursorByCategory.getPlaceName();
            else
                lServiceName = aDataCursor.getName();

            if (isCategory)
                lPlaceId = aDataCursorByCategory.getId();
            else
                lPlaceId = aDataCursor.getId();

            // The name shown is read from the cursor chosen above, before the id is resolved to a
            // place cursor.
            aViewHolder.name.setText(lServiceName);

            // Resolve the place data cursor for the specified place id
            PIMapPlaceDataCursor lPIMapPlaceDataCursorForPlace = PIDataUtils
                    .getPIMapPlaceDataCursorForPlace(mVenue, aDataCursor,
                            lPlaceId);
            // The zone name is looked up through the place's zone id, then joined with the phone
            // number by getSummaryText.
            String lZoneName = PIDataUtils.getZoneName(mVenue,
                    lPIMapPlaceDataCursorForPlace.getZoneId());
            String lPhoneNumber = lPIMapPlaceDataCursorForPlace
                    .getPhoneNumber();
            String lPlaceDetails = getSummaryText(lZoneName, lPhoneNumber);

            aViewHolder.summary.setText(lPlaceDetails);

            PIMapPlaceCategoriesDataCursor lCategoryDataCursor;
            lCategoryDataCursor = mVenue
                    .getCategoriesForPlace(lPIMapPlaceDataCursorForPlace
                            .getId());

            StringBuffer mCategoryNameString = null;
            // moveToFirst returns false on an empty cursor. In that case no string is built, and
            // the second text line is cleared below.
            if ((lCategoryDataCursor != null)
                    && (lCategoryDataCursor.moveToFirst())) {
                mCategoryNameString = new StringBuffer();

                // Display a comma delimited list of all the
                // corresponding categories that this place
                // belongs to.
                do {
                    if (mCategoryNameString.length() > 0) {
                        mCategoryNameString.append(", ");
                    }
                    mCategoryNameString
                            .append(lCategoryDataCursor.getName());
                } while (lCategoryDataCursor.moveToNext());

                // Close the unused management cursor.
                lCategoryDataCursor.close();
            } else if (lCategoryDataCursor != null) {
                // An empty cursor is still closed, so a place with no categories does not leave a
                // cursor open.
                lCategoryDataCursor.close();
            }

            // The text is set to empty rather than left alone, because a recycled view could still
            // show another place's categories.
            if (mCategoryNameString != null) {
                aViewHolder.summary2.setText(mCategoryNameString.toString());
            } else {
                aViewHolder.summary2.setText("");
            }

            // Retrieve a bitmap logo image for a place and
            // associate it with the corresponding image row.
            Bitmap bitmap = lPIMapPlaceDataCursorForPlace
                    .getLogo(mVenue);
            // Places without a logo share one default bitmap, which is decoded once and cached by
            // getDefaultLogo.
            if (bitmap != null) {
                aViewHolder.image.setImageBitmap(bitmap);
            } else {
                aViewHolder.image.setImageBitmap(getDefaultLogo());
            }
        }

        /**
         * Inflates a row layout that has a header. It caches the child views in a ViewHolder
         * stored as the view's tag, and bindView reads that tag instead of searching the layout
         * again.
         */
        @Override
        public View newView(Context aContext, Cursor aCursor, ViewGroup aGroup) {
            View aView;
            ViewHolder holderView;

            aView = mLayoutInflater.inflate(
                    R.layout.listview_image_row_with_header, aGroup, false);

            holderView = new ViewHolder();
            holderView.header = (TextView) aView.findViewById(R.id.header);

            holderView.image = (ImageView) aView.findViewById(R.id.image);
            holderView.name = (TextView) aView.findViewById(R.id.title);
            holderView.summary = (TextView) aView.findViewById(R.id.subtitle);
            holderView.summary2 = (TextView) aView.findViewById(R.id.subtitle2);
            holderView.view = (RelativeLayout) aView.findViewById(R.id.imagearea);

            aView.setTag(holderView);

            return aView;
        }

        /**
         * Called off the main thread by the adapter's Filter. An empty or null constraint returns
         * all places, reopening the shared cursor if it was closed. Any other text runs a name
         * search.
         */
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            Cursor aCursor = null;
            if (constraint == null || constraint.length() == 0) {
                if ((mPIMapPlaceDataCursor == null)
                        || (mPIMapPlaceDataCursor.isClosed()))
                    mPIMapPlaceDataCursor = mVenue.getAllMapPlaces();

                aCursor = mPIMapPlaceDataCursor.getCursor();
            } else {
                // The cursor returned here is the search result. It is not stored in a field, so
                // only the adapter holds it.
                aCursor = mVenue.getMapPlaceSearchForName(
                        constraint.toString()).getCursor();
                // Clearing both buttons makes getCount, getView and bindView use the plain mode,
                // so search results show no favorite rows and no headers.
                mAlphaButton.setSelected(false);
                mCategoryButton.setSelected(false);
            }
            return aCursor;
        }
    }

    /**
     * Adapter set on the list when the category button is selected. Its bindView follows the same
     * three modes as the alphabetical adapter, but it has no getCount or getView override, so no
     * favorite rows are added or shifted.
     */
    private class CategoryPlaceAdapter extends PIVenuePlaceAdapter implements
            Filterable {
        public CategoryPlaceAdapter(Cursor c) {
            super(getApplicationContext(), mVenue, c);
        }

        public boolean wasHeader (ViewHolder holder) {
            return holder.header.getVisibility() == View.VISIBLE;
        }

        @Override
        public void bindView(View v, Context aContext, Cursor aCursor) {
            // The favorites size and entries are read the same way as in the alphabetical adapter.
            int mFavoritesSize = mFavorites.size();
            int mPosition = aCursor.getPosition();

            ViewHolder holderView = (ViewHolder) v.getTag();
            PIMapPlaceDataCursor dataCursor = (PIMapPlaceDataCursor) getDataCursor(mPosition);
            PIMapPlacesWithCategoryDataCursor lDataCursor = null;

            if (mAlphaButton.isSelected()) {
                if (mFavoritesSize > 0) {
                    if (isFavoriteHeader(dataCursor))
                        addHeader(holderView, "Favorites");

                    // Unlike the alphabetical adapter, every row below the favorites size is
                    // treated as a favorite, without a flag from getView.
                    if ((mPosition < mFavoritesSize)) {
                        List<Map.Entry<String, String>> lFavoritesList = new ArrayList<Map.Entry<String, String>>(
                                mSortedFavorites.entrySet());
                        String lPlaceUuid = lFavoritesList.get(
                                (mFavoritesSize - mPosition) - 1).getKey();
                        long lPlaceId = PIDataUtils.getPlaceId(mVenue,
                                lPlaceUuid);

                        dataCursor = PIDataUtils.getPIMapPlaceDataCursorForPlace(
                                mVenue, dataCursor, lPlaceId);
                        if (wasHeader(holderView) && mPosition != 0)
                            hideHeader(holderView);
                    } else {
                        // Directory rows move the place cursor back by the number of favorites.
                        // With 2 favorites, position 4 reads cursor row 2.
                        dataCursor.setPosition(mPosition - mFavoritesSize);
                        if (dataCursor.getPosition() == 0) {
                            addHeader(holderView, "Directory");
                        } else {
                            if (wasHeader(holderView))
                                hideHeader(holderView);
                        }
                    }
                }
                setListViewImageRow(dataCursor, holderView, lDataCursor, false);

            } else if (mCategoryButton.isSelected()) {
                // One category cursor is fetched for each bound row and moved to the row's
                // position.
                lDataCursor = mVenue.getPlacesByCategory();
                lDataCursor.setPosition(mPosition);
                setListViewImageRowByCategory(dataCursor, holderView,
                        lDataCursor);
                // The category cursor fetched for this row is closed once the row has been filled.
                lDataCursor.getCursor().close();

            } else {
                hideHeader(holderView);
                setListViewImageRow(dataCursor, holderView, lDataCursor, false);
            }
        }

        private boolean isFirstCategoryHeader(
                PIMapPlacesWithCategoryDataCursor aCursor) {
            if ((aCursor.getPosition() == 0)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * With no getView flag here, any row at cursor position 0 counts as the favorites header
         * row.
         */
        private boolean isFavoriteHeader(PIMapPlaceDataCursor aCursor) {
            return (aCursor.getPosition() == 0) ? true : false;
        }

        private void addHeader(ViewHolder aHolder, String header) {
            aHolder.header.setVisibility(View.VISIBLE);
            aHolder.header.setText(header);
        }

        private boolean isCategoryHeader(
                PIMapPlacesWithCategoryDataCursor aCursor) {
            String placeCategory = aCursor.getCategoryName(), placeCategoryPrevious = "";

            aCursor.moveToPrevious();
            placeCategoryPrevious = aCursor.getCategoryName();
            aCursor.moveToNext();

            if (placeCategory.equalsIgnoreCase(placeCategoryPrevious)) {
                return false;
            } else {
                return true;
            }
        }

        private void hideHeader(ViewHolder aViewHolder) {
            aViewHolder.header.setVisibility(View.GONE);
        }

        private void setListViewImageRowByCategory(
                PIMapPlaceDataCursor aDataCursor, ViewHolder aViewHolder,
                PIMapPlacesWithCategoryDataCursor aDataCursorByCategory) {

            aDataCursorByCategory.getPosition();
            if (isFirstCategoryHeader(aDataCursorByCategory)) {
                String header = aDataCursorByCategory.getCategoryName();
                addHeader(aViewHolder, header);
            } else {
                if (isCategoryHeader(aDataCursorByCategory)) {
                    String header = aDataCursorByCategory.getCategoryName();
                    addHeader(aViewHolder, header);
                } else {
                    hideHeader(aViewHolder);
                }
            }
            setListViewImageRow(aDataCursor, aViewHolder,
                    aDataCursorByCategory, true);
        }

        private void setListViewImageRow(PIMapPlaceDataCursor aDataCursor,
                ViewHolder aViewHolder,
                PIMapPlacesWithCategoryDataCursor aDataCursorByCategory,
                boolean isCategory) {
            String lServiceName = null;
            long lPlaceId = 0;

            if (isCategory)
                lServiceName = aDataCursorByCategory.getPlaceName();
            else
                lServiceName = aDataCursor.getName();

            if (isCategory)
                lPlaceId = aDataCursorByCategory.getId();
            else
                lPlaceId = aDataCursor.getId();

            aViewHolder.name.setText(lServiceName);

            // Resolve the place data cursor for the specified place id
            PIMapPlaceDataCursor lPIMapPlaceDataCursorForPlace = PIDataUtils
                    .getPIMapPlaceDataCursorForPlace(mVenue, aDataCursor,
                            lPlaceId);
            String lZoneName = PIDataUtils.getZoneName(mVenue,
                    lPIMapPlaceDataCursorForPlace.getZoneId());
            String lPhoneNumber = lPIMapPlaceDataCursorForPlace
                    .getPhoneNumber();
            String lPlaceDetails = getSummaryText(lZoneName, lPhoneNumber);

            aViewHolder.summary.setText(lPlaceDetails);

            PIMapPlaceCategoriesDataCursor lCategoryDataCursor;
            lCategoryDataCursor = mVenue
                    .getCategoriesForPlace(lPIMapPlaceDataCursorForPlace
                            .getId());

            StringBuffer mCategoryNameString = null;
            if ((lCategoryDataCursor != null)
                    && (lCategoryDataCursor.moveToFirst())) {
                mCategoryNameString = new StringBuffer();

                // Display a comma delimited list of all the
                // corresponding categories that this place
                // belongs to.
                do {
                    if (mCategoryNameString.length() > 0) {
                        mCategoryNameString.append(", ");
                    }
                    mCategoryNameString
                            .append(lCategoryDataCursor.getName());
                } while (lCategoryDataCursor.moveToNext());

                // Close the unused management cursor.
                lCategoryDataCursor.close();
            } else if (lCategoryDataCursor != null) {
                lCategoryDataCursor.close();
            }

            if (mCategoryNameString != null) {
                aViewHolder.summary2.setText(mCategoryNameString.toString());
            } else {
                aViewHolder.summary2.setText("");
            }

            // Retrieve a bitmap logo image for a place and
            // associate it with the corresponding image row.
            Bitmap bitmap = lPIMapPlaceDataCursorForPlace
                    .getLogo(mVenue);
            if (bitmap != null) {
                aViewHolder.image.setImageBitmap(bitmap);
            } else {
                aViewHolder.image.setImageBitmap(getDefaultLogo());
            }
        }

        @Override
        public View newView(Context aContext, Cursor aCursor, ViewGroup aGroup) {
            View aView;
            ViewHolder holderView;

            aView = mLayoutInflater.inflate(
                    R.layout.listview_image_row_with_header, aGroup, false);

            holderView = new ViewHolder();
            holderView.header = (TextView) aView.findViewById(R.id.header);

            holderView.image = (ImageView) aView.findViewById(R.id.image);
            holderView.name = (TextView) aView.findViewById(R.id.title);
            holderView.summary = (TextView) aView.findViewById(R.id.subtitle);
            holderView.summary2 = (TextView) aView.findViewById(R.id.subtitle2);
            holderView.view = (RelativeLayout) aView.findViewById(R.id.imagearea);

            aView.setTag(holderView);

            return aView;
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            Cursor aCursor = null;
            if (constraint == null || constraint.length() == 0) {
                if ((mPIMapPlaceDataCursor == null)
                        || (mPIMapPlaceDataCursor.isClosed()))
                    mPIMapPlaceDataCursor = mVenue.getAllMapPlaces();

                aCursor = mPIMapPlaceDataCursor.getCursor();
            } else {
                aCursor = mVenue.getMapPlaceSearchForName(
                        constraint.toString()).getCursor();
                mAlphaButton.setSelected(false);
                mCategoryButton.setSelected(false);
            }
            return aCursor;
        }
    }

    /**
     * Builds both adapters from their cursors, starts in alphabetical mode with the alphabetical
     * adapter, sets up search, and wires the two sort buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every query below goes through this venue, so it has to be read before any cursor is
        // opened.
        mVenue = TheClubApplication.getCurrentVenue();
        StandardActivity.setContentView(this, R.layout.directory, "Directory");

        mLayoutInflater = getLayoutInflater();
        mListView = getListView();

        // Each adapter is created only when its cursor was returned. If the cursor is null, the
        // field stays null.
        mPIMapPlaceDataCursor = mVenue.getMapPlaces(true);
        if (mPIMapPlaceDataCursor != null) {
            mPlaceAdapter = new AlphaPlaceAdapter(mPIMapPlaceDataCursor.getCursor());
        }

        // The category adapter is built once here and reused on every switch to category mode.
        mPIMapPlacesWithCategoryDataCursor = mVenue.getPlacesByCategory();
        if (mPIMapPlacesWithCategoryDataCursor != null) {
            mPlaceAdapterWithCategories = new CategoryPlaceAdapter(mPIMapPlacesWithCategoryDataCursor.getCursor());
        }
        
        // Log a 'show places' search for touchstream.
        PI.addTouchStreamData(getApplicationContext(), PIProvider.getSessionId(), "",
                mVenue.getVenueId(), System.currentTimeMillis(),
                PI.TouchstreamType.SHOW_PLACES);

        // Alphabetical mode is selected from the start. This matters because getCount, getView and
        // bindView read these buttons on every call.
        mAlphaButton = (Button) findViewById(R.id.titlebar_sort_alpha);
        mAlphaButton.setSelected(true);
        mCategoryButton = (Button) findViewById(R.id.titlebar_sort_category);
        mCategoryButton.setSelected(false);

        // The alphabetical adapter is shown first, matching the selected button.
        mListView.setAdapter(mPlaceAdapter);
        mListView.setFastScrollEnabled(true);

        setupSearch();

        // Switching to alphabetical mode closes the current adapter's cursor and builds a new
        // adapter over a fresh places query. This also replaces any filtered search cursor.
        mAlphaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlphaButton.setSelected(true);
                mCategoryButton.setSelected(false);
                // The old cursor is closed before the field is reassigned, so it is not left open
                // once nothing refers to it.
                if ((mPlaceAdapter != null) && (mPlaceAdapter.getCursor() != null)) {
                    mPlaceAdapter.getCursor().close();
                }
                mPlaceAdapter = new AlphaPlaceAdapter(mVenue.getMapPlaces(true).getCursor());
                mListView.setAdapter(mPlaceAdapter);
                mPlaceAdapter.notifyDataSetChanged();
            }
        });

        // Switching to category mode reuses the adapter built in onCreate. Its cursor is not
        // requeried.
        mCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlphaButton.setSelected(false);
                mCategoryButton.setSelected(true);
                mListView.setAdapter(mPlaceAdapterWithCategories);
                mPlaceAdapterWithCategories.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reloads favorites on each resume so changes made on other screens show up. Then the list is
     * redrawn.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Clicks are allowed again once the activity is back in front.
        mListItemClicked = false;
        mFavorites = FavoriteHelper.readFavorites(getApplicationContext(),
                mVenue.getVenueUUID());
        FavoriteHelper.ValueComparator bvc = new FavoriteHelper.ValueComparator(mFavorites);
        // A TreeMap orders its entries by the comparator given here. The comparator is built from
        // the favorites map itself, so the values can be looked up while keys are compared.
        mSortedFavorites = new TreeMap<String, String>(bvc);
        mSortedFavorites.putAll(mFavorites);

        // Only the alphabetical adapter is notified. It is the one whose row count depends on
        // favorites.
        mPlaceAdapter.notifyDataSetChanged();
    }

    /**
     * Saves favorites when the activity leaves the foreground, so the next onResume reads the same
     * set back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        FavoriteHelper.writeFavorites(getApplicationContext(), mFavorites,
                mVenue.getVenueUUID());
    }

    /**
     * Closes the current alphabetical adapter's cursor and the two cursors opened in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ((mPlaceAdapter != null) && (mPlaceAdapter.getCursor() != null)) {
            mPlaceAdapter.getCursor().close();
        }
        if (mPIMapPlaceDataCursor != null) {
            mPIMapPlaceDataCursor.getCursor().close();
        }
        if (mPIMapPlacesWithCategoryDataCursor != null) {
            mPIMapPlacesWithCategoryDataCursor.getCursor().close();
        }
    }

    /**
     * Turns a list position back into a place id and UUID, using the same mapping as bindView for
     * the current mode, and opens the venue map for that place.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Only the first click after onResume starts an activity. Later clicks are ignored until
        // the activity resumes.
        if (!mListItemClicked) {
            mListItemClicked = true;

            // The row cursor comes from the alphabetical adapter in every mode. In category mode
            // it goes unused, because that branch reads its own cursor.
            PIMapPlaceDataCursor dataCursor = mPlaceAdapter.getDataCursor(position);
            String lPlaceUuid;
            long lPlaceId;

            // Retrieve a uuid and place id for a venue item selected from the
            // favorites listing.
            if ((mFavorites.size() > 0) && mAlphaButton.isSelected()) {
                // Favorite rows take their entry from the end of the sorted map, at index size -
                // position - 1, as in bindView.
                if (position < mFavorites.size()) {
                    List<Map.Entry<String, String>> lFavoritesList = new ArrayList<Map.Entry<String, String>>(
                            mSortedFavorites.entrySet());
                    String lFavoritePlaceUuid = lFavoritesList.get(
                            (mFavorites.size() - position) - 1).getKey();
                    long lFavoritePlaceId = PIDataUtils.getPlaceId(mVenue,
                            lFavoritePlaceUuid);

                    dataCursor = PIDataUtils.getPIMapPlaceDataCursorForPlace(
                            mVenue, dataCursor, lFavoritePlaceId);
                } else {
                    // Directory rows shift past the favorites. With 3 favorites, position 7 reads
                    // cursor row 4.
                    dataCursor.setPosition(position - mFavorites.size());
                }

                lPlaceUuid = dataCursor.getUUID();
                lPlaceId = dataCursor.getId();

                // Retrieve a uuid and place id for a venue item selected from
                // the
                // category listing.
            } else if (mCategoryButton.isSelected()) {
                // In category mode, a new category cursor is opened at the clicked position, read
                // for the place's UUID and id, and then closed.
                PIMapPlacesWithCategoryDataCursor catDataCursor = mVenue
                        .getPlacesByCategory();
                catDataCursor.setPosition(position);

                lPlaceUuid = catDataCursor.getPlaceUUID();
                lPlaceId = catDataCursor.getPlaceId();
                catDataCursor.getCursor().close();

                // Retrieve a uuid and place id for a venue item selected from
                // the
                // alpha listing.
            } else {
                lPlaceUuid = dataCursor.getUUID();
                lPlaceId = dataCursor.getId();
            }

            // Start the activity with a specific place id and uuid.
            Intent i = new Intent(getApplicationContext(),
                    VenueMapActivity.class);
            // The map activity receives the place under these two extra keys.
            i.putExtra("place_uuid", lPlaceUuid);
            i.putExtra("place_id", lPlaceId);
            startActivity(i);
        }
    }

    /**
     * Wires the search field so typing runs a search one second after the last change, and Enter
     * runs it at once. Both paths go through the same runnable on one Handler.
     */
    private void setupSearch() {
        mSearchSrcText = (EditText) findViewById(R.id.search_edit);
        mSearchHandler = new Handler();

        // Runs the search only when the field's text differs from the last query that ran, so
        // repeated posts with unchanged text do nothing.
        final Runnable searchRunnable = new Runnable() {
            public void run() {
                if ((mSearchSrcText.getText() != null)
                        && (mSearchSrcText.getText().toString()
                                .compareTo(mLastSearchText) != 0)) {
                    runSearch(mSearchSrcText.getText());
                }
            }
        };

        mSearchSrcText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Each change cancels the pending search and schedules a new one. Typing "bar"
                // quickly therefore runs one search, 1000 ms after the last letter.
                mSearchHandler.removeCallbacks(searchRunnable);
                mSearchHandler.postDelayed(searchRunnable, 1000);
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });

        // Makes the list visible again when the field regains focus while it still holds text.
        mSearchSrcText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mSearchSrcText.getText().length() > 0) {
                    mListView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Key presses also reset the delay. Returning false lets the field handle the key as
        // usual.
        mSearchSrcText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                mSearchHandler.removeCallbacks(searchRunnable);
                // Perform action on key press
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter runs the search on the next Handler turn instead of waiting out the
                    // delay.
                    mSearchHandler.post(searchRunnable);
                } else {
                    mSearchHandler.postDelayed(searchRunnable, 1000);
                }
                return false;
            }
        });

        // Records the field's starting text, so the runnable has a value to compare against before
        // any search has run.
        if (mSearchSrcText.getText() != null) {
            mLastSearchText = mSearchSrcText.getText().toString();
        }
    }

    /**
     * Logs the query, puts the alphabetical adapter back on the list in plain mode, and filters it
     * by name. The result count is reported through showEmptyResults.
     */
    private void runSearch(CharSequence constraint) {
        // Log a 'search for place' search for touchstream.
        PI.addTouchStreamData(getApplicationContext(), PIProvider.getSessionId(),
                constraint.toString(), mVenue.getVenueId(),
                System.currentTimeMillis(),
                PI.TouchstreamType.SEARCH_FOR_PLACE);

        // Searches always filter the alphabetical adapter, even when the category adapter was
        // showing.
        mListView.setAdapter(mPlaceAdapter);
        CursorAdapter currentAdapter = (CursorAdapter) mListView.getAdapter();

        // Clearing both buttons here, as well as in runQueryOnBackgroundThread, makes the list
        // drop favorite rows and headers before the filter finishes.
        mAlphaButton.setSelected(false);
        mCategoryButton.setSelected(false);

        // Filtering runs asynchronously. When it finishes, the listener passes the row count on,
        // and a count of 0 shows the no-results message.
        if ((constraint != null) && (currentAdapter != null)) {
            currentAdapter.getFilter().filter(constraint.toString(),
                    new Filter.FilterListener() {
                        public void onFilterComplete(int count) {
                            VenueDirectoryActivity.this.showEmptyResults(count == 0);
                        }
                    });
            // Stored once the filter has been started, so the next debounced run with the same
            // text is skipped.
            mLastSearchText = constraint.toString();
        } else {
            // With no query text or no adapter, the no-results message is shown and the last
            // search is reset to empty.
            VenueDirectoryActivity.this.showEmptyResults(true);
            mLastSearchText = "";
        }
    }

    /**
     * Shows a short toast when true and does nothing when false. A duration of 0 is
     * Toast.LENGTH_SHORT.
     */
    private void showEmptyResults(boolean aTF) {
        if (aTF) {
            Toast.makeText(VenueDirectoryActivity.this,
                    "No venues found.", 0).show();
        }
    }

    /**
     * Decodes the app icon the first time it is needed and reuses the cached bitmap for every
     * place without a logo.
     */
    private Bitmap getDefaultLogo() {
        if (mDefaultLogo == null) {
            mDefaultLogo = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon);
        }
        return mDefaultLogo;
    }

    /**
     * Joins the zone and phone with ", " when both are present. Otherwise it uses whichever one is
     * present, or an empty string when both are null. For example, "Zone A" and "123" give "Zone
     * A, 123", and a null zone with "123" gives "123".
     */
    private String getSummaryText(String zoneNameText, String phoneText) {
        StringBuilder retVal = new StringBuilder();

        if ((zoneNameText != null) && (phoneText != null)) {
            retVal.append(zoneNameText + ", " + phoneText);
        } else if ((zoneNameText == null) && (phoneText != null)) {
            retVal.append(phoneText);
        } else if ((zoneNameText != null) && (phoneText == null)) {
            retVal.append(zoneNameText);
        }

        return retVal.toString();
    }

    /**
     * Inflates the shared global menu and attaches click handlers for home, share and preferences.
     * Each handler returns true to mark the click as handled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.global, menu);

        MenuItem homeMenuItem = menu.findItem(R.id.homeMenuItem);
        homeMenuItem
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick (MenuItem item) {
                        // Home opens the venue overview and finishes this activity, so it is not
                        // left behind the overview.
                        Intent i = new Intent(getApplicationContext(),
                                VenueOverviewActivity.class);
                        startActivity(i);
                        VenueDirectoryActivity.this.finish();
                        return true;
                    }
                });

        MenuItem shareMenuItem = menu.findItem(R.id.shareMenuItem);
        shareMenuItem
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick (MenuItem item) {
                        // Sends plain-text subject and body through ACTION_SEND, wrapped in a
                        // chooser so the user picks the app to share with.
                        final Intent emailIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent
                                .putExtra(
                                        android.content.Intent.EXTRA_SUBJECT,
                                        String.format("I'm using The Club for Android!"));
                        emailIntent
                                .putExtra(
                                        android.content.Intent.EXTRA_TEXT,
                                        "Check it out on Facebook!!: http://www.facebook.com/apps/application.php?id=YOUR_FACEBOOK_APP_ID&sk=wall&filter=2");
                        VenueDirectoryActivity.this
                                .startActivity(Intent.createChooser(
                                        emailIntent, "Share with..."));
                        return true;
                    }
                });

        // Preferences opens the preference screen and leaves this activity on the back stack.
        MenuItem prefMenuItem = menu.findItem(R.id.preferencesMenuItem);
        prefMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(getApplicationContext(), PreferencePaneActivity.class);
                startActivity(i);
                return true;
            }
        });

        return true;
    }
}
