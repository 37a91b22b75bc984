/*
 * Builds violation-query data in the backend and reads values back from list rows. addCar and
 * carsOf share the backend's ucars table and link a car to its user through the user's Id. texts
 * turns a list's laid-out rows into strings for assertions.
 */
package cn.evnenia.anche.illegal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;

/** Small helpers the violation-query tests share: a user and cars of their own on the stand-in, and the rows a list shows. */
class IllegalScreens {
    /** A violation-query car of the user on the stand-in, as the editor stores it. */
    static Map<String, Object> addCar(Map<String, Object> user, String plate, String engineNo, String city, String isDefault) {
        // LinkedHashMap keeps the columns in insertion order. Id comes from the backend's counter
        // so every car is distinct, and IsDefault is the string "1" or "0", not a boolean.
        Map<String, Object> car = new LinkedHashMap<String, Object>();
        car.put("Id", AppTestCase.backend.nextId());
        car.put("UserId", user.get("Id"));
        car.put("LicenseNo", plate);
        car.put("StructNo", "");
        car.put("EngineNo", engineNo);
        car.put("QueryCity", city);
        car.put("IsDefault", isDefault);
        AppTestCase.backend.table("ucars").add(car);
        return car;
    }

    static List<Map<String, Object>> carsOf(Map<String, Object> user) {
        List<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> car : AppTestCase.backend.table("ucars")) {
            // A car is kept only when its UserId equals the user's Id.
            if (car.get("UserId").equals(user.get("Id"))) cars.add(car);
        }
        return cars;
    }

    /** The texts the list's rows show in the view of the given id, top to bottom. */
    static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<String>();
        // Only rows the list has laid out as children are read, so rows out of view are not
        // returned; a row without a view of that id is skipped rather than adding an empty string.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }
}
