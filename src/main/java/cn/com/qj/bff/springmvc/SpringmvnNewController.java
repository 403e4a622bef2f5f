/*
 * Extends the controller base with a parameter map that carries no tenant or channel code, and
 * with a background Excel export. exportExcelAsy runs on a pooled thread. It posts param to the
 * given API code, turns the reply into row maps through makeExcelData, and writes them under the
 * export directory. The file holds one sheet whose header row is the union of all row keys in the
 * order first seen. The caller returns before the file exists, and failures show only in the log.
 */
package cn.com.qj.bff.springmvc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.JsonUtil;

import cn.com.qj.bff.core.router.RouterClient;

/**
 * 控制器基类：增加不带租户的参数与后台导出 Excel
 */
public abstract class SpringmvnNewController extends SpringmvcController {

    @Autowired
    private RouterClient routerClient;

    @Value("${bff.export-dir}")
    private String exportDir;

    /**
     * Returns the request parameters alone, without the tenantCode or channelCode that the base
     * methods add.
     */
    protected Map<String, Object> assemMapParamMHMpMprice(HttpServletRequest request) {
        return requestParam(request);
    }

    /**
     * 后台调用 apiCode 取数据，经 makeExcelData 转成行，写入导出目录下的 .xlsx
     */
    protected void exportExcelAsy(Map<String, Object> param, HttpServletRequest request, String fileName, String apiCode) {
        CompletableFuture.runAsync(() -> {
            try {
                // param is posted whole, excelTemplate included. That key is also read back here
                // and handed to makeExcelData.
                List<Map<String, Object>> rows = makeExcelData(routerClient.post(apiCode, param), apiCode, (String) param.get("excelTemplate"));
                // A timestamp down to milliseconds is appended to the name, so repeated exports of
                // one fileName get distinct files, each a name followed by 17 digits and .xlsx.
                File file = new File(exportDir, fileName + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".xlsx");
                // A null list from makeExcelData still produces a file with an empty sheet.
                writeExcel(rows == null ? new ArrayList<>() : rows, file);
                logger.info(".exportExcelAsy", file.getAbsolutePath());
            } catch (Exception e) {
                // Every exception stops here and is logged, so the request that started the export
                // is not told of it.
                logger.error(".exportExcelAsy", e);
            }
        });
    }

    private void writeExcel(List<Map<String, Object>> rows, File file) throws Exception {
        Set<String> header = new LinkedHashSet<>();
        // The header is the union of all rows' keys in first-seen order. For example, rows {a,b}
        // and {b,c} give the columns a, b, c.
        rows.forEach(row -> header.addAll(row.keySet()));
        // Creates the export directory on first use. An existing directory is left as it is.
        file.getParentFile().mkdirs();
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet();
            List<String> keys = new ArrayList<>(header);
            Row first = sheet.createRow(0);
            for (int c = 0; c < keys.size(); c++) {
                first.createCell(c).setCellValue(keys.get(c));
            }
            for (int r = 0; r < rows.size(); r++) {
                // Data rows start at index 1, under the header row at 0.
                Row row = sheet.createRow(r + 1);
                for (int c = 0; c < keys.size(); c++) {
                    Object value = rows.get(r).get(keys.get(c));
                    // Every value is written as text, and a key that a row lacks gives an empty
                    // cell.
                    row.createCell(c).setCellValue(value == null ? "" : value.toString());
                }
            }
            workbook.write(out);
        }
    }

    @SuppressWarnings("unchecked")
    protected List<Map<String, Object>> makeExcelData(String json, String apiRouter, String excelTemplate) {
        SupQueryResult<Map<String, Object>> result = JsonUtil.buildNormalBinder().getJsonToObject(json, SupQueryResult.class);
        return result.getList();
    }
}
