/*
 * One row of the gate table. The saved fields are jumpIn and priority, while the transient fields
 * track the gate, its map ids and its wave, part and life progress. setGateData must supply the
 * gate and map ids before refreshStatus, isInCurrentMap or hasPortalTo can work. The static
 * helpers decide whether to enter a gate and whether a portal leads into it.
 */
package com.jalsaria.core.config.galaxy;

import com.github.manolo8.darkbot.config.types.Option;
import com.github.manolo8.darkbot.core.entities.Portal;
import com.github.manolo8.darkbot.core.manager.HeroManager;
import com.jalsaria.GalaxyGate2;

import eu.darkbot.api.game.galaxy.GalaxyGate;
import eu.darkbot.api.game.galaxy.GateInfo;
import eu.darkbot.api.managers.GalaxySpinnerAPI;

import java.util.Arrays;
import java.util.List;

@Option("Gate name")
public class GalaxyInfo {
    public transient GalaxyGate gate;
    public transient int[] mapIds;

    public transient int currentWave;
    public transient int totalWaves;
    public transient int currentParts;
    public transient int totalParts;

    @Option("Jump in")
    public boolean jumpIn;

    @Option(value = "Priority", description = "Lower value = higher priority")
    public int priority;

    @Option(value = "Current lives", description = "Information about current lives of a gate")
    public transient int livesLeft;

    @Option(value = "Jump out at wave", description = "Jump out from the gate after selected wave")
    public transient int jumpOutAtWave;

    public transient boolean inGate;

    /**
     * A livesLeft of 0 or less skips the MIN_LIVES check. Example: with MIN_LIVES 3, 2 lives
     * blocks entry, while 0 or 3 allows it.
     */
    public static boolean canJumpIn(GalaxyInfo config) {
        return config.jumpIn && !config.inGate
                && (config.livesLeft <= 0 || config.livesLeft >= GalaxyConfig.INSTANCE.MIN_LIVES);
    }

    public static boolean hasPortalTo(GalaxyInfo config, List<Portal> portals) {
        // Portals with no target are skipped; the result is true if any portal's target id is one
        // of this gate's map ids.
        return portals.stream().filter(p -> p.target != null)
                .anyMatch(p -> Arrays.stream(config.mapIds).anyMatch(i -> i == p.target.id));
    }

    public void setInGate(boolean inGate) {
        this.inGate = inGate;
    }

    public void setGateData(GalaxyGate2 gateData) {
        this.gate = gateData.gate;
        this.mapIds = gateData.mapIds;
    }


    public void refreshStatus(GalaxySpinnerAPI spinner, String host) {
        GateInfo gateInfo = spinner.getGalaxyInfo().getGateInfo(gate);
        // When the spinner has no info for this gate, every field keeps its previous value.
        if (gateInfo == null) return;
        int livesLastTime = livesLeft;
        this.currentWave = gateInfo.getCurrentWave();
        this.totalWaves = gateInfo.getTotalWave();
        this.currentParts = gateInfo.getCurrentParts();
        this.totalParts = gateInfo.getTotalParts();
        this.livesLeft = gateInfo.getLivesLeft();
        // Only a change in lives sends the host through refreshSender; wave and part changes do
        // not.
        if (livesLastTime != livesLeft) GalaxyConfig.INSTANCE.refreshSender.send(host);
    }

    /**
     * Counts the parts still missing, e.g. 12 of 34 collected gives 22.
     */
    public int getPartsLeft() {
        return totalParts - currentParts;
    }

    public boolean isInCurrentMap() {
        // Compares against the hero's current map id.
        return Arrays.stream(mapIds).anyMatch(i -> i == HeroManager.instance.map.id);
    }
}
