/*
 * Runs DataExchange on a temporary copy of the sample folder and checks the DSL, DSLR and DRL it
 * writes under out. It then runs again with a new version whose DSLR names a vaccine missing from
 * the list, and expects a ValidationException.
 */
package org.evtara;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.evtara.exceptions.ValidationException;
import org.junit.Test;

public class DataExchangeTest {

    /**
     * Reads the three sample files from ../sample, relative to the working directory. Each run
     * gets its own version, and one DSLR line can be swapped.
     */
    private static File copySample(String version, String brokenLine) throws Exception {
        Path folder = Files.createTempDirectory("sample");
        for (String name : new String[]{"setup.properties", "vaccines.dsl", "vaccines.dslr"}) {
            String text = Files.readString(Path.of("../sample", name)).replace("version=1.0", "version=" + version);
            // Only the .dslr file gets the line swap; the first test passes the original line, so
            // its copy is unchanged.
            Files.writeString(folder.resolve(name), name.endsWith(".dslr") ? text.replace("There is a vaccine \"MMR\"", brokenLine) : text);
        }
        return folder.toFile();
    }

    private static void run(File folder) throws Exception {
        Properties setup = new Properties();
        try (InputStream inputStream = new FileInputStream(new File(folder, "setup.properties"))) {
            setup.load(inputStream);
        }
        // Setup comes from the copied folder, so the changed version takes effect.
        DataExchange.run(Beans.context(), folder, setup);
    }

    @Test
    public void theSampleIsImportedAndItsDslDslrAndDrlWritten() throws Exception {
        File folder = copySample("9.1", "There is a vaccine \"MMR\"");
        run(folder);
        // The DSL file name carries the version 9.1 between ^ separators.
        String dsl = Files.readString(folder.toPath().resolve("out/dsl/org.nyc.cir^ICE^9.1^dslFileName.dsl"));
        assertTrue(dsl, dsl.contains("[condition][ruleflowgroup,Vaccines&eval&id,"));
        // The exported DSLR is written under a folder named after the temporary folder.
        String dslr = Files.readString(folder.toPath().resolve("out/" + folder.getName() + "/vaccines.dslr"));
        assertTrue(dslr, dslr.contains("rule \"HepB second dose\"") && dslr.contains("rule \"MMR for adults\""));
        String drl = Files.readString(folder.toPath().resolve("out/drl/MMR for adults.drl"));
        // The exact spacing of the expected eval line must match the DRL output character for
        // character.
        assertTrue(drl, drl.contains("    String(this == \"MMR\")\n    eval($age > 17  ||    $age < 1)\n"));

        try {
            // Version 9.2 with "Polio", which the sample's list does not contain.
            run(copySample("9.2", "There is a vaccine \"Polio\""));
            fail("a broken line");
        } catch (ValidationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("List Item code \"Polio\" not found"));
        }
    }
}
