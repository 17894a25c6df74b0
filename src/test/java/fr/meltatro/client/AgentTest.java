/*
 * Tests the Java agent in two ways. The first checks that the settings file was read into Reglages
 * and then deleted before the tests run. The second checks that a class with the game's Gui name
 * but none of its code is loaded unchanged. That class is built with the class-file API and run in
 * a child JVM started with the agent given by the agent system property. The test then checks the
 * child's log line and the class's own output.
 */
package fr.meltatro.client;

import static java.lang.classfile.ClassFile.ACC_PUBLIC;
import static java.lang.classfile.ClassFile.ACC_STATIC;
import static java.lang.constant.ConstantDescs.CD_String;
import static java.lang.constant.ConstantDescs.CD_void;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.classfile.ClassFile;
import java.lang.constant.ClassDesc;
import java.lang.constant.MethodTypeDesc;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentTest {

    @Test
    void reglagesLusPuisSupprimes() {
        // The file must be gone, yet its values must still be readable from Reglages.
        assertFalse(Files.exists(Path.of("target/test-classes/reglages.json")));
        assertEquals("jeu.meltatro.example:25570", Reglages.serveur());
        assertEquals("agent", Reglages.relais().get("secret").getAsString());
        assertEquals("Site", Reglages.liens().getFirst().nom());
    }

    /** Un Gui sans écriture de screen : la retouche échoue et la classe se charge telle quelle. */
    @Test
    void classeDAutreFormeGardee(@TempDir Path dossier) throws Exception {
        var sortie = ClassDesc.of("java.io.PrintStream");
        // The class has only a main that prints one line, so it has none of the code the agent's
        // patching works on.
        byte[] octets = ClassFile.of().build(ClassDesc.of("net.minecraft.client.gui.Gui"), classe -> classe
                .withMethodBody("main", MethodTypeDesc.of(CD_void, CD_String.arrayType()), ACC_PUBLIC | ACC_STATIC,
                        code -> code.getstatic(ClassDesc.of("java.lang.System"), "out", sortie)
                                .ldc("Gui chargé")
                                .invokevirtual(sortie, "println", MethodTypeDesc.of(CD_void, CD_String))
                                .return_()));
        var fichier = dossier.resolve("net/minecraft/client/gui/Gui.class");
        Files.createDirectories(fichier.getParent());
        Files.write(fichier, octets);
        var jeu = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:" + System.getProperty("agent"), "-cp", dossier.toString(), "net.minecraft.client.gui.Gui")
                .redirectErrorStream(true).start();
        String journal = new String(jeu.getInputStream().readAllBytes());
        // The child's output, with stderr merged in, is the failure message, so a failing run
        // shows what the agent printed.
        assertEquals(0, jeu.waitFor(), journal);
        assertTrue(journal.contains("[MeltaTro] écrans de Mojang gardés"), journal);
        assertTrue(journal.contains("Gui chargé"), journal);

        var chargeur = getClass().getClassLoader();
        // Called directly on the same bytes, both patching steps throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> Agent.brancherHud(octets, chargeur));
        assertThrows(IllegalStateException.class, () -> Agent.brancherVehicules(octets, chargeur));
    }
}
