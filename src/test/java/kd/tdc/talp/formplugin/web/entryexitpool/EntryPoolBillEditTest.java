/*
 * Tests the entry pool application bill. A new bill with no org param takes the current user's
 * org. It derives person, admin org and position from the employee param and copies recommendation
 * 201 into its entry row, reason and entry type. A stored bill shows its title, panels and
 * embedded info forms, and an entry date earlier than the pool's build date or the employee's hire
 * date is refused with a notice and cleared. A talent file that fails the licence check, whether
 * picked or saved, shows the certificate notice and is cleared from the form. Terminate errors on
 * a status A bill; on status B it stores status E and the reason, and refreshes the status label.
 */
package kd.tdc.talp.formplugin.web.entryexitpool;

import static kd.bos.host.DemoData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.host.DemoData;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;

/** 作业12: 入池申请单 */
class EntryPoolBillEditTest {

    /**
     * Stores an entry bill with apply type 1, org A and pool 101, then opens it by id so the form
     * loads from the store.
     */
    static FormView storedBill(long id, String status, long file, long person, long employee) {
        Host.record("talp_entryexitpoolbase", id, "billno", "EP-" + id, "applytype", "1", "businessstatus", status,
                "org", DemoData.ORG_A, "talentfile", file, "person", person, "employee", employee, "talentpool", 101L);
        return Host.openForm("talp_entrypoolbill", id);
    }

    static String lastNotice(FormView view) {
        // Returns the newest notification; with none, get(-1) throws IndexOutOfBoundsException.
        return view.getNotifications().get(view.getNotifications().size() - 1);
    }

    @Test
    void newBillFromParamsMeetsLicenceCheck() {
        DemoData.seed();
        // Recommendation 201 carries source 151 and reason "Leader", which the new bill copies
        // into its entry type and reason.
        Host.record("talp_talentrecommend", 201L, "org", DemoData.ORG_A, "talentfile", 91L, "recommendintopool", 101L,
                "recommendsource", 151L, "recommendemp", 1L, "recommenddate", date(2025, 2, 1), "recommendreason", "Leader");
        BillShowParameter bsp = new BillShowParameter();
        bsp.setFormId("talp_entrypoolbill");
        // no org param, as new_entry passes none: the new bill has the current user's org
        bsp.setCustomParam("employee", 31L);
        bsp.setCustomParam("talentpool", 101L);
        bsp.setCustomParam("talentrecommend", List.of(201L));
        FormView bill = Host.open(bsp);
        DynamicObject data = bill.getModel().getDataEntity();
        // Org 100 comes from the current user, and person 21, admin org 41 and position 51 are
        // filled from employee 31.
        assertEquals(List.of(100L, 31L, 21L, 41L, 51L, 101L), List.of(data.getLong("org_id"), data.getLong("employee_id"),
                data.getLong("person_id"), data.getLong("adminorg_id"), data.getLong("position_id"), data.getLong("talentpool_id")));
        assertEquals(201L, data.getDynamicObjectCollection("entryentity").get(0).getLong("recommendid"));
        assertEquals("Leader", data.getString("intopoolreason"));
        assertEquals(151L, data.getLong("intopooltype_id"));
        assertEquals("待提交", ((Label) bill.getControl("status_label")).getText());
        assertTrue(bill.isVisible("empty_panel"));
        // The new bill shows empty_panel, and org stays locked even though it was filled from the
        // user.
        assertFalse(bill.isEnabled("org"));

        bill.openF7("talentfile").pick(91L);
        assertNotNull(bill.lastShown("hbp_certnotice"));
        // Picking file 91 hits the licence check, so the notice opens and the field is left empty.
        assertNull(bill.getModel().getValue("talentfile"));
    }

    @Test
    void storedBillPanelsDatesSupervisorAndLicence() {
        DemoData.seed();
        FormView bill = storedBill(601L, "A", 91L, 21L, 31L);
        assertEquals("入池申请-Zhang San", bill.getTitle());
        assertTrue(bill.isVisible("contentpanel"));
        assertFalse(bill.isVisible("empty_panel"));
        assertFalse(bill.isEnabled("org"));
        assertTrue(bill.isVisible("inpoolinfoflex"));
        // The embedded pool info and person info forms receive the bill's pool 101 and person 21
        // as params.
        assertEquals("101", String.valueOf(bill.lastShown("tdcs_talentpoolinfo").getFormShowParameter().getCustomParam("talentpool")));
        assertEquals("21", String.valueOf(bill.lastShown("tdcs_personinfo").getFormShowParameter().getCustomParam("person")));
        assertFalse(bill.openF7("supervisor").ids().contains(11L));

        // 早于建池日期
        bill.getModel().setValue("intopooldate", date(2023, 12, 1));
        // 2023-12-01 is before the pool's build date 2024-01-01, so it is refused and cleared,
        // while 2025-02-01 is kept.
        assertTrue(lastNotice(bill).contains("2024-01-01"));
        assertNull(bill.getModel().getValue("intopooldate"));
        bill.getModel().setValue("intopooldate", date(2025, 2, 1));
        assertEquals(date(2025, 2, 1), bill.getModel().getValue("intopooldate"));

        // 早于入职日期
        FormView other = storedBill(602L, "A", 95L, 25L, 35L);
        other.getModel().setValue("intopooldate", date(2024, 3, 1));
        // Bill 602's employee 35 was hired on 2024-06-01, so 2024-03-01 is refused even though it
        // falls after the pool's build date.
        assertTrue(lastNotice(other).contains("2024-06-01"));
        assertNull(other.getModel().getValue("intopooldate"));

        // 保存时判误发证拒绝, 清空人才档案
        bill.invokeOperation("save");
        assertNotNull(bill.lastShown("hbp_certnotice"));
        assertNull(bill.getModel().getValue("talentfile"));
        // The refused save clears only the form field, and the stored record still holds talent
        // file 91.
        assertEquals(91L, Store.load("talp_entryexitpoolbase", 601L).getLong("talentfile_id"));
    }

    @Test
    void terminateOnlyInApproval() {
        DemoData.seed();
        FormView draft = storedBill(601L, "A", 91L, 21L, 31L);
        draft.invokeOperation("terminate");
        // Bill 601 is status A, so terminate posts an error and no reason dialog opens.
        assertTrue(lastNotice(draft).startsWith("error:"));
        assertNull(draft.lastShown("tdcs_reasonconfirm"));

        FormView bill = storedBill(603L, "B", 92L, 22L, 32L);
        assertEquals("审批中", ((Label) bill.getControl("status_label")).getText());
        assertFalse(bill.isVisible("inpoolinfoflex"));
        // A bill in approval hides inpoolinfoflex and shows tdcs_inpoolinfo, which receives the
        // bill number EP-603.
        assertEquals("EP-603", bill.lastShown("tdcs_inpoolinfo").getFormShowParameter().getCustomParam("billno"));
        bill.invokeOperation("terminate");
        FormView reason = bill.lastShown("tdcs_reasonconfirm");
        reason.getModel().setValue("details", "Moved on");
        reason.click("btnok");
        assertEquals("E", Store.load("talp_entryexitpoolbase", 603L).getString("businessstatus"));
        assertEquals("Moved on", Store.load("talp_entryexitpoolbase", 603L).getString("terminationidea"));
        // After terminate, the open bill's status label shows "已终止" without reopening.
        assertEquals("已终止", ((Label) bill.getControl("status_label")).getText());
    }
}
