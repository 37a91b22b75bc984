/*
 * Loads the warning-light catalogue from the bundled asset car_light.txt on a background task,
 * which starts as soon as a loader is constructed. The JSON is parsed into a map: "light_type"
 * holds the top-level type and "trouble" holds a list of TroubleLight objects. When parsing
 * succeeds, the list replaces the static mFilterLights on the main thread. Until then readers see
 * the list as it was before, which is empty on the first load.
 */
package cn.evnenia.anche.base;

import android.content.Context;
import android.os.AsyncTask;

import cn.evnenia.anche.server.home.TroubleLight;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TroubleLightLoader {

    private Context context;
    /**
     * Static, so it is shared by every loader and reader. Each successful load replaces it as a
     * whole rather than appending to it.
     */
    public static List<TroubleLight> mFilterLights = new ArrayList<TroubleLight>();

    public TroubleLightLoader(Context context) {
        this.context = context;
        // The task runs right away, so constructing a loader is enough to start a load.
        new LoadLightsTask().execute(new String[0]);
    }

    public Map<String, Object> parseTroubleLights(String data) throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();
        // The JSON must be an object with an int "type" and a "troubleLight" array whose entries
        // hold an int id plus the name, url, solution and tip strings. A missing key throws, and
        // the exception goes to the caller.
        JSONObject json = new JSONObject(data);
        int type = json.getInt("type");
        result.put("light_type", type);
        JSONArray lights = json.getJSONArray("troubleLight");
        List<TroubleLight> troubleLights = new ArrayList<TroubleLight>();
        for (int i = 0; i < lights.length(); i++) {
            JSONObject light = lights.getJSONObject(i);
            TroubleLight troubleLight = new TroubleLight();
            // The numeric id is stored as text, for example 3 becomes "3".
            troubleLight.setTroubleLight_id(String.valueOf(light.getInt("troubleLight_id")));
            troubleLight.setTroubleLight_name(light.getString("troubleLight_name"));
            troubleLight.setTroubleLight_url(light.getString("troubleLight_url"));
            troubleLight.setTroubleLight_solution(light.getString("troubleLight_solution"));
            troubleLight.setTroubleLight_tip(light.getString("troubleLight_tip"));
            troubleLights.add(troubleLight);
        }
        result.put("trouble", troubleLights);
        return result;
    }

    public class LoadLightsTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... objects) {
            // The cast holds because the constructor passes a String[] as the varargs array.
            String[] params = (String[]) objects;
            return loadLights(params);
        }


        @Override
        protected void onPostExecute(Object result) {
            applyResult((Map<String, Object>) result);
        }

        protected Map<String, Object> loadLights(String... params) {
            Map<String, Object> map = null;
            try {
                InputStream is = context.getResources().getAssets()
                        .open("car_light.txt");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String json = new String(buffer, "Utf-8");
                System.out.println("GetLightTask, json=" + json);
                // Any I/O or JSON exception is caught below, and then map stays null.
                map = parseTroubleLights(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        protected void applyResult(Map<String, Object> result) {
            // On a failed load the result is null, so the previous list is kept.
            if (result != null) {
                mFilterLights = (List<TroubleLight>) result.get("trouble");
            }
            super.onPostExecute(result);
        }
    }
}
