/*
 * Holds the Skylab task options and the SKYLAB_INFO map, keyed by PetGear string, which a shared
 * table editor displays. Changed keys are passed through the transient keySaver. saveAll sends
 * every key, and setAllUpgrade sets the upgrade flag on all entries before saving them.
 */
package com.jalsaria.tasks.skylab;

import com.github.manolo8.darkbot.config.types.Editor;
import com.github.manolo8.darkbot.config.types.Num;
import com.github.manolo8.darkbot.config.types.Option;
import com.github.manolo8.darkbot.core.utils.Lazy;
import com.jalsaria.InfoTableEditor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

public class SkylabConfig {


    @Option
    @Editor(value = SkylabInfoEditor.class, shared = true)
    public Map<String, SkylabInfo> SKYLAB_INFO = new HashMap<>();

    /**
     * Transient, so it is not stored with the config. The editor and SkylabBuilder both send keys
     * through it.
     */
    public transient Lazy<String> keySaver = new Lazy<String>();

    @Option("Delay(minutes) between checks")
    @Num(min = 1, max = 300, step = 1)
    public int UPDATE_DELAY = 5;

    @Option("Reset upgrade values on restart")
    public boolean RESET_ON_RESTART = false;

    @Option("Buy collector robots")
    public boolean BUY_ROBOTS = false;

    @Option("False - credits robots, True - uridium robots")
    public boolean BUY_URI_ROBOTS = false;

    @Option(value = "Disable seprom refinery if full", description = "Will disable seprom refinery if is full, otherwise will enable it.")
    public boolean DISABLE_SEPROM_REFINERY = false;

    @Option(value = "Disable task on every module 20lvl")
    public boolean DISABLE_TASK_ON_FULL = false;

    public void saveAll() {
        SKYLAB_INFO.keySet().forEach(keySaver::send);
    }

    public void setAllUpgrade(boolean upgrade) {
        SKYLAB_INFO.values().forEach(i -> i.upgrade = upgrade);
        saveAll();
    }

    public static class SkylabInfoEditor extends InfoTableEditor<SkylabInfo> {
        public SkylabInfoEditor(SkylabConfig config) {
            super(SkylabInfo.class, config.SKYLAB_INFO, config.keySaver);
            // The table is first sorted ascending by column 4.
            getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(4, SortOrder.ASCENDING)));
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // right click on the upgrade column toggles upgrade for all modules
                    if (SwingUtilities.isRightMouseButton(e) && columnAtPoint(e.getPoint()) == 5) {
                        // newValue is true only when every module is already marked for upgrade.
                        // In that case the click clears them all; otherwise it marks them all.
                        boolean newValue = config.SKYLAB_INFO.values().stream().allMatch(i -> i.upgrade);
                        config.setAllUpgrade(!newValue);
                    }
                }
            });
        }

        /**
         * Columns 0 to 3 are read-only, so only columns 4 and above can be edited.
         */
        @Override public boolean isCellEditable(int row, int col) { return col > 3; }
    }

}
