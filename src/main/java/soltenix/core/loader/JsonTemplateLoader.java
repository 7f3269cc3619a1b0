/*
 * Converts template definitions between JSON text and Template objects, and checks template JSON
 * before building from it. deserialize parses the text, passes it through
 * TemplateSourcePreprocessor, fills in metadata defaults and builds operations, parameters and
 * variables through per-item helpers; recovery branches inside guards call back into
 * deserializeOperation. The result is a private LoadedTemplate subclass that also carries
 * sensitive parameter names and application input names, and static accessors return empty sets
 * for any other Template. serialize walks the same structure in reverse, writing every operation
 * parameter as a {type,value} wrapper that deserializeParameterValue unwraps again and re-adding
 * the sensitive flag. createFromJson chains isValidTemplateJson, deserialize and
 * Template.validate.
 */
package soltenix.core.loader;

import soltenix.core.model.Template;
import soltenix.interfaces.model.Operation;
import soltenix.interfaces.model.OperationErrorHandling;
import soltenix.interfaces.model.OperationGuardCondition;
import soltenix.interfaces.model.OperationGuards;
import soltenix.interfaces.model.ParameterValue;
import soltenix.interfaces.model.TemplateParameter;
import soltenix.interfaces.model.TemplateParameterImpl;
import soltenix.interfaces.model.TemplateVariable;
import soltenix.interfaces.model.TemplateVariableImpl;
import soltenix.interfaces.model.enums.ParameterDirection;
import soltenix.interfaces.model.enums.ParameterType;
import soltenix.interfaces.util.FailureDiagnostics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Loads and saves Template data from/to JSON format.
 * Handles deserialization of template definitions with operations array.
 * Also includes template validation logic.
 */
public class JsonTemplateLoader {

    /**
     * Converts a JSON string to a Template object.
     * Parses the JSON structure and creates Operation objects from the operations array.
     *
     * @param jsonString The JSON string to deserialize
     * @return A Template object populated from the JSON
     * @throws JSONException If the JSON string is malformed
     * @throws IllegalArgumentException If required fields are missing
     */
    public static Template deserialize(String jsonString)
            throws JSONException, IllegalArgumentException {
        // Null, empty or whitespace-only input is rejected here; non-blank text that is not valid
        // JSON reaches the JSONObject constructor and fails there with JSONException.
        if (jsonString == null || jsonString.trim().isEmpty()) {
            throw new IllegalArgumentException("JSON string must not be empty");
        }

        // Every field below is read from the object returned by preprocess, not from the raw
        // parse.
        JSONObject jsonObject = TemplateSourcePreprocessor.preprocess(new JSONObject(jsonString));

        // Extract template metadata
        String templateId = jsonObject.optString("templateId", null);
        // A missing, null or blank id is replaced by "template_" plus the current millisecond
        // time, so loading the same id-less text twice gives different ids.
        if (templateId == null || templateId.trim().isEmpty()) {
            templateId = "template_" + System.currentTimeMillis();
        }

        // Missing name and description fall back to defaults here, although isValidTemplateJson
        // still requires a templateName key before createFromJson gets this far.
        String templateName = jsonObject.optString("templateName", "Unnamed Template");
        String description = jsonObject.optString("description", "");

        // Parse operations array
        List<Operation> operations = new ArrayList<>();
        // The operations key is optional, but when present it must be an array of objects, or
        // getJSONArray and getJSONObject throw JSONException; list order is kept.
        if (jsonObject.has("operations")) {
            JSONArray operationsArray = jsonObject.getJSONArray("operations");
            for (int i = 0; i < operationsArray.length(); i++) {
                JSONObject operationJson = operationsArray.getJSONObject(i);
                Operation operation = deserializeOperation(operationJson);
                operations.add(operation);
            }
        }

        // Parse parameters array
        Map<String, TemplateParameter> parameters = new HashMap<>();
        // Parameters are keyed by name, so a later entry with a repeated name replaces the earlier
        // one, and HashMap order means serialize may write them in a different order.
        if (jsonObject.has("parameters")) {
            JSONArray paramsArray = jsonObject.getJSONArray("parameters");
            for (int i = 0; i < paramsArray.length(); i++) {
                JSONObject paramObj = paramsArray.getJSONObject(i);
                TemplateParameter param = deserializeParameter(paramObj);
                parameters.put(param.getName(), param);
            }
        }

        // Parse variables array
        Map<String, TemplateVariable> variables = new HashMap<>();
        // Variables follow the same rule as parameters: keyed by name, last duplicate wins, file
        // order not kept.
        if (jsonObject.has("variables")) {
            JSONArray varsArray = jsonObject.getJSONArray("variables");
            for (int i = 0; i < varsArray.length(); i++) {
                JSONObject varObj = varsArray.getJSONObject(i);
                TemplateVariable var = deserializeVariable(varObj);
                variables.put(var.getName(), var);
            }
        }

        // Create and return Template object
        long createdAt = jsonObject.optLong("createdAt", System.currentTimeMillis());
        // updatedAt defaults to createdAt, so a file with neither timestamp gets two equal values
        // taken from the clock at load time.
        long updatedAt = jsonObject.optLong("updatedAt", createdAt);
        // deserializeParameter never reads a sensitive field, so this set, built from the same raw
        // parameters array, is the only place that flag survives loading.
        Set<String> sensitive = new HashSet<>();
        JsonApplicationLoader.addSensitiveNames(sensitive, jsonObject.optJSONArray("parameters"));

        // Set.copyOf stores an unmodifiable copy, so later changes to the working set cannot reach
        // the template.
        return new LoadedTemplate(templateId, templateName, operations, parameters, variables,
                description, createdAt, updatedAt, Set.copyOf(sensitive));
    }

    /**
     * Private subclass used to carry two extra name sets on a Template; only deserialize creates
     * it, so the instanceof checks in the accessors below identify templates that came from this
     * loader.
     */
    private static final class LoadedTemplate extends Template {
        private static final long serialVersionUID = 1L;
        private final Set<String> sensitiveParameters;
        /**
         * Starts empty and changes only through bindApplicationInputs; it is not final because it
         * is set after construction.
         */
        private Set<String> applicationInputs = Set.of();
        LoadedTemplate(String id, String name, List<Operation> operations,
                       Map<String, TemplateParameter> parameters,
                       Map<String, TemplateVariable> variables, String description,
                       long createdAt, long updatedAt,
                       Set<String> sensitiveParameters) {
            super(id, name, operations, parameters, variables, description, createdAt, updatedAt);
            this.sensitiveParameters = sensitiveParameters;
        }
    }

    /**
     * Any other Template, including null, gives an empty set, so serialize writes no sensitive
     * flags for templates not produced by deserialize.
     */
    public static Set<String> sensitiveParameters(Template template) {
        return template instanceof LoadedTemplate loaded
                ? loaded.sensitiveParameters : Set.of();
    }

    /**
     * Attaches the application input names to a template loaded by this class.
     * Other templates are left unchanged.
     */
    public static void bindApplicationInputs(Template template, Set<String> inputs) {
        // Set.copyOf throws NullPointerException for a null set or a null element, and it copies,
        // so later changes to the caller's set have no effect; a second call replaces the earlier
        // set.
        if (template instanceof LoadedTemplate loaded) loaded.applicationInputs = Set.copyOf(inputs);
    }
    /**
     * serialize never writes these names, so they are lost on a save and reload and must be bound
     * again.
     */
    public static Set<String> applicationInputs(Template template) {
        return template instanceof LoadedTemplate loaded ? loaded.applicationInputs : Set.of();
    }

    /**
     * Deserializes a single operation from JSON.
     *
     * @param operationJson The JSONObject representing an operation
     * @return An Operation object constructed from the JSON
     * @throws JSONException If the JSON operation structure is malformed
     */
    private static Operation deserializeOperation(JSONObject operationJson)
            throws JSONException {
        // operationType is the one mandatory operation field; getString throws JSONException when
        // it is missing or not a string.
        String operationType = operationJson.getString("operationType");

        // Extract parameters map
        Map<String, ParameterValue> parameters = new HashMap<>();
        // Each entry goes through deserializeParameterValue, so plain values and {type,value}
        // wrappers are both accepted; key order is not kept.
        if (operationJson.has("parameters")) {
            JSONObject paramsObj = operationJson.getJSONObject("parameters");
            Iterator<String> keys = paramsObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = paramsObj.get(key);
                parameters.put(key, deserializeParameterValue(value));
            }
        }

        Operation operation = new Operation(operationType, parameters);
        if (operationJson.has("section")) {
            // Wrapping the section in a one-element array and stripping the brackets yields its
            // exact JSON text for any value kind, e.g. the string intro becomes ["intro"] and then
            // "intro" with quotes; serializeOperation parses this text back with JSONTokener.
            String encoded = new JSONArray().put(operationJson.get("section")).toString();
            operation.setSectionJson(encoded.substring(1, encoded.length() - 1));
        }
        // Description, guards and error handling are each optional, but getString and
        // getJSONObject throw JSONException when the value has the wrong JSON type.
        if (operationJson.has("description")) operation.setDescription(operationJson.getString("description"));
        if (operationJson.has("guards")) operation.setGuards(deserializeGuards(operationJson.getJSONObject("guards")));
        if (operationJson.has("errorHandling"))
            operation.setErrorHandling(deserializeErrorHandling(operationJson.getJSONObject("errorHandling")));
        // Stored with setFixedParameter rather than as a separate field; serializeOperation writes
        // no top-level outputVariable key.
        if (operationJson.has("outputVariable")) {
            String outputVariable = operationJson.getString("outputVariable");
            operation.setFixedParameter("outputVariable", outputVariable);
        }
        return operation;
    }

    /** Preserves the advanced {@code {type,value}} parameter wrapper in maps. */
    public static ParameterValue deserializeParameterValue(Object raw) {
        // A JSONObject is first turned into a plain Map so the wrapper test can use Map lookups.
        // {"type":"variable","value":"user"} becomes a variable reference to user,
        // {"type":"fixed","value":{"a":1}} a fixed Map {a=1}, and {"type":"other","value":5}
        // matches neither, so the whole map is kept as a fixed value.
        Object value = raw instanceof JSONObject object ? jsonValue(object) : raw;
        if (value instanceof Map<?, ?> object) {
            Object type = object.get("type");
            if (object.containsKey("value") && ("fixed".equals(type) || "variable".equals(type))) {
                Object wrapped = object.get("value");
                // The cast throws ClassCastException when a variable wrapper holds a non-string
                // value such as a number.
                if ("variable".equals(type)) return ParameterValue.variable((String) wrapped);
                return ParameterValue.fixed(wrapped instanceof JSONObject nested ? jsonValue(nested) : wrapped);
            }
        }
        // Arrays and scalars that reach here unchanged, including the JSONObject.NULL marker,
        // become fixed values as they are.
        return ParameterValue.fixed(value);
    }
    private static Object jsonValue(Object value) {
        // The JSONObject.NULL marker becomes Java null, so converted maps and lists hold real
        // nulls.
        if (value == JSONObject.NULL) return null;
        // Nested objects and arrays are converted recursively into HashMap and ArrayList, so key
        // order inside objects is lost while array order is kept.
        if (value instanceof JSONObject object) {
            Map<String, Object> result = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext();) {
                String key = keys.next();
                result.put(key, jsonValue(object.opt(key)));
            }
            return result;
        }
        if (value instanceof JSONArray array) {
            List<Object> result = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) result.add(jsonValue(array.opt(i)));
            return result;
        }
        return value;
    }

    /**
     * Deserializes a single parameter definition from JSON.
     *
     * @param paramObj The JSONObject representing a parameter
     * @return A TemplateParameter object constructed from the JSON
     * @throws JSONException If the JSON parameter structure is malformed
     */
    private static TemplateParameter deserializeParameter(JSONObject paramObj)
            throws JSONException {
        String name = paramObj.getString("name");
        // Type and direction default to STRING and INPUT when absent; the text is turned into an
        // enum by fromString.
        String typeStr = paramObj.optString("type", "STRING");
        ParameterType type = ParameterType.fromString(typeStr);
        String directionStr = paramObj.optString("direction", "INPUT");
        ParameterDirection direction = ParameterDirection.fromString(directionStr);
        String description = paramObj.optString("description", "");
        // The default value is kept as the raw org.json value, so it may be a JSONObject, a
        // JSONArray or JSONObject.NULL for an explicit null, unlike operation parameters, which go
        // through jsonValue.
        Object defaultValue = null;
        if (paramObj.has("defaultValue")) {
            defaultValue = paramObj.get("defaultValue");
        }
        boolean required = paramObj.optBoolean("required", false);
        // With a null default, optString gives null when the rule is absent, and
        // serializeParameter then leaves the key out again.
        String validationRule = paramObj.optString("validationRule", null);

        return new TemplateParameterImpl(name, type, direction, description,
                defaultValue, required, validationRule);
    }

    /**
     * Deserializes a single variable definition from JSON.
     *
     * @param varObj The JSONObject representing a variable
     * @return A TemplateVariable object constructed from the JSON
     * @throws JSONException If the JSON variable structure is malformed
     */
    private static TemplateVariable deserializeVariable(JSONObject varObj)
            throws JSONException {
        String name = varObj.getString("name");
        String typeStr = varObj.optString("type", "STRING");
        ParameterType type = ParameterType.fromString(typeStr);
        // The initial value stays a raw org.json value, as the parameter default does.
        Object initialValue = null;
        if (varObj.has("initialValue")) {
            initialValue = varObj.get("initialValue");
        }
        String description = varObj.optString("description", "");

        return new TemplateVariableImpl(name, type, initialValue, description);
    }

    /**
     * Converts a Template object to a JSON string.
     * Uses JSONObject to serialize the template structure.
     *
     * @param template The Template to serialize
     * @return A JSON string representation of the Template
     * @throws JSONException If serialization fails
     * @throws IllegalArgumentException If template is null
     */
    public static String serialize(Template template)
            throws JSONException, IllegalArgumentException {
        // A null template is rejected before any output is built.
        if (template == null) {
            throw new IllegalArgumentException("Template must not be null");
        }

        JSONObject jsonObject = new JSONObject();

        // Add metadata
        jsonObject.put("templateId", template.getTemplateId());
        jsonObject.put("templateName", template.getTemplateName());
        jsonObject.put("description", template.getDescription());
        jsonObject.put("createdAt", template.getCreatedAt());
        jsonObject.put("updatedAt", template.getUpdatedAt());

        // Add operations array
        JSONArray operationsArray = new JSONArray();
        // Operations are written in list order, which deserialize keeps when reading them back.
        for (Operation operation : template.getOperations()) {
            JSONObject operationJson = serializeOperation(operation);
            operationsArray.put(operationJson);
        }
        jsonObject.put("operations", operationsArray);

        // Add parameters array
        JSONArray parametersArray = new JSONArray();
        for (TemplateParameter param : template.getParameters().values()) {
            JSONObject paramJson = serializeParameter(param);
            // Flag sensitive parameters so they are recognized again when loaded
            if (sensitiveParameters(template).contains(param.getName())) paramJson.put("sensitive", true);
            parametersArray.put(paramJson);
        }
        jsonObject.put("parameters", parametersArray);

        // Add variables array
        JSONArray variablesArray = new JSONArray();
        for (TemplateVariable var : template.getVariables().values()) {
            JSONObject varJson = serializeVariable(var);
            variablesArray.put(varJson);
        }
        jsonObject.put("variables", variablesArray);

        // Output is indented by two spaces per level; the indentation has no effect on reading it
        // back.
        return jsonObject.toString(2);
    }

    /**
     * Serializes a single operation to JSON.
     *
     * @param operation The Operation to serialize
     * @return A JSONObject representing the operation
     * @throws JSONException If serialization fails
     */
    private static JSONObject serializeOperation(Operation operation)
            throws JSONException {
        JSONObject operationJson = new JSONObject();
        // The stored section text is parsed back into a JSON value, so it is written as real JSON
        // and not as a quoted string.
        if (operation.getSectionJson() != null) operationJson.put("section", new JSONTokener(operation.getSectionJson()).nextValue());
        operationJson.put("operationType", operation.getOperationType());

        // Serialize parameters
        JSONObject parametersJson = new JSONObject();
        for (Map.Entry<String, ParameterValue> entry :
                operation.getParameterValues().entrySet()) {
            ParameterValue paramValue = entry.getValue();
            // Emit either a fixed value or a variable reference
            // Use a structured format to distinguish between them
            JSONObject paramJson = new JSONObject();
            // Every parameter is wrapped, including plain fixed values, so deserialize can tell
            // fixed values from variable references: a fixed 5 becomes {"type":"fixed","value":5}
            // and reads back as fixed 5.
            if (paramValue.isVariableReference()) {
                paramJson.put("type", "variable");
                paramJson.put("value", paramValue.getVariableName());
            } else {
                paramJson.put("type", "fixed");
                // A null value is written as JSON null, since put would drop the key and the
                // reloaded wrapper would then be kept whole as a map.
                paramJson.put("value", paramValue.getValue() == null ? JSONObject.NULL : paramValue.getValue());
            }
            parametersJson.put(entry.getKey(), paramJson);
        }
        operationJson.put("parameters", parametersJson);
        if (operation.getDescription() != null) operationJson.put("description", operation.getDescription());
        // Guards and error handling are written only when they hold something, which keeps plain
        // operations free of empty objects.
        if (operation.getGuards() != null && operation.getGuards().hasAny()) operationJson.put("guards", serializeGuards(operation.getGuards()));
        if (operation.getErrorHandling() != null && operation.getErrorHandling().hasNonDefaultValues()) operationJson.put("errorHandling", serializeErrorHandling(operation.getErrorHandling()));

        return operationJson;
    }

    /**
     * Each field is optional and unset fields keep what a new OperationErrorHandling holds. Counts
     * are read leniently: retryCount "3" gives 3, "abc" gives 0, and an unparseable
     * retryIntervalMs gives 1000.
     */
    private static OperationErrorHandling deserializeErrorHandling(JSONObject json) throws JSONException {
        OperationErrorHandling errorHandling = new OperationErrorHandling();
        if (json.has("mode")) errorHandling.setMode(json.getString("mode"));
        if (json.has("retryCount")) errorHandling.setRetryCount(asGuardInt(json.get("retryCount"), 0));
        if (json.has("retryIntervalMs")) errorHandling.setRetryIntervalMs(asGuardLong(json.get("retryIntervalMs"), OperationErrorHandling.DEFAULT_RETRY_INTERVAL_MS));
        if (json.has("onRetryExhausted")) errorHandling.setOnRetryExhausted(json.getString("onRetryExhausted"));
        if (json.has("logError")) {
            Object raw = json.get("logError");
            // A boolean is used directly and any other value goes through Boolean.parseBoolean, so
            // only text equal to true, ignoring case, gives true; "yes" gives false.
            errorHandling.setLogError(raw instanceof Boolean v ? v : Boolean.parseBoolean(String.valueOf(raw)));
        }
        if (json.has("captureDiagnostics")) errorHandling.setCaptureDiagnostics(json.getString("captureDiagnostics"));
        return errorHandling;
    }

    private static JSONObject serializeErrorHandling(OperationErrorHandling errorHandling) throws JSONException {
        JSONObject json = new JSONObject();
        // All six fields are written whenever this runs; any that are null are dropped by put.
        json.put("mode", errorHandling.getMode());
        json.put("retryCount", errorHandling.getRetryCount());
        json.put("retryIntervalMs", errorHandling.getRetryIntervalMs());
        json.put("onRetryExhausted", errorHandling.getOnRetryExhausted());
        json.put("logError", errorHandling.isLogError());
        json.put("captureDiagnostics", errorHandling.getCaptureDiagnostics());
        return json;
    }

    /**
     * Every guard field is optional; recoveryBranch holds full operations parsed by
     * deserializeOperation, so recovery operations may carry their own guards and error handling.
     */
    private static OperationGuards deserializeGuards(JSONObject json) throws JSONException {
        OperationGuards guards = new OperationGuards();
        if (json.has("preconditions")) guards.setPreconditions(deserializeGuardConditions(json.getJSONArray("preconditions")));
        if (json.has("postconditions")) guards.setPostconditions(deserializeGuardConditions(json.getJSONArray("postconditions")));
        if (json.has("recoveryBranch")) guards.setRecoveryBranch(deserializeGuardOperations(json.getJSONArray("recoveryBranch")));
        if (json.has("onPreconditionFail")) guards.setOnPreconditionFail(json.getString("onPreconditionFail"));
        if (json.has("onPostconditionFail")) guards.setOnPostconditionFail(json.getString("onPostconditionFail"));
        if (json.has("errorCode")) guards.setErrorCode(json.getString("errorCode"));
        return guards;
    }

    private static List<OperationGuardCondition> deserializeGuardConditions(JSONArray array) throws JSONException {
        List<OperationGuardCondition> conditions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            OperationGuardCondition condition = new OperationGuardCondition();
            // Condition fields are optional. Selector, xpath, exists, expected and timeoutMs may
            // also be given as an object with a value key, which asGuardValue unwraps:
            // "timeoutMs": {"value": 500} gives 500.
            if (item.has("name")) condition.setName(item.getString("name"));
            if (item.has("failureMessage")) condition.setFailureMessage(item.getString("failureMessage"));
            if (item.has("type")) condition.setType(item.getString("type"));
            if (item.has("platform")) condition.setPlatform(item.getString("platform"));
            if (item.has("selector")) condition.setSelector(asGuardString(item.get("selector")));
            if (item.has("xpath")) condition.setXpath(asGuardString(item.get("xpath")));
            if (item.has("exists")) condition.setExists(asGuardValue(item.get("exists")));
            if (item.has("expected")) condition.setExpected(asGuardValue(item.get("expected")));
            if (item.has("timeoutMs")) condition.setTimeoutMs(asGuardValue(item.get("timeoutMs")));
            conditions.add(condition);
        }
        return conditions;
    }

    private static JSONObject serializeGuards(OperationGuards guards) throws JSONException {
        JSONObject json = new JSONObject();
        // Only sections that are present are written, and a blank errorCode is left out.
        if (guards.hasPreconditions()) json.put("preconditions", serializeGuardConditions(guards.getPreconditions()));
        if (guards.hasPostconditions()) json.put("postconditions", serializeGuardConditions(guards.getPostconditions()));
        if (guards.hasRecoveryBranch()) json.put("recoveryBranch", serializeGuardOperations(guards.getRecoveryBranch()));
        if (guards.getOnPreconditionFail() != null) json.put("onPreconditionFail", guards.getOnPreconditionFail());
        if (guards.getOnPostconditionFail() != null) json.put("onPostconditionFail", guards.getOnPostconditionFail());
        if (guards.getErrorCode() != null && !guards.getErrorCode().trim().isEmpty()) json.put("errorCode", guards.getErrorCode());
        return json;
    }

    private static JSONArray serializeGuardConditions(List<OperationGuardCondition> conditions) throws JSONException {
        JSONArray array = new JSONArray();
        for (OperationGuardCondition condition : conditions) {
            JSONObject item = new JSONObject();
            // A condition with no values set is still written, as an empty object, so the number
            // of conditions is kept.
            if (condition.getName() != null && !condition.getName().trim().isEmpty()) item.put("name", condition.getName());
            if (condition.getFailureMessage() != null && !condition.getFailureMessage().isBlank()) item.put("failureMessage", condition.getFailureMessage());
            // A type of element.exists and a platform of auto are left out, so they survive a
            // reload only if OperationGuardCondition starts with those values.
            if (condition.getType() != null && !"element.exists".equals(condition.getType())) item.put("type", condition.getType());
            if (condition.getPlatform() != null && !"auto".equals(condition.getPlatform())) item.put("platform", condition.getPlatform());
            if (condition.getSelector() != null) item.put("selector", condition.getSelector());
            if (condition.getXpath() != null) item.put("xpath", condition.getXpath());
            if (condition.getExists() != null) item.put("exists", condition.getExists());
            if (condition.getExpected() != null) item.put("expected", condition.getExpected());
            if (condition.getTimeoutMs() != null) item.put("timeoutMs", condition.getTimeoutMs());
            array.put(item);
        }
        return array;
    }

    private static List<Operation> deserializeGuardOperations(JSONArray array) throws JSONException {
        List<Operation> operations = new ArrayList<>();
        // Recovery operations reuse deserializeOperation, so nesting depth is limited only by the
        // input.
        for (int i = 0; i < array.length(); i++) operations.add(deserializeOperation(array.getJSONObject(i)));
        return operations;
    }

    private static JSONArray serializeGuardOperations(List<Operation> operations) throws JSONException {
        JSONArray array = new JSONArray();
        for (Operation operation : operations) array.put(serializeOperation(operation));
        return array;
    }

    /**
     * Only an object that has a value key is unwrapped: {"value":true} gives true, while {"v":1}
     * and plain scalars are returned unchanged.
     */
    private static Object asGuardValue(Object raw) throws JSONException {
        if (raw instanceof JSONObject object && object.has("value")) {
            return object.get("value");
        }
        return raw;
    }

    private static String asGuardString(Object raw) throws JSONException {
        Object value = asGuardValue(raw);
        // Whatever asGuardValue returns is turned into text, so a numeric selector 42 becomes
        // "42".
        return value != null ? String.valueOf(value) : null;
    }

    private static int asGuardInt(Object value, int defaultValue) {
        // Numbers are truncated by intValue, so 3.7 gives 3; other values are trimmed and parsed,
        // so " 5 " gives 5, and text that fails to parse gives the default.
        if (value instanceof Number number) return number.intValue();
        if (value == null) return defaultValue;
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    private static long asGuardLong(Object value, long defaultValue) {
        // Same rules as asGuardInt but for long values, e.g. "2500" gives 2500 and "fast" gives
        // the default.
        if (value instanceof Number number) return number.longValue();
        if (value == null) return defaultValue;
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    /**
     * Serializes a single parameter definition to JSON.
     *
     * @param param The TemplateParameter to serialize
     * @return A JSONObject representing the parameter
     * @throws JSONException If serialization fails
     */
    private static JSONObject serializeParameter(TemplateParameter param)
            throws JSONException {
        JSONObject paramJson = new JSONObject();
        paramJson.put("name", param.getName());
        // Enum names are written so that fromString can read them back in deserializeParameter.
        paramJson.put("type", param.getType().name());
        paramJson.put("direction", param.getDirection().name());
        paramJson.put("description", param.getDescription());
        // The default value and the validation rule are written only when set, while required is
        // always written, including false.
        if (param.getDefaultValue() != null) {
            paramJson.put("defaultValue", param.getDefaultValue());
        }
        paramJson.put("required", param.isRequired());
        if (param.getValidationRule() != null) {
            paramJson.put("validationRule", param.getValidationRule());
        }

        return paramJson;
    }

    /**
     * Serializes a single variable definition to JSON.
     *
     * @param var The TemplateVariable to serialize
     * @return A JSONObject representing the variable
     * @throws JSONException If serialization fails
     */
    private static JSONObject serializeVariable(TemplateVariable var)
            throws JSONException {
        JSONObject varJson = new JSONObject();
        varJson.put("name", var.getName());
        varJson.put("type", var.getType().name());
        varJson.put("description", var.getDescription());
        // A null initial value makes put drop the key, and deserializeVariable then gives null
        // again when reading.
        varJson.put("initialValue", var.getInitialValue());

        return varJson;
    }

    /**
     * Validates that a JSON string represents a valid Template.
     * Checks syntax and required fields without performing full deserialization.
     *
     * @param jsonString The JSON string to validate
     * @return true if the JSON is a valid Template format, false otherwise
     */
    public static boolean isValidTemplateJson(String jsonString) {
        // This is a quick check used by createFromJson and does not run the preprocessor.
        if (jsonString == null || jsonString.trim().isEmpty()) {
            return false;
        }

        try {
            // Only the parse and the presence of two keys are checked, not their types:
            // {"templateName":"x","operations":5} passes here, but deserialize later fails on
            // getJSONArray.
            JSONObject jsonObject = new JSONObject(jsonString);

            // Check required fields
            return jsonObject.has("templateName") &&
                    jsonObject.has("operations");
        } catch (JSONException e) {
            // Parse failures are logged only at FINE level and reported to the caller as false.
            Logger.getLogger("JsonTemplateLoader").log(Level.FINE, "Failure: {0}", FailureDiagnostics.describe(e));
            return false;
        }
    }

    /**
     * Creates a Template from JSON with validation.
     * Combines deserialization with template validation.
     *
     * @param jsonString The JSON string representing a template
     * @return A validated Template object
     * @throws IllegalArgumentException If the JSON is invalid or validation fails
     */
    public static Template createFromJson(String jsonString)
            throws IllegalArgumentException {
        // The text is parsed once here and again in deserialize.
        if (!isValidTemplateJson(jsonString)) {
            throw new IllegalArgumentException("Invalid template JSON format");
        }

        try {
            Template template = deserialize(jsonString);
            // Template.validate does the content checks; all its errors are joined with commas
            // into a single exception message.
            Template.ValidationResult validation = template.validate();

            if (!validation.isValid()) {
                throw new IllegalArgumentException(
                        "Template validation failed: " +
                                String.join(", ", validation.getErrors()));
            }

            return template;
        } catch (JSONException e) {
            throw new IllegalArgumentException(
                    "Failed to parse template JSON: " + e.getMessage(), e);
        }
    }
}
