/*
 * The README's example: loads one template file the way a caller does, prints what it holds and
 * the JSON that serialize writes for it, and exits with status 1 when the file cannot be read or
 * the loader refuses it.
 */
package soltenix.example;

import soltenix.core.loader.JsonTemplateLoader;
import soltenix.core.model.Template;
import soltenix.interfaces.model.Operation;
import soltenix.interfaces.model.ParameterValue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Loads a template JSON file with JsonTemplateLoader.createFromJson and prints it.
 */
public class LoadTemplateExample {

    /**
     * @param args The path of the template JSON file
     */
    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("Usage: LoadTemplateExample <template.json>");
            System.exit(2);
        }
        Template template;
        try {
            template = JsonTemplateLoader.createFromJson(Files.readString(Path.of(args[0])));
        } catch (IOException e) {
            System.err.println("Cannot read " + args[0] + ": " + e);
            System.exit(1);
            return;
        } catch (IllegalArgumentException e) {
            // The loader's own message: bad format, failed validation or a parse failure.
            System.err.println(e.getMessage());
            System.exit(1);
            return;
        }

        System.out.println("Template " + template.getTemplateId() + ": " + template.getTemplateName());
        int number = 1;
        for (Operation operation : template.getOperations()) {
            // Variable references are shown as $name, fixed values as they are; names are sorted.
            Map<String, String> shown = new TreeMap<>();
            for (Map.Entry<String, ParameterValue> entry : operation.getParameterValues().entrySet()) {
                ParameterValue value = entry.getValue();
                shown.put(entry.getKey(), value.isVariableReference()
                        ? "$" + value.getVariableName() : String.valueOf(value.getValue()));
            }
            System.out.println("  " + number++ + ". " + operation.getOperationType() + " " + shown);
        }
        System.out.println("Parameters: " + new TreeSet<>(template.getParameters().keySet()));
        System.out.println("Variables: " + new TreeSet<>(template.getVariables().keySet()));
        System.out.println("Sensitive: " + new TreeSet<>(JsonTemplateLoader.sensitiveParameters(template)));
        System.out.println(JsonTemplateLoader.serialize(template));
    }
}
