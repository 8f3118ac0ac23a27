/* Stand-in for the HR base layer (kd.hr.hbp): writes rows to a local .xlsx file (Apache POI) and returns its file: URI. */
package kd.hr.hbp.business.servicehelper;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class HRExportDataHelper {

    private static final AtomicLong COUNTER = new AtomicLong();

    private HRExportDataHelper() {
    }

    /**
     * Writes sheet 1 with the head names as the first row and one row per map (value of each head key,
     * null as empty) into the export directory (system property "talp.export.dir", default
     * java.io.tmpdir/talp-export); returns the file's URI.
     */
    public static String getExportExcelUrl(String fileName, List<Map<String, Object>> rows,
                                           List<HRExportHeadObject> heads) throws IOException {
        String dirName = System.getProperty("talp.export.dir",
                System.getProperty("java.io.tmpdir") + File.separator + "talp-export");
        File dir = new File(dirName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create export directory " + dir.getAbsolutePath());
        }
        File file = new File(dir, fileName + "-" + System.currentTimeMillis() + "-"
                + COUNTER.incrementAndGet() + ".xlsx");

        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            Sheet sheet = workbook.createSheet("Sheet1");
            Row headRow = sheet.createRow(0);
            if (heads != null) {
                for (int c = 0; c < heads.size(); c++) {
                    String name = heads.get(c).getName();
                    headRow.createCell(c).setCellValue(name == null ? "" : name);
                }
            }
            if (rows != null) {
                int r = 1;
                for (Map<String, Object> data : rows) {
                    Row row = sheet.createRow(r++);
                    if (heads == null) {
                        continue;
                    }
                    for (int c = 0; c < heads.size(); c++) {
                        Object value = data == null ? null : data.get(heads.get(c).getKey());
                        row.createCell(c).setCellValue(value == null ? "" : String.valueOf(value));
                    }
                }
            }
            try (OutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
        }
        return file.getAbsoluteFile().toURI().toString();
    }
}
