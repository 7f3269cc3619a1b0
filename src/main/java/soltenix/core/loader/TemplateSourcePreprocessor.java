package soltenix.core.loader;

import org.json.JSONObject;

/**
 * The step between parsing template JSON and reading its fields: JsonTemplateLoader.deserialize
 * reads every field from the object this returns. No rewrite of the source is defined, so the
 * parsed object is handed on as it is.
 */
public class TemplateSourcePreprocessor {

    /**
     * @param source The parsed template JSON
     * @return The object to read the template from; the same object
     */
    public static JSONObject preprocess(JSONObject source) {
        return source;
    }
}
