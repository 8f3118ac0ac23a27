/*
 * Tests the exit pool bill opened with custom params. Given org, reserve talent 111 and pool, it
 * copies the talent file, pool, match degree, supervisor, employee, person and entry date from the
 * reserve talent, sets the exit date's minimum to that entry date, and locks the three param
 * fields. An exit date earlier than the hire date is refused with a notice and cleared. Save
 * stores the exit date, and submit stores apply type 2 with status B. Given org only, the user
 * picks the reserve talent from an F7 that leaves out 114, and closing prompts for the fields the
 * user changed.
 */
package kd.tdc.talp.formplugin.web.entryexitpool;

import static kd.bos.host.DemoData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.DateEdit;
import kd.bos.host.DemoData;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;

/** 作业13: 出池申请单 */
class ExitPoolBillEditTest {

    /**
     * Params are alternating key and value pairs. An odd count throws
     * ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    static FormView open(Object... params) {
        BillShowParameter bsp = new BillShowParameter();
        bsp.setFormId("talp_exitpoolbill");
        for (int i = 0; i < params.length; i += 2) {
            bsp.setCustomParam((String) params[i], params[i + 1]);
        }
        return Host.open(bsp);
    }

    @Test
    void exitBillsCopyReserveTalentCheckDateAndStore() {
        DemoData.seed();
        FormView bill = open("org", DemoData.ORG_A, "reservetalent", 111L, "talentpool", 101L);
        DynamicObject data = bill.getModel().getDataEntity();
        assertEquals(List.of(91L, 101L, 121L, 16L, 31L, 21L), List.of(data.getLong("talentfile_id"), data.getLong("talentpool_id"),
                data.getLong("currmatchdegree_id"), data.getLong("supervisor_id"), data.getLong("employee_id"), data.getLong("person_id")));
        assertEquals(date(2025, 3, 1), data.getDate("intopooldate"));
        // The exit date's minimum equals the copied entry date, 2025-03-01.
        assertEquals(date(2025, 3, 1), ((DateEdit) bill.getControl("outofpooldate")).getMinDate());
        assertTrue(bill.isVisible("contentpanel"));
        assertEquals("IN-001", bill.lastShown("tdcs_inpoolinfo").getFormShowParameter().getCustomParam("billno"));
        assertFalse(bill.isEnabled("org") || bill.isEnabled("talentpool") || bill.isEnabled("reservetalent"));

        // 早于入职日期的出池日期被拒绝并清空
        bill.getModel().setValue("outofpooldate", date(2014, 1, 1));
        // Employee 31 was hired on 2015-03-01, so 2014-01-01 is refused and cleared, and the
        // notice is the first one posted.
        assertTrue(bill.getNotifications().get(0).contains("2015-03-01"));
        assertNull(bill.getModel().getValue("outofpooldate"));
        bill.getModel().setValue("outofpooldate", date(2025, 4, 1));
        bill.getModel().setValue("outofpooltype", 141L);
        bill.invokeOperation("save");
        // The id is read after save, from the same data entity the form holds.
        long id = data.getLong("id");
        assertEquals(date(2025, 4, 1), Store.load("talp_entryexitpoolbase", id).getDate("outofpooldate"));
        bill.invokeOperation("submit");
        DynamicObject stored = Store.load("talp_entryexitpoolbase", id);
        // Submit stores apply type 2 and status B, and the title becomes "出池申请-" followed by the
        // person's name.
        assertEquals(List.of("2", "B", "出池申请-Zhang San"), List.of(stored.getString("applytype"),
                stored.getString("businessstatus"), bill.getTitle()));

        // 只传组织: 用户在F7中选储备人才(已出池的不列出)
        FormView other = open("org", DemoData.ORG_A);
        assertTrue(other.isVisible("empty_panel"));
        List<Long> offered = other.openF7("reservetalent").ids();
        // 114 is not offered, and picking 113 fills in its talent file 93 and pool 102.
        assertFalse(offered.contains(114L));
        other.openF7("reservetalent").pick(113L);
        assertEquals(List.of(93L, 102L), List.of(other.getModel().getDataEntity().getLong("talentfile_id"),
                other.getModel().getDataEntity().getLong("talentpool_id")));
        // The reserve talent field stays editable when it was picked in the F7 rather than passed
        // as a param.
        assertTrue(other.isEnabled("reservetalent"));
        other.close();
        // Only the user-set fields reservetalent and talentpool raise the close prompt; they are
        // sorted so the check does not depend on prompt order.
        assertEquals(List.of("reservetalent", "talentpool"), other.getClosePrompt().stream().sorted().toList());
    }
}
