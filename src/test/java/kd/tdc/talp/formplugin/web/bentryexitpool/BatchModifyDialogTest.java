/*
 * Tests the batch modify dialogs that batch_modify opens on the entry and exit batch bills. With
 * no entry rows selected, batch_modify only posts a tip. With rows selected, it opens a dialog
 * whose org is taken from the bill. The dialog keeps itself open with a tip while every field is
 * empty. On OK it writes only the filled fields onto the selected rows and closes. The entry test
 * also checks the pool F7 list and that an entry date earlier than the allowed minimum is refused
 * with a notice naming that date, then cleared.
 */
package kd.tdc.talp.formplugin.web.bentryexitpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DemoData;
import kd.bos.host.FormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * The batch modify dialogs, opened by batch_modify on the selected rows of the batch bills.
 */
class BatchModifyDialogTest {

    /**
     * Reads a base data field's id; callers pass row -1 for the dialog's header org. An empty
     * field gives null and getLong then throws NullPointerException.
     */
    static long id(FormView view, String field, int row) {
        return ((DynamicObject) view.getModel().getValue(field, row)).getLong("id");
    }

    @Test
    void entryModifyDialog() {
        DemoData.seed();
        PermissionServiceHelper.grantOrg(DemoData.ADMIN, DemoData.ORG_A);
        BEntryPoolBillTest.entryBill(701L, "A", 131L, null);
        FormView bill = BEntryPoolBillTest.open(701L, null);
        bill.invokeOperation("batch_modify");
        // With nothing selected, batch_modify posts the tip "请选择要执行的数据。" and opens no dialog.
        assertEquals(List.of("tip: 请选择要执行的数据。"), bill.getNotifications());
        bill.selectEntryRows("entryentity", 0, 1);
        bill.invokeOperation("batch_modify");
        FormView dialog = bill.lastShown("talp_bentrypoolmodify");
        assertEquals(DemoData.ORG_A, id(dialog, "org", -1));
        // The pool F7 offers exactly the management and tech pools, in that order.
        assertEquals(List.of(DemoData.POOL_MANAGEMENT, DemoData.POOL_TECH), dialog.openF7("talentpool").ids());

        dialog.click("btnok");
        // OK with all fields empty keeps the dialog open and posts a tip instead of writing
        // anything.
        assertEquals(List.of("tip: 请至少填写一项修改信息。"), dialog.getNotifications());
        assertFalse(dialog.isClosed());
        dialog.getModel().setValue("talentpool", DemoData.POOL_TECH);
        dialog.getModel().setValue("intopooldate", DemoData.date(2024, 12, 31));
        // 2024-12-31 is one day before the minimum 2025-01-01, so the notice names that date and
        // the value is cleared. It sits at index 1 because the earlier tip is at index 0.
        assertTrue(dialog.getNotifications().get(1).contains("2025-01-01"), dialog.getNotifications().toString());
        assertNull(dialog.getModel().getValue("intopooldate"));
        dialog.getModel().setValue("intopooldate", DemoData.date(2025, 2, 1));
        dialog.getModel().setValue("intopooltype", 131L);
        dialog.click("btnok");
        assertTrue(dialog.isClosed());
        // Both selected rows, 0 and 1, must carry all three values from the dialog.
        for (int row = 0; row < 2; row++) {
            assertEquals(DemoData.POOL_TECH, id(bill, "talentpool", row));
            assertEquals(131L, id(bill, "intopooltype", row));
            assertEquals(DemoData.date(2025, 2, 1), bill.getModel().getValue("intopooldate", row));
        }
    }

    @Test
    void exitModifyDialog() {
        DemoData.seed();
        FormView bill = BExitPoolBillTest.openExitBill(DemoData.RESERVE_TALENTS[0], DemoData.RESERVE_TALENTS[1],
                DemoData.RESERVE_TALENTS[2]);
        // Rows 0 and 2 are selected, leaving row 1 as the unselected control.
        bill.selectEntryRows("entryentity", 0, 2);
        bill.invokeOperation("batch_modify");
        FormView dialog = bill.lastShown("talp_bexitpoolmodify");
        assertEquals(DemoData.ORG_A, id(dialog, "org", -1));
        dialog.click("btnok");
        assertEquals(List.of("tip: 请至少填写一项修改信息。"), dialog.getNotifications());
        dialog.getModel().setValue("outofpooldate", DemoData.date(2026, 1, 5));
        dialog.getModel().setValue("outofpooltype", 141L);
        dialog.getModel().setValue("outofpoolreason", "Promoted");
        dialog.click("btnok");
        for (int row : new int[]{0, 2}) {
            assertEquals(141L, id(bill, "outofpooltype", row));
            assertEquals("Promoted", bill.getModel().getValue("outofpoolreason", row));
            assertEquals(DemoData.date(2026, 1, 5), bill.getModel().getValue("outofpooldate", row));
        }
        // The unselected row 1 keeps no reason, so the dialog writes to selected rows only.
        assertNull(bill.getModel().getValue("outofpoolreason", 1));
    }
}
