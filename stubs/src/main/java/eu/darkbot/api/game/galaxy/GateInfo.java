// Stand-in of the host API's GateInfo: only what the plugin calls. Plain state of one gate.
package eu.darkbot.api.game.galaxy;

public class GateInfo {
    public int currentWave, totalWave, currentParts, totalParts, livesLeft;

    public int getCurrentWave() { return currentWave; }

    public int getTotalWave() { return totalWave; }

    public int getCurrentParts() { return currentParts; }

    public int getTotalParts() { return totalParts; }

    public int getLivesLeft() { return livesLeft; }
}
