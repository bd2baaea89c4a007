/*
 * Steers the hero's drive around portals, NPCs and other ships, working out each destination from
 * the positions read on that call. The portal methods pick a portal, walk to it and jump once
 * close and idle. circleAround, approachShip, followShip and moveToEntity each compute a point at
 * a chosen range from a target and send the drive there. These methods share the strafeClockwise
 * flag, so a direction flipped by one of them carries over to the next call of any other. The
 * distance buffer, strafe offset and last angle difference also persist, so their values build up
 * step by step over repeated calls on the same instance.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.config.NpcExtra;
import com.github.manolo8.darkbot.core.entities.BattleStation;
import com.github.manolo8.darkbot.core.entities.Entity;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.entities.Portal;
import com.github.manolo8.darkbot.core.entities.Ship;
import com.github.manolo8.darkbot.core.entities.bases.BaseHeadquarters;
import com.github.manolo8.darkbot.core.manager.HeroManager;
import com.github.manolo8.darkbot.core.manager.MapManager;
import com.github.manolo8.darkbot.core.objects.slotbars.CategoryBar;
import com.github.manolo8.darkbot.core.utils.Drive;
import com.github.manolo8.darkbot.core.utils.Location;
import com.github.manolo8.darkbot.utils.MathUtils;
import com.jalsaria.core.config.galaxy.GalaxyConfig;
import com.jalsaria.core.config.galaxy.GalaxyInfo;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

public class NavigationController {

    /**
     * Points nearer than this to any map border are penalised in scoreLocation.
     */
    protected static final double EDGE_MARGIN = 1000.0;
    /**
     * Look-back window, in the units hpDecreasedIn takes, for the damage checks in
     * getDistanceBuffer.
     */
    protected static final int DAMAGE_WINDOW_MS = 3000;

    protected Drive drive;

    protected Main main;
    protected HeroManager hero;
    protected List<Npc> npcs;
    private List<Portal> portals;

    private CategoryBar categoryBar;

    // Strafe toggle direction
    private boolean strafeClockwise;
    /**
     * Angle difference seen by the previous followShip call, so that it flips direction only while
     * the drift keeps growing.
     */
    private double lastAngleDiff;

    // Offset added to the 3000 strafe radius around the center
    private double strafeOffset;

    // Small buffer subtracted from the circling distance while the target stays in range undamaged
    private double distanceBuffer;
    /**
     * Until this time getDistanceBuffer returns the stored buffer without changing it.
     */
    private long nextBufferCheck;

    private int spareCounter;

    /**
     * Keeps references to the map manager's npc and portal lists rather than copies.
     */
    public NavigationController(Main main) {
        this.drive = main.hero.drive;

        this.main = main;
        this.hero = main.hero;
        this.npcs = main.mapManager.entities.npcs;
        this.portals = main.mapManager.entities.portals;
        this.categoryBar = main.facadeManager.slotBars.categoryBar;
    }

    /**
     * Returns true only on the call where approachPortal issues the jump.
     */
    public boolean goToPortal(boolean isOnRightSide) {
        // When a portal target is known, isOnRightSide true keeps portals whose target is not gg
        // and false keeps gg targets, and the first match wins.
        if (this.portals.stream().anyMatch(p -> p.target != null)) {
            return this.portals.stream()
                    .filter(p -> isOnRightSide != (p.target != null && p.target.gg))
                    .findFirst()
                    .map(this::approachPortal)
                    .orElse(false);
        }

        // With no known targets the choice falls back to position: the portal farthest from (0,0)
        // when isOnRightSide, the nearest otherwise, since the comparator negates the distance.
        return this.portals.stream()
                .min(Comparator.comparingDouble(p -> isOnRightSide ? -p.locationInfo.distance(0, 0) : p.locationInfo.distance(0, 0)))
                .map(this::approachPortal)
                .orElse(false);
    }

    public void goToGalaxyTarget() {
        // Among entries that allow a jump and have a portal here, the lowest priority wins and
        // ties go to the fewest parts left. The first portal whose target id is in that entry's
        // mapIds is then used.
        Optional<Portal> portalTarget = GalaxyConfig.INSTANCE.GALAXY_INFO
                .values()
                .stream()
                .filter(GalaxyInfo::canJumpIn)
                .filter(g -> GalaxyInfo.hasPortalTo(g, portals))
                .min(Comparator.comparingInt((GalaxyInfo g) -> g.priority)
                        .thenComparingInt(GalaxyInfo::getPartsLeft))
                .flatMap(g -> portals.stream()
                        .filter(p -> p.target != null)
                        .filter(p -> Arrays.stream(g.mapIds).anyMatch(mapId -> mapId == p.target.id))
                        .findFirst());

        if (portalTarget.isPresent()) {
            this.approachPortal(portalTarget.get());
            return;
        }

        // With no galaxy portal, the hero waits at the first headquarters, but only moves there
        // when it is more than 1500 away.
        this.main.mapManager.entities.basePoints.stream()
                .filter(b -> b instanceof BaseHeadquarters)
                .findFirst()
                .filter(b -> b.locationInfo.distance(this.hero) > 1500)
                .ifPresent(b -> {
                    if (this.portals.isEmpty()) {
                        drive.move(b);
                    } else {
                        // With portals present, the wait point is 1300 units from the base along
                        // the angle from the base toward the first portal in the list.
                        double bestAngle = b.locationInfo.now.angle(this.portals.get(0).locationInfo.now);
                        drive.move(Location.of(b.locationInfo.now, bestAngle, 1300));
                    }
                });
    }

    /**
     * Returns true only when the jump is issued. Beyond 150 units it keeps moving toward the
     * portal, and within 150 it jumps once 2.5 s have passed since the last move command.
     */
    public boolean approachPortal(Portal portal) {
        long timeSinceLastMove = System.currentTimeMillis() - this.hero.drive.lastMoved;

        // make sure we are moving from time to time
        if (!hero.locationInfo.isMoving() && timeSinceLastMove > 10000) {
            this.drive.moveRandom();
        }

        double distanceToPortal = this.hero.locationInfo.distance(portal);

        if (distanceToPortal < 150) {
            if (timeSinceLastMove > 2500) {  // only jump once no move was issued for 2.5 seconds
                this.hero.jumpPortal(portal);
                return true;
            }
        } else {
            this.drive.move(portal);
        }

        return false;
    }

    public void circleNpc(Npc npc) {
        circleAround(npc, getNpcRange(npc));
    }

    /**
     * The goal lies on a circle around the target whose radius is distance minus the current
     * buffer, 0.2 rad ahead of the hero's bearing in the strafe direction.
     */
    public void circleAround(Ship safetyTarget, double distance) {
        Location tarLoc = safetyTarget.locationInfo.now;
        double startAngle = tarLoc.angle(this.hero.locationInfo.now) + (this.strafeClockwise ? 0.2 : -0.2);
        double circleDistance = distance - this.getDistanceBuffer(safetyTarget);
        Location escapable = Location.of(tarLoc, startAngle, circleDistance);

        if (!this.drive.canMove(escapable)) {
            // Make sure that if the angle is blocked, we change direction
            this.strafeClockwise = !this.strafeClockwise;
        }

        // Each retry steps startAngle a further 0.2 rad and moves escapable along the circle, for
        // at most five retries, so a blocked goal may still be sent when all of them stay blocked.
        for (int i = 0; !drive.canMove(escapable) && i < 5; i++) {
            escapable.toAngle(tarLoc, (startAngle += (this.strafeClockwise ? 0.2 : -0.2)), circleDistance);
        }

        // Beyond 1050 units a new move is issued only if the drive stopped or its destination is
        // more than 1000 from the new goal, so a far hero keeps its course; closer in the goal is
        // refreshed on every call.
        if (this.hero.locationInfo.now.distance(tarLoc) > 1050) {
            if (this.drive.movingTo().distance(escapable) > 1000 || !this.drive.isMoving()) {
                this.drive.move(escapable);
            }
        } else {
            this.drive.move(escapable);
        }
    }

    /**
     * A hero more than 800 away, or one that lost hp in the window, resets the buffer to 0 and
     * holds off growth for 5 s. After that it grows by 5 per one-second check, up to 150, e.g. 30
     * checks, about 35 s after a reset.
     */
    private double getDistanceBuffer(Ship safetyTarget) {
        if (this.hero.locationInfo.distance(safetyTarget) > 800
                || hero.health.hpDecreasedIn(DAMAGE_WINDOW_MS)) {
            this.nextBufferCheck = System.currentTimeMillis() + 5_000;
            this.distanceBuffer = 0;
            return 0;
        }

        if (System.currentTimeMillis() < this.nextBufferCheck)
            return this.distanceBuffer;
        this.nextBufferCheck = System.currentTimeMillis() + 1000;

        // While the target is losing hp, the buffer keeps its value instead of growing.
        if (safetyTarget.health.hpDecreasedIn(DAMAGE_WINDOW_MS)) {
            return this.distanceBuffer;
        }

        this.distanceBuffer = Math.min(this.distanceBuffer + 5, 150);

        return this.distanceBuffer;
    }

    public void approachNpc(Npc npc) {
        approachShip(npc, getNpcRange(npc));
    }

    /**
     * Works from the target's predicted location (destinationInTime(400)). A hero more than 3300
     * from the centre follows the ship. A target inside range makes it strafe around the centre. A
     * target off range by more than 150 is followed. Within 150 of range, no move is issued.
     */
    public void approachShip(Ship ship, double range) {
        Location now = this.hero.locationInfo.now;
        Location eta = ship.locationInfo.destinationInTime(200 + 200);

        double dis = eta.distance(now);

        Location center = centerLocation();
        double cDistance = center.distance(now);
        double direction = now.angle(center);

        if (cDistance > 3300) {
            followShip(ship, range);
        } else if (range > dis) {
            // Strafe dis + offset
            double offset = nextStrafeOffset(cDistance);
            // Angular push is min(range - 2*dis + offset, 1.5*(range - dis)) floored at 0, e.g.
            // range 600, dis 400 and offset 3000 give min(2800, 300) = 300, so the multiplier is
            // 300/3000 = 0.1 rad.
            double offsetRange = Math.max(Math.min(range - dis - (dis - offset), (range - dis) * 1.5), 0);

            double farCenter = cDistance - offset;
            double multiplier = offsetRange / offset;

            // When the hero sits farther from the ring than range, on either side, the push
            // shrinks linearly to 0 as |farCenter| approaches 1000. The radius is then rebuilt
            // from cDistance, range and dis instead of the ring.
            if (farCenter > 0 && farCenter > range) {
                double centerMm = Math.max(0, 1000 - Math.abs(farCenter));
                multiplier *= centerMm / 1000;
                offset = cDistance - range + dis;
            } else if (-farCenter > range) {
                double centerMm = Math.max(0, 1000 - Math.abs(farCenter));
                multiplier *= centerMm / 1000;
                offset = cDistance + range - dis;
            }

            direction += multiplier;
            Location escapable = offsetFromCenter(
                    Math.cos(direction) * offset,
                    Math.sin(direction) * offset
            );

            this.drive.move(escapable);
        } else if (Math.abs(range - dis) > 150) {
            followShip(ship, range);
        }

    }

    /**
     * Bounces the ring radius between 2850 and 3150 in steps of 50. The direction flips once the
     * offset passes ±100, and a step is taken only while the hero is within 25 of the current
     * ring.
     */
    private double nextStrafeOffset(double farCenter) {
        if (this.strafeOffset > 100) {
            this.strafeClockwise = false;
        } else if (this.strafeOffset < -100) {
            this.strafeClockwise = true;
        }

        if (Math.abs(3000 + this.strafeOffset - farCenter) < 25) {
            this.strafeOffset += this.strafeClockwise ? 50 : -50;
        }

        return 3000 + this.strafeOffset;
    }

    /**
     * Aims for a point at range from the predicted ship location, 0.2 rad ahead of the hero's
     * bearing. The direction flips when the angle between the centre and the current destination,
     * seen from the ship, exceeds the limit and has grown since the last call. The limit is 2 rad
     * when the hero is farther than twice range and 0.5 rad otherwise.
     */
    private void followShip(Ship ship, double range) {
        Location eta = ship.locationInfo.destinationInTime(200 + 200);
        double angle1 = eta.angle(centerLocation());
        double angle2 = eta.angle(this.drive.movingTo());
        double angleDiff = MathUtils.angleDiff(angle1, angle2);
        double maxDiff = this.hero.locationInfo.distance(ship) > (range * 2) ? 2 : 0.5;

        if (angleDiff > maxDiff && angleDiff > this.lastAngleDiff)
            this.strafeClockwise = !this.strafeClockwise;

        double angle = eta.angle(this.hero.locationInfo.now) + (this.strafeClockwise ? 0.2 : -0.2);

        this.lastAngleDiff = angleDiff;
        this.drive.move(Location.of(eta, angle, range));
    }

    public void avoidNpc(Npc npc) {
        moveToShip(npc, getNpcRange(npc));
    }

    public void moveToShip(Ship ship, double distance) {
        moveToEntity(ship, distance, false);
    }

    /**
     * When useDest is true the entity must be a Ship, because of the cast. Battle stations always
     * use distance 600, whatever is passed in.
     */
    public void moveToEntity(Entity entity, double distance, boolean useDest) {
        if (entity instanceof BattleStation) distance = 600;
        Location now = this.hero.locationInfo.now;
        Location eta = useDest
                ? ((Ship) entity).shipInfo.destination.destinationInTime(400)
                : entity.locationInfo.destinationInTime(400);

        double distance0 = now.distance(eta);
        double angle = eta.angle(now);
        // A moving target lets the range shift by up to a quarter of its radius (500 for entities
        // that are not npcs), and a still one allows no shift.
        double move = entity.locationInfo.isMoving() ? ((entity instanceof Npc) ? ((Npc) entity).npcInfo.radius : 500) * .25 : 0;
        // Clamps the gap to [-move, 3*move], e.g. radius 600 (move 150), distance 600 and current
        // distance 700 give -100 and a range of 500, so a hero that is too far aims closer.
        double range = distance + (int) Math.max(-move, Math.min(distance - distance0, move * 3));

        // Distance both ships can cover, minus the hero's gap to the ideal point and floored at 0,
        // divided by range, gives the angular step in radians along the circle.
        double maxOffset = Math.max(this.hero.shipInfo.speed * .625 +
                        Double.min(500, entity.locationInfo.speed) * .625 -
                        now.distance(Location.of(eta, angle, range))
                , 0) / range;

        double minOffset;

        if (range > 1500) {
            minOffset = Math.max(maxOffset, 0.15);
        } else {
            minOffset = Math.max(maxOffset, .05);
        }

        Location goTo = findSafeSpot(eta, angle, minOffset, range, entity);

        this.drive.move(goTo);
    }

    /**
     * Scores offsetSize*i steps for i from 1 to MAX_CIRCLE_ITERATIONS (at least one) on each side,
     * at range and range+100, so a limit of 3 sums six samples per side.
     */
    private Location findSafeSpot(Location eta, double angle, double offsetSize, double range, Entity priority) {
        double positiveScore = 0;
        double negativeScore = 0;
        int i = 1;

        do {
            positiveScore += scoreLocation(Location.of(eta, angle + (offsetSize * i), range), priority);
            positiveScore += scoreLocation(Location.of(eta, angle + (offsetSize * i), range + 100), priority);

            negativeScore += scoreLocation(Location.of(eta, angle - (offsetSize * i), range), priority);
            negativeScore += scoreLocation(Location.of(eta, angle - (offsetSize * i), range + 100), priority);
        } while (i++ < main.config.LOOT.MAX_CIRCLE_ITERATIONS);

        // Switch to the better side when the scores differ in sign or by more than 300
        if (positiveScore < 0 != negativeScore < 0 || Math.abs(positiveScore - negativeScore) > 300)
            this.strafeClockwise = negativeScore > positiveScore;

        // Only a single offset step is returned: clockwise subtracts it from the angle and
        // counter-clockwise adds it.
        return Location.of(eta, angle + (offsetSize * (this.strafeClockwise ? -1 : 1)), range);
    }

    /**
     * Scores are penalties: 1000 per npc near an edge, 10000 per npc if unreachable, plus how deep
     * the point sits inside each other npc's radius (radius 500 at 300 away costs 200). With no
     * npcs every point scores 0, so findSafeSpot keeps its current direction.
     */
    protected double scoreLocation(Location location, Entity priority) {
        double score = 0;

        if (location.x < EDGE_MARGIN || location.y < EDGE_MARGIN
                || location.x > MapManager.internalWidth - EDGE_MARGIN
                || location.y > MapManager.internalHeight - EDGE_MARGIN) {
            score -= 1000 * this.npcs.size();
        }

        if (!this.drive.canMove(location)) score -= 10_000 * this.npcs.size();

        return score - npcs.stream()
                .filter(npc -> priority != npc)
                .mapToDouble(npc -> Math.max(0, npc.npcInfo.radius - npc.locationInfo.now.distance(location)))
                .sum();
    }

    /**
     * Example: radius 800 on a moving npc at full hp with no ability_zephyr_mmt quantity stays 800
     * until the final cap cuts it to 775. A still npc is first capped to 600, and each unit of
     * that item's quantity adds 5.
     */
    public double getNpcRange(Npc npc) {
        double range = npc.npcInfo.radius;

        if (npc.locationInfo.isMoving() && npc.health.hpPercent() < 0.25 && npc.npcInfo.extra.has(NpcExtra.AGGRESSIVE_FOLLOW)) {
            range *= 0.75;
        } else if (!npc.locationInfo.isMoving()) {
            range = Math.min(600, range);
        }

        double spd = this.categoryBar.findItemById("ability_zephyr_mmt").map(i -> i.quantity).orElse(0d);
        range += spd * 5;

        // Cap the range unless this npc is the current target being attacked
        if (npc != hero.target || !(hero.isAttacking(npc))) {
            range = Math.min(775, range);
        }

        return range;
    }

    private static Location centerLocation() {
        return offsetFromCenter(0, 0);
    }

    private static Location offsetFromCenter(double offsetX, double offsetY) {
        return GameUtils.getCenterOffset(-4500 + offsetX, -2500 + offsetY);
    }

    /**
     * Squared distance from the centre divided by the squared half-diagonal, giving 0 at the
     * centre and 1 at a corner, e.g. the middle of the left edge gives cx²/(cx²+cy²).
     */
    public static double normalizedDistanceFromCenter(Location location) {
        double centerX = MapManager.internalWidth / 2.0;
        double centerY = MapManager.internalHeight / 2.0;
        double xDiff = Math.abs(location.x - centerX);
        double yDiff = Math.abs(location.y - centerY);

        return (Math.pow(xDiff, 2) + Math.pow(yDiff, 2)) / (Math.pow(centerX, 2) + Math.pow(centerY, 2));
    }
}
