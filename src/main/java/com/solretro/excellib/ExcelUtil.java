package com.solretro.excellib;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * .xls sheets, written with JExcelApi: a title row, then a row per ProjectBean.
 */
public class ExcelUtil {

    /** A new file holding one sheet with the titles in its first row. */
    public static void initExcel(String fileName, String[] titles, String sheetName) {
        try {
            WritableWorkbook book = Workbook.createWorkbook(new File(fileName));
            WritableSheet sheet = book.createSheet(sheetName, 0);
            for (int i = 0; i < titles.length; i++) {
                sheet.addCell(new Label(i, 0, titles[i]));
            }
            book.write();
            book.close();
        } catch (IOException | WriteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Appends the rows to the first sheet of the file. */
    public static void writeObjListToExcel(List<ProjectBean> rows, String fileName) {
        File file = new File(fileName);
        try {
            Workbook old = Workbook.getWorkbook(file);
            WritableWorkbook book = Workbook.createWorkbook(file, old);
            WritableSheet sheet = book.getSheet(0);
            int first = sheet.getRows();
            for (int r = 0; r < rows.size(); r++) {
                String[] cells = rows.get(r).cells();
                for (int c = 0; c < cells.length; c++) {
                    if (cells[c] != null) {
                        sheet.addCell(new Label(c, first + r, cells[c]));
                    }
                }
            }
            book.write();
            book.close();
            old.close();
        } catch (IOException | WriteException | jxl.read.biff.BiffException e) {
            throw new IllegalStateException(e);
        }
    }
}
