/*
 * Stand-in for the host platform (kd.bos): the example run. It plays the host's part and no more:
 * seeds a few records, runs the two scheduled tasks through the scheduler, opens a new
 * recommendation bill with custom params, acts on it as a user (picks another talent file in the
 * F7, saves) and prints what the view then shows. Not the real platform.
 */
package kd.bos.host;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;

public final class Example {

    private Example() {
    }

    public static void main(String[] args) {
        DemoData.seed();
        Host.record("talp_talentrecommend", 501L, "org", DemoData.ORG_A, "talentfile", DemoData.FILES[0],
                "recommendintopool", DemoData.POOL_SALES, "receivingorg", 0L);
        Scheduler.addJob("org-upgrade", "kd.tdc.talp.formplugin.task.RecommendOrgUpgradeTask", Map.of());
        Scheduler.addSchedule("org-upgrade-daily", "org-upgrade");
        Scheduler.runJob("org-upgrade");
        System.out.println("recommendation 501 receiving org: "
                + Store.load("talp_talentrecommend", 501L).getString("receivingorg.name")
                + "; job enabled: " + Scheduler.isJobEnabled("org-upgrade"));
        Scheduler.addJob("head-count", "kd.tdc.talp.formplugin.task.TalentPoolHeadCountUpdateTask", Map.of());
        Scheduler.runJob("head-count");
        for (DynamicObject pool : Store.all("tdcs_talentpool")) {
            System.out.println("pool " + pool.getString("name") + ": " + pool.getInt("inpoolnum") + " in pool");
        }

        BillShowParameter bill = new BillShowParameter();
        bill.setFormId("talp_talentrecommend");
        bill.setCustomParam("org", DemoData.ORG_A);
        bill.setCustomParam("talentfile", DemoData.FILES[0]);
        bill.setCustomParam("talentpool", DemoData.POOL_MANAGEMENT);
        FormView view = Host.open(bill);
        print("opened with talent file 91", view);
        F7List files = view.openF7("talentfile");
        System.out.println("talent file F7 lists " + files.ids());
        files.pick(DemoData.FILES[1]);
        print("picked talent file 92", view);
        view.invokeOperation("save");
        System.out.println("saved as record " + view.getModel().getDataEntity().getPkValue()
                + "; notifications " + view.getNotifications());
    }

    private static void print(String step, FormView view) {
        StringBuilder line = new StringBuilder(step + ":");
        for (String key : new String[]{"talentfile", "employee", "person", "adminorg", "position", "job", "recommendintopool",
                "recommendemp"}) {
            Object value = view.getModel().getValue(key);
            line.append(' ').append(key).append('=')
                    .append(value instanceof DynamicObject ? ((DynamicObject) value).getString("name") : value);
        }
        System.out.println(line);
    }
}
