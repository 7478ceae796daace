// Stand-in for NeoForge 21.1 (not the real loader): which side of the game is running.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
