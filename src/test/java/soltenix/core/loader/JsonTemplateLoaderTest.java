/*
 * Tests JsonTemplateLoader through its public static methods, using one rich template text and
 * several small inline ones. Most tests parse TEMPLATE and then check the model, the JSON that
 * serialize writes, or a round trip through both. The later tests cover the format check,
 * createFromJson's refusals and the type and direction texts that deserialize refuses. The tests
 * share nothing but the constant, so each can run alone.
 */
package soltenix.core.loader;

import soltenix.core.model.Template;
import soltenix.interfaces.model.Operation;
import soltenix.interfaces.model.OperationErrorHandling;
import soltenix.interfaces.model.OperationGuardCondition;
import soltenix.interfaces.model.OperationGuards;
import soltenix.interfaces.model.ParameterValue;
import soltenix.interfaces.model.enums.ParameterDirection;
import soltenix.interfaces.model.enums.ParameterType;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * One test for each public job of JsonTemplateLoader, then the error paths they rest on.
 */
class JsonTemplateLoaderTest {

    /**
     * Covers what the tests check: a plain parameter value and wrapped fixed and variable ones, a
     * string section and an object section, and a fixed null. It also holds guard values wrapped
     * as {"value": ...} including a number selector, a nested recovery operation, error handling
     * given as strings, and one parameter marked sensitive. It gives no description and no
     * updatedAt, so their defaults show.
     */
    private static final String TEMPLATE = """
            {"templateId": "t1", "templateName": "Login", "createdAt": 100,
             "operations": [
               {"operationType": "open", "section": "intro", "description": "Open the page",
                "parameters": {"url": "https://example.test", "user": {"type": "variable", "value": "login"}},
                "outputVariable": "page"},
               {"operationType": "click", "section": {"step": 2}, "parameters": {"count": {"type": "fixed", "value": 2},
                "blank": {"type": "fixed", "value": null}},
                "guards": {"preconditions": [{"name": "ready", "selector": {"value": 42}, "exists": {"value": true},
                                              "timeoutMs": {"value": 500}}],
                           "recoveryBranch": [{"operationType": "reload", "errorHandling": {"retryCount": 1}}],
                           "onPreconditionFail": "abort", "errorCode": "E1"},
                "errorHandling": {"mode": "retry", "retryCount": " 3 ", "retryIntervalMs": "fast", "logError": "TRUE"}}],
             "parameters": [{"name": "login", "type": "string", "direction": "input_output", "required": true},
                            {"name": "password", "sensitive": true, "defaultValue": "x"}],
             "variables": [{"name": "page", "type": "OBJECT", "initialValue": {"a": 1}}]}
            """;

    @Test
    void deserializeBuildsTemplateWithDefaultsAndOperationsInOrder() {
        Template template = JsonTemplateLoader.deserialize(TEMPLATE);
        assertEquals("t1", template.getTemplateId());
        // TEMPLATE has no description, so it reads as empty, and the absent updatedAt takes
        // createdAt's value of 100.
        assertEquals("", template.getDescription());
        assertEquals(100, template.getCreatedAt());
        assertEquals(100, template.getUpdatedAt());
        List<Operation> operations = template.getOperations();
        assertEquals(List.of("open", "click"), operations.stream().map(Operation::getOperationType).toList());
        Operation open = operations.get(0);
        assertEquals("https://example.test", open.getParameterValues().get("url").getValue());
        assertEquals("login", open.getParameterValues().get("user").getVariableName());
        // outputVariable is set on the operation, not under parameters, yet it is expected among
        // the parameter values as a fixed value.
        assertEquals("page", open.getParameterValues().get("outputVariable").getValue());
        // A string section keeps its JSON quotes in the stored text.
        assertEquals("\"intro\"", open.getSectionJson());
        assertEquals("Open the page", open.getDescription());
        assertEquals(2, operations.get(1).getParameterValues().get("count").getValue());
        assertEquals(ParameterDirection.INPUT_OUTPUT, template.getParameters().get("login").getDirection());
        assertTrue(template.getParameters().get("login").isRequired());
        // password names no type, so it gets STRING.
        assertEquals(ParameterType.STRING, template.getParameters().get("password").getType());
        assertEquals(ParameterType.OBJECT, template.getVariables().get("page").getType());

        // With no id, name or times given, the id starts with template_, the name falls back to a
        // fixed text, and both times are equal.
        Template bare = JsonTemplateLoader.deserialize("{\"operations\": []}");
        assertTrue(bare.getTemplateId().startsWith("template_"));
        assertEquals("Unnamed Template", bare.getTemplateName());
        assertEquals(bare.getCreatedAt(), bare.getUpdatedAt());
        // Blank text is refused as an argument, while broken JSON surfaces as the parser's
        // JSONException.
        assertThrows(IllegalArgumentException.class, () -> JsonTemplateLoader.deserialize(" "));
        assertThrows(JSONException.class, () -> JsonTemplateLoader.deserialize("{\"operations\": ["));
    }

    @Test
    void guardsAndErrorHandlingLoadLenientlyAndAreWrittenOnlyWhenSet() {
        Operation click = JsonTemplateLoader.deserialize(TEMPLATE).getOperations().get(1);
        OperationGuards guards = click.getGuards();
        OperationGuardCondition ready = guards.getPreconditions().get(0);
        // The number selector 42 becomes the text "42", while exists and timeoutMs keep their JSON
        // kinds, here true and 500.
        assertEquals("42", ready.getSelector());
        assertEquals(true, ready.getExists());
        assertEquals(500, ready.getTimeoutMs());
        // The condition names neither type nor platform, so both keep the OperationGuardCondition
        // defaults.
        assertEquals("element.exists", ready.getType());
        assertEquals("auto", ready.getPlatform());
        assertFalse(guards.hasPostconditions());
        // The recovery operation is read like a top-level one, error handling included.
        assertEquals(1, guards.getRecoveryBranch().get(0).getErrorHandling().getRetryCount());
        OperationErrorHandling handling = click.getErrorHandling();
        // " 3 " is trimmed to 3, the unreadable "fast" leaves the 1000 ms default, and "TRUE"
        // reads as true.
        assertEquals(3, handling.getRetryCount());
        assertEquals(1000L, handling.getRetryIntervalMs());
        assertTrue(handling.isLogError());

        // The first operation's guards hold only a blank errorCode, and its error handling only
        // the default interval, so both count as unset. Each of the second operation's objects
        // holds one real setting.
        String json = JsonTemplateLoader.serialize(JsonTemplateLoader.deserialize("""
                {"templateName": "n", "operations": [
                  {"operationType": "plain", "guards": {"errorCode": " "}, "errorHandling": {"retryIntervalMs": 1000}},
                  {"operationType": "guarded", "guards": {"onPostconditionFail": "skip"}, "errorHandling": {"logError": true}}]}
                """));
        JSONObject plain = new JSONObject(json).getJSONArray("operations").getJSONObject(0);
        JSONObject guarded = new JSONObject(json).getJSONArray("operations").getJSONObject(1);
        // Unset guards and error handling are left out of the written operation entirely.
        assertFalse(plain.has("guards") || plain.has("errorHandling"));
        assertEquals("skip", guarded.getJSONObject("guards").getString("onPostconditionFail"));
        assertTrue(guarded.getJSONObject("errorHandling").getBoolean("logError"));
    }

    @Test
    void serializeWritesWhatDeserializeReadsBack() {
        // Serializing, reading back and serializing again must give JSON with the same content.
        // similar compares content, so key order does not matter.
        String first = JsonTemplateLoader.serialize(JsonTemplateLoader.deserialize(TEMPLATE));
        Template reloaded = JsonTemplateLoader.deserialize(first);
        assertTrue(new JSONObject(first).similar(new JSONObject(JsonTemplateLoader.serialize(reloaded))));
        Operation click = reloaded.getOperations().get(1);
        // The object section survives as compact JSON text.
        assertEquals("{\"step\":2}", click.getSectionJson());
        // The fixed null is still present after the round trip: the key holds a value whose
        // content is null, rather than being dropped.
        assertNull(click.getParameterValues().get("blank").getValue());
        assertEquals("42", click.getGuards().getPreconditions().get(0).getSelector());
        assertEquals("reload", click.getGuards().getRecoveryBranch().get(0).getOperationType());
        assertEquals("login", reloaded.getOperations().get(0).getParameterValues().get("user").getVariableName());
        assertEquals(ParameterDirection.INPUT_OUTPUT, reloaded.getParameters().get("login").getDirection());
        // A null template is refused as an argument.
        assertThrows(IllegalArgumentException.class, () -> JsonTemplateLoader.serialize(null));
    }

    @Test
    void sensitiveParametersAreFlaggedOnLoadAndKeptThroughSave() {
        Template template = JsonTemplateLoader.deserialize(TEMPLATE);
        // Template has no sensitive field, yet the set of names is expected to survive serialize
        // and deserialize.
        assertEquals(Set.of("password"), JsonTemplateLoader.sensitiveParameters(template));
        Template reloaded = JsonTemplateLoader.deserialize(JsonTemplateLoader.serialize(template));
        assertEquals(Set.of("password"), JsonTemplateLoader.sensitiveParameters(reloaded));
        // A Template built directly, not by the loader, reports no sensitive names.
        Template other = new Template("id", "name", List.of(), Map.of(), Map.of(), "", 0, 0);
        assertEquals(Set.of(), JsonTemplateLoader.sensitiveParameters(other));
    }

    @Test
    void applicationInputsBindOnlyToLoadedTemplates() {
        Template template = JsonTemplateLoader.deserialize(TEMPLATE);
        // A loaded template starts with no application inputs, and binding adds the given names.
        assertEquals(Set.of(), JsonTemplateLoader.applicationInputs(template));
        JsonTemplateLoader.bindApplicationInputs(template, Set.of("login"));
        assertEquals(Set.of("login"), JsonTemplateLoader.applicationInputs(template));
        Template other = new Template("id", "name", List.of(), Map.of(), Map.of(), "", 0, 0);
        // Binding to a template the loader did not build has no effect, as the empty set
        // afterwards shows.
        JsonTemplateLoader.bindApplicationInputs(other, Set.of("login"));
        assertEquals(Set.of(), JsonTemplateLoader.applicationInputs(other));
    }

    @Test
    void deserializeParameterValueUnwrapsOnlyFixedAndVariableWrappers() {
        // Only objects whose type is variable or fixed are unwrapped.
        ParameterValue variable = JsonTemplateLoader.deserializeParameterValue(
                new JSONObject("{\"type\": \"variable\", \"value\": \"user\"}"));
        assertTrue(variable.isVariableReference());
        assertEquals("user", variable.getVariableName());
        ParameterValue fixed = JsonTemplateLoader.deserializeParameterValue(
                new JSONObject("{\"type\": \"fixed\", \"value\": {\"a\": [1, null]}}"));
        assertFalse(fixed.isVariableReference());
        // A fixed value's JSON object and array come back as Map and List, with JSON null as Java
        // null. Arrays.asList is used because List.of refuses null.
        assertEquals(Map.of("a", java.util.Arrays.asList(1, null)), fixed.getValue());
        ParameterValue other = JsonTemplateLoader.deserializeParameterValue(
                new JSONObject("{\"type\": \"other\", \"value\": 5}"));
        // Any other type keeps the whole object, as a Map, for the fixed value.
        assertEquals(Map.of("type", "other", "value", 5), other.getValue());
    }

    @Test
    void isValidTemplateJsonNeedsParseableTextWithNameAndOperations() {
        // Only the presence of templateName and operations is checked, so an operations value of 5
        // passes.
        assertTrue(JsonTemplateLoader.isValidTemplateJson("{\"templateName\": \"x\", \"operations\": 5}"));
        assertFalse(JsonTemplateLoader.isValidTemplateJson("{\"templateName\": \"x\"}"));
        assertFalse(JsonTemplateLoader.isValidTemplateJson("{\"operations\": []}"));
        assertFalse(JsonTemplateLoader.isValidTemplateJson("{templateName"));
        // Null and unparseable text give false rather than an exception.
        assertFalse(JsonTemplateLoader.isValidTemplateJson(null));
    }

    @Test
    void createFromJsonReturnsValidTemplatesAndRefusesTheRest() {
        assertEquals("Login", JsonTemplateLoader.createFromJson(TEMPLATE).getTemplateName());
        IllegalArgumentException format = assertThrows(IllegalArgumentException.class,
                () -> JsonTemplateLoader.createFromJson("{\"templateName\": \"x\"}"));
        // Text that fails the format check gets this fixed message.
        assertEquals("Invalid template JSON format", format.getMessage());
        IllegalArgumentException invalid = assertThrows(IllegalArgumentException.class,
                () -> JsonTemplateLoader.createFromJson("{\"templateName\": \" \", \"operations\": []}"));
        // The validation errors follow the prefix, joined with a comma and a space, in the order
        // validate finds them.
        assertEquals("Template validation failed: Template name is required, "
                + "Template must have at least one operation", invalid.getMessage());
        IllegalArgumentException blankType = assertThrows(IllegalArgumentException.class,
                () -> JsonTemplateLoader.createFromJson(
                        "{\"templateName\": \"x\", \"operations\": [{\"operationType\": \"a\"}, {\"operationType\": \"\"}]}"));
        // Operations are numbered from 1, so the blank second one is reported as Operation 2.
        assertEquals("Template validation failed: Operation 2 has no operation type", blankType.getMessage());
        IllegalArgumentException parse = assertThrows(IllegalArgumentException.class,
                () -> JsonTemplateLoader.createFromJson("{\"templateName\": \"x\", \"operations\": 5}"));
        // An operations value of 5 passes the format check but fails when read, and the
        // JSONException is kept as the cause.
        assertInstanceOf(JSONException.class, parse.getCause());
    }

    @Test
    void unknownTypeOrDirectionTextIsRefused() {
        // date names no ParameterType and sideways no ParameterDirection, so each load fails with
        // IllegalArgumentException. An empty type text is refused as well, not treated as absent.
        assertThrows(IllegalArgumentException.class, () -> JsonTemplateLoader.deserialize(
                "{\"parameters\": [{\"name\": \"p\", \"type\": \"date\"}]}"));
        assertThrows(IllegalArgumentException.class, () -> JsonTemplateLoader.deserialize(
                "{\"parameters\": [{\"name\": \"p\", \"direction\": \"sideways\"}]}"));
        assertThrows(IllegalArgumentException.class, () -> JsonTemplateLoader.deserialize(
                "{\"variables\": [{\"name\": \"v\", \"type\": \"\"}]}"));
    }
}
