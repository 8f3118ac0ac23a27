/*
 * Tests two scheduled tasks run through the scheduler on seeded demo data. The org-upgrade task
 * fills receiving orgs that are null or zero and keeps those already set. After a full success it
 * disables both its job and its schedule; when a save fails, the whole update rolls back and both
 * stay enabled. The head-count task recounts in-pool people only for the pools named in its
 * "poolIds" parameter, or for every pool without it. It rejects a non-numeric id before updating
 * anything.
 */
package kd.tdc.talp.formplugin.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.DemoData;
import kd.bos.host.Host;
import kd.bos.host.Scheduler;
import kd.bos.host.Store;

/**
 * The two scheduled tasks, run by the scheduler.
 */
class ScheduledTasksTest {

    @BeforeEach
    void seed() {
        // Reseeding before each test means every test starts from the same demo records.
        DemoData.seed();
    }

    private void recommendation(long id, Long receivingOrg) {
        // Each recommendation comes from ORG_A into the sales pool with the same file; only the
        // receiving org varies, so each starting value can be checked on its own.
        Host.record("talp_talentrecommend", id, "org", DemoData.ORG_A, "talentfile", DemoData.FILES[0],
                "recommendintopool", DemoData.POOL_SALES, "receivingorg", receivingOrg);
    }

    @Test
    void orgUpgradeFillsReceivingOrgAndDisablesItself() {
        // Null and 0 are both treated as unset, while 503 already holds ORG_A and must keep it.
        recommendation(501L, null);
        recommendation(502L, 0L);
        recommendation(503L, DemoData.ORG_A);
        Scheduler.addJob("job1", RecommendOrgUpgradeTask.class.getName(), Map.of());
        Scheduler.addSchedule("sch1", "job1");
        Scheduler.runJob("job1");
        // Both unset rows receive ORG_B.
        assertEquals(DemoData.ORG_B, Store.load("talp_talentrecommend", 501L).getLong("receivingorg_id"));
        assertEquals(DemoData.ORG_B, Store.load("talp_talentrecommend", 502L).getLong("receivingorg_id"));
        assertEquals(DemoData.ORG_A, Store.load("talp_talentrecommend", 503L).getLong("receivingorg_id"));
        assertFalse(Scheduler.isJobEnabled("job1"));
        assertFalse(Scheduler.isScheduleEnabled("sch1"));
    }

    @Test
    void orgUpgradeRollsBackAndStaysEnabledWhenTheSaveFails() {
        recommendation(501L, null);
        recommendation(502L, null);
        // The failing save of 502 undoes 501's update too, so 501 reads back as 0 rather than
        // ORG_B.
        Store.failWritesOf("talp_talentrecommend", 502L);
        Scheduler.addJob("job1", RecommendOrgUpgradeTask.class.getName(), Map.of());
        Scheduler.addSchedule("sch1", "job1");
        Scheduler.runJob("job1");
        assertEquals(0L, Store.load("talp_talentrecommend", 501L).getLong("receivingorg_id"));
        assertTrue(Scheduler.isJobEnabled("job1"));
        assertTrue(Scheduler.isScheduleEnabled("sch1"));
    }

    @Test
    void headCountCountsOnlyTheGivenPoolsOrAll() {
        // The pool ids arrive as one comma-separated string; pools outside the list keep a null
        // count, as the tech pool shows.
        Scheduler.addJob("some", TalentPoolHeadCountUpdateTask.class.getName(), Map.of("poolIds", "101,103"));
        Scheduler.runJob("some");
        assertEquals(2, Store.load("tdcs_talentpool", DemoData.POOL_MANAGEMENT).getInt("inpoolnum"));
        assertTrue(Store.load("tdcs_talentpool", DemoData.POOL_TECH).get("inpoolnum") == null);

        // Without the parameter every pool is recounted, and a pool with nobody in it gets 0
        // instead of staying null.
        Scheduler.addJob("all", TalentPoolHeadCountUpdateTask.class.getName(), Map.of());
        Scheduler.runJob("all");
        assertEquals(1, Store.load("tdcs_talentpool", DemoData.POOL_TECH).getInt("inpoolnum"));
        assertEquals(0, Store.load("tdcs_talentpool", DemoData.POOL_SALES).get("inpoolnum"));
    }

    @Test
    void headCountRejectsANonNumericPoolIdBeforeAnyUpdate() {
        // The " x" entry cannot be parsed as a number; the pool still reading null shows that no
        // update ran before the exception.
        Scheduler.addJob("bad", TalentPoolHeadCountUpdateTask.class.getName(), Map.of("poolIds", "101, x"));
        assertThrows(NumberFormatException.class, () -> Scheduler.runJob("bad"));
        assertTrue(Store.load("tdcs_talentpool", DemoData.POOL_MANAGEMENT).get("inpoolnum") == null);
    }
}
