/*
 * Exercises the batch exit bill, opened with an org and a "person" parameter listing reserve
 * talents. Each listed talent becomes a row carrying its file and pool. The F7 offers only the
 * talents not yet on the bill, and its picks become new rows, with btalentfile following the rows.
 * An exit date that is too early is cleared with a notice. A full submit stores the bill as
 * submitted with applytype "4". Replacing, clearing or typing a row's reserve talent copies or
 * removes its talent fields and clears its exit fields.
 */
package kd.tdc.talp.formplugin.web.bentryexitpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.host.DemoData;
import kd.bos.host.F7List;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;

/**
 * The batch exit bill, rows from the "person" param and the reserve talent F7, then submit.
 */
class BExitPoolBillTest {

    static FormView openExitBill(long... reserveTalents) {
        BillShowParameter bsp = new BillShowParameter();
        bsp.setFormId("talp_bexitpoolbill");
        bsp.setCustomParam("org", DemoData.ORG_A);
        // Each talent is passed as a one-key map under "reservetalent", the shape the bill builds
        // its rows from.
        bsp.setCustomParam("person", java.util.Arrays.stream(reserveTalents)
                .mapToObj(id -> Map.<String, Object>of("reservetalent", id)).collect(Collectors.toList()));
        return Host.open(bsp);
    }

    static List<Long> rowIds(FormView view, String field) {
        return view.getModel().getEntryEntity("entryentity").stream().map(row -> row.getLong(field + "_id"))
                .collect(Collectors.toList());
    }

    @Test
    void rowsFromParamAndF7ThenSubmit() {
        DemoData.seed();
        FormView view = openExitBill(DemoData.RESERVE_TALENTS[0]);
        assertEquals(List.of(DemoData.FILES[0]), rowIds(view, "talentfile"));
        // The row's pool is copied from its reserve talent.
        assertEquals(DemoData.POOL_MANAGEMENT, ((DynamicObject) view.getModel().getValue("talentpool", 0)).getLong("id"));

        view.invokeOperation("newentry");
        F7List f7 = view.getLastF7();
        // The F7 lists only the talents not already on the bill.
        assertEquals(List.of(DemoData.RESERVE_TALENTS[1], DemoData.RESERVE_TALENTS[2]), f7.ids());
        f7.pick(DemoData.RESERVE_TALENTS[1], DemoData.RESERVE_TALENTS[2]);
        // The picked talents follow row 0, here in the order 113 and then 112.
        assertEquals(List.of(111L, 113L, 112L), rowIds(view, "reservetalent"));
        // btalentfile mirrors the rows' files in the same order.
        assertEquals(List.of(91L, 93L, 92L), view.getModel().getDataEntity().getDynamicObjectCollection("btalentfile")
                .stream().map(r -> r.getLong("fbasedataid_id")).collect(Collectors.toList()));

        view.getModel().setValue("outofpooldate", DemoData.date(2025, 2, 1), 0);
        // The date is earlier than the allowed exit date, so it is cleared and the notice names
        // the limit.
        assertTrue(view.getNotifications().get(0).contains("2025-03-01"), view.getNotifications().toString());
        assertNull(view.getModel().getValue("outofpooldate", 0));

        // Every row needs both an exit date and an exit type before submit.
        for (int row = 0; row < 3; row++) {
            view.getModel().setValue("outofpooldate", DemoData.date(2026, 1, 5), row);
            view.getModel().setValue("outofpooltype", 141L, row);
        }
        view.invokeOperation("submit");
        long id = view.getModel().getDataEntity().getLong("id");
        DynamicObject stored = Store.load("talp_bentryexitpoolbase", id);
        assertEquals("B", stored.getString("billstatus"));
        assertEquals("4", stored.getString("applytype"));
        assertEquals(3, stored.getDynamicObjectCollection("entryentity").size());
        assertEquals("已提交", ((Label) view.getControl("status_label")).getText());
        // The only notice is the earlier date warning; submit adds none.
        assertEquals(1, view.getNotifications().size(), view.getNotifications().toString());
    }

    @Test
    void anotherReserveTalentInARowClearsItsExitFields() {
        DemoData.seed();
        FormView view = openExitBill(DemoData.RESERVE_TALENTS[0], DemoData.RESERVE_TALENTS[1]);
        // Row 1 is made current so the F7 pick replaces that row instead of adding one.
        view.getModel().setEntryCurrentRowIndex("entryentity", 1);
        view.getModel().setValue("outofpoolreason", "Moved on", 1);
        view.openF7("reservetalent").pick(DemoData.RESERVE_TALENTS[2]);
        assertEquals(List.of(111L, 113L), rowIds(view, "reservetalent"));
        // Replacing the talent clears the row's exit reason.
        assertNull(view.getModel().getValue("outofpoolreason", 1));

        // cleared after that pick: the row's talent fields go and btalentfile follows
        view.getModel().setValue("reservetalent", null, 1);
        assertNull(view.getModel().getValue("talentfile", 1));
        assertEquals(List.of(91L), view.getModel().getDataEntity().getDynamicObjectCollection("btalentfile")
                .stream().map(r -> r.getLong("fbasedataid_id")).collect(Collectors.toList()));

        // typed after that: the typed talent's fields are copied, the exit fields cleared
        view.getModel().setValue("outofpoolreason", "Moved on", 0);
        view.getModel().setValue("outofpooltype", 141L, 0);
        view.typeInto("reservetalent", 0, DemoData.RESERVE_TALENTS[1]);
        assertEquals(92L, rowIds(view, "talentfile").get(0));
        assertEquals(DemoData.POOL_MANAGEMENT, ((DynamicObject) view.getModel().getValue("talentpool", 0)).getLong("id"));
        assertNull(view.getModel().getValue("outofpooltype", 0));
        assertNull(view.getModel().getValue("outofpoolreason", 0));
    }
}
