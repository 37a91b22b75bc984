/*
 * Shared tools for the question tests. useCar fills the UserSession car that the lists filter on,
 * and addQuestion appends a brand-only question row to the backend's questions table. row,
 * position, questions and texts read a ListView by building each adapter view anew and pulling out
 * its texts, while settle and png serve timing and image uploads.
 */
package cn.evnenia.anche.question;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;

/** Small helpers the question tests share. */
class QuestionTests {
    /** Puts the stand-in's car 奥迪 (1) / 奥迪A4L (101) into the session, as the brand list does. */
    static void useCar() {
        UserSession.getInstance().setCarBrandId("1");
        UserSession.getInstance().setCarBrandName("奥迪");
        UserSession.getInstance().setCarModelId("101");
        UserSession.getInstance().setCarModelName("奥迪A4L");
    }

    /** Adds a brand-only 奔驰 question to the stand-in and gives its id. */
    static String addQuestion(String text, String ownerId, String imageUrl) {
        Map<String, Object> q = new LinkedHashMap<String, Object>();
        // nextId gives each added question a fresh id, which is returned at the end.
        q.put("Id", AppTestCase.backend.nextId());
        q.put("OwnerId", ownerId);
        // Brand 3 with an empty ModelId makes the question brand-only.
        q.put("BrandId", "3");
        q.put("ModelId", "");
        q.put("BrandName", "奔驰");
        q.put("ModelName", "");
        q.put("Type", "1");
        q.put("Question", text);
        q.put("CreateTime", "2015-01-01 08:00:00");
        // There are six image slots, ImageUrl0 to ImageUrl5, and only the first gets imageUrl; for
        // example, addQuestion(text, "2", url) leaves ImageUrl1 to ImageUrl5 empty.
        for (int i = 0; i < 6; i++) q.put("ImageUrl" + i, i == 0 ? imageUrl : "");
        AppTestCase.backend.table("questions").add(q);
        return (String) q.get("Id");
    }

    /** Idles half a second more, so that answers still on the way arrive. */
    static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 500;
        // waitFor serves as a timer here: its condition only turns true once the clock passes end.
        AppTestCase.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The row the list shows at the position (header included), as its adapter makes it. */
    static View row(ListView list, int position) {
        // Passing a null convertView asks the adapter for a new view each time instead of reusing
        // one.
        return list.getAdapter().getView(position, null, list);
    }

    /** The list position of the row showing the text in R.id.question_content, or -1. */
    static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView content = (TextView) row(list, i).findViewById(R.id.question_content);
            // Rows without a question_content view give null and are passed over.
            if (content != null && content.getText().toString().equals(text)) return i;
        }
        return -1;
    }

    /** The question texts the list's rows show. */
    static List<String> questions(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView content = (TextView) row(list, i).findViewById(R.id.question_content);
            if (content != null) texts.add(content.getText().toString());
        }
        return texts;
    }

    /** The texts of the shown TextViews under the view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A hidden view, GONE or INVISIBLE, adds nothing, and its children are not visited.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Buttons and EditTexts are TextViews too, so their texts count.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** A small real PNG picture. */
    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image starts all black; 40 by 30 pixels is enough to encode and
        // decode.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
