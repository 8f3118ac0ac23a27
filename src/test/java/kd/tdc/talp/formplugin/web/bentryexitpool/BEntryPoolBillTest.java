/*
 * Exercises the batch entry bill opened on a stored bill. The licence check refuses both submit
 * and talent-file picks, from the F7 and typed, each with a notice, and the rows stay unchanged.
 * Calling the submit service's validator directly still reaches its batch confirm, which flags the
 * row without an into-pool type. Row rules clear entry dates that come too early and refuse an
 * excluded supervisor. Batch agree and disagree set row opinions, and deleting or clearing rows
 * keeps btalentfile in step. Terminate is refused on a draft but runs on a submitted bill once a
 * reason is given.
 */
package kd.tdc.talp.formplugin.web.bentryexitpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.host.DemoData;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.tdc.talp.formplugin.formservice.BEntryPoolSubmitService;

/**
 * The batch entry bill, on a bill already stored (its licence checks refuse).
 */
class BEntryPoolBillTest {

    /** A stored batch entry bill with one row per given into-pool type (null leaves the row's type empty). */
    static void entryBill(long id, String status, Long... intoPoolTypes) {
        // Stored with applytype "3", the batch entry type.
        DynamicObject bill = Host.record("talp_bentryexitpoolbase", id, "org", DemoData.ORG_A, "applytype", "3",
                "billstatus", status);
        // Row i takes the i-th demo file, person and employee, all in the management pool.
        for (int i = 0; i < intoPoolTypes.length; i++) {
            DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
            row.set("talentfile", DemoData.FILES[i]);
            row.set("person", DemoData.PERSONS[i]);
            row.set("employee", DemoData.EMPLOYEES[i]);
            row.set("talentpool", DemoData.POOL_MANAGEMENT);
            row.set("intopooldate", DemoData.date(2025, 6, 1));
            // A null type is stored as given, which the submit validator later reports.
            row.set("intopooltype", intoPoolTypes[i]);
        }
        Store.save(bill);
    }

    static FormView open(long id, String appId) {
        BillShowParameter bsp = new BillShowParameter();
        bsp.setFormId("talp_bentrypoolbill");
        bsp.setPkId(id);
        // The app id decides whether batch_agree shows: "wftask" shows it, while a null app id
        // hides it.
        bsp.setAppId(appId);
        return Host.open(bsp);
    }

    static List<Long> files(FormView view) {
        // Row order is kept, so tests compare the files by position.
        return view.getModel().getEntryEntity("entryentity").stream().map(r -> r.getLong("talentfile_id")).toList();
    }

    @Test
    void licenceRefusesAndSubmitServiceRunsBehindIt() {
        DemoData.seed();
        entryBill(701L, "A", 131L, null);
        FormView view = open(701L, "wftask");
        // A stored bill with status A is labelled 暂存.
        assertEquals("暂存", ((Label) view.getControl("status_label")).getText());
        assertTrue(view.isVisible("batch_agree"));
        assertFalse(open(701L, null).isVisible("batch_agree"));

        // picked, then typed twice: each is refused with the notice and the rows stay
        view.openF7("talentfile").pick(DemoData.FILES[2], DemoData.FILES[3]);
        // Typing into each row is refused the same way as the F7 pick.
        view.typeInto("talentfile", 0, DemoData.FILES[2]);
        view.typeInto("talentfile", 1, DemoData.FILES[3]);
        // The rows still hold the files they were stored with.
        assertEquals(List.of(91L, 92L), files(view));
        view.invokeOperation("submit");
        // Four notices in all: one for the F7 pick, two for the typed values and one for submit.
        assertEquals(4, view.getShownForms().stream().filter(f -> "hbp_certnotice".equals(f.getFormShowParameter().getFormId())).count());
        // The refused submit leaves the stored status at A.
        assertEquals("A", Store.load("talp_bentryexitpoolbase", 701L).getString("billstatus"));

        // behind the check: the submit service's server pre-run finds row 2 without an into-pool type
        FormOperate submit = new FormOperate("submit", "提交", OperateOption.create(), null);
        // Calls the validator directly with the bill's first plugin, so it runs even though the
        // licence check refuses submit in the view.
        new BEntryPoolSubmitService().callValidatorBeforeDoOperation(new BeforeDoOperationEventArgs(submit, null),
                (AbstractBillPlugIn) view.getPlugins().get(0));
        FormView confirm = view.lastShown("talp_batchconfirm");
        // Of the two rows, lbl_fnum and lbl_snum each count one.
        assertEquals("已选择2人，其中：", ((Label) confirm.getControl("lbl_allnum")).getText());
        assertEquals(List.of("1", "1"), List.of(((Label) confirm.getControl("lbl_fnum")).getText(),
                ((Label) confirm.getControl("lbl_snum")).getText()));
        List<?> rows = (List<?>) confirm.getFormShowParameter().getCustomParam("exportdatalist");
        // The second export row mentions intopooltype, the field missing on that row.
        assertTrue(String.valueOf(rows.get(1)).contains("intopooltype"), rows.toString());
    }

    @Test
    void rowRulesAndRowActions() {
        DemoData.seed();
        entryBill(701L, "A", 131L, 131L);
        FormView view = open(701L, null);
        // Both dates fall before the earliest allowed for their row. Row 1's limit differs because
        // it now holds another employee. Each notice names that row's limit, and the date is
        // cleared.
        view.getModel().setValue("intopooldate", DemoData.date(2023, 12, 31), 0);
        view.getModel().setValue("employee", DemoData.EMPLOYEES[4], 1);
        view.getModel().setValue("intopooldate", DemoData.date(2024, 3, 1), 1);
        assertTrue(view.getNotifications().get(0).contains("2024-01-01"), view.getNotifications().toString());
        assertTrue(view.getNotifications().get(1).contains("2024-06-01"), view.getNotifications().toString());
        assertNull(view.getModel().getValue("intopooldate", 0));
        assertNull(view.getModel().getValue("intopooldate", 1));
        // Person 11 is not offered in the supervisor F7, and setting it directly is undone.
        assertFalse(view.openF7("supervisor").ids().contains(11L));
        view.getModel().setValue("supervisor", 11L, 0);
        assertNull(view.getModel().getValue("supervisor", 0));

        view.invokeOperation("batch_agree");
        // With no rows selected, batch_agree only sends a tip.
        assertEquals("tip: 请选择要执行的数据。", view.getNotifications().get(2));
        view.selectEntryRows("entryentity", 0, 1);
        view.invokeOperation("batch_agree");
        view.selectEntryRows("entryentity", 1);
        view.invokeOperation("batch_disagree");
        // Row 0 was only agreed ("1"); row 1 was agreed, then disagreed, and ends at "2", so the
        // last action wins.
        assertEquals(List.of("1", "2"), view.getModel().getEntryEntity("entryentity").stream()
                .map(r -> r.getString("entryexitpoolopinion")).toList());
        // Deleting the selected row 1 also removes its file from btalentfile.
        view.invokeOperation("deleteentry");
        assertEquals(List.of(91L), view.getModel().getDataEntity().getDynamicObjectCollection("btalentfile").stream()
                .map(r -> r.getLong("fbasedataid_id")).toList());
        view.clickEntryLink("entryentity", "talentfile", 0);
        // The talent-file link opens the portrait with the row's person id.
        assertEquals(21, view.lastShown("hrti_talentportrait").getFormShowParameter().getCustomParam("person"));
        view.invokeOperation("newentry");
        assertEquals("tdcs_talentfile", view.getLastF7().getParameter().getBillFormId());
        // newentry adds a blank row and opens the talent-file F7.
        assertEquals(2, view.getModel().getEntryEntity("entryentity").size());
        // the F7 closed without a pick drops the blank row
        view.getLastF7().close();
        assertEquals(List.of(91L), files(view));

        // typed and refused, then cleared: btalentfile follows the clear
        view.typeInto("talentfile", 0, DemoData.FILES[2]);
        view.getModel().setValue("talentfile", null, 0);
        assertEquals(List.of(), view.getModel().getDataEntity().getDynamicObjectCollection("btalentfile").stream()
                .map(r -> r.getLong("fbasedataid_id")).toList());
    }

    @Test
    void terminateIsPreValidatedThenRunsAfterTheReason() {
        DemoData.seed();
        entryBill(701L, "A", 131L);
        entryBill(702L, "B", 131L);
        FormView draft = open(701L, null);
        draft.invokeOperation("terminate");
        // On a draft, terminate is refused with an error notice before any reason form opens.
        assertTrue(draft.getNotifications().get(0).startsWith("error: "), draft.getNotifications().toString());
        assertNull(draft.lastShown("tdcs_reasonconfirm"));

        FormView submitted = open(702L, null);
        submitted.invokeOperation("terminate");
        FormView reason = submitted.lastShown("tdcs_reasonconfirm");
        reason.getModel().setValue("details", "No longer needed");
        reason.click("btnok");
        // After OK, the bill is stored as F with the reason, and the status label changes to
        // match.
        assertEquals("F", Store.load("talp_bentryexitpoolbase", 702L).getString("billstatus"));
        assertEquals("No longer needed", Store.load("talp_bentryexitpoolbase", 702L).getString("terminationidea"));
        assertEquals("已终止", ((Label) submitted.getControl("status_label")).getText());
    }
}
