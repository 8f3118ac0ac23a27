/*
 * Stand-in for the host platform (kd.bos): a small set of outside records (orgs, users, persons,
 * employees with primary positions, talent files, talent pools, reserve talents, person
 * attachments, genders and education levels) that the example and the tests seed. Not the real
 * platform.
 */
package kd.bos.host;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.context.RequestContext;

public final class DemoData {

    public static final long ORG_A = 100L;
    public static final long ORG_B = 200L;
    public static final long ADMIN = 1L;
    public static final long[] PERSONS = {21L, 22L, 23L, 24L, 25L, 26L};
    public static final long[] EMPLOYEES = {31L, 32L, 33L, 34L, 35L, 36L};
    public static final long[] FILES = {91L, 92L, 93L, 94L, 95L, 96L};
    public static final long POOL_MANAGEMENT = 101L;
    public static final long POOL_TECH = 102L;
    public static final long POOL_SALES = 103L;
    public static final long[] RESERVE_TALENTS = {111L, 112L, 113L, 114L};

    private DemoData() {
    }

    public static Date date(int year, int month, int day) {
        return Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Empties the host and seeds the records; the current user is 1 in org 100. */
    public static void seed() {
        Host.reset();
        RequestContext.set(ADMIN, ORG_A);
        Host.record("bos_org", ORG_A, "name", "Talent Center A", "number", "ORG-A");
        Host.record("bos_org", ORG_B, "name", "Talent Center B", "number", "ORG-B");
        Host.record("bos_user", ADMIN, "name", "Admin", "number", "U001");
        String[] names = {"Zhang San", "Li Si", "Wang Wu", "Zhao Liu", "Sun Qi", "Zhou Ba"};
        Date[] starts = {date(2015, 3, 1), date(2020, 7, 1), date(2023, 1, 10), date(2010, 5, 5), date(2024, 6, 1), date(2018, 9, 9)};
        Host.record("haos_adminorg", 41L, "name", "R&D Dept", "number", "AO41");
        Host.record("haos_adminorg", 42L, "name", "Sales Dept", "number", "AO42");
        Host.record("hbpm_position", 51L, "name", "Engineer", "number", "P51");
        Host.record("hbpm_position", 52L, "name", "Sales Rep", "number", "P52");
        Host.record("hbjm_stdposition", 61L, "name", "Std Engineer", "number", "SP61");
        Host.record("hbjm_job", 71L, "name", "Engineering", "number", "J71");
        Host.record("hbjm_job", 72L, "name", "Selling", "number", "J72");
        for (int i = 0; i < PERSONS.length; i++) {
            Host.record("hrpi_person", PERSONS[i], "name", names[i], "number", "E0" + PERSONS[i]);
            Host.record("hrpi_employee", EMPLOYEES[i], "person", PERSONS[i], "name", names[i], "number", "E0" + PERSONS[i],
                    "startdate", starts[i]);
            Host.record("bos_user", 11L + i, "name", names[i], "number", "U0" + (11 + i), "person", PERSONS[i]);
            Host.record("hrpi_empposorgrel", 81L + i, "person", PERSONS[i], "employee", EMPLOYEES[i], "isprimary", true,
                    "adminorg", i % 2 == 0 ? 41L : 42L, "position", i % 2 == 0 ? 51L : 52L, "stdposition", 61L,
                    "job", i % 2 == 0 ? 71L : 72L);
            Host.record("tdcs_talentfile", FILES[i], "person", PERSONS[i], "employee", EMPLOYEES[i], "name", names[i],
                    "number", "TF0" + FILES[i], "org", i < 4 ? ORG_A : ORG_B);
        }
        Host.record("tdcs_talentpool", POOL_MANAGEMENT, "name", "Management Pool", "number", "POOL1", "createorg", ORG_A,
                "org", ORG_A, "createtime", date(2024, 1, 1), "createpooldate", date(2024, 1, 1), "enable", "1");
        Host.record("tdcs_talentpool", POOL_TECH, "name", "Tech Pool", "number", "POOL2", "createorg", ORG_A,
                "org", ORG_A, "createtime", date(2025, 1, 1), "createpooldate", date(2025, 1, 1), "enable", "1");
        Host.record("tdcs_talentpool", POOL_SALES, "name", "Sales Pool", "number", "POOL3", "createorg", ORG_B,
                "org", ORG_B, "createtime", date(2025, 6, 1), "createpooldate", date(2025, 6, 1), "enable", "1");
        Host.record("tdcs_competency", 121L, "name", "Competent", "number", "C1");
        Host.record("tdcs_competency", 122L, "name", "Expert", "number", "C2");
        Host.record("tdcs_intopooltype", 131L, "name", "Recommended", "number", "IT1");
        Host.record("tdcs_outofpooltype", 141L, "name", "Promoted", "number", "OT1");
        Host.record("tdcs_recommendsource", 151L, "name", "Manager", "number", "RS1");
        long[] pools = {POOL_MANAGEMENT, POOL_MANAGEMENT, POOL_TECH, POOL_TECH};
        String[] status = {"1", "1", "1", "0"};
        for (int i = 0; i < RESERVE_TALENTS.length; i++) {
            Host.record("tdcs_reservetalent", RESERVE_TALENTS[i], "org", ORG_A, "talentfile", FILES[i],
                    "talentpool", pools[i], "group", pools[i], "person", PERSONS[i], "employee", EMPLOYEES[i],
                    "adminorg", i % 2 == 0 ? 41L : 42L, "position", i % 2 == 0 ? 51L : 52L, "stdposition", 61L,
                    "job", i % 2 == 0 ? 71L : 72L, "currmatchdegree", 121L, "targetcompetency", 122L, "supervisor", 11L + 5,
                    "intopooldate", date(2025, 3, 1 + i), "intopooltype", 131L, "intopoolreason", "Strong performer",
                    "inpooltime", 100 * (i + 1), "intobillno", "IN-00" + (i + 1), "status", status[i]);
        }
        Host.record("hbss_sex", 161L, "name", "Male", "number", "1", "enable", "1");
        Host.record("hbss_sex", 162L, "name", "Female", "number", "2", "enable", "1");
        Host.record("hbss_sex", 163L, "name", "Unknown", "number", "9", "enable", "0");
        long[] diplomas = {1010L, 1020L, 1030L, 1040L, 1050L, 1060L, 1070L, 1090L};
        for (long diploma : diplomas) {
            Host.record("hbss_diploma", diploma, "name", "Level " + diploma, "number", String.valueOf(diploma), "enable", "1");
        }
        int[] ages = {24, 29, 33, 41, 58};
        long[] genders = {161L, 162L, 161L, 162L, 161L};
        double[] service = {0.5, 2, 4, 8, 15};
        long[] education = {1030L, 1020L, 1040L, 1060L, 1010L};
        for (int i = 0; i < ages.length; i++) {
            Host.record("hrpi_pernontsprop", 171L + i, "person", PERSONS[i], "age", ages[i], "gender", genders[i],
                    "entservicelen", new BigDecimal(String.valueOf(service[i])));
            Host.record("hrpi_pereduexp", 181L + i, "person", PERSONS[i], "education", education[i], "ishighestdegree", "1");
        }
    }
}
