/*
 * Gathers facts about the current npc list for the caller's decisions. scan resets every counter,
 * walks each npc once and records flag counts, timers, whether all npcs sit at the origin or
 * map-size point, and distances to the hero. The query methods then read those stored results, so
 * they reflect only the last scan. hasNearNpc, hasEnoughNpcsWithin and isSpreadTight need a scan
 * first, since npcStatistics is null until then.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.entities.Ship;
import com.github.manolo8.darkbot.core.manager.HeroManager;
import com.github.manolo8.darkbot.core.utils.Location;
import com.github.manolo8.darkbot.utils.MathUtils;

import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.function.Predicate;

public class NpcTracker {

    // states tracked
    public final List<Npc> npcs;
    public final List<Ship> ships;
    public final HeroManager hero;

    private boolean sawIshNpc;
    private long timedShipCount;
    private int kamikazeCount;
    private int cornerKamikazeCount;
    private int waitCenterFlagCount;
    private int waitingAtCenterCount;

    /**
     * After a scan it is true only when no npc is away from both home points, which includes an
     * empty list.
     */
    private boolean allStill;
    private long lastCheckTime;

    private DoubleSummaryStatistics npcStatistics;

    public NpcTracker(Main main) {
        this.npcs = main.mapManager.entities.npcs;
        this.ships = main.mapManager.entities.ships;
        this.hero = main.hero;
    }

    public static boolean isShipInTimer(Ship ship) {
        return ship.isInTimer();
    }

    /**
     * A ship counts as away unless its location equals the origin point or the map-size point
     * exactly.
     */
    public static boolean isShipAwayFromHome(Ship ship) {
        return !ship.locationInfo.now.equals(GameUtils.ORIGIN) && !ship.locationInfo.now.equals(GameUtils.getMapSize());
    }

    public static boolean hasPlayerAggro(Ship ship) {
        return ship.isAttacking(HeroManager.instance);
    }

    public boolean hasPlayerAggro() {
        return npcs.stream().anyMatch(NpcTracker::hasPlayerAggro);
    }

    public long getTimedShipCount() {
        return timedShipCount;
    }

    public boolean isIshPresent() {
        return sawIshNpc;
    }

    /**
     * Each call on which every npc is timed refreshes the stamp, and the result is true until
     * timeout ms after the last refresh. An empty list counts as all timed, so it refreshes on
     * every call.
     */
    public boolean isCheckPending(int timeout) {
        if (this.timedShipCount == this.npcs.size())
            this.lastCheckTime = System.currentTimeMillis();

        return this.lastCheckTime + timeout > System.currentTimeMillis();
    }

    public boolean isAllStill() {
        return allStill;
    }

    /**
     * Every npc must carry USE_KAMIKAZE, and the count minus timed npcs (not subtracted when all
     * are still) must reach limit, e.g. 5 flagged, 2 timed and limit 3 gives 3 >= 3, which is
     * true.
     */
    public boolean hasKamikazeSwarm(int limit) {
        return kamikazeCount >= npcs.size() && (npcs.size() - (allStill ? 0 : timedShipCount)) >= limit;
    }

    public boolean hasCornerKamikazes(int limit) {
        return cornerKamikazeCount >= npcs.size() && npcs.size() >= limit;
    }

    public boolean hasWaitCenterCount(int limit) {
        return waitingAtCenterCount >= limit;
    }

    public boolean isInBattlegroundWait() {
        return MapStatus.isInABG() && waitCenterFlagCount >= npcs.size();
    }

    public boolean hasNearNpc(double distance) {
        return npcStatistics.getCount() > 0 && npcStatistics.getMin() < distance;
    }

    /**
     * Uses strictly more than amount, and the statistics check requires at least one untimed npc
     * that passed the scan predicate.
     */
    public boolean hasEnoughNpcsWithin(double distance, int amount) {
        return npcStatistics.getCount() > 0 && npcs.stream()
                .filter(npc -> npc.locationInfo.now.distance(hero) <= distance)
                .count() > amount;
    }

    public boolean isSpreadTight(int maxDifference) {
        return npcStatistics.getCount() > 0
                && (npcStatistics.getMax() - npcStatistics.getMin()) < maxDifference;
    }

    public boolean hasPlayerNumbered(int number) {
        return hasPlayerNamed(Integer.toString(number));
    }

    /**
     * Substring match, so hasPlayerNumbered(1) also matches a name containing "12".
     */
    public boolean hasPlayerNamed(String name) {
        return npcs.stream()
                .anyMatch(n -> n.playerInfo.username.contains(name));
    }

    /**
     * A ship at a home point, or heading toward one, gets its timer set to 200 before the timer
     * state is read.
     */
    private boolean updateShipTimer(Ship ship) {
        if (isShipAt(ship, GameUtils.ORIGIN) || isShipAt(ship, GameUtils.getMapSize()))
            ship.setTimerTo(200);
        return ship.isInTimer();
    }

    /**
     * Besides an exact position match, it accepts a ship whose angle is within 0.01 rad of the
     * angle between the given point and the ship's last position.
     */
    private boolean isShipAt(Ship ship, Location location) {
        return ship.locationInfo.now.equals(location)
                || MathUtils.angleDiff(ship.locationInfo.angle, (location.angle(ship.locationInfo.last))) < 0.01;
    }

    /**
     * Timed npcs never enter the distance statistics, and untimed ones enter only when the
     * predicate is null or accepts them.
     */
    public void scan(Predicate<Ship> statisticsPredicate) {
        reset();
        DoubleSummaryStatistics summaryStatistics = new DoubleSummaryStatistics();

        for (Npc npc : npcs) {
            if (npc.ish) sawIshNpc = true;

            if (npc.npcInfo.extra.has(NpcFlag.USE_KAMIKAZE)) kamikazeCount++;
            if (npc.npcInfo.extra.has(NpcFlag.USE_CORNER_KAMIKAZE)) cornerKamikazeCount++;
            if (npc.npcInfo.extra.has(NpcFlag.WAIT_CENTER)) waitCenterFlagCount++;
            if (isWaitingAtCenter(npc)) waitingAtCenterCount++;

            // Any npc away from the origin and map-size points clears the flag
            if (isShipAwayFromHome(npc)) allStill = false;

            if (updateShipTimer(npc)) {
                timedShipCount++;
            } else if (statisticsPredicate == null || statisticsPredicate.test(npc)) {
                summaryStatistics.accept(npc.locationInfo.distance(hero.locationInfo));
            }
        }

        npcStatistics = summaryStatistics;
    }

    private void reset() {
        this.sawIshNpc = false;
        this.allStill = true;
        this.timedShipCount = 0;
        this.kamikazeCount = 0;
        this.cornerKamikazeCount = 0;
        this.waitCenterFlagCount = 0;
        this.waitingAtCenterCount = 0;
    }

    /**
     * Needs WAIT_CENTER and more than 25% hp, plus one of these: the ship faces within 0.5 rad of
     * the map centre or of the hero, or it is within 750 of the centre.
     */
    private boolean isWaitingAtCenter(Npc ship) {
        return ship.npcInfo.extra.has(NpcFlag.WAIT_CENTER) && ship.health.hpPercent() > .25 && (
                MathUtils.angleDiff(ship.shipInfo.angle, ship.locationInfo.now.angle(GameUtils.getMapCenter())) < 0.5
                        || MathUtils.angleDiff(ship.shipInfo.angle, ship.locationInfo.now.angle(hero.locationInfo.now)) < 0.5
                        || ship.locationInfo.distance(GameUtils.getMapCenter()) < 750
        );
    }

}
