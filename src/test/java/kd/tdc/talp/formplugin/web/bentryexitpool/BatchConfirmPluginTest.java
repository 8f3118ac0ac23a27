/*
 * Drives an exit-pool batch bill through submit and checks each outcome the submit service can
 * show. The first test builds three rows and leaves one without an exit type. It expects the bill
 * to stay unsaved while the batch confirm page counts all, failing and passing talents and exports
 * one sheet row per talent. The second test checks the other two outcomes. A single failing row
 * yields only a row-numbered error notification, and a bill whose org is cleared reports its
 * errors on the operation result form, not on the confirm page.
 */
package kd.tdc.talp.formplugin.web.bentryexitpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.control.Label;
import kd.bos.host.DemoData;
import kd.bos.host.FormView;
import kd.bos.host.Host;

/**
 * The batch confirm page a submit with a failing row opens, and its Excel export; the submit
 * service's other outcomes.
 */
class BatchConfirmPluginTest {

    /**
     * The control is cast to Label, so the key must name a label on the view; any other control
     * type throws ClassCastException.
     */
    static String label(FormView view, String key) {
        return ((Label) view.getControl(key)).getText();
    }

    @Test
    void submitWithARowMissingAFieldOpensTheConfirmPageAndExports() throws Exception {
        DemoData.seed();
        FormView bill = BExitPoolBillTest.openExitBill(DemoData.RESERVE_TALENTS[0], DemoData.RESERVE_TALENTS[1],
                DemoData.RESERVE_TALENTS[2]);
        // the second row's talent is emptied and picked on a new row: the emptied row is dropped
        bill.getModel().setValue("reservetalent", null, 1);
        bill.invokeOperation("newentry");
        bill.getLastF7().pick(DemoData.RESERVE_TALENTS[1]);
        // Row 1 (talent 112) was emptied and dropped, and 112 comes back on the appended row, so
        // the order is 111, 113, 112.
        assertEquals(List.of(111L, 113L, 112L), BExitPoolBillTest.rowIds(bill, "reservetalent"));
        for (int row = 0; row < 3; row++) {
            bill.getModel().setValue("outofpooldate", DemoData.date(2026, 1, 5), row);
            // Only the third row, talent 112, gets no exit type, so exactly one of the three rows
            // fails.
            bill.getModel().setValue("outofpooltype", row == 2 ? null : 141L, row);
        }
        bill.invokeOperation("submit");
        // An id still at 0 shows that submit stored nothing while a row was failing.
        assertEquals(0L, bill.getModel().getDataEntity().getLong("id"));
        FormView confirm = bill.lastShown("talp_batchconfirm");
        // The expected counts are 3 selected, 1 in lbl_fnum and 2 in lbl_snum, matching the one
        // row without an exit type.
        assertEquals(List.of("已选择3人，其中：", "1", "2"),
                List.of(label(confirm, "lbl_allnum"), label(confirm, "lbl_fnum"), label(confirm, "lbl_snum")));

        confirm.click("exportexcel");
        Sheet sheet = BEntryExitPoolBillListTest.sheet(confirm);
        assertEquals("是否满足提交", sheet.getRow(0).getCell(0).getStringCellValue());
        // One header row plus one row per talent gives 1 + 3 = 4 rows.
        assertEquals(4, sheet.getPhysicalNumberOfRows());
        assertEquals(List.of("是", "是", "否"), List.of(sheet.getRow(1).getCell(0).getStringCellValue(),
                sheet.getRow(2).getCell(0).getStringCellValue(), sheet.getRow(3).getCell(0).getStringCellValue()));
        // The failing row's message cell names the missing field key.
        assertTrue(sheet.getRow(3).getCell(1).getStringCellValue().contains("outofpooltype"));
        // The third sheet row is the failing talent, whose name is in column 3.
        assertEquals("Li Si", sheet.getRow(3).getCell(3).getStringCellValue());
    }

    @Test
    void oneFailingRowIsNotifiedAndPageErrorsGoToTheResultForm() {
        DemoData.seed();
        FormView bill = BExitPoolBillTest.openExitBill(DemoData.RESERVE_TALENTS[0]);
        bill.getModel().setValue("outofpooldate", DemoData.date(2026, 1, 5), 0);
        bill.invokeOperation("submit");
        // With one row only, the failure is reported as a notification and no confirm page opens.
        assertEquals(1, bill.getNotifications().size());
        assertTrue(bill.getNotifications().get(0).startsWith("error: Row 1"), bill.getNotifications().toString());
        assertTrue(bill.getShownForms().isEmpty());

        BillShowParameter noOrg = new BillShowParameter();
        noOrg.setFormId("talp_bexitpoolbill");
        FormView other = Host.open(noOrg);
        // Clearing the header org produces a page-level error rather than a row error.
        other.getModel().setValue("org", null);
        other.invokeOperation("newentry");
        other.getLastF7().pick(DemoData.RESERVE_TALENTS[1]);
        other.invokeOperation("submit");
        FormView result = other.lastShown("bos_operationresult");
        // The result form receives the errors as the custom param errorMsg, a list with one entry
        // here.
        assertEquals(1, ((List<?>) result.getFormShowParameter().getCustomParam("errorMsg")).size());
        assertNull(other.lastShown("talp_batchconfirm"));
    }
}
