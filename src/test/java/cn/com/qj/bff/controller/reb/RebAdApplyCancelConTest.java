/*
 * Checks the write-off endpoints end to end as user U002. It covers saving with the creator taken
 * from the session, refusal of missing or excessive amounts with exact messages, reading by id,
 * paging newest first, and review updates that record the reviewer and reject text that is not
 * JSON. Each test works under a fresh application code from unique. writeOff finds that code's
 * first row by filtering the page on adOp1.
 */
package cn.com.qj.bff.controller.reb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

import com.fasterxml.jackson.databind.JsonNode;

import cn.com.qj.bff.BffTest;

class RebAdApplyCancelConTest extends BffTest {

    static final String URL = "/web/reb/adCancel/";

    MockHttpSession session;

    @BeforeEach
    void signIn() throws Exception {
        // Runs before every test, so each test holds its own signed-in session.
        session = login("U002");
    }

    JsonNode save(Object... fields) throws Exception {
        // All the fields travel as one JSON string in the rebAdCancelDomainStr parameter.
        return call(post(URL + "saveRebAdApplyCancel.json").session(session).param("rebAdCancelDomainStr", json(fields)));
    }

    JsonNode writeOff(String adApplyCode) throws Exception {
        // Sent without the session, and answers the first listed row or a missing node.
        return first(post(URL + "queryRebAdApplyCancelPage.json").param("adOp1", adApplyCode));
    }

    @Test
    void saveRebAdApplyCancelStoresTheWriteOffWithItsCreator() throws Exception {
        String apply = unique("A");
        assertTrue(save("adOp1", apply, "currentCancelAmount", 30, "totalAmount", 40).get("success").asBoolean());
        // createName holds the real name given at login, not the login name.
        assertEquals("张三", writeOff(apply).get("createName").asText());
        assertEquals(30, writeOff(apply).get("currentCancelAmount").asInt());
    }

    @Test
    void saveRebAdApplyCancelRefusesMissingAndExcessiveAmounts() throws Exception {
        String apply = unique("A");
        // Without currentCancelAmount the save is refused with this message, even though
        // totalAmount is present.
        assertEquals("请填写本次核销金额", save("adOp1", apply, "totalAmount", 40).get("msg").asText());
        assertEquals("请填提交审批金额", save("adOp1", apply, "currentCancelAmount", 30).get("msg").asText());
        // 50 above 40 is refused. The case where the two amounts are equal is not tested here.
        assertEquals("本次核销金额不能大于审批金额", save("adOp1", apply, "currentCancelAmount", 50, "totalAmount", 40).get("msg").asText());
        // None of the three refused saves left a row behind.
        assertTrue(writeOff(apply).isMissingNode());
    }

    @Test
    void getRebAdApplyCancelByIdReadsTheWriteOff() throws Exception {
        String apply = unique("A");
        save("adOp1", apply, "currentCancelAmount", 30, "totalAmount", 40);
        String id = writeOff(apply).get("adCancelId").asText();
        assertEquals(apply, call(post(URL + "getRebAdApplyCancelById.json").param("adCancelId", id)).get("adOp1").asText());
    }

    @Test
    void queryRebAdApplyCancelPageListsWriteOffsNewestFirst() throws Exception {
        String apply = unique("A");
        save("adOp1", apply, "currentCancelAmount", 10, "totalAmount", 40);
        save("adOp1", apply, "currentCancelAmount", 20, "totalAmount", 40);
        JsonNode page = call(post(URL + "queryRebAdApplyCancelPage.json").param("adOp1", apply));
        assertEquals(2, page.get("total").asInt());
        // 20 was saved last, so newest first puts it at index 0.
        assertEquals(20, page.get("list").get(0).get("currentCancelAmount").asInt());
    }

    @Test
    void updateRebAdApplyCancelStateStoresTheReviewerAndRefusesTextThatIsNotJson() throws Exception {
        String apply = unique("A");
        save("adOp1", apply, "currentCancelAmount", 30, "totalAmount", 40);
        int id = writeOff(apply).get("adCancelId").asInt();
        // The review sends only the id and the states. The reviewer fields are expected to come
        // from the signed-in session.
        assertTrue(call(post(URL + "updateRebAdApplyCancelState.json").session(session)
                .param("paramStr", json("adCancelId", id, "dataState", 1, "oldDataState", 0))).get("success").asBoolean());
        JsonNode reviewed = writeOff(apply);
        assertEquals(1, reviewed.get("dataState").asInt());
        // reviewCode takes the user code passed at login, and reviewName takes the login name, not
        // the real name.
        assertEquals("U002", reviewed.get("reviewCode").asText());
        assertEquals("zhang", reviewed.get("reviewName").asText());
        // Text that is not JSON still answers with status 200, carrying the 参数不存在 message.
        assertEquals("参数不存在", call(post(URL + "updateRebAdApplyCancelState.json").session(session)
                .param("paramStr", "not json")).get("msg").asText());
    }
}
