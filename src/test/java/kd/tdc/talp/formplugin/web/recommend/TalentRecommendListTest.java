/*
 * Checks that submit and delete on the talent recommendation list validate the selected rows
 * before anything runs, in three cases: all rows pass, all fail, and some fail. The test seeds
 * demo data, adds four recommendations and opens the list. State carries from case to case: the
 * submit in the first case moves 501 and 502 to status "B". Those rows, with 503, then fail the
 * delete checks, while 504, still "A", passes.
 */
package kd.tdc.talp.formplugin.web.recommend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Label;
import kd.bos.host.DemoData;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Store;

/**
 * Delete and submit on the recommendation list, pre-validated on the selected rows.
 */
class TalentRecommendListTest {

    /**
     * The file index picks both the talent file and the person at that index, so it must fit the
     * DemoData arrays. handlestatus is "A" only for status "B" and null otherwise.
     */
    static void recommendation(long id, int file, String status) {
        Host.record("talp_talentrecommend", id, "org", DemoData.ORG_A, "talentfile", DemoData.FILES[file],
                "person", DemoData.PERSONS[file], "recommendintopool", DemoData.POOL_TECH, "recommendemp", DemoData.ADMIN,
                "recommendstatus", status, "handlestatus", "B".equals(status) ? "A" : null);
    }

    private static String status(long id) {
        return Store.load("talp_talentrecommend", id).getString("recommendstatus");
    }

    @Test
    void submitAndDeleteArePreValidated() {
        DemoData.seed();
        recommendation(501L, 0, "A");
        recommendation(502L, 1, "A");
        recommendation(503L, 2, "B");
        recommendation(504L, 3, "A");
        ListView list = Host.openList("talp_talentrecommendlist");
        // The person.number column must be present, or orElseThrow fails the test, and it must be
        // hidden.
        assertFalse(list.getColumns().stream().filter(c -> "person.number".equals(c.getListFieldKey())).findFirst()
                .orElseThrow().isVisible());

        // all pass: a confirm first, Yes submits them and the list refreshes
        list.select(501L, 502L);
        list.invokeOperation("submit");
        // Invoking submit only raises the confirm, so the status is still "A" until it is
        // answered.
        assertEquals("A", status(501L));
        assertEquals("submit", list.getConfirms().get(0).callBackId);
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of("B", "B"), List.of(status(501L), status(502L)));
        // Row 0 of the list shows the new status, which proves the list was refreshed.
        assertEquals("B", list.getRows().get(0).getString("recommendstatus"));

        // all fail: the error shows and nothing runs
        list.select(501L, 503L);
        list.invokeOperation("delete");
        assertTrue(list.getNotifications().get(0).startsWith("error: "), list.getNotifications().toString());
        // All four rows remain, so nothing was deleted.
        assertEquals(4, list.getRows().size());

        // some fail: the confirm page lists them; its OK deletes the passing row only
        list.select(503L, 504L);
        list.invokeOperation("delete");
        FormView page = list.lastShown("tdcs_batchconfirm");
        // One passing row (504) and one failing row (503).
        assertEquals("1", ((Label) page.getControl("fitnumlbl")).getText());
        assertEquals("1", ((Label) page.getControl("nofitnumlbl")).getText());
        page.click("btnok");
        // Only 504, the row that passed, was deleted.
        assertEquals(List.of(501L, 502L, 503L), list.rowIds());
    }
}
