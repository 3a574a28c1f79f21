/*
 * Lists the current venue's places for one fixed service type and shows the user's favorite places
 * among them first, under a "Favorites" header, with the other places under "Restaurants".
 * onResume reloads the favorites, sorts them with FavoriteHelper's value comparator, and copies
 * into mSortedFoodFavorites those whose UUIDs appear in the service cursor. ServiceAdapter adds
 * that count to the row count and shifts positions, so the first rows come from favorites and
 * later rows index back into the cursor. Tapping a row resolves the place UUID and id with the
 * same mapping and opens VenueMapActivity. A search field filters the adapter after a typing pause
 * or on Enter, logging each search as a touch-stream event, and favorites are written back in
 * onPause.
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
import com.torreria.android.api.dao.PIMapServiceDataCursor;
import com.torreria.android.api.widget.PIVenueServiceAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VenueFoodActivity extends ListActivity {

    /**
     * Service-type identifier passed to getMapPlaceForServiceTypeUUID, both in onCreate and when
     * an empty search reloads the full list.
     */
    private static final String RESTAURANT_UUID = "a8e5750046d011df83e6f8477a8f5f2c";

    private PIMapVenue mVenue;
    private PIVenueServiceAdapter mServiceAdapter = null;
    private Bitmap mDefaultLogo = null;
    private ListView mListView;
    private LayoutInflater mLayoutInflater;
    /**
     * Favorites for the current venue as read by FavoriteHelper, keyed by place UUID; reread in
     * each onResume and written back in onPause.
     */
    private HashMap<String, String> mFavorites;
    private PIMapServiceDataCursor mPIMapServiceDataCursor;
    /**
     * Count of favorite matches found while scanning the service cursor; bindView reads this,
     * while getCount and getView use mSortedFoodFavorites.size().
     */
    private int mFoodFavoritesCount;
    /**
     * Set on the first tap and cleared in onResume, so repeated taps before the map screen appears
     * start only one activity.
     */
    private boolean mListItemClicked;
    /**
     * Both trees order entries with the comparator built over mFavorites; mSortedFoodFavorites
     * keeps only the favorites present in the service cursor.
     */
    private TreeMap<String, String> mSortedFavorites;
    private TreeMap<String, String> mSortedFoodFavorites;
    private EditText mSearchSrcText;
    private Handler mSearchHandler;
    /**
     * Text of the last search run; the delayed runnable skips searching while the field still
     * matches it.
     */
    private String mLastSearchText;
    private TextView mListViewEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every query on this screen goes through this venue.
        mVenue = TheClubApplication.getCurrentVenue();

        StandardActivity.setContentView(this, R.layout.food, "Food");

        mLayoutInflater = getLayoutInflater();
        // Init
        mListView = getListView();

        // When this returns null no adapter is created, and the list is given a null adapter.
        mPIMapServiceDataCursor = mVenue.getMapPlaceForServiceTypeUUID(RESTAURANT_UUID);
        if (mPIMapServiceDataCursor != null)
            mServiceAdapter = new ServiceAdapter(mPIMapServiceDataCursor.getCursor());

        mListView.setAdapter(mServiceAdapter);
        mListView.setFastScrollEnabled(true);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (!mListItemClicked) {
            // Stays true until onResume, which runs once the user comes back from the map screen.
            mListItemClicked = true;

            // Determine the place for POI map page using appropriate method of
            // retrieving data
            String uuid;
            long placeId;
            // Fetched before branching but only read in the branches that address cursor rows.
            PIMapServiceDataCursor dataCursor = mServiceAdapter.getDataCursor(position);
            // Positions below the favorites count map to favorites in reverse tree order; later
            // positions shift back by that count into the cursor. With 3 food favorites, position
            // 0 takes tree entry 2, position 2 takes entry 0, and position 5 reads cursor row 2.
            if (mSortedFoodFavorites.size() > 0) {
                if (position < mSortedFoodFavorites.size()) {
                    List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(
                            mSortedFoodFavorites.entrySet());
                    uuid = list.get(mSortedFoodFavorites.size() - position - 1).getKey();
                    placeId = PIDataUtils.getPlaceId(mVenue, uuid);
                    PIDataUtils.getPlaceName(mVenue, uuid);
                } else {
                    dataCursor
                            .setPosition(position - mSortedFoodFavorites.size());
                    uuid = dataCursor.getUUID();
                    placeId = dataCursor.getId();
                }
            } else {
                uuid = dataCursor.getUUID();
                placeId = dataCursor.getId();
            }

            // Both extras identify the chosen place for VenueMapActivity.
            Intent intent = new Intent(this, VenueMapActivity.class);
            intent.putExtra("place_uuid", uuid);
            intent.putExtra("place_id", placeId);

            startActivity(intent);
        }
    }

    /**
     * Decodes the app icon once on first use and reuses that bitmap for every row that has no
     * logo.
     */
    private Bitmap getDefaultLogo() {
        if (mDefaultLogo == null) {
            mDefaultLogo = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        }
        return mDefaultLogo;
    }

    @Override
    protected void onResume() {
        super.onResume();

        mListItemClicked = false;
        mFavorites = FavoriteHelper.readFavorites(getApplicationContext(), mVenue.getVenueUUID());
        // The comparator is constructed with the favorites map, so how both trees order their keys
        // depends on FavoriteHelper's ValueComparator.
        final FavoriteHelper.ValueComparator valueComparator = new FavoriteHelper.ValueComparator(mFavorites);
        mSortedFavorites = new TreeMap<String, String>(valueComparator);
        mSortedFavorites.putAll(mFavorites);
        if (mServiceAdapter != null)
            mServiceAdapter.notifyDataSetChanged();

        // Built fresh on each resume so favorites removed since the last visit drop out;
        // getFoodFavoritesCount fills it.
        mSortedFoodFavorites = new TreeMap<String, String>(valueComparator);
        mFoodFavoritesCount = getFoodFavoritesCount(mPIMapServiceDataCursor);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the favorites under the venue UUID whenever the screen leaves the foreground.
        FavoriteHelper.writeFavorites(getApplicationContext(), mFavorites, mVenue.getVenueUUID());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the cursor from the adapter before the wrapper's cursor is closed, so the list
        // stops reading from it.
        if (mServiceAdapter != null)
            mServiceAdapter.changeCursor(null);
        if (mPIMapServiceDataCursor != null && !mPIMapServiceDataCursor.isClosed())
            mPIMapServiceDataCursor.getCursor().close();
    }

    /**
     * For each favorite in sorted order, scans the whole cursor from row 0, copies each match into
     * mSortedFoodFavorites and counts it, then restores the cursor position for the adapter. Work
     * grows with favorites times rows. Example: 4 favorites of which 2 are places in the cursor
     * returns 2; a null cursor returns 0 and adds nothing.
     */
    private int getFoodFavoritesCount(PIMapServiceDataCursor dataCursor) {
        final List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(
                mSortedFavorites.entrySet());
        int ret = 0;
        if (dataCursor != null) {
            int savePosition = dataCursor.getPosition();
            for (int i = 0; i < list.size(); ++i) {
                dataCursor.setPosition(0);
                // The do-while checks row 0 before moving, then advances until moveToNext reports
                // no more rows.
                do {
                    String placeUUID = dataCursor.getUUID();
                    if (list.get(i).getKey().equals(placeUUID)) {
                        ++ret;
                        mSortedFoodFavorites.put(list.get(i).getKey(), list.get(i).getValue());
                    }
                } while (dataCursor.moveToNext());
            }
            dataCursor.setPosition(savePosition);
        }
        return ret;
    }

    /**
     * Joins zone and phone as "zone, phone", uses either one alone when the other is null, and
     * returns an empty string when both are null. Example: "Level 2" and "555-0100" give "Level 2,
     * 555-0100".
     */
    private String getSummaryText(String zoneName, String phone) {
        final StringBuilder summary = new StringBuilder();
        if (zoneName != null && phone != null) {
            summary.append(new StringBuilder(zoneName).append(", ").append(phone).toString());
        } else if (zoneName == null && phone != null) {
            summary.append(phone);
        } else if (zoneName != null && phone == null) {
            summary.append(zoneName);
        }

        return summary.toString();
    }

    /**
     * Wires the search field: each text change reschedules the search for one second later, Enter
     * runs it at once, and gaining focus with text present shows the list.
     */
    private void setupSearch()
    {
        mSearchSrcText = (EditText)findViewById(R.id.search_edit);
        mSearchHandler = new Handler();

        // delays search while the user is typing
        final Runnable searchRunnable = new Runnable() {
            public void run() {
                // A compareTo result of 0 means the text is unchanged, so runSearch runs only for
                // new text.
                if (mSearchSrcText.getText() != null && mSearchSrcText.getText().toString().compareTo(mLastSearchText) != 0) {
                    runSearch(mSearchSrcText.getText());
                }
            }
        };

        // listens for changes to the search string and sets up a runnable with a delay
        mSearchSrcText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // remove any pending search requests
            	mSearchHandler.removeCallbacks(searchRunnable);
            	// Removing before posting keeps at most one pending search, so a burst of
            	// keystrokes leads to a single search 1000 ms after the last change.
            	mSearchHandler.postDelayed(searchRunnable, 1000);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });

        mSearchSrcText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus) {
                    if (mSearchSrcText.getText().length() > 0) {
                        mListView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // detects hitting of the "Enter" key for an immediate search
        mSearchSrcText.setOnKeyListener(new View.OnKeyListener() {
            // Every key event cancels the pending search; Enter reposts it with no delay and any
            // other key delays it again.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // remove the queued runnable... no need for that now
            	mSearchHandler.removeCallbacks(searchRunnable);

            	if (keyCode == KeyEvent.KEYCODE_ENTER) {
                	// pressing Enter causes the search to begin
            	    mSearchHandler.post(searchRunnable);
                } else {
                	// set up a new runnable to do the search
                	mSearchHandler.postDelayed(searchRunnable, 1000);
                }

                // Returning false leaves the key unconsumed so the field still receives the typed
                // character.
                return false;
            }
        });

        // Seeds the comparison text with what the field already shows, so an untouched field does
        // not trigger a search.
        if (mSearchSrcText.getText() != null)
            mLastSearchText = mSearchSrcText.getText().toString();
    }

    /**
     * The requested search
     *
     * @param constraint the search text for this search.
     */
    private void runSearch(final CharSequence constraint) {
		// Each search is logged with session id, text, venue id and current time before any
		// filtering.
		PI.addTouchStreamData(getApplicationContext(), PIProvider.getSessionId(),
				constraint.toString(), mVenue.getVenueId(), System.currentTimeMillis(), 
				PI.TouchstreamType.SEARCH_FOR_PLACE);
    	
        // Reattaches the adapter and reads it back as a CursorAdapter to reach its filter.
        mListView.setAdapter(mServiceAdapter);
        final CursorAdapter currentAdapter = (CursorAdapter)mListView.getAdapter();

        if ((constraint != null) && (currentAdapter != null)) {
            // The filter runs runQueryOnBackgroundThread and reports the result count here; zero
            // results shows the toast.
            currentAdapter.getFilter().filter(constraint.toString(), new Filter.FilterListener() {
                public void onFilterComplete(int count) {
                    showEmptyResults(count == 0);
                }
            });
            mLastSearchText = constraint.toString();
        } else {
            showEmptyResults(true);
            // Clearing the last text means any later non-empty text counts as new.
            mLastSearchText = "";
        }
    }

    private void showEmptyResults(boolean empty)
    {
        if (empty)
        	Toast.makeText(this, "No venues found.", Toast.LENGTH_LONG).show();
    }
	
    /**
     * Adapter that puts food favorites ahead of the cursor rows. getView sets mIsFavorite before
     * handing the row to the base view code, and the binding code reads that flag, so the flag
     * describes whichever row was requested most recently.
     */
    private class ServiceAdapter extends PIVenueServiceAdapter implements Filterable {

        /**
         * Set for each row in getView and read in bindView and isFavoriteHeader.
         */
        private Boolean mIsFavorite = false;

        public ServiceAdapter(Cursor cursor) {
            super(getApplicationContext(), mVenue, cursor);
        }

        @Override
        public int getCount() {
            // Rows are cursor rows plus food favorites; until onResume builds the tree only cursor
            // rows count. Example: 10 rows and 2 favorites give 12.
            return (mSortedFoodFavorites != null) ? (super.getCount() + mSortedFoodFavorites.size()) : super.getCount();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Favorite rows pass their own position down, and bindView then swaps in the
            // favorite's data; position 0 is flagged as a favorite as well. Later rows subtract
            // the favorites count: with 2 favorites, position 5 binds cursor row 3.
            if ((position < mSortedFoodFavorites.size()) || (position == 0)) {
                mIsFavorite = true;
                view = super.getView(position, view, parent);
            } else {
                mIsFavorite = false;
                view = super.getView(position - mSortedFoodFavorites.size(), view, parent);
            }
            return view;
        }

   	    /**
   	     *  Whether the row is the first one of the favorites section
   	     *  
   	     *  @return true if the cursor is at the first row and the favorite flag is set.
   	     */
   	    private boolean isFavoriteHeader(PIMapServiceDataCursor dataCursor) {
   	    	// True only for cursor row 0 while the row is being built as a favorite.
   	    	return (dataCursor.getPosition() == 0) && (mIsFavorite == true);
   	    }

   	    private void addHeader(ViewHolder holder, String header)
   	    {
   	        holder.header.setVisibility(View.VISIBLE);
   	        holder.header.setText(header);
   	    }

   	    private void hideHeader(ViewHolder holder)
   	    {
   	        holder.header.setVisibility(View.GONE);
   	    }

        /**
         * Fills one row with the name from the given cursor, zone and phone from the service
         * lookup for that row's UUID, and the place logo, using the app icon when there is none.
         */
        private void setListViewImageRow(PIMapServiceDataCursor dataCursor, ViewHolder holder) {
            final String serviceName = dataCursor.getName();
            dataCursor.getId();
            holder.name.setText(serviceName);

            final PIMapServiceDataCursor piMapServiceDataCursorForService = PIDataUtils
                    .getPIMapServiceDataCursorForService(mVenue, dataCursor, dataCursor.getUUID()); 
            final String zoneName = PIDataUtils.getZoneName(mVenue, piMapServiceDataCursorForService.getZoneId());
            final String phone = piMapServiceDataCursorForService.getPhoneNumber();

            final String summary = getSummaryText(zoneName, phone);
            holder.summary.setText(summary);
            holder.summary2.setText("");

            final Bitmap logo = piMapServiceDataCursorForService.getLogo(mVenue);
            if (logo != null) {
                holder.image.setImageBitmap(logo);
            } else {
                holder.image.setImageBitmap(getDefaultLogo());
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The ViewHolder tag caches the child views so binding a recycled row needs no further
            // findViewById calls.
            View view = mLayoutInflater.inflate(R.layout.listview_image_row_with_header, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.header = (TextView) view.findViewById(R.id.header);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.name = ((TextView) view.findViewById(R.id.title));
            holder.summary = (TextView) view.findViewById(R.id.subtitle);
            holder.summary2 = (TextView) view.findViewById(R.id.subtitle2);
            holder.view = (RelativeLayout) view.findViewById(R.id.imagearea);
            view.setTag(holder);
            return view;
        }

        /**
         * Non-empty text searches venue places by name; empty text returns to the service-type
         * list, reopening its cursor when it is missing or closed.
         */
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            if (constraint != null && constraint.length() != 0) {
                Cursor cursor = mVenue.getMapPlaceSearchForName(constraint.toString()).getCursor();
                cursor.getCount();
                return cursor;
            } else {
                if (mPIMapServiceDataCursor == null || mPIMapServiceDataCursor.isClosed())
                    mPIMapServiceDataCursor = mVenue.getMapPlaceForServiceTypeUUID(RESTAURANT_UUID);
                return mPIMapServiceDataCursor.getCursor();
            }
        }

        /**
         * A recycled view may still show a header from an earlier row; this reports whether it
         * does.
         */
        public boolean wasHeader(ViewHolder holder) {
            return (holder.header.getVisibility() == View.VISIBLE);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            int numFavorites = mFoodFavoritesCount;
            int cursorPos = cursor.getPosition();
            ViewHolder holder = (ViewHolder) view.getTag();
            PIMapServiceDataCursor dataCursor = (PIMapServiceDataCursor) getDataCursor(cursorPos);

            // Header logic runs only when some favorites were found in the service cursor.
            if (numFavorites > 0) {
                if (isFavoriteHeader(dataCursor)) {
                    addHeader(holder, "Favorites");
                }

                // Favorite keys are taken in reverse tree order, matching onListItemClick: with 3
                // favorites, cursorPos 0 reads entry 2. The row's cursor is then replaced by the
                // service lookup for that UUID.
                if ((cursorPos < numFavorites) && (mIsFavorite == true)) {
                    List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(
                            mSortedFoodFavorites.entrySet());
                    String uuid = list.get(numFavorites - cursorPos - 1).getKey();
                    dataCursor = PIDataUtils.getPIMapServiceDataCursorForService(mVenue, dataCursor, uuid);
                    if (wasHeader(holder) && (cursorPos != 0)) {
                        hideHeader(holder);
                    }
                } else {
                    // The first cursor row among the non-favorites gets the "Restaurants" header;
                    // other rows hide any header left on a recycled view.
                    if (dataCursor.getPosition() == 0) {
                        addHeader(holder, "Restaurants");
                    } else if (wasHeader(holder)) {
                        hideHeader(holder);
                    }
                }
            }

            setListViewImageRow(dataCursor, holder);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.global, menu);

        MenuItem menuItem = (MenuItem) menu.findItem(R.id.homeMenuItem);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(getApplicationContext(), VenueOverviewActivity.class);
                startActivity(intent);
                // Finishing here removes this screen, so Back from the overview does not return to
                // it.
                finish();
                return true;
            }
        });

        menuItem = (MenuItem) menu.findItem(R.id.shareMenuItem);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // A plain-text send intent wrapped in a chooser lets the user choose the app to
                // share with.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format("I'm using The Club for Android!"));
                intent.putExtra(
                        android.content.Intent.EXTRA_TEXT,
                        "Check it out on Facebook!!: http://www.facebook.com/apps/application.php?id=YOUR_FACEBOOK_APP_ID&sk=wall&filter=2");
                startActivity(Intent.createChooser(intent, "Share with..."));
                return true;
            }
        });

        menuItem = (MenuItem) menu.findItem(R.id.preferencesMenuItem);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(getApplicationContext(), PreferencePaneActivity.class);
                startActivity(intent);
                return true;
            }
        });

        return true;
    }

}
