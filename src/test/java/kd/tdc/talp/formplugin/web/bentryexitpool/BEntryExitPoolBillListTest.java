/*
 * Drives the batch entry and exit bill list on seeded demo data. batch_entry on a selected bill is
 * refused, and only the licence notice opens. Terminating a mixed selection shows a confirm that
 * splits fitting from unfitting bills and can export them to a sheet. On OK it terminates only the
 * fitting bills and stores the entered reason. A single bill goes through the plain reason confirm
 * instead. Bill-number links open the entry or exit bill by apply type, editable or view-only by
 * status. Clicking an open bill again activates it.
 */
package kd.tdc.talp.formplugin.web.bentryexitpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.control.Label;
import kd.bos.host.DemoData;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Store;
import kd.bos.mvc.SessionManager;

/**
 * The batch list: licence check on batch_entry, terminate with some bills failing, bill number links.
 */
class BEntryExitPoolBillListTest {

    static void batchBill(long id, String applyType, String status) {
        // applytype "3" opens as a batch entry bill and "4" as a batch exit bill, as the billno
        // links at the end show.
        Host.record("talp_bentryexitpoolbase", id, "billno", "B-" + id, "billtopic", "Topic " + id, "org", DemoData.ORG_A,
                "applytype", applyType, "billstatus", status, "submitter", DemoData.ADMIN);
    }

    static String status(long id) {
        return Store.load("talp_bentryexitpoolbase", id).getString("billstatus");
    }

    static Sheet sheet(FormView view) throws Exception {
        // The export's location is read from the first client action's "download" value and is
        // opened as a file URI.
        String url = String.valueOf(view.getClientActions().get(0).get("download"));
        try (XSSFWorkbook book = new XSSFWorkbook(new File(URI.create(url)))) {
            return book.getSheetAt(0);
        }
    }

    @Test
    void terminateSomeFailingThenLinks() throws Exception {
        DemoData.seed();
        batchBill(701L, "3", "B");
        batchBill(702L, "4", "D");
        batchBill(703L, "3", "A");
        batchBill(704L, "4", "D");
        ListView list = Host.openList("talp_bentryexitpoolbase");
        // The billtopic column is present but hidden in this list.
        assertFalse(list.getColumns().stream().filter(c -> "billtopic".equals(c.getListFieldKey())).findFirst()
                .orElseThrow().isVisible());

        list.select(703L);
        list.invokeOperation("batch_entry");
        assertNotNull(list.lastShown("hbp_certnotice"));
        // Only the notice opens; the refused operation shows no other form.
        assertEquals(1, list.getShownForms().size());

        list.select(701L, 702L, 703L);
        list.invokeOperation("terminate");
        FormView confirm = list.lastShown("tdcs_batchreasonconfirm");
        // 701 (status B) and 702 (status D) fit, while 703 (status A) does not.
        assertEquals("2", ((Label) confirm.getControl("fitnumlbl")).getText());
        assertEquals("1", ((Label) confirm.getControl("nofitnumlbl")).getText());
        confirm.click("exportexcel");
        Sheet sheet = sheet(confirm);
        // The sheet holds four rows; row index 3 carries 703 in column 2, marked "否" in column 0
        // as not fitting.
        assertEquals(4, sheet.getPhysicalNumberOfRows());
        assertEquals("B-703", sheet.getRow(3).getCell(2).getStringCellValue());
        assertEquals("否", sheet.getRow(3).getCell(0).getStringCellValue());
        confirm.getModel().setValue("details", "Plan changed");
        confirm.click("btnok");
        // Only the fitting bills become F, and 703 stays A.
        assertEquals(List.of("F", "F", "A"), List.of(status(701L), status(702L), status(703L)));
        assertEquals("Plan changed", Store.load("talp_bentryexitpoolbase", 702L).getString("terminationidea"));
        // The list rows are refreshed after terminating, so the first row already shows F.
        assertEquals("F", list.getRows().get(0).getString("billstatus"));
        list.select(704L);
        list.invokeOperation("terminate");
        // A single bill goes through tdcs_reasonconfirm instead of the batch confirm.
        list.lastShown("tdcs_reasonconfirm").click("btnok");
        assertEquals("F", status(704L));

        list.clickLink("billno", 703L);
        FormView entryBill = list.lastShown("talp_bentrypoolbill");
        // The draft bill 703 opens for editing, while 702 opens view-only.
        assertEquals(OperationStatus.EDIT, entryBill.getFormShowParameter().getStatus());
        list.clickLink("billno", 702L);
        assertEquals(OperationStatus.VIEW, list.lastShown("talp_bexitpoolbill").getFormShowParameter().getStatus());
        int shown = list.getShownForms().size();
        list.clickLink("billno", 703L);
        // Clicking 703 again opens no new form and makes the already open bill active.
        assertEquals(shown, list.getShownForms().size());
        assertSame(entryBill, SessionManager.getCurrent().getActive());
    }
}
