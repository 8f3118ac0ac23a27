package kd.tdc.talp.formplugin.web.recommend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.form.MessageBoxResult;
import kd.bos.host.DemoData;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Store;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * The pending recommendations list.
 */
class PendingRecommendListTest {

    /** A recommendation of the given talent, into the management pool for the first talent, else the tech pool. */
    private static void pending(long id, int file, long org, String handleStatus) {
        Host.record("talp_talentrecommend", id, "org", org, "talentfile", DemoData.FILES[file], "person", DemoData.PERSONS[file],
                "recommendintopool", file == 0 ? DemoData.POOL_MANAGEMENT : DemoData.POOL_TECH, "recommendemp", DemoData.ADMIN,
                "recommendstatus", "B", "handlestatus", handleStatus);
    }

    private static void seed() {
        DemoData.seed();
        pending(601L, 0, DemoData.ORG_A, "A");
        pending(602L, 1, DemoData.ORG_A, "A");
        pending(603L, 4, DemoData.ORG_B, "A");
        pending(604L, 2, DemoData.ORG_A, "C");
        TalentRecommendListTest.recommendation(605L, 3, "A");
    }

    private static String handle(long id) {
        return Store.load("talp_talentrecommend", id).getString("handlestatus");
    }

    /** Talent file, person and pool of each row of the batch entry bill. */
    private static List<List<Long>> rows(FormView bill) {
        return bill.getModel().getEntryEntity("entryentity").stream().map(row -> List.of(row.getLong("talentfile_id"),
                row.getLong("person_id"), row.getLong("talentpool_id"))).collect(Collectors.toList());
    }

    @Test
    void pendingListRowButtonsBatchIgnoreAndBatchEntry() {
        seed();
        ListView list = Host.openList("talp_pendingrecommend");
        assertEquals(List.of(601L, 602L, 603L, 604L), list.rowIds());
        assertEquals(List.of("new_entry", "ignore"), list.visibleButtons(601L));
        assertEquals(List.of(), list.visibleButtons(604L));

        // new_entry meets the licence check: the forbidden notice, no bill
        list.clickRowButton(601L, "new_entry");
        assertNotNull(list.lastShown("hbp_certnotice"));
        assertNull(list.lastShown("talp_entrypoolbill"));

        // batch_entry goes straight on and opens the batch entry bill with a row per chosen talent
        list.select(601L, 602L);
        list.invokeOperation("batch_entry");
        FormView bill = list.lastShown("talp_bentrypoolbill");
        assertEquals(List.of(List.of(91L, 21L, 101L), List.of(92L, 22L, 102L)), rows(bill));
        assertEquals(List.of(91L, 92L), bill.getModel().getDataEntity().getDynamicObjectCollection("btalentfile").stream()
                .map(row -> row.getLong("fbasedataid_id")).collect(Collectors.toList()));
        pending(601L, 0, DemoData.ORG_A, "B");
        bill.close();
        assertEquals(List.of(), list.visibleButtons(601L));

        // ignore acts on the clicked row only, whatever is ticked
        list.select(602L, 604L);
        list.clickRowButton(603L, "ignore");
        assertEquals(List.of("A", "C"), List.of(handle(602L), handle(603L)));
        assertEquals(List.of(), list.visibleButtons(603L));

        // batch_ignore asks first; Yes ignores the selected rows
        pending(601L, 0, DemoData.ORG_A, "A");
        list.select(601L, 602L);
        list.invokeOperation("batch_ignore");
        assertEquals("A", handle(601L));
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of("C", "C"), List.of(handle(601L), handle(602L)));
    }

    @Test
    void batchEntryRefusesTwoOrgsAndSkipsRowsFailingThePreRun() {
        seed();
        PermissionServiceHelper.grant(DemoData.ADMIN, "talp_pendingrecommend", "37LT8JOUT1XW");
        ListView list = Host.openList("talp_pendingrecommend");
        list.select(601L, 603L);
        list.invokeOperation("batch_entry");
        assertTrue(list.getNotifications().get(0).contains("不是同一个人才管理组织"), list.getNotifications().toString());
        assertNull(list.lastShown("talp_bentrypoolbill"));

        // one row of three is already ignored: the confirm page's OK enters the other two only
        list.select(601L, 602L, 604L);
        list.invokeOperation("batch_entry");
        FormView page = list.lastShown("tdcs_batchconfirm");
        assertNull(list.lastShown("talp_bentrypoolbill"));
        page.click("btnok");
        assertEquals(List.of(List.of(91L, 21L, 101L), List.of(92L, 22L, 102L)), rows(list.lastShown("talp_bentrypoolbill")));
    }
}
