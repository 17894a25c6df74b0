// Stand-in de la classe du jeu RenderPipeline : un nom.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String nom) {
}
