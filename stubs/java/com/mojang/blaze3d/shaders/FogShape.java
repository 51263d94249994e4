// Stand-in of the host library blaze3d (as used by Minecraft 1.21.1), not the real class.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE,
    CYLINDER
}
