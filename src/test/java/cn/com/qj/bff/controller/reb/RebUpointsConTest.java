/*
 * Drives the reb upoints web endpoints through MockMvc posts and reads each answer as a Jackson
 * JsonNode, using the call, first, json, unique and login helpers inherited from BffTest. Small
 * wrappers save an account, look one up by member code, batch-save, and save a ledger entry under
 * a signed-in session; each test builds on them to check one endpoint. Most tests take a fresh
 * code from unique so rows from other tests don't interfere. A few use fixed codes such as D001
 * whose phone and channel they never save themselves. The export tests poll target/export for a
 * workbook written after the request and read its first sheet into maps keyed by header text.
 */
package cn.com.qj.bff.controller.reb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import cn.com.qj.bff.BffTest;
import cn.com.qj.bff.core.router.RouterClient;

class RebUpointsConTest extends BffTest {

    static final String URL = "/web/reb/upoints/";

    /**
     * Fields come as alternating names and values, which json turns into the rebUpointsDomainStr
     * parameter; the answer is returned unread so a test can check success or msg.
     */
    JsonNode saveAccount(Object... fields) throws Exception {
        return call(post(URL + "saveUpoints.json").param("rebUpointsDomainStr", json(fields)));
    }

    /**
     * The page query's member filter also matches longer codes that start with the given one (see
     * the page test below), so this lookup relies on unique codes not being prefixes of other
     * saved codes.
     */
    JsonNode account(String memberCode) throws Exception {
        return first(post(URL + "queryUpointsPage.json").param("memberCode", memberCode));
    }

    JsonNode batch(Object... fields) throws Exception {
        // The brackets make the batch endpoint receive a JSON array holding exactly one account.
        return call(post(URL + "batchSaveUpoints.json").param("rebUpointsDomainStr", "[" + json(fields) + "]"));
    }

    JsonNode saveEntry(String memberCode, String direction, int num) throws Exception {
        // The entry is posted under a session signed in as the member itself, with the
        // before-number equal to the amount and the member code reused as upointsListExname.
        return call(post(URL + "saveUpointsList.json").session(login(memberCode)).param("rebUpointsListDomainStr",
                json("memberCode", memberCode, "upointsListDirection", direction, "upointsListNum", num,
                        "upointsBfonum", num, "upointsListExname", memberCode)));
    }

    /** Asks for the export and reads the rows of the workbook that it writes in the background. */
    List<Map<String, String>> export(String excelTemplate, String fileName, String memberCodes) throws Exception {
        File dir = new File("target/export");
        // Taken before the request so that only files touched from about then on count; the 1000
        // ms slack below covers file systems that keep modification times only to the second.
        long asked = System.currentTimeMillis();
        // The answer is ignored because the workbook is written in the background, so the file has
        // to be awaited.
        call(post(URL + "queryUpointsPageToStr.json").param("excelTemplate", excelTemplate).param("memberCode", memberCodes));
        // 100 tries at 200 ms apart give the writer about 20 seconds before the test fails.
        for (int tries = 0; tries < 100; tries++) {
            Thread.sleep(200);
            File[] files = dir.listFiles((d, name) -> name.startsWith(fileName));
            // listFiles gives null while the folder doesn't exist yet, which counts as no files on
            // this try.
            for (File file : files == null ? new File[0] : files) {
                // Only a recent, non-empty file is opened, and read-only; a file still being
                // written fails to open or parse and is tried again.
                if (file.lastModified() >= asked - 1000 && file.length() > 0) {
                    try (XSSFWorkbook workbook = new XSSFWorkbook(OPCPackage.open(file, PackageAccess.READ))) {
                        // Only the first sheet is read, and the first matching file that opens
                        // wins.
                        return rows(workbook.getSheetAt(0));
                    } catch (Exception stillWriting) {
                        // read again on the next try
                    }
                }
            }
        }
        throw new AssertionError("no " + fileName + " written");
    }

    /**
     * Row 0 holds the headers, and each later row becomes a map from header text to cell text.
     * DataFormatter renders cells as Excel shows them, so numbers and dates come back as strings
     * such as -5. A missing cell becomes empty text.
     */
    List<Map<String, String>> rows(Sheet sheet) {
        DataFormatter text = new DataFormatter();
        Row header = sheet.getRow(0);
        List<Map<String, String>> rows = new ArrayList<>();
        for (int r = 1; r <= sheet.getLastRowNum(); r++) {
            Map<String, String> row = new HashMap<>();
            // Columns are bounded by the header row, so any cell past the last header is ignored.
            for (int c = 0; c < header.getLastCellNum(); c++) {
                row.put(text.formatCellValue(header.getCell(c)), text.formatCellValue(sheet.getRow(r).getCell(c)));
            }
            rows.add(row);
        }
        return rows;
    }

    @Test
    void saveUpointsAddsAnAccountOfTheTenant() throws Exception {
        String member = unique("M");
        assertTrue(saveAccount("memberCode", member, "memberName", "甲").get("success").asBoolean());
        assertEquals("甲", account(member).get("memberName").asText());
        // The saved fields never name a tenant, so the endpoint itself must fill in tenantCode for
        // the new account.
        assertEquals("T0001", account(member).get("tenantCode").asText());
    }

    @Test
    void batchSaveUpointsSetsTheQuotaFromTheConfiguredRatio() throws Exception {
        String member = unique("M");
        assertTrue(batch("memberCode", member, "memberName", "乙", "annualTask", 1000).get("success").asBoolean());
        // An annual task of 1000 gives an annual quota of 100 and starting points of 100, that is,
        // a ratio of one tenth.
        assertEquals(100, account(member).get("annualTotalQuota").asInt());
        assertEquals(100, account(member).get("upointsNum").asInt());
    }

    @Test
    void batchSaveUpointsRefusesAnExistingAccountAndAMissingTask() throws Exception {
        String member = unique("M");
        saveAccount("memberCode", member);
        // The account saved just above makes the batch refuse this row. The message names the
        // member by the memberName of the batch row, not by its code.
        assertEquals("[丙]已添加", batch("memberCode", member, "memberName", "丙", "annualTask", 1).get("msg").asText());
        // A new code sent without annualTask is refused, and the message is again built from the
        // name.
        assertEquals("[丁]本年任务不能为空", batch("memberCode", unique("M"), "memberName", "丁").get("msg").asText());
    }

    @Test
    void getUpointsReadsTheAccountById() throws Exception {
        String member = unique("M");
        saveAccount("memberCode", member);
        String id = account(member).get("upointsId").asText();
        assertEquals(member, call(post(URL + "getUpoints.json").param("upointsId", id)).get("memberCode").asText());
    }

    @Test
    void updateUpointsChangesTheAccountNamed() throws Exception {
        String member = unique("M");
        saveAccount("memberCode", member, "memberName", "戊");
        int id = account(member).get("upointsId").asInt();
        // Only the id and the new name are sent, and the account is still found by its code
        // afterwards, so fields that are not named keep their values.
        call(post(URL + "updateUpoints.json").param("rebUpointsDomainStr", json("upointsId", id, "memberName", "己")));
        assertEquals("己", account(member).get("memberName").asText());
    }

    @Test
    void deleteUpointsRemovesTheAccountNamed() throws Exception {
        String member = unique("M");
        saveAccount("memberCode", member);
        assertTrue(call(post(URL + "deleteUpoints.json").param("upointsId", account(member).get("upointsId").asText()))
                .get("success").asBoolean());
        // Once the account is deleted, the lookup finds no row, and first reports that as a
        // missing node rather than null.
        assertTrue(account(member).isMissingNode());
    }

    @Test
    void queryUpointsPageListsMatchingAccountsNewestFirst() throws Exception {
        String member = unique("M");
        saveAccount("memberCode", member + "a");
        saveAccount("memberCode", member + "b");
        // Both saved codes start with member, so the filter matches both, and the one saved last
        // is listed first.
        JsonNode page = call(post(URL + "queryUpointsPage.json").param("memberCode", member));
        assertEquals(2, page.get("total").asInt());
        assertEquals(member + "b", page.get("list").get(0).get("memberCode").asText());
    }

    @Test
    void updateUpointsStateMovesTheStateAndRefusesAWrongOldState() throws Exception {
        String member = unique("M");
        saveAccount("memberCode", member);
        String id = account(member).get("upointsId").asText();
        assertTrue(call(post(URL + "updateUpointsState.json").param("upointsId", id).param("dataState", "1")
                .param("oldDataState", "0")).get("success").asBoolean());
        // The state is already 1 after the first call, so claiming 0 as the old state is refused
        // and the state stays at 1.
        assertFalse(call(post(URL + "updateUpointsState.json").param("upointsId", id).param("dataState", "2")
                .param("oldDataState", "0")).get("success").asBoolean());
        assertEquals(1, account(member).get("dataState").asInt());
    }

    @Test
    void queryUpointsPageStrAnswersTheSignedInDealersAccount() throws Exception {
        String member = unique("M");
        saveAccount("memberCode", member);
        // Without a session the answer is JSON null. A signed-in member without an account also
        // gets null, and only the member's own account comes back.
        assertTrue(call(post(URL + "queryUpointsPageStr.json")).isNull());
        assertTrue(call(post(URL + "queryUpointsPageStr.json").session(login(unique("M")))).isNull());
        assertEquals(member, call(post(URL + "queryUpointsPageStr.json").session(login(member))).get("memberCode").asText());
    }

    @Test
    void queryUpointsPageToStrFiltersByPhoneAndAddsPhoneAndChannel() throws Exception {
        // D002 and D003 are saved without phone or channel, yet the answers carry both, so those
        // values must already be known under these codes. Filtering by the phone gives exactly
        // these two, with the later save first.
        saveAccount("memberCode", "D002");
        saveAccount("memberCode", "D003");
        JsonNode list = call(post(URL + "queryUpointsPageToStr.json").param("userinfoPhone", "13800000002")
                .param("getUserPhone", "1")).get("list");
        assertEquals(2, list.size());
        assertEquals("D003", list.get(0).get("memberCode").asText());
        assertEquals("华北渠道", list.get(0).get("channelName").asText());
        assertEquals("13800000002", list.get(1).get("userinfoPhone").asText());
    }

    @Test
    void saveUpointsListNumbersTheGrantAndSendsItToOa() throws Exception {
        String member = unique("M");
        assertTrue(saveEntry(member, "0", 30).get("success").asBoolean());
        JsonNode entry = first(post(URL + "queryUpointsListPage.json").param("memberCode", member));
        String code = entry.get("upointsListCode").asText();
        // The grant number must be FLFH, then today's date as yyyyMMdd, then four digits. The
        // actual code is passed as the failure message.
        assertTrue(code.matches("FLFH" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\\d{4}"), code);
        // Querying the grant by the entry's code through routerClient shows that saving the entry
        // also sent a grant: the member as customer, the amount 30, and an applicant taken from
        // the signed-in session.
        JsonNode grant = new ObjectMapper().readTree(routerClient.post("mh.grant.queryGrantPage",
                RouterClient.params("grantNo", code))).get("list").get(0);
        assertEquals(member, grant.get("customerName").asText());
        assertEquals("张三", grant.get("applyPerson").asText());
        assertEquals(30, grant.get("amout").asInt());
    }

    @Test
    void getUpointsListReadsTheEntryById() throws Exception {
        String member = unique("M");
        saveEntry(member, "0", 30);
        String id = first(post(URL + "queryUpointsListPage.json").param("memberCode", member)).get("upointsListId").asText();
        assertEquals(member, call(post(URL + "getUpointsList.json").param("upointsListId", id)).get("memberCode").asText());
    }

    @Test
    void queryUpointsListPageListsTheMembersEntries() throws Exception {
        String member = unique("M");
        saveEntry(member, "0", 30);
        saveEntry(member, "8", 5);
        JsonNode page = call(post(URL + "queryUpointsListPage.json").param("memberCode", member));
        assertEquals(2, page.get("total").asInt());
        // The entry saved second comes first in the page.
        assertEquals("8", page.get("list").get(0).get("upointsListDirection").asText());
    }

    @Test
    void queryUpointsListPageForDListsTheDealersEntries() throws Exception {
        String member = unique("M");
        saveEntry(member, "10", 7);
        // An entry with direction 10 is found through the dealer variant of the list query by
        // member code alone.
        assertEquals(7, first(post(URL + "queryUpointsListPageForD.json").param("memberCode", member)).get("upointsListNum").asInt());
    }

    @Test
    void queryUpointsListPageToStrNeedsASignedInUser() throws Exception {
        String member = unique("M");
        saveEntry(member, "0", 30);
        // Without a session the answer is null even though memberCode is given.
        assertTrue(call(post(URL + "queryUpointsListPageToStr.json").param("memberCode", member)).isNull());
        assertEquals(member, first(post(URL + "queryUpointsListPageToStr.json").session(login(member))
                .param("memberCode", member)).get("memberCode").asText());
    }

    @Test
    void upointsExcelWritesARowPerAccountWithPhoneAndChannel() throws Exception {
        String other = unique("M");
        saveAccount("memberCode", "D001");
        saveAccount("memberCode", other);
        // Member codes go comma-separated. Accounts are exported newest first, so the fresh code
        // comes before D001, whose phone and channel are not saved here.
        List<Map<String, String>> rows = export("UpointsExcel", "UpointsPageExport", "D001," + other);
        assertEquals(2, rows.size());
        assertEquals(other, rows.get(0).get("memberCode"));
        assertEquals("13800000001", rows.get(1).get("userinfoPhone"));
        assertEquals("华东渠道", rows.get(1).get("channelName"));
    }

    @Test
    void upointsAndListExcelWritesARowPerEntryAndOneForAnAccountWithout() throws Exception {
        String member = unique("M");
        String without = unique("M");
        saveAccount("memberCode", member);
        saveAccount("memberCode", without);
        saveEntry(member, "0", 30);
        saveEntry(member, "8", 5);
        saveEntry(member, "10", 7);
        // Three entries on one account plus none on the other give four rows. The account saved
        // last and without entries comes first, as one row with empty entry columns such as
        // gmtCreate. Its three entries follow newest first, so the entry saved with direction 8
        // and amount 5 is the middle one, exported negated as -5.
        List<Map<String, String>> rows = export("UpointsAndListExcel", "UpointsListExport", member + "," + without);
        assertEquals(4, rows.size());
        assertEquals("", rows.get(0).get("gmtCreate"));
        assertEquals("发货单退款", rows.get(1).get("upointsListDirection"));
        assertEquals("订单抵扣", rows.get(2).get("upointsListDirection"));
        assertEquals("-5", rows.get(2).get("upointsListNum"));
        assertEquals("充值返利", rows.get(3).get("upointsListDirection"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), rows.get(3).get("gmtCreate"));
    }
}
