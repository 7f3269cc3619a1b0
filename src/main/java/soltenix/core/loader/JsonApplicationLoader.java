package soltenix.core.loader;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the application-level facts of template JSON that the Template model does not hold, such
 * as which parameters are sensitive.
 */
public class JsonApplicationLoader {

    /**
     * Adds the name of each parameter whose sensitive flag is true, the flag that
     * JsonTemplateLoader.serialize writes.
     *
     * @param names The set the names are added to
     * @param parameters The template's parameters array; null adds nothing
     * @throws JSONException If an entry is not an object, or a flagged entry has no name
     */
    public static void addSensitiveNames(Set<String> names, JSONArray parameters)
            throws JSONException {
        if (parameters == null) {
            return;
        }
        for (int i = 0; i < parameters.length(); i++) {
            JSONObject parameter = parameters.getJSONObject(i);
            if (parameter.optBoolean("sensitive", false)) names.add(parameter.getString("name"));
        }
    }
}
