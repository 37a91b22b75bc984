/*
 * Shows a grid of plate-number prefixes and returns the one the user taps to the calling activity.
 * The intent extra "plate_number_type" picks the list: "Province" fills the grid with province
 * short names, and any other value fills it with the letters A to Z. plateItems is shared between
 * the adapter, which draws it, and the click listener, which reads from it by position. A tap
 * returns the first character of the item together with the list type, under result code
 * ModelEditorActivity.PLATE_NUMBER, and then closes the activity.
 */
package cn.evnenia.anche.user.illegal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.base.BaseActivity;

import java.util.ArrayList;

/*
车牌号选择 activity
*/

        public class PlateNumberSelectActivity extends  BaseActivity {

        //省份简称及全称
        private String[] provinceNames(){
         // Each entry is a one-character short name followed by a label; only the first character
         // is sent back, in onItemClick.
         return new String[]{
                "京(北京)","津(天津)","沪(上海)","渝(重庆)","冀(河北)","豫(河南)" ,"云(云南)","辽(辽宁)", "黑(黑龙江)","湘(湖南)" ,
                 "皖(安徽)","鲁(山东)","新(新疆)", "苏(江苏)","浙(浙江)","赣(江西)","鄂(湖北)","桂(广西)" ,"甘(甘肃)", "晋(山西)",
                 "蒙(内蒙古)","陕(陕西)","吉(吉林)","闽(福建)","贵(贵州)","粤(广东)","青青海)","藏(西藏)","川(四川)", "宁(宁夏)","琼 (海南)"

        };
        }

        private String[] letterNames(){
        return new String[]{ "A","B","C","D" ,"E","F","G","H","I","J",
                "K", "L", "M","N", "O","P","Q", "R", "S","T", "U", "V", "W","X","Y","Z"
        };
        }

        /**
         * Draws one row per plateItems entry, reading the outer list live on every call, so the
         * grid follows whatever populateList has put there.
         */
        class PlateNumberAdapter  extends BaseAdapter {
        private Context context;

        private PlateNumberAdapter(Context context) {
        this.context = context;
        }

        @Override
        public int getCount() {
        return plateItems.size();
        }

        @Override
        public Object getItem(int i) {
        return plateItems.get(i);
        }

        @Override
        public long getItemId(int i) {
        return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

        if(view == null){
        LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as it is; the code below resets the text and the divider each
        // time, so a reused row keeps nothing from its last position.
        view = inflater.inflate(R.layout.plate_number_item, null);
        }

        ImageView line = (ImageView)view.findViewById(R.id.line);
        TextView characterView = (TextView)view.findViewById(R.id.character);
        characterView.setText(plateItems.get(i));
        line.setVisibility(View.VISIBLE);

        // Only the letters list hides the divider on its second-to-last cell. With the 26 letters,
        // positions 24 ("Y") and 25 ("Z") have no divider; with the province list, only the last
        // cell loses it.
        if(i == plateItems.size() - 2){//倒数第二个

        if(!plateType.equals("Province")){
            line.setVisibility(View.GONE);
        }
      }
        if(i == plateItems.size() - 1){//最后一个
        line.setVisibility(View.GONE);
        }
        return view;
        }
        }

        ArrayList<String> plateItems = new ArrayList<String>();
        GridView plateGrid;
        String plateType;



        @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plate_number);

        // plateType must be read here, before populateList and any click, because both compare it
        // with equals.
        plateType =  getIntent().getStringExtra("plate_number_type");

        initViews();
        populateList();
        }

        void initViews(){

        plateGrid = (GridView)findViewById(R.id.gv);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        plateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                Intent data = new Intent();
                // Takes the first character: "京(北京)" gives "京" and "A" gives "A".
                String firstCharacter = plateItems.get(pos).substring(0, 1);
                data.putExtra("frist_character", firstCharacter);
                if (plateType.equals("Province")) {
                    data.putExtra("plate_number_type", "Province");
                }
                else {
                    data.putExtra("plate_number_type", "Character");
                }
                setResult(ModelEditorActivity.PLATE_NUMBER, data);
                finish();
            }
        });
        plateGrid.setAdapter(new PlateNumberAdapter(PlateNumberSelectActivity.this));

        }


        void populateList(){

        // Clearing first means a repeated call replaces the list instead of appending a second
        // copy.
        if(plateItems!=null && plateItems.size()>0){
        plateItems.clear();
        }

        if (plateType.equals("Province")) {
            for(int i=0; i< provinceNames().length; i++){
                plateItems.add(provinceNames()[i]);
            }
        }
        else {
        for(int i=0; i< letterNames().length; i++){
        plateItems.add(letterNames()[i]);
        }
        }

        }
}
