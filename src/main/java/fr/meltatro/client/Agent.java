package fr.meltatro.client;

import java.lang.classfile.ClassFile;
import java.lang.classfile.ClassHierarchyResolver;
import java.lang.classfile.ClassTransform;
import java.lang.classfile.CodeBuilder;
import java.lang.classfile.CodeElement;
import java.lang.classfile.CodeTransform;
import java.lang.classfile.MethodModel;
import java.lang.classfile.MethodTransform;
import java.lang.classfile.Opcode;
import java.lang.classfile.instruction.FieldInstruction;
import java.lang.classfile.instruction.InvokeInstruction;
import java.lang.classfile.instruction.ReturnInstruction;
import java.lang.constant.ClassDesc;
import java.lang.constant.ConstantDescs;
import java.lang.constant.MethodTypeDesc;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

/**
 * Agent Java du client MeltaTro ({@code -javaagent}).
 *
 * <p>L'argument de l'agent, s'il y en a un, est passé à {@link Reglages#charger}.
 *
 * <p>Une classe n'est retouchée qu'à son premier chargement ; une fois toutes
 * les retouches faites, l'agent se retire.
 *
 * <ul>
 *   <li>{@code Gui.setScreen} : chaque écran ouvert passe d'abord par
 *       {@link Crochets#ecran}.</li>
 *   <li>{@code DisplayRenderer.ItemDisplayRenderer} : l'état et le dessin des
 *       objets affichés passent par {@code Vehicules}.</li>
 *   <li>{@code BossHealthOverlay} : la barre de boss qui porte le HUD est
 *       retirée et {@link Hud} dessine le HUD à sa place.</li>
 * </ul>
 *
 * <p>Une retouche qui échoue laisse la classe vanilla.
 */
public final class Agent {

    /**
     * Les classes retouchées, en chemins internes. Si la retouche échoue,
     * la classe reste intacte.
     */
    static final String GUI = "net/minecraft/client/gui/Gui";
    static final String RENDU_OBJET =
            "net/minecraft/client/renderer/entity/DisplayRenderer$ItemDisplayRenderer";
    static final String BARRES_BOSS =
            "net/minecraft/client/gui/components/BossHealthOverlay";

    /**
     * Pairs a rewrite function with the message printed when it throws. The function gets the raw
     * class bytes and the loader that is defining the class.
     */
    private record Retouche(BiFunction<byte[], ClassLoader, byte[]> brancher, String siEchec) {}

    private static final ClassDesc CD_GUI =
            ClassDesc.ofInternalName(GUI);
    private static final ClassDesc CD_SCREEN =
            ClassDesc.of("net.minecraft.client.gui.screens.Screen");
    private static final ClassDesc CD_CROCHETS =
            ClassDesc.of("fr.meltatro.client.Crochets");
    private static final ClassDesc CD_VEHICULES =
            ClassDesc.of("fr.meltatro.client.Vehicules");
    private static final ClassDesc CD_ENTITE =
            ClassDesc.of("net.minecraft.world.entity.Display$ItemDisplay");
    private static final ClassDesc CD_ETAT =
            ClassDesc.of("net.minecraft.client.renderer.entity.state.ItemDisplayEntityRenderState");
    private static final ClassDesc CD_POSE =
            ClassDesc.of("com.mojang.blaze3d.vertex.PoseStack");
    private static final ClassDesc CD_RENDU =
            ClassDesc.of("net.minecraft.client.renderer.SubmitNodeCollector");
    private static final ClassDesc CD_HUD =
            ClassDesc.of("fr.meltatro.client.Hud");
    private static final ClassDesc CD_GRAPHIQUE =
            ClassDesc.of("net.minecraft.client.gui.GuiGraphicsExtractor");
    private static final ClassDesc CD_COLLECTION =
            ClassDesc.of("java.util.Collection");

    /**
     * Keys are internal names with slashes, because that is the form the transformer receives. A
     * class not in this map is never touched.
     */
    private static final Map<String, Retouche> RETOUCHES = Map.of(
            GUI, new Retouche(Agent::brancherEcrans, "écrans de Mojang gardés"),
            RENDU_OBJET, new Retouche(Agent::brancherVehicules, "véhicules en version vanilla"),
            BARRES_BOSS, new Retouche(Agent::brancherHud, "HUD vanilla du serveur gardé"));

    public static void premain(String arguments, Instrumentation inst) {
        if (arguments != null) {
            Reglages.charger(arguments);
        }
        // Each name is removed exactly once. Only the first definition of each class is rewritten,
        // even if several loaders define it or the transformer is called again.
        var restantes = ConcurrentHashMap.<String>newKeySet();
        restantes.addAll(RETOUCHES.keySet());
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String nom, Class<?> classe,
                                    ProtectionDomain domain, byte[] octets) {
                var retouche = RETOUCHES.get(nom);
                // A class already handled returns null, which tells the JVM to keep the bytes as
                // they are.
                if (retouche == null || !restantes.remove(nom)) {
                    return null;
                }
                // Once every target has been seen, the transformer is removed, so later class
                // loads pay nothing. The current class is still rewritten below.
                if (restantes.isEmpty()) {
                    inst.removeTransformer(this);
                }
                // Throwable is caught too, because a linkage error in the rewrite code must not
                // stop the class from loading.
                try {
                    return retouche.brancher.apply(octets, loader);
                } catch (Throwable erreur) {
                    // Mieux vaut la classe vanilla qu'un lancement mort
                    System.err.println("[MeltaTro] " + retouche.siEchec + " : " + erreur);
                    // Returning null leaves the class exactly as it was read. A partial rewrite is
                    // never handed back.
                    return null;
                }
            }
        });
    }

    /**
     * The resolver is needed so the ClassFile API can compute stack maps for the injected
     * branches. It needs the supertypes of game classes, which only the target's loader can see.
     */
    private static ClassFile classFile(ClassLoader loader) {
        // La hiérarchie des classes se lit d'abord dans le chargeur de la classe
        // retouchée, à défaut dans celui du JDK.
        return ClassFile.of(ClassFile.ClassHierarchyResolverOption.of(
                ClassHierarchyResolver.ofResourceParsing(loader)
                        .orElse(ClassHierarchyResolver.defaultResolver())));
    }

    /**
     * {@code DisplayRenderer.ItemDisplayRenderer.extractRenderState} :
     * {@code Vehicules.extraire(display, state)} avant chaque sortie.
     */
    private static final MethodTypeDesc DESC_EXTRAIRE =
            MethodTypeDesc.of(ConstantDescs.CD_void, CD_ENTITE, CD_ETAT, ConstantDescs.CD_float);

    /**
     * {@code submitInner} du même rendu : {@code Vehicules.dessiner} en tête ; s'il
     * renvoie vrai, le dessin vanilla est sauté.
     */
    private static final MethodTypeDesc DESC_DESSINER =
            MethodTypeDesc.of(ConstantDescs.CD_void, CD_ETAT, CD_POSE, CD_RENDU,
                    ConstantDescs.CD_int, ConstantDescs.CD_float);

    /**
     * Rewrites ItemDisplayRenderer. Every return in extractRenderState first calls
     * Vehicules.extraire, and submitInner can be cut short by Vehicules.dessiner.
     */
    static byte[] brancherVehicules(byte[] octets, ClassLoader loader) {
        var classe = classFile(loader);
        var modele = classe.parse(octets);
        // These are one-element arrays so the lambdas can count matches. The counts are checked
        // after the rewrite to confirm the class still has the expected shape.
        var retours = new int[]{0};
        var enregistrées = new int[]{0};
        CodeTransform retour = (code, element) -> {
            if (element instanceof ReturnInstruction) {
                // Slots 1 and 2 hold the entity and the state, because extractRenderState is an
                // instance method with the signature in DESC_EXTRAIRE. The float in slot 3 is not
                // passed on.
                code.aload(1).aload(2)
                        .invokestatic(CD_VEHICULES, "extraire",
                                MethodTypeDesc.of(ConstantDescs.CD_void, CD_ENTITE, CD_ETAT));
                retours[0]++;
            }
            // The original return is emitted after the call, so the hook sees the finished state
            // on every exit path.
            code.with(element);
        };
        CodeTransform dessin = new CodeTransform() {
            @Override
            public void atStart(CodeBuilder code) {
                // The label marks the original body. A false result jumps there, and true returns
                // at once without the vanilla drawing.
                var garde = code.newLabel();
                // Passes the state, pose, collector and the int from slot 4. The trailing float is
                // not passed.
                code.aload(1).aload(2).aload(3).iload(4)
                        .invokestatic(CD_VEHICULES, "dessiner",
                                MethodTypeDesc.of(ConstantDescs.CD_boolean, CD_ETAT,
                                        CD_POSE, CD_RENDU, ConstantDescs.CD_int))
                        .ifeq(garde)
                        .return_()
                        .labelBinding(garde);
                // atStart runs once per transformed method. Exactly one call proves that exactly
                // one submitInner matched.
                enregistrées[0]++;
            }

            @Override
            public void accept(CodeBuilder code, CodeElement element) {
                code.with(element);
            }
        };
        // Methods are matched by name and full descriptor. An overload or a changed signature is
        // left alone and then caught by the checks below.
        var transformé = classe.transformClass(modele, (builder, element) -> {
            if (element instanceof MethodModel m
                    && m.methodName().equalsString("extractRenderState")
                    && m.methodTypeSymbol().equals(DESC_EXTRAIRE)) {
                builder.transformMethod(m, MethodTransform.transformingCode(retour));
            } else if (element instanceof MethodModel m
                    && m.methodName().equalsString("submitInner")
                    && m.methodTypeSymbol().equals(DESC_DESSINER)) {
                builder.transformMethod(m, MethodTransform.transformingCode(dessin));
            } else {
                builder.with(element);
            }
        });
        // Zero hooked returns, or anything other than one submitInner, means the layout changed.
        // Throwing makes the agent keep the vanilla class.
        if (retours[0] == 0 || enregistrées[0] != 1) {
            throw new IllegalStateException("ItemDisplayRenderer n'a plus la forme attendue ("
                    + retours[0] + ", " + enregistrées[0] + ")");
        }
        return transformé;
    }

    /**
     * Insère {@code Crochets.ecran(screen)} devant l'écriture du champ
     * {@code screen} dans {@code Gui.setScreen}. Le résultat remplace aussi le
     * paramètre : on réutilise son slot au lieu d'en allouer un nouveau.
     */
    private static final MethodTypeDesc DESC_SET_SCREEN =
            MethodTypeDesc.of(ConstantDescs.CD_void, CD_SCREEN);

    /**
     * Rewrites Gui.setScreen so that the value stored into the screen field first passes through
     * Crochets.ecran.
     */
    static byte[] brancherEcrans(byte[] octets, ClassLoader loader) {
        var classe = classFile(loader);
        var modele = classe.parse(octets);
        var trouvé = new boolean[]{false};
        CodeTransform corps = (code, element) -> {
            // Only a PUTFIELD of Gui.screen matches. A write to another field or another owner is
            // copied as it is.
            if (element instanceof FieldInstruction champ
                    && champ.opcode() == Opcode.PUTFIELD
                    && champ.owner().asSymbol().equals(CD_GUI)
                    && champ.name().equalsString("screen")) {
                // This runs just before the PUTFIELD, with the screen value on top of the stack.
                // The hook replaces it, and dup with astore(1) writes the same replacement into
                // the parameter, so the rest of the method sees the substituted screen, or null.
                code.invokestatic(CD_CROCHETS, "ecran", MethodTypeDesc.of(CD_SCREEN, CD_SCREEN))
                        .dup()
                        .astore(1);
                trouvé[0] = true;
            }
            code.with(element);
        };
        var transformé = classe.transformClass(modele,
                ClassTransform.transformingMethodBodies(
                        m -> m.methodName().equalsString("setScreen")
                                && m.methodTypeSymbol().equals(DESC_SET_SCREEN),
                        corps));
        // If no write to screen was found, the hook was never inserted. Throwing makes the agent
        // keep the vanilla class.
        if (!trouvé[0]) {
            throw new IllegalStateException("Gui.setScreen n'a plus la forme attendue");
        }
        return transformé;
    }

    /**
     * Dans {@code BossHealthOverlay.extractRenderState}, la collection rendue par
     * {@code Map.values()} passe par {@code Hud.barres} ; un seul appel attendu.
     */
    private static final MethodTypeDesc DESC_RENDRE_BOSS =
            MethodTypeDesc.of(ConstantDescs.CD_void, CD_GRAPHIQUE);

    /**
     * Inserts Hud.barres right after the call to Map.values() in
     * BossHealthOverlay.extractRenderState.
     */
    static byte[] brancherHud(byte[] octets, ClassLoader loader) {
        var classe = classFile(loader);
        var modele = classe.parse(octets);
        var filtré = new int[]{0};
        CodeTransform corps = (code, element) -> {
            // The original instruction is emitted first, so the collection it returns is already
            // on the stack when Hud.barres consumes it.
            code.with(element);
            if (element instanceof InvokeInstruction appel
                    && appel.name().equalsString("values")
                    && appel.owner().asSymbol().equals(ConstantDescs.CD_Map)) {
                // Les barres filtrées remplacent la collection sur la pile
                code.aload(1).invokestatic(CD_HUD, "barres",
                        MethodTypeDesc.of(CD_COLLECTION, CD_COLLECTION, CD_GRAPHIQUE));
                filtré[0]++;
            }
        };
        var transformé = classe.transformClass(modele,
                ClassTransform.transformingMethodBodies(
                        m -> m.methodName().equalsString("extractRenderState")
                                && m.methodTypeSymbol().equals(DESC_RENDRE_BOSS),
                        corps));
        // The count must be exactly one. A second values() call on a Map would also be wrapped,
        // and the HUD would be drawn twice.
        if (filtré[0] != 1) {
            throw new IllegalStateException("BossHealthOverlay n'a plus la forme attendue ("
                    + filtré[0] + ")");
        }
        return transformé;
    }
}
