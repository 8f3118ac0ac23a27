/*
 * Opens the workbench over seeded demo data and checks the five cards it places in containers. The
 * age, sex, education and service-length pie charts count the people of the two visible pools. The
 * overview shows pool and talent figures and opens lists filtered to the current selection.
 * Without the view permission, each card shows only its no-permission panel. Filtering to an org
 * with no people clears the charts. A permission change after opening makes the overview link ask
 * for a refresh instead of opening the list.
 */
package kd.tdc.talp.formplugin.web.analysis.card;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.ShowType;
import kd.bos.form.chart.PieChart;
import kd.bos.host.DemoData;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tdc.talp.common.enums.workbench.AgeTypeEnum;
import kd.tdc.talp.common.enums.workbench.EducationEnum;
import kd.tdc.talp.common.enums.workbench.ServingAgeTypeEnum;
import kd.tdc.talp.formplugin.web.workbench.CardCommonPlugin;

/**
 * The workbench opens its five cards over the people in pools 101 and 102.
 */
class WorkbenchCardsTest {

    /**
     * The same five card form ids the workbench opens, used to look up each shown card.
     */
    private static final String[] CARDS = {"talp_overviewcard", "talp_agecard", "talp_sexcard", "talp_educard",
            "talp_servingagecard"};

    /** Persons 21..26 in pools 101/102 (26 has no attachment rows); user 1 sees org 100. */
    private static FormView openWorkbench(boolean cardPerm) {
        // Adds three in-pool reserve talents on top of the seed; their inpooltime values feed the
        // overview's average.
        Host.record("tdcs_reservetalent", 115L, "talentpool", DemoData.POOL_TECH, "person", 24L, "status", "1", "inpooltime", 50);
        Host.record("tdcs_reservetalent", 116L, "talentpool", DemoData.POOL_MANAGEMENT, "person", 25L, "status", "1", "inpooltime", 150);
        Host.record("tdcs_reservetalent", 117L, "talentpool", DemoData.POOL_TECH, "person", 26L, "status", "1", "inpooltime", 250);
        // Only ORG_A is granted, so pools created in other orgs stay out of the workbench.
        PermissionServiceHelper.grantOrg(DemoData.ADMIN, DemoData.ORG_A);
        // With cardPerm false the loop runs over an empty array, so no card gets its view
        // permission.
        for (String card : cardPerm ? CARDS : new String[0]) {
            PermissionServiceHelper.grant(DemoData.ADMIN, card, CardCommonPlugin.VIEW_PERM_ITEM);
        }
        return Host.openForm("talp_workbench", null);
    }

    private static PieChart chart(FormView workbench, String card) {
        // Every chart card keeps its chart in the same "piechartap" control.
        return workbench.lastShown(card).getControl("piechartap");
    }

    private static Map<String, Number> slices(FormView workbench, String card) {
        List<PieChart.Series> series = chart(workbench, card).getSeries();
        // A chart with data carries exactly one series, whose data maps slice names to counts.
        assertEquals(1, series.size());
        return series.get(0).getData();
    }

    @Test
    void ageCardCountsPeoplePerAgeBand() {
        DemoData.seed();
        FormView workbench = openWorkbench(true);
        FormView card = workbench.lastShown("talp_agecard");
        // The card is placed in the workbench's container, "agecardflex" for the age card.
        assertEquals(ShowType.InContainer, card.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("agecardflex", card.getFormShowParameter().getOpenStyle().getTargetKey());
        assertFalse(card.isVisible("no_view_flex"));
        assertTrue(card.isVisible("data_flex"));
        assertEquals("年龄结构", chart(workbench, "talp_agecard").getSeries().get(0).getName());
        // Six bands, including OTHER, each hold one of the six people.
        assertEquals(Map.of(AgeTypeEnum.UNDER_25_YEARS_OLD.getDesc(), 1, AgeTypeEnum.YEARS_OLD_26_35.getDesc(), 1,
                AgeTypeEnum.YEARS_OLD_31_35.getDesc(), 1, AgeTypeEnum.YEARS_OLD_41_45.getDesc(), 1,
                AgeTypeEnum.OVER_55_YEARS_OLD.getDesc(), 1, AgeTypeEnum.OTHER.getDesc(), 1),
                slices(workbench, "talp_agecard"));
    }

    @Test
    void sexCardCountsPeoplePerEnabledGender() {
        DemoData.seed();
        FormView workbench = openWorkbench(true);
        // The counts total five of the six people; the legend text appends the count and 人 to each
        // name.
        assertEquals(Map.of("Male", 3, "Female", 2), slices(workbench, "talp_sexcard"));
        assertEquals(Map.of("Male", "Male  3人", "Female", "Female  2人"),
                chart(workbench, "talp_sexcard").getLegend().get("data"));
    }

    @Test
    void eduCardCountsPeoplePerHighestEducation() {
        DemoData.seed();
        FormView workbench = openWorkbench(true);
        // Each of six education bands, including OTHER, holds one person.
        assertEquals(Map.of(EducationEnum.BACHELOR.getDesc(), 1, EducationEnum.MASTER.getDesc(), 1,
                EducationEnum.DIPLOMA.getDesc(), 1, EducationEnum.DIPLOMA_BELOW.getDesc(), 1,
                EducationEnum.DOCTOR.getDesc(), 1, EducationEnum.OTHER.getDesc(), 1), slices(workbench, "talp_educard"));
    }

    @Test
    void servingAgeCardCountsPeoplePerServiceBand() {
        DemoData.seed();
        FormView workbench = openWorkbench(true);
        // Two people fall under one year and one in each other band, six in all.
        assertEquals(Map.of(ServingAgeTypeEnum.UNDER_1_YEAR.getDesc(), 2, ServingAgeTypeEnum.YEAR_1_3.getDesc(), 1,
                ServingAgeTypeEnum.YEAR_3_5.getDesc(), 1, ServingAgeTypeEnum.YEAR_5_10.getDesc(), 1,
                ServingAgeTypeEnum.OVER_10_YEAR.getDesc(), 1), slices(workbench, "talp_servingagecard"));
    }

    @Test
    void overviewShowsFiguresAndOpensTheFilteredLists() {
        DemoData.seed();
        FormView workbench = openWorkbench(true);
        FormView overview = workbench.lastShown("talp_overviewcard");
        LocalDate today = LocalDate.now();
        // avgcreatetime is the whole part of the two pools' mean age in days, counted up to today,
        // so the expected value is derived rather than fixed.
        long days = ChronoUnit.DAYS.between(LocalDate.of(2024, 1, 1), today) + ChronoUnit.DAYS.between(LocalDate.of(2025, 1, 1), today);
        assertEquals("2", overview.getModel().getValue("poolnum"));
        assertEquals(String.valueOf(days / 2), overview.getModel().getValue("avgcreatetime"));
        assertEquals("6", overview.getModel().getValue("talentnum"));
        assertEquals("175", overview.getModel().getValue("avginpooltime"));
        // whole parts, cut: ages 185 / 6 people, service 29.5 / 6
        assertEquals("30", overview.getModel().getValue("avgage"));
        assertEquals("4", overview.getModel().getValue("avgservingage"));

        // Setting the filters reopens the cards, so the overview must be fetched again to read the
        // new figures.
        workbench.getModel().setValue("org", DemoData.ORG_A);
        workbench.getModel().setValue("talentpool", new Object[]{DemoData.POOL_MANAGEMENT});
        overview = workbench.lastShown("talp_overviewcard");
        assertEquals("1", overview.getModel().getValue("poolnum"));
        assertEquals("3", overview.getModel().getValue("talentnum"));
        // The link opens the reserve-talent list in a new main tab, passing the selected pool ids
        // Base64-serialised and the org id as text.
        overview.click("reserve_talent_link_flex");
        FormView list = overview.lastShown("tdcs_reservetalent");
        assertEquals(ShowType.MainNewTabPage, list.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals(List.of(DemoData.POOL_MANAGEMENT), SerializationUtils.deSerializeFromBase64(
                (String) list.getFormShowParameter().getCustomParam("talentpool")));
        // ORG_A's id arrives as the string "100".
        assertEquals("100", list.getFormShowParameter().getCustomParam("org"));
        overview.click("talent_pool_link_flex");
        assertNotNull(overview.lastShown("tdcs_talentpool"));
    }

    @Test
    void withoutCardPermissionOnlyTheNoPermissionPanelShows() {
        DemoData.seed();
        FormView workbench = openWorkbench(false);
        for (String card : CARDS) {
            FormView view = workbench.lastShown(card);
            // The card id is passed as the message, so a failure names the card.
            assertFalse(view.isVisible("data_flex"), card);
            assertTrue(view.isVisible("no_view_flex"), card);
        }
        // Without permission, no data is loaded: the chart has no series and the overview fields
        // stay null.
        assertTrue(chart(workbench, "talp_agecard").getSeries().isEmpty());
        assertNull(workbench.lastShown("talp_overviewcard").getModel().getValue("poolnum"));
    }

    @Test
    void filtersFindingNobodyClearTheCharts() {
        DemoData.seed();
        FormView workbench = openWorkbench(true);
        // ORG_B is granted after opening so the filter may select it; it has one pool but no
        // people in it.
        PermissionServiceHelper.grantOrg(DemoData.ADMIN, DemoData.ORG_B);
        workbench.getModel().setValue("org", DemoData.ORG_B);
        for (String card : new String[]{"talp_agecard", "talp_sexcard", "talp_educard", "talp_servingagecard"}) {
            // Empty data clears both series and legend, while data_flex stays visible because the
            // permission is held.
            assertTrue(chart(workbench, card).getSeries().isEmpty(), card);
            assertTrue(chart(workbench, card).getLegend().isEmpty(), card);
            assertTrue(workbench.lastShown(card).isVisible("data_flex"), card);
        }
        FormView overview = workbench.lastShown("talp_overviewcard");
        assertEquals("1", overview.getModel().getValue("poolnum"));
        // A pool without talents leaves talentnum null rather than "0".
        assertNull(overview.getModel().getValue("talentnum"));
    }

    @Test
    void overviewLinkAfterPermissionChangeShowsTheConfirm() {
        DemoData.seed();
        FormView workbench = openWorkbench(true);
        workbench.getModel().setValue("talentpool", new Object[]{DemoData.POOL_TECH});
        FormView overview = workbench.lastShown("talp_overviewcard");
        // Dropping all grants after the overview opened makes the link's permission check fail.
        PermissionServiceHelper.reset();
        overview.click("reserve_talent_link_flex");
        // The link answers with a confirm whose callback id is "refresh_grid", and no list opens.
        assertEquals("refresh_grid", overview.getConfirms().get(0).callBackId);
        assertNull(overview.lastShown("tdcs_reservetalent"));
    }
}
