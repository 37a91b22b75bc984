/*
 * Shows a city picker: a list of cities grouped under one-letter header rows, plus a side alphabet
 * bar that jumps the list to a letter. A background task builds the rows from the CityAreas names
 * plus a "#"-prefixed entry for the located city, then records where each letter's header row
 * sits. Only after that task finishes are the adapter and the click handler attached. Tapping a
 * row stores the city in UserSession, sets the area to 全城, broadcasts
 * MainActivity.AC_BROADCAST_LOCATED and closes the screen. The alphabet bar is built on the first
 * window-focus change, because it needs the measured height of its layout.
 */
package cn.evnenia.anche.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.CityAreas;
import cn.evnenia.anche.city.CityItem;
import cn.evnenia.anche.city.CityListAdapter;
import cn.evnenia.anche.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class CityListActivity extends BaseActivity {
    /**
     * One item per source name plus the location entry; buildSectionLetters gives each one its
     * code, which buildDisplayList then matches on.
     */
    List<CityItem> allCities = new ArrayList<CityItem>();
    /**
     * Header rows interleaved with copies of the cities. The adapter is handed this same list, so
     * a reload refills it in place and only needs notifyDataSetChanged.
     */
    List<CityItem> displayCities = new ArrayList<CityItem>();
    ArrayList<String> cityNames;
    ListView cityListView;
    private CityListAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        indexLayout = (LinearLayout) findViewById(R.id.index_layout);
        cityListView = (ListView) findViewById(R.id.city_list);
        charIndexLayout = (LinearLayout) findViewById(R.id.layout_char_index);
        floatingLetter = (TextView)findViewById(R.id.zimu);
        floatingLetter.setVisibility(View.GONE);
        registerRelocateReceiver();
        loadCities();
    }

    private void loadCities() {
        AsyncTask<String,String,String> task = new AsyncTask<String,String,String>() {
            @Override
            protected String doInBackground(String... urls) {
                reloadCities();
                buildIndexMap();

                return null;
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                adapter = new CityListAdapter(CityListActivity.this, displayCities);
                cityListView.setAdapter(adapter);
                cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String location = UserSession.getInstance().getLocationCity();
                        Log.d("CityListActivity","index = " + position);
                        // Row 1 is refused only when no location city is known; every other tap,
                        // and row 1 once a location exists, selects that row's name.
                        if ((position == 1) && (location == null || location.length() == 0)) {
                            Toast.makeText(CityListActivity.this, "无法获取当前定位城市", Toast.LENGTH_LONG).show();
                        } else {
                            String cityName = displayCities.get(position).name;
                            UserSession.getInstance().setCityName(cityName);
                            UserSession.getInstance().setAreaName("全城");
                            sendBroadcast(new Intent(MainActivity.AC_BROADCAST_LOCATED));
                            finish();
                        }
                    }
                });
            }
        };
        task.execute("");
    }

    /**
     * Maps a letter to the row index of its header in displayCities, for scrollToLetter; it stays
     * null until the first background load has run.
     */
    HashMap<String, Integer> cityIndexMap;
    // build a map with first letter and positions
    void buildIndexMap() {
        cityIndexMap = new HashMap<String, Integer>();
        for(int i = 0; i < indexLetters.length; i++) {
            for(int j = 0; j < displayCities.size(); j++) {
                // Header rows are found by a name equal to the letter. If several rows match, the
                // last one overwrites the rest, and letters with no header row get no key.
                if (displayCities.get(j).getName().equals(indexLetters[i])) {
                    cityIndexMap.put(indexLetters[i], j);
                }
            }
        }

    }
    void reloadCities() {
        if(allCities != null && allCities.size() > 0) {
            allCities.clear();
        }
        // Both lists are emptied first so that a reload from the relocate receiver replaces the
        // old rows instead of appending to them.
        displayCities.clear();
        cityNames = CityAreas.getCityNames();
        String locationCity = UserSession.getInstance().getLocationCity();
        // 定位失败
        if (locationCity == null || locationCity.length() == 0) {
            locationCity = "#定位失败";
        } else {
            locationCity = "#" + locationCity;
        }
        // The location entry is added to the names, so it goes through the same pinyin coding and
        // sorting as the real cities.
        cityNames.add(locationCity);
        for (int i = 0; i<cityNames.size(); i++) {
            CityItem city = new CityItem(cityNames.get(i));
            allCities.add(city);
        }
        // buildSectionLetters has to run before buildDisplayList, because it is what sets the
        // codes that buildDisplayList compares against.
        buildDisplayList(buildSectionLetters(allCities));
    }

    /**
     * Expects the merged, sorted array from buildSectionLetters. A one-character entry becomes a
     * header row. Any longer entry is a city code, which is turned back into the matching city
     * from allCities.
     */
    private void buildDisplayList(String[] sectionLetters) {
        for (int i = 0; i < sectionLetters.length; i++) {
            // city codes
            if (sectionLetters[i].length() != 1) {
                // Linear scan per code. If two cities share a code, that code appears twice in the
                // array and each copy adds both cities, so each city is shown twice.
                for(int j = 0; j < allCities.size(); j++) {

                    if (sectionLetters[i].equals(allCities.get(j).getCode())) {

                        CityItem item = new CityItem(allCities.get(j).getName(), allCities.get(j).getCode());
                        displayCities.add(item);
                    }
                }
            } else { // section letters
                displayCities.add(new CityItem(sectionLetters[i]));
            }
        }
    }

    public String[] buildSectionLetters(List<CityItem> cities) {
        // The TreeSet drops repeated first letters and keeps the remaining ones sorted.
        TreeSet<String> treeSet = new TreeSet<String>();

        for (int i = 0; i < cities.size(); i++) {
            // This substring call throws if the pinyin of a name is empty.
            String s = PinyinUtils.toPinyin(cities.get(i).getName()).substring(0, 1);
            treeSet.add(s);
        }
        // The array holds the distinct letters first, then one code per city; the sort below
        // interleaves them.
        String[] sectionLetters = new String[cities.size() + treeSet.size()];
        int j = 0;
        for (Iterator iterator = treeSet.iterator(); iterator.hasNext();) {
            sectionLetters[j] = (String) iterator.next();
            j++;
        }

        String[] pinyinArr = new String[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            pinyinArr[i] = PinyinUtils.toCode(cities.get(i).getName());
            // Side effect: the code is stored on the caller's CityItem, and buildDisplayList
            // relies on it.
            cities.get(i).setCode(pinyinArr[i]);
        }
        System.arraycopy(pinyinArr, 0, sectionLetters, treeSet.size(),
                pinyinArr.length);
        // Case-insensitive order puts each letter just before the codes that start with it. For
        // example, B, S, beijing and shanghai sort to B, beijing, S, shanghai. A one-character
        // code would later be read as a header.
        Arrays.sort(sectionLetters, String.CASE_INSENSITIVE_ORDER);

        return sectionLetters;
    }

    void buildIndexBar() {
        // Each letter view is exactly indexItemHeight tall, so scrollToLetter can turn a touch y
        // coordinate back into a letter index.
        LinearLayout.LayoutParams indexTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, indexItemHeight);
        for(int i = 0; i < indexLetters.length; i++) {
            TextView tv = new TextView(this);
            tv.setLayoutParams(indexTvParams);
            tv.setText(indexLetters[i]);
            tv.setPadding(10, 0, 10, 0);
            tv.setTextColor(getResources().getColor(R.color.light_blue));
            charIndexLayout.addView(tv);
        }
        setupIndexTouch();
    }
    void scrollToLetter(MotionEvent event) {
        if(cityIndexMap == null || cityIndexMap.size() == 0) return;

        // With indexItemHeight 20, a touch at y = 45 gives index 2, which is "A". Touches outside
        // the bar fall outside 0..27 and are ignored.
        int index = (int)(event.getY() / indexItemHeight);
        if(index > -1 && index < indexLetters.length) {
            String key = indexLetters[index];
            if (cityIndexMap.containsKey(key)) {
                int position = cityIndexMap.get(key);
                // setSelectionFromTop counts header views, so the data position is shifted past
                // them.
                if (cityListView.getHeaderViewsCount() > 0)
                {
                    cityListView.setSelectionFromTop(position + cityListView.getHeaderViewsCount(), 0);// 滚动到某个位置（相对顶部偏移为0）
                }
                else
                {
                    cityListView.setSelectionFromTop(position, 0);// 滚动到某个位置（相对顶部偏移为0）
                }
                floatingLetter.setVisibility(View.VISIBLE);
                floatingLetter.setText(indexLetters[index]);
            }
        }
    }
    void setupIndexTouch() {
        charIndexLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // It runs on every event, moves included, so sliding a finger along the bar keeps
                // jumping the list.
                scrollToLetter(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: indexLayout.setBackgroundResource(R.drawable.adj_bg); break;
                    case MotionEvent.ACTION_UP: {
                        indexLayout.setBackgroundResource(0);
                        floatingLetter.setVisibility(View.GONE);
                    } break;
                }
                // Returning true consumes ACTION_DOWN, so the following move and up events are
                // delivered to this listener.
                return true;
            }
        });
    }

    int indexItemHeight;
    LinearLayout indexLayout;
    LinearLayout charIndexLayout;
    TextView floatingLetter;
    /**
     * 28 entries. Their order must match the bar from top to bottom, since the touch index is
     * computed from it.
     */
    private String[] indexLetters = new String[] { "#", "*", "A", "B", "C",
            "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private boolean indexBuilt = false;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(!indexBuilt) {
            // The layout is only measured by this point; in onCreate its height is still 0. For
            // example, a 560 px bar gives 20 px per letter.
            indexItemHeight = charIndexLayout.getMeasuredHeight() / indexLetters.length;
            buildIndexBar();
            // Focus changes repeat, and this flag keeps the bar from being built more than once.
            indexBuilt = true;
        }
    }

    BroadcastReceiver placeReceiver;
    void registerRelocateReceiver() {
        placeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Before the first load has finished there is no adapter yet, and that load
                // still fills the lists.
                if(intent.getAction().equals("AC_BROADCAST_RELOCATE") && adapter != null) {
                    reloadCities();
                    adapter.notifyDataSetChanged();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("AC_BROADCAST_RELOCATE");
        // Registered in onCreate and unregistered in onDestroy, so it stays live for the
        // activity's whole life.
        registerReceiver(placeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(placeReceiver);
        super.onDestroy();
    }
}
