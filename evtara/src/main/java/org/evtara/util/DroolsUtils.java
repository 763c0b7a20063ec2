/*
 * Compiles a DSL and DSLR pair with the Drools knowledge builder and turns any errors into one
 * ValidationException whose message names each error with its lines.
 */
package org.evtara.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.drools.builder.KnowledgeBuilder;
import org.drools.builder.KnowledgeBuilderError;
import org.drools.builder.KnowledgeBuilderFactory;
import org.drools.builder.ResourceType;
import org.drools.io.ResourceFactory;
import org.evtara.enumeration.RuleErrorCode;
import org.evtara.exceptions.ValidationException;

public class DroolsUtils {

    /**
     * Each error's message and lines, one error a line.
     */
    public static String getErrorMessage(List<? extends KnowledgeBuilderError> errors) {
        StringBuilder errorMessage = new StringBuilder();
        for (KnowledgeBuilderError error : errors) {
            // Each error adds a leading space, its trimmed message, then at line(s) and the lines,
            // as in [3, 4]. An empty list gives an empty text.
            errorMessage.append(" ").append(error.getMessage().trim()).append(" at line(s) ").append(Arrays.toString(error.getLines()));
        }
        return errorMessage.toString();
    }

    /**
     * Builds the DSLR with the DSL as Drools does; its errors become a ValidationException.
     */
    public static void compile(byte[] dsl, byte[] dslr) throws ValidationException {
        KnowledgeBuilder knowledgeBuilder = KnowledgeBuilderFactory.newKnowledgeBuilder();
        // The DSL is added before the DSLR, so its mappings are known when the DSLR is expanded.
        knowledgeBuilder.add(ResourceFactory.newByteArrayResource(dsl), ResourceType.DSL);
        knowledgeBuilder.add(ResourceFactory.newByteArrayResource(dslr), ResourceType.DSLR);
        // With no errors, the method simply returns and the builder is dropped. The errors are
        // copied into an ArrayList because getErrorMessage takes a List.
        if (knowledgeBuilder.hasErrors()) {
            // The message is Drools compilation failed: followed by the error text, whose leading
            // spaces separate each error.
            throw new ValidationException(new BrokenRule(RuleErrorCode.DslrSyntaxError.toString(),
                "Drools compilation failed:" + getErrorMessage(new ArrayList<KnowledgeBuilderError>(knowledgeBuilder.getErrors()))));
        }
    }
}
