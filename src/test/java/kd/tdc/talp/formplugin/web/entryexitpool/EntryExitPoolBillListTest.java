/*
 * Tests the entry/exit pool bill list. The list is opened from a reserve talent with a status and
 * pool-node filter, then new_entry and batch_entry are invoked, terminate is run on three kinds of
 * selection, and the person name link is clicked. Terminate sorts the selected bills by status. If
 * only some fit, a confirm page with counts and an export list opens, and OK terminates just the
 * fitting bills with the given reason. If all fit, only a reason dialog opens; if none fit, an
 * error notification appears and nothing opens. The name link opens an entry or exit bill by apply
 * type, in edit for status A and view otherwise, and brings an already open tab to the front.
 */
package kd.tdc.talp.formplugin.web.entryexitpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.host.DemoData;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;

/** 作业11: 出入池申请单列表 */
class EntryExitPoolBillListTest {

    /**
     * Stores a bill in org A with the given apply type and status, so each test case can set up
     * the cases terminate sorts by.
     */
    static void bill(long id, String applyType, String status, long person, long pool) {
        Host.record("talp_entryexitpoolbase", id, "billno", "EP-" + id, "applytype", applyType, "businessstatus", status,
                "org", DemoData.ORG_A, "person", person, "talentpool", pool);
    }

    /**
     * Reads the status from the store rather than the list, so the assertions see what terminate
     * actually persisted.
     */
    static String status(long id) {
        return Store.load("talp_entryexitpoolbase", id).getString("businessstatus");
    }

    @Test
    void listFiltersTerminatesAndOpensBills() {
        DemoData.seed();
        // 501 and 503 are status B in pools 101 and 102; 502 is status A; 504 is in pool 103; 505
        // has apply type 3.
        bill(501, "1", "B", 21, 101);
        bill(502, "1", "A", 22, 101);
        bill(503, "2", "B", 23, 102);
        bill(504, "1", "B", 24, 103);
        bill(505, "3", "B", 25, 101);
        ListShowParameter fromReserve = new ListShowParameter();
        fromReserve.setFormId("talp_entryexitpoolbase");
        fromReserve.setCustomParam("formId", "tdcs_reservetalent");
        fromReserve.setCustomParam("isFirstLoad", "true");
        fromReserve.setCustomParam("status", "B");
        fromReserve.setCustomParam("nodeIds", "[101,102]");
        ListView filtered = (ListView) Host.open(fromReserve);
        // The filter keeps status B in nodes 101 and 102: 502 drops out by status, 504 by pool,
        // and 505 by its apply type.
        assertEquals(List.of(501L, 503L), filtered.rowIds());
        // After applying the opener's filter, the list sets isFirstLoad back to "false".
        assertEquals("false", filtered.getFormShowParameter().getCustomParam("isFirstLoad"));

        ListView list = Host.openList("talp_entryexitpoolbase");
        // The plain list shows every bill except 505, the one with apply type 3.
        assertEquals(List.of(501L, 502L, 503L, 504L), list.rowIds());
        list.invokeOperation("new_entry");
        list.invokeOperation("batch_entry");
        // new_entry and batch_entry each open one form, and one of them is the certificate notice
        // hbp_certnotice.
        assertEquals(2, list.getShownForms().size());
        assertNotNull(list.lastShown("hbp_certnotice"));

        // 部分不满足: 确认页(数量与明细), 确认后只终止审批中的单据
        list.select(501L, 502L, 503L);
        list.invokeOperation("terminate");
        FormView confirm = list.lastShown("tdcs_batchreasonconfirm");
        // Of 501, 502 and 503, the two status B bills fit and 502 does not, giving 2 and 1, while
        // the export list holds all 3.
        assertEquals("2", confirm.getFormShowParameter().getCustomParam("fitnumlbl"));
        assertEquals("1", confirm.getFormShowParameter().getCustomParam("nofitnumlbl"));
        assertEquals(3, ((List<?>) confirm.getFormShowParameter().getCustomParam("exportdatalist")).size());
        confirm.getModel().setValue("details", "Budget cut");
        confirm.click("btnok");
        // Only the fitting bills become E, and 502 stays A.
        assertEquals(List.of("E", "A", "E"), List.of(status(501), status(502), status(503)));
        assertEquals("Budget cut", Store.load("talp_entryexitpoolbase", 503).getString("terminationidea"));

        // 全部满足: 仅原因弹窗
        list.select(504L);
        list.invokeOperation("terminate");
        // 504 alone fits, so only the reason dialog opens and its OK terminates the bill.
        list.lastShown("tdcs_reasonconfirm").click("btnok");
        assertEquals("E", status(504));

        // 全部不满足: 只提示错误
        int shown = list.getShownForms().size();
        list.select(502L);
        list.invokeOperation("terminate");
        // When every selected bill fails, no form opens and the last notification is an error.
        assertEquals(shown, list.getShownForms().size());
        assertTrue(list.getNotifications().get(list.getNotifications().size() - 1).startsWith("error:"));
        assertEquals("A", status(502));

        // 姓名链接: 待提交可编辑, 其他查看; 已打开的页签再次点击时前置
        list.clickLink("person_name", 502L);
        FormView entry = list.lastShown("talp_entrypoolbill");
        // 502 is status A with apply type 1, so it opens as an entry bill in edit, titled with the
        // person's name.
        assertEquals(OperationStatus.EDIT, entry.getFormShowParameter().getStatus());
        assertEquals("入池申请-Li Si", entry.getTitle());
        list.clickLink("person_name", 503L);
        // 503 has apply type 2 and status B, so it opens as an exit bill in view.
        FormView exit = list.lastShown("talp_exitpoolbill");
        assertEquals(OperationStatus.VIEW, exit.getFormShowParameter().getStatus());
        shown = list.getShownForms().size();
        list.clickLink("person_name", 502L);
        // Clicking 502 again opens nothing new and makes the existing entry bill the active view.
        assertEquals(shown, list.getShownForms().size());
        assertSame(entry, SessionManager.getCurrent().getActive());
        assertNull(list.lastShown("talp_entryexitpoolbase"));
    }
}
