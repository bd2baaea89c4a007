package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.entities.Box;
import com.github.manolo8.darkbot.core.manager.HeroManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Box collecting and pet use for a module. Boxes the host's box settings collect are taken within
 * the collect radius (0 disables, unless the caller gives its own), lowest priority value first,
 * then nearest. With isPetForOddPriorityBoxes, boxes of odd priority are left to the pet. The pet
 * follows getPetMode, an index into PetModeOptions.
 */
public class RoutineController {

    /**
     * Marks a box once it has been clicked so later scans skip it; the mark stays on the box after
     * uninstall.
     */
    private static final String CLICKED_KEY = "KEKKA_BOX_CLICKED";

    private final Main main;
    private final HeroManager hero;
    private final HadesSettings settings;
    private final List<Box> mapBoxes;

    // Boxes the hero collects, best first; drawn by GoP
    public final List<Box> boxes = new ArrayList<>();
    public Box current;
    private int petBoxes;
    private long waitUntil;

    public RoutineController(Main main, HadesSettings settings) {
        this.main = main;
        this.hero = main.hero;
        this.settings = settings;
        this.mapBoxes = main.mapManager.entities.boxes;
    }

    public void tick() {
        update(settings.getCollectRadius());
        // 0 leaves the pet alone, 1 keeps it on, 2 only while boxes are in the radius
        if (settings.getPetMode() == 1) main.guiManager.pet.setEnabled(true);
        else if (settings.getPetMode() == 2) main.guiManager.pet.setEnabled(current != null || petBoxes > 0);
    }

    /**
     * False while a clicked box's collect wait time runs; current stays that box meanwhile.
     */
    public boolean isNotWaiting() {
        // Equal time counts as finished; waitUntil 0 means no wait.
        return waitUntil <= System.currentTimeMillis();
    }

    public boolean shouldCollectBox() {
        return shouldCollectBox(settings.getCollectRadius());
    }

    public boolean shouldCollectBox(double radius) {
        update(radius);
        return current != null;
    }

    /**
     * Moves to the current box and clicks it once within 200, then waits the box's wait time. A
     * clicked box is not taken again.
     */
    public void tryCollectNearestBox() {
        // Until the box is within 200 this only moves and returns, so the click happens on a later
        // call.
        if (hero.locationInfo.distance(current) > 200) {
            hero.drive.move(current);
            return;
        }
        current.trySelect(false);
        current.setMetadata(CLICKED_KEY, true);
        // The wait starts at the click, e.g. a 60000 ms box keeps current on it for 60 s.
        waitUntil = System.currentTimeMillis() + current.boxInfo.waitTime;
    }

    public String status() {
        // Checked first because current is still the clicked box during the wait.
        if (!isNotWaiting()) return "Collecting " + current.type + " " + (waitUntil - System.currentTimeMillis()) + "ms";
        if (current != null) return "Going to " + current.type;
        return petBoxes > 0 ? petBoxes + " box(es) left to pet" : "No boxes";
    }

    public void uninstall() {
        boxes.clear();
        current = null;
        petBoxes = 0;
        // waitUntil 0 lets the next update rescan at once.
        waitUntil = 0;
    }

    private void update(double radius) {
        // The box being collected is kept until its wait ends.
        if (!isNotWaiting()) return;
        boxes.clear();
        // petBoxes is recounted on every scan, so pet mode 2 and status see only boxes now in
        // range.
        petBoxes = 0;
        for (Box box : mapBoxes) {
            // Written as !(distance < radius) so radius 0 skips every box and a NaN distance is
            // skipped too.
            if (box.removed || !box.boxInfo.collect || box.getMetadata(CLICKED_KEY) != null
                    || !(hero.locationInfo.distance(box) < radius)) continue;
            // Odd priorities include negatives: -3 % 2 is -1.
            if (settings.isPetForOddPriorityBoxes() && box.boxInfo.priority % 2 != 0) petBoxes++;
            else boxes.add(box);
        }
        // Lowest priority value first, nearest next; a negative priority sorts ahead of 0 when it
        // is not left to the pet.
        boxes.sort(Comparator.comparingInt((Box b) -> b.boxInfo.priority)
                .thenComparingDouble(b -> hero.locationInfo.distance(b)));
        // Null when no box is left, which shouldCollectBox reports as false.
        current = boxes.isEmpty() ? null : boxes.get(0);
    }
}
