/*
 * Checks the violation query screen against cars held in the backend's ucars table: the title
 * shows the plate of the car being queried and the list shows that car's violations. Each test
 * first creates a user and adds cars, and only then opens the screen, because the screen reads the
 * cars when it starts. openWithTwoViolations blocks until two rows with a place appear, since the
 * rows arrive after setup. One test covers a car marked as default, the other the fallback when no
 * car is marked.
 */
package cn.evnenia.anche.illegal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.user.illegal.IllegalQueryActivity;

/** The violation query: the default car's plate in the title and its violations in its query city. */
@RunWith(RobolectricTestRunner.class)
public class IllegalQueryTest extends AppTestCase {

    /** Opens the query screen as its caller does and waits for the queried car's two violations. */
    static IllegalQueryActivity openWithTwoViolations() throws Exception {
        // The intent carries no extras, so which car is queried comes only from the user's stored
        // cars.
        IllegalQueryActivity query = Robolectric.buildActivity(IllegalQueryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IllegalQueryActivity.class)).setup().get();
        ListView list = (ListView) query.findViewById(R.id.query_list);
        // Every violation row has a place view, so the wait ends once exactly two rows show one.
        waitFor(() -> IllegalScreens.texts(list, R.id.place).size() == 2);
        return query;
    }

    @Test
    public void showsTheDefaultCarsViolations() throws Exception {
        Map<String, Object> user = newUser();
        // The second car is marked default with "1", so it is the one queried even though it was
        // added after the first.
        IllegalScreens.addCar(user, "京B67890", "1234567", "北京", "0");
        IllegalScreens.addCar(user, "沪A12345", "654321", "上海", "1");
        IllegalQueryActivity query = openWithTwoViolations();
        ListView list = (ListView) query.findViewById(R.id.query_list);

        // The title is the default car's plate; each column below lists its two rows top to
        // bottom, so index 0 of every list belongs to the same violation.
        assertEquals("沪A12345", ((TextView) query.findViewById(R.id.center)).getText().toString());
        assertEquals(Arrays.asList("2015-03-12 08:40:00", "2015-01-05 17:15:00"), IllegalScreens.texts(list, R.id.time));
        assertEquals(Arrays.asList("未处理", "已处理"), IllegalScreens.texts(list, R.id.query_type));
        assertEquals(Arrays.asList("延安高架路近石门一路", "世纪大道张杨路口"), IllegalScreens.texts(list, R.id.place));
        assertEquals(Arrays.asList("不按规定车道行驶", "违反禁令标志指示"), IllegalScreens.texts(list, R.id.illegal_info));
        assertEquals(Arrays.asList("200", "100"), IllegalScreens.texts(list, R.id.fine_money));
        assertEquals(Arrays.asList("2", "3"), IllegalScreens.texts(list, R.id.fraction));
    }

    @Test
    public void withNoDefaultCarTheFirstCarIsQueried() throws Exception {
        // Both cars are "0", and the one added first is expected in the title.
        Map<String, Object> user = newUser();
        IllegalScreens.addCar(user, "沪A12345", "654321", "上海", "0");
        IllegalScreens.addCar(user, "京B67890", "1234567", "北京", "0");
        IllegalQueryActivity query = openWithTwoViolations();
        assertEquals("沪A12345", ((TextView) query.findViewById(R.id.center)).getText().toString());
    }
}
