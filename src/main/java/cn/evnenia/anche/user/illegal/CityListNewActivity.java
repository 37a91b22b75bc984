/*
 * Shows a city picker filled from the CityData.illegalCarNo rows and sorted by their index letter,
 * with a touchable letter strip beside the list that jumps to each letter's first city. onCreate
 * wires the views, registers a relocate broadcast receiver that onDestroy unregisters, and builds
 * the sorted list and its letter-to-position map. The strip's letter views are added only on the
 * first window focus change, once the strip has a measured height to divide among the 27 letters.
 * Tapping a city returns its name in an "illegal_city" extra and closes the screen.
 */
package cn.evnenia.anche.user.illegal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.base.CityData;
import cn.evnenia.anche.city.CityListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CityListNewActivity extends BaseActivity {

    /**
     * Handed to the adapter and indexed by both the click listener and the letter map; loadCities
     * refills this same list object rather than replacing it.
     */
    List<CityItem> cities = new ArrayList<CityItem>();
    /**
     * Maps each index letter that has at least one city to the position of its first city in the
     * sorted list; letters with no city have no key.
     */
    HashMap<String, Integer> letterIndex;
    /**
     * Pixel height of one letter in the strip, set once in onWindowFocusChanged and used both to
     * size the letter views and to turn a touch y into a letter.
     */
    int itemHeight;

    ListView cityListView;
    LinearLayout indexLayout;
    LinearLayout charIndexLayout;
    TextView letterHint;
    private CityListAdapter adapter;
    BroadcastReceiver relocateReceiver;
    /** 用来标识字母（ABC...）表是否初始化了 */
    private boolean indexInitialized = false;

    /** 字母表索引 */
    private String[] indexLetters = new String[] { "*", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z" };

    /** 城市比较器 */
    private Comparator<CityItem> cityComparator = new Comparator<CityItem>() {

        @Override
        public int compare(CityItem c1, CityItem c2) {
            // Orders by letter only, ignoring case; Collections.sort is stable, so cities that
            // share a letter keep their CityData order, and "*" sorts before "A" to match the
            // first index entry.
            long result = c1.letter.compareToIgnoreCase(c2.letter);
            if (result < 0) {
                return -1;
            } else if (result == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        indexLayout = (LinearLayout) findViewById(R.id.index_layout);
        cityListView = (ListView) findViewById(R.id.city_list);
        charIndexLayout= (LinearLayout) findViewById(R.id.layout_char_index);
        letterHint = (TextView) findViewById(R.id.zimu);
        letterHint.setVisibility(View.GONE);

        registerRelocateReceiver();
        setupCityList();
    }

    private void setupCityList() {
        // Sorting must come before the adapter and the letter map are built, because both depend
        // on positions in the sorted list.
        loadCities();
        Collections.sort(cities, cityComparator);
        adapter = new CityListAdapter(this,(List)cities);
        cityListView.setAdapter(adapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Log.d("CityListActivity", "index = " + position);
                CityListNewActivity.this.returnSelectedCity(cities.get(position).cityName);
            }
        });
        buildLetterIndex();
    }

    void returnSelectedCity(String cityName) {
        Intent intent = new Intent();
        intent.putExtra("illegal_city", cityName);
        // The caller compares CITY_NAME against resultCode, not requestCode.
        this.setResult(ModelEditorActivity.CITY_NAME, intent);
        this.finish();
    }
    void buildLetterIndex(){
        // For each index letter the inner loop stops at the first match, so the stored value is
        // the lowest position; e.g. a sorted list *, A, A, B gives * to 0, A to 1 and B to 3.
        letterIndex=new HashMap<String, Integer>();
        for(int j=0;j<indexLetters.length;j++){
            for(int i=0;i<cities.size();i++){
                if(cities.get(i).letter.equalsIgnoreCase(indexLetters[j])){
                    letterIndex.put(indexLetters[j], i);
                    break;
                }
            }
        }
    }
    void loadCities(){
        // Clears earlier entries so that a reload does not duplicate rows.
        if(!(cities==null||cities.size()<=0)){
            cities.clear();
        }
        for(int i=0;i<CityData.illegalCarNo.length;i++){
            CityItem myCity=new CityItem();
            String[] cityinfo=CityData.illegalCarNo[i];
            // Each CityData row holds the city name at index 0 and its index letter at index 1.
            myCity.letter=cityinfo[1];
            myCity.cityName=cityinfo[0];
            cities.add(myCity);
        }
    }

    void buildIndexViews(){
        // One shared LayoutParams gives every letter the same itemHeight, so the strip's rows line
        // up with the division in scrollToLetter.
        LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight);
        for(int i=0;i<indexLetters.length;i++){
            TextView letter = new TextView(this);
            letter.setLayoutParams(params);
            letter.setText(indexLetters[i]);
            letter.setPadding(10, 0, 10, 0);
            letter.setTextColor(getResources().getColor(R.color.light_blue));
            charIndexLayout.addView(letter);
        }
        setupIndexTouch();
    }
    void scrollToLetter(MotionEvent event){
        // Touches that arrive before the letter map is built do nothing.
        if(letterIndex==null||letterIndex.size()==0){
            return;
        }
        // Example: with itemHeight 20, a touch at y 65 gives index 3, which is "C"; an index
        // outside 0..26 is ignored.
        int idx = (int) (event.getY() / itemHeight);

        if (idx > -1 && idx < indexLetters.length) {
            String key = indexLetters[idx];
            if (letterIndex.containsKey(key)) {
                int pos = letterIndex.get(key);
                // ListView positions count header views first, so the header count is added to
                // reach the city row.
                if (cityListView.getHeaderViewsCount() > 0) {
                    cityListView.setSelectionFromTop(pos+cityListView.getHeaderViewsCount(), 0);
                } else {
                    cityListView.setSelectionFromTop(pos, 0);
                }
                // The hint appears only for letters that have cities and is hidden again on
                // ACTION_UP.
                letterHint.setVisibility(View.VISIBLE);
                letterHint.setText(indexLetters[idx]);
            }

        }
    }

    void setupIndexTouch(){
        charIndexLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs for every event, moves included, so dragging along the strip keeps
                // scrolling; returning true keeps later move and up events coming here.
                scrollToLetter(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        indexLayout.setBackgroundResource(R.drawable.adj_bg);
                        break;
                    case MotionEvent.ACTION_UP:
                        indexLayout.setBackgroundResource(0);
                        letterHint.setVisibility(View.GONE);
                        break;
                }
                return true;
            }
        });
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The strip has no measured height during onCreate, so its letters are built on the first
        // focus change, and the flag stops later changes from adding a second set; e.g. a 540 px
        // strip gives itemHeight 20.
        if (!indexInitialized) {
            this.itemHeight = charIndexLayout.getMeasuredHeight() / indexLetters.length;
            buildIndexViews();
            indexInitialized = true;
        }
    }
    void registerRelocateReceiver() {
        relocateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context ctx, Intent intent) {
                // A relocate broadcast reloads the cities from CityData, sorts them again for the
                // letter index and refreshes the adapter.
                if (intent.getAction().equals("AC_BROADCAST_RELOCATE")) {
                    loadCities();
                    Collections.sort(cities, cityComparator);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("AC_BROADCAST_RELOCATE");
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(relocateReceiver, filter);
    }
    @Override
    protected void onDestroy() {
        unregisterReceiver(relocateReceiver);
        super.onDestroy();
    }
    /**
     * Adds a letter and a name to the shared city item type; getName returns the name, and the
     * super constructor receives null.
     */
    public static class CityItem extends cn.evnenia.anche.city.CityItem {
        public String letter;
        public String cityName;
        public CityItem() { super(null); }
        public String getName() { return cityName; }
    }
}
