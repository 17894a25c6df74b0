package fr.meltatro.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.AbstractTexture;

/**
 * Texture GPU à échantillonnage linéaire, avec ses niveaux de mip fournis. moyenne(x,x,x,x) = x :
 * une zone uniforme reste exactement elle-même d'un niveau à l'autre.
 */
final class TextureLisse extends AbstractTexture {
    /** Mémoire occupée (somme des niveaux de mip, 4 octets par pixel). */
    final long octets;

    /** Les images passées sont fermées une fois copiées sur le GPU. */
    TextureLisse(String descriptif, NativeImage[] niveaux) {
        GpuDevice device = RenderSystem.getDevice();
        // The mip count given to the GPU is the array length, so each entry i must be half the
        // size of entry i-1, as niveaux() produces.
        texture = device.createTexture(() -> descriptif, 5,
                GpuFormat.RGBA8_UNORM, niveaux[0].getWidth(), niveaux[0].getHeight(), 1, niveaux.length);
        textureView = device.createTextureView(texture);
        sampler = RenderSystem.getSamplerCache().getRepeat(FilterMode.LINEAR, true);
        CommandEncoder commandes = device.createCommandEncoder();
        long octets = 0;
        for (int i = 0; i < niveaux.length; i++) {
            commandes.writeToTexture(texture, niveaux[i], i, 0, 0, 0);
            // Counts four bytes per pixel for every level; a 64x64 base with 32x32 gives 16384 +
            // 4096 = 20480 bytes.
            octets += 4L * niveaux[i].getWidth() * niveaux[i].getHeight();
            // Each image is closed right after its upload, so the caller must not reuse the array.
            niveaux[i].close();
        }
        this.octets = octets;
    }

    /**
     * Pyramide de mips de la base, par moyenne de blocs 2×2. Un niveau n'est réduit que s'il
     * mesure au moins 32px de côté et a des dimensions paires.
     */
    static NativeImage[] niveaux(NativeImage base) {
        List<NativeImage> niveaux = new ArrayList<>(List.of(base));
        NativeImage courant = base;
        // Stops before an odd side, since 2x2 blocks would drop a row or column; 96x64 gives
        // 48x32, then stops because 24 is under 32.
        while (courant.getWidth() >= 32 && courant.getHeight() >= 32
                && courant.getWidth() % 2 == 0 && courant.getHeight() % 2 == 0) {
            var suivant = new NativeImage(courant.getWidth() / 2, courant.getHeight() / 2, false);
            for (int y = 0; y < suivant.getHeight(); y++) for (int x = 0; x < suivant.getWidth(); x++) {
                suivant.setPixel(x, y, moyenne(
                        courant.getPixel(2 * x, 2 * y), courant.getPixel(2 * x + 1, 2 * y),
                        courant.getPixel(2 * x, 2 * y + 1), courant.getPixel(2 * x + 1, 2 * y + 1)));
            }
            niveaux.add(suivant);
            courant = suivant;
        }
        return niveaux.toArray(NativeImage[]::new);
    }

    /** Moyenne arrondie, canal par canal, de quatre pixels. */
    private static int moyenne(int a, int b, int c, int d) {
        int resultat = 0;
        // Each of the four 8-bit channels, alpha included, is averaged separately; unsigned shifts
        // keep the top byte from spreading its sign.
        for (int decalage = 0; decalage < 32; decalage += 8) {
            // The +2 rounds to nearest: 10, 10, 11, 11 sum to 42, and 44/4 gives 11. Four equal
            // values always give back that value.
            resultat |= (((a >>> decalage & 0xFF) + (b >>> decalage & 0xFF)
                    + (c >>> decalage & 0xFF) + (d >>> decalage & 0xFF) + 2) / 4) << decalage;
        }
        return resultat;
    }
}
