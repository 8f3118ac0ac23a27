package kd.tdc.talp.formplugin.web.recommend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DemoData;
import kd.bos.host.FormView;
import kd.bos.host.Host;

/**
 * A new recommendation bill filled from the opener's params and following its talent file.
 */
class RecommendBillTest {

    private static long id(FormView view, String key) {
        return view.getModel().getDataEntity().getLong(key + "_id");
    }

    @Test
    void newBillFollowsParamsAndTalentFile() {
        DemoData.seed();
        BillShowParameter bsp = new BillShowParameter();
        bsp.setFormId("talp_talentrecommend");
        bsp.setCustomParam("org", DemoData.ORG_A);
        bsp.setCustomParam("talentfile", DemoData.FILES[0]);
        bsp.setCustomParam("talentpool", DemoData.POOL_TECH);
        bsp.setCustomParam("recommendsource", 151L);
        FormView bill = Host.open(bsp);
        assertEquals("true", bill.getFormShowParameter().getCustomParam("refresh"));
        assertEquals(List.of(DemoData.FILES[0], DemoData.EMPLOYEES[0], DemoData.PERSONS[0], 41L, 51L, 61L, 71L),
                List.of(id(bill, "talentfile"), id(bill, "employee"), id(bill, "person"), id(bill, "adminorg"),
                        id(bill, "position"), id(bill, "stdposition"), id(bill, "job")));
        assertEquals(DemoData.POOL_TECH, id(bill, "recommendintopool"));
        assertEquals(151L, id(bill, "recommendsource"));
        assertEquals(DemoData.ADMIN, id(bill, "recommendemp"));

        // the talent file F7 lists only the files of the bill's org (files 91..94 are in org A)
        assertEquals(List.of(91L, 92L, 93L, 94L), bill.openF7("talentfile").ids());
        bill.openF7("talentfile").pick(DemoData.FILES[1]);
        assertEquals(List.of(DemoData.EMPLOYEES[1], DemoData.PERSONS[1], 42L, 52L, 72L),
                List.of(id(bill, "employee"), id(bill, "person"), id(bill, "adminorg"), id(bill, "position"),
                        id(bill, "job")));

        // clearing the file clears the six derived fields
        bill.getModel().setValue("talentfile", null);
        DynamicObject data = bill.getModel().getDataEntity();
        for (String key : new String[]{"person", "employee", "adminorg", "position", "stdposition", "job"}) {
            assertNull(data.get(key), key);
        }

        // closing: the derived fields raise no prompt, the fields the user set still do
        bill.close();
        assertTrue(bill.getClosePrompt().contains("talentfile"));
        assertFalse(bill.getClosePrompt().contains("employee"));
        assertFalse(bill.getClosePrompt().contains("adminorg"));
    }

    @Test
    void employeeParamFindsTheFileInTheCurrentOrgOnly() {
        DemoData.seed();
        BillShowParameter bsp = new BillShowParameter();
        bsp.setFormId("talp_talentrecommend");
        bsp.setCustomParam("employee", DemoData.EMPLOYEES[2]);
        FormView bill = Host.open(bsp);
        assertEquals(DemoData.PERSONS[2], id(bill, "person"));
        assertEquals(41L, id(bill, "adminorg"));
        // employee 35 has its file in org B, so with the current org A nothing is filled
        bsp = new BillShowParameter();
        bsp.setFormId("talp_talentrecommend");
        bsp.setCustomParam("employee", DemoData.EMPLOYEES[4]);
        bill = Host.open(bsp);
        assertEquals(0L, id(bill, "person"));
    }
}
