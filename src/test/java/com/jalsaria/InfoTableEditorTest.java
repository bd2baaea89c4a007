/*
 * Checks the Swing tables the config editors build over their info maps: GalaxyTable,
 * EternalInfoTable, BerserkerInfoTable and SkylabInfoEditor. show flattens a table into headers,
 * rows in view order and the first row's editable flags, so one assertion covers layout, sort
 * order and editability. The second test sends mouse clicks to the Skylab upgrade column and
 * checks that a keySaver send refreshes only that key's row.
 */
package com.jalsaria;

import com.jalsaria.core.config.galaxy.GalaxyConfig;
import com.jalsaria.core.config.galaxy.GalaxyInfo;
import com.jalsaria.modules.eternal.BerserkerModeInfo;
import com.jalsaria.modules.eternal.EternalConfig;
import com.jalsaria.modules.eternal.EternalInfo;
import com.jalsaria.tasks.skylab.SkylabBuilder;
import com.jalsaria.tasks.skylab.SkylabConfig;
import org.junit.jupiter.api.Test;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.*;

class InfoTableEditorTest {

    /** Header, then each row in view order, then 1/0 per column for the first row's editable cells. */
    static String show(JTable t) {
        // Values are read through the view, so the row order shows any sorting, and String.valueOf
        // prints empty cells as "null".
        return IntStream.range(0, t.getColumnCount()).mapToObj(t::getColumnName).collect(Collectors.joining(",")) + " | "
                + IntStream.range(0, t.getRowCount()).mapToObj(r -> IntStream.range(0, t.getColumnCount())
                .mapToObj(c -> String.valueOf(t.getValueAt(r, c))).collect(Collectors.joining(","))).collect(Collectors.joining(" / ")) + " | "
                + IntStream.range(0, t.getColumnCount()).mapToObj(c -> t.isCellEditable(0, c) ? "1" : "0").collect(Collectors.joining());
    }

    @Test
    void oneRowPerEntryKeyThenOptionColumnsSortedWithEditableColumns() {
        GalaxyConfig g = new GalaxyConfig();
        // Inserted Alpha, Beta, Gamma but shown Beta, Alpha, Gamma. Only Jump in, Priority and
        // Jump out at wave are editable (01101).
        for (Object[] e : new Object[][]{{"Alpha", true, 2}, {"Beta", true, 1}, {"Gamma", false, 0}}) {
            GalaxyInfo i = new GalaxyInfo();
            i.jumpIn = (boolean) e[1];
            i.priority = (int) e[2];
            g.GALAXY_INFO.put((String) e[0], i);
        }
        JTable t = new GalaxyConfig.GalaxyTable(g);
        assertEquals("Gate name,Jump in,Priority,Current lives,Jump out at wave | Beta,true,1,0,0 / Alpha,true,2,0,0 / Gamma,false,0,0,0 | 01101", show(t));
        // Row 2 is a view row, and view row 2 is Gamma, so the write lands in Gamma's GalaxyInfo
        // rather than in the third entry inserted.
        t.setValueAt(9, 2, 2);
        assertEquals(9, g.GALAXY_INFO.get("Gamma").priority);

        EternalConfig e = new EternalConfig();
        // Rows come out SHD, DMG, HP: priority 1 before 2, and within priority 1 SHD (20) before
        // DMG (10); only Priority is editable.
        for (Object[] o : new Object[][]{{"DMG", 10, 1}, {"HP", 5, 2}, {"SHD", 20, 1}}) {
            EternalInfo i = new EternalInfo();
            i.currentBoost = (int) o[1];
            i.priority = (int) o[2];
            e.ETERNAL_INFO.put((String) o[0], i);
        }
        assertEquals("Booster name,Current boost,Next boost,Priority | SHD,20,0,1 / DMG,10,0,1 / HP,5,0,2 | 0001", show(new EternalConfig.EternalInfoTable(e)));
        // A fresh BerserkerModeInfo shows its defaults 0, 570, 1000, 101, 1200, and every column
        // but the npc name is editable.
        e.BERSERKER_MODE.BERSERKER_ALIENS_INFO.put("Streuner", new BerserkerModeInfo());
        assertEquals("Npc,Abl wave,Abl radius,Set radius back before (ms),CD Abl wave,CD Abl radius | Streuner,0,570,1000,101,1200 | 011111",
                show(new EternalConfig.BerserkerInfoTable(e.BERSERKER_MODE)));

        SkylabConfig c = new SkylabConfig();
        // setConfig fills SKYLAB_INFO. The table runs from Base module to Seprom refinery with as
        // many rows as PetGear has values, and only Lvl diff and Upgrade are editable.
        new SkylabBuilder().setConfig(c);
        String s = show(new SkylabConfig.SkylabInfoEditor(c));
        assertTrue(s.startsWith("Module name,Resources,Time left,Level,Lvl diff,Upgrade | Base module,null,null,0,0,false / ") && s.endsWith("Seprom refinery,null,null,0,4,false | 000011"), s);
        assertEquals(PetGear.values().length, s.split(" / ").length);
    }

    @Test
    void skylabRightClickOnUpgradeColumnTogglesAllAndSentKeyRefreshesItsRow() throws Exception {
        SkylabConfig c = new SkylabConfig();
        new SkylabBuilder().setConfig(c);
        SkylabConfig.SkylabInfoEditor t = new SkylabConfig.SkylabInfoEditor(c);
        c.SKYLAB_INFO.get("Solar module").upgrade = true;
        // column, button, then whether every module / no module is to upgrade
        for (Object[] k : new Object[][]{{4, MouseEvent.BUTTON3, "some"}, {5, MouseEvent.BUTTON1, "some"}, {5, MouseEvent.BUTTON3, "all"}, {5, MouseEvent.BUTTON3, "none"}}) {
            // Each click lands 5 px inside row 0's cell. A right click on column 4 or a left click
            // on column 5 leaves the single upgrade flag alone, while two right clicks on column 5
            // set every module, then none.
            Rectangle cell = t.getCellRect(0, (int) k[0], true);
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 5, cell.y + 5, 1, false, (int) k[1]));
            long n = c.SKYLAB_INFO.values().stream().filter(i -> i.upgrade).count();
            assertEquals(k[2], n == 0 ? "none" : n == c.SKYLAB_INFO.size() ? "all" : "some", k[0] + " " + k[1]);
        }
        // Waits for already queued events, so updates caused by the clicks run before the listener
        // is added and are not counted.
        SwingUtilities.invokeAndWait(() -> {});
        List<Integer> rows = new ArrayList<>();
        t.getModel().addTableModelListener(e -> rows.add(e.getFirstRow()));
        c.SKYLAB_INFO.get("Seprom refinery").level = 9;
        // A send for one key must give exactly one model event; the following invokeAndWait lets
        // it run on the event thread before the count is read.
        c.keySaver.send("Seprom refinery");
        SwingUtilities.invokeAndWait(() -> {});
        assertEquals(1, rows.size());
        // The event's first row holds Seprom refinery, and its Level column (3) now reads 9.
        assertEquals(List.of("Seprom refinery", 9), List.of(t.getModel().getValueAt(rows.get(0), 0), t.getModel().getValueAt(rows.get(0), 3)));
    }
}
