/*
 * Shows a driving licence image and closes on any tap, whether that is a click on the image or a
 * touch event that reaches the activity itself.
 */
package cn.evnenia.anche.user.illegal;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.base.BaseActivity;

public class DrivingLicenceActivity extends BaseActivity{
    ImageView licenceImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_layout);
        licenceImage=(ImageView)findViewById(R.id.image);
        licenceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
