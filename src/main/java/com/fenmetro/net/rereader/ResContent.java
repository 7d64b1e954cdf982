/*
 * Holds one decoded resource table: column names, key flags, type codes and rows of string cells,
 * plus a row cursor. init parses the table from a ReaderContent and leaves the cursor before the
 * first row, so callers call next before reading fields. Field getters find a column by name,
 * ignoring case, then convert the cell text. They return an empty string or 0 when the column is
 * unknown or the cursor is outside the rows. showContent prints the table when the SCREENSHOW
 * setting is on.
 */
package com.fenmetro.net.rereader;

import com.fenmetro.net.config.ApplicationConfiguration;
import com.fenmetro.net.global.Global;

public class ResContent {

    /**
     * Read once at class load from the settings keyed by the Global class.
     */
    private static final boolean screenShow = ApplicationConfiguration.Properties().GetBoolean(Global.class, "SCREENSHOW");

    private static final int FileFlag = 553678659;

    private String[] fieldNames;

    private boolean[] fieldPks;

    private int[] fieldTypes;

    private String[][] fieldValue;

    /**
     * init sets this to -1 (bof). After stepping past the last row it equals the row count (eof).
     */
    private int curRowNo;

    public boolean bof() {
        return curRowNo < 0;
    }

    public boolean eof() {
        return curRowNo >= getRecordCount();
    }

    public boolean hasNext() {
        // With 3 rows, this is true at -1, 0 and 1 and false at 2; one more next gives 3, which is
        // eof.
        return curRowNo < getRecordCount() - 1;
    }

    public void next() {
        if (eof()) {
            return;
        }

        curRowNo++;
    }

    public void prior() {
        if (bof()) {
            return;
        }

        curRowNo--;
    }

    public String getFieldStrValue(String FieldName) {
        int FieldNo = getFieldIdx(FieldName);
        if (FieldNo == -1) {
            return "";
        }

        if (bof() || eof()) {
            return "";
        }

        return fieldValue[curRowNo][FieldNo];
    }

    public int getFieldIntValue(String FieldName) {
        String value = getFieldStrValue(FieldName);
        try {
            // Empty or unparsable text, including the empty string returned for an unknown column,
            // yields 0 without logging, whereas getFieldFloatValue logs the parse error.
            return Integer.parseInt(value);
        } catch (Exception ex) {
            return 0;
        }
    }

    public long getFieldLongValue(String FieldName) {
        String value = getFieldStrValue(FieldName);
        try {
            return Long.parseLong(value);
        } catch (Exception ex) {
            return 0;
        }
    }

    public float getFieldFloatValue(String FieldName) {
        String value = getFieldStrValue(FieldName);

        try {
            return Float.parseFloat(value);
        } catch (Exception ex) {
            Global.logErrorMessage(ex);
        }

        return 0;
    }

    public void init(ReaderContent content) {
        // If the header does not match FileFlag, init returns before building any arrays or
        // setting the cursor.
        int fileFlag = content.readInt();
        if (fileFlag != FileFlag) {
            return;
        }

        // Layout after the header: row count and column count. Then, for each column, a name
        // string, a key byte (1 means key) and a type byte. Then every cell as a string, row by
        // row.
        int iRowCount = content.readInt();
        int iColCount = content.readInt();

        fieldNames = new String[iColCount];
        fieldPks = new boolean[iColCount];
        fieldTypes = new int[iColCount];

        fieldValue = new String[iRowCount][iColCount];

        for (int c = 0; c < iColCount; c++) {
            fieldNames[c] = content.readString();
            fieldPks[c] = content.readByte() == 1;
            fieldTypes[c] = content.readByte();
        }

        for (int r = 0; r < iRowCount; r++) {
            for (int c = 0; c < iColCount; c++) {
                fieldValue[r][c] = content.readString();
            }
        }

        curRowNo = -1;
    }

    public void showContent() {
        if (screenShow) {
            Global.logSysMessage("行数=" + getRecordCount());
            Global.logSysMessage("列数=" + getFieldCount());
        }

        String FieldNameListStr = "";

        // Each column renders as its name, a key marker if flagged, and a type label,
        // comma-separated; for example, a key int column id then a string column name give
        // id[主键](int),name(String).
        for (int c = 0; c < fieldNames.length; c++) {
            FieldNameListStr += fieldNames[c];

            if (fieldPks[c]) {
                FieldNameListStr += "[主键]";
            }
            if (fieldTypes[c] == FiledTypeID.XLSFIELDTYPEID_INT) {
                FieldNameListStr += "(int)";
            }
            if (fieldTypes[c] == FiledTypeID.XLSFIELDTYPEID_FLOAT) {
                FieldNameListStr += "(float)";
            }
            if (fieldTypes[c] == FiledTypeID.XLSFIELDTYPEID_STRING) {
                FieldNameListStr += "(String)";
            }
            if (c < fieldNames.length - 1) {
                FieldNameListStr += ",";
            }
        }

        if (screenShow) {
            Global.logSysMessage("字段名列表：" + FieldNameListStr);
        }

        if (screenShow) {
            Global.logSysMessage("数值begin-------------");
        }
        for (int r = 0; r < getRecordCount(); r++) {
            String s = "";

            for (int c = 0; c < getFieldCount(); c++) {
                s += fieldValue[r][c];

                if (c < getFieldCount() - 1) {
                    s += "，";
                }
            }

            if (screenShow) {
                Global.logSysMessage(s);
            }
        }

        if (screenShow) {
            Global.logSysMessage("数值end-------------");
        }
    }

    public int getRecordCount() {
        return fieldValue.length;
    }

    public int getFieldCount() {
        // The width is taken from row 0, so this needs at least one row; fieldNames.length holds
        // the same count.
        return fieldValue[0].length;
    }

    /**
     * 获取字段索引
     */
    private int getFieldIdx(String FieldName) {
        for (int i = 0; i < fieldNames.length; i++) {
            // A null stored name matches only a null argument. Other names compare ignoring case,
            // and the first of any duplicates wins.
            if (fieldNames[i] == null ? FieldName == null : fieldNames[i].equalsIgnoreCase(FieldName)) {
                return i;
            }
        }

        return -1;
    }
}
